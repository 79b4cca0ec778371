/*
 * Routes friends-list refresh, user search and friend invitation results to
 * BaseNativeCallback.sendNativeCallback, tagging each with the id given at construction. When the
 * object is finalized, finalize passes that id to BaseNativeCallback.nativeFinalize.
 */
package com.ea.nimble.bridge;

import com.ea.nimble.friends.INimbleOriginFriendsService;
import com.ea.nimble.friends.NimbleFriendsList;
import com.ea.nimble.friends.NimbleFriendsRefreshCallback;
import com.ea.nimble.friends.NimbleFriendsRefreshResult;
import com.ea.nimble.friends.NimbleFriendsRefreshScope;
import com.ea.nimble.friends.NimbleUser;

import java.util.ArrayList;

public class FriendsNativeCallback implements
		NimbleFriendsRefreshCallback,
		INimbleOriginFriendsService.NimbleUserSearchCallback,
		INimbleOriginFriendsService.NimbleFriendInvitationCallback{
	
	/**
	 * One id serves all three callback interfaces, so whichever result arrives is sent under the
	 * same id.
	 */
	private int m_id;
	
	public FriendsNativeCallback (int id) {
		m_id = id;
	}
	
	public void onCallback(NimbleFriendsList friendList, NimbleFriendsRefreshScope scope,
			NimbleFriendsRefreshResult result) {
		BaseNativeCallback.sendNativeCallback(m_id, friendList, scope, result);
	}

	/**
	 * The three onCallback overloads are told apart only by their parameter types.
	 */
	public void onCallback(ArrayList<NimbleUser> nimbleUsers, com.ea.nimble.Error error) {
		BaseNativeCallback.sendNativeCallback(m_id,nimbleUsers,error);
	}

	public void onCallback(boolean invitationSentOrFailed, com.ea.nimble.Error error) {
		BaseNativeCallback.sendNativeCallback(m_id,invitationSentOrFailed,error);
	}


	public void finalize () {
		BaseNativeCallback.nativeFinalize(m_id);
	}
	
}
