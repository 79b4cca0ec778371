package com.ea.nimble.friends;

import java.util.ArrayList;

/**
 * The Origin friends service. Only its callbacks are known here: the native bridge
 * (FriendsNativeCallback) implements them.
 */
public interface INimbleOriginFriendsService {

	/**
	 * The users a search found; error is null unless the search failed.
	 */
	public interface NimbleUserSearchCallback {
		public void onCallback(ArrayList<NimbleUser> users, com.ea.nimble.Error error);
	}

	/**
	 * Whether a friend invitation was sent; error is null unless it failed.
	 */
	public interface NimbleFriendInvitationCallback {
		public void onCallback(boolean invitationSentOrFailed, com.ea.nimble.Error error);
	}
}
