package com.ea.games.gamesdk;

/**
 * The user's push notification choice, reported after login.
 */
public class PushOption {
	private boolean pushAgree = false;

	public PushOption() {

	}

	public boolean isPushAgree() {
		return pushAgree;
	}

	public void setPushAgree(boolean pushAgree) {
		this.pushAgree = pushAgree;
	}
}
