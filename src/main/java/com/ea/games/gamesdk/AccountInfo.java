package com.ea.games.gamesdk;

/**
 * The logged-in account, as the SDK reports it. Every field is null until its setter runs.
 */
public class AccountInfo {
	private String uid;
	private String sid;
	private String rawUid;
	private String userName;

	public AccountInfo() {

	}

	// The user id the game knows the account by.
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	// The session token of the login.
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	// The platform's own user number.
	public String getRawUid() {
		return rawUid;
	}

	public void setRawUid(String rawUid) {
		this.rawUid = rawUid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		return "AccountInfo(uid=" + uid + ", sid=" + sid + ", rawUid=" + rawUid + ", userName=" + userName + ")";
	}
}
