package com.ea.games.gamesdk;

/**
 * The game's player who pays. Every field is null until its setter runs.
 */
public class UserInfo {
	private String userId;
	private String userName;

	public UserInfo() {

	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
