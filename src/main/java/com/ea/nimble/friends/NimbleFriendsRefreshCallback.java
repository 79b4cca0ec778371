package com.ea.nimble.friends;

/**
 * Hears the end of a friends list refresh.
 */
public interface NimbleFriendsRefreshCallback {
	public void onCallback(NimbleFriendsList friendsList, NimbleFriendsRefreshScope scope, NimbleFriendsRefreshResult result);
}
