package com.ea.nimble.identity;

import org.json.JSONObject;

/**
 * One way of signing in to the identity service. Only its callbacks are known here: the native
 * bridge (IdentityNativeCallback) implements them. In each, error is null unless the call failed.
 */
public interface INimbleIdentityAuthenticator {

	/**
	 * The server's answer to a login.
	 */
	public interface NimbleIdentityAuthenticatorCallback {
		public void onCallback(INimbleIdentityAuthenticator authenticator, JSONObject serverResponse, com.ea.nimble.Error error);
	}

	/**
	 * An auth code for the friends server, with that server's id and environment.
	 */
	public interface NimbleIdentityServerAuthCodeCallback {
		public void onCallback(INimbleIdentityAuthenticator authenticator, String authCode, String serverId, String serverEnvironment, com.ea.nimble.Error error);
	}

	/**
	 * The friends identity info was refreshed.
	 */
	public interface NimbleIdentityFriendsIdentityInfoCallback {
		public void onCallback(INimbleIdentityAuthenticator authenticator, com.ea.nimble.Error error);
	}

	/**
	 * A fresh access token and the URL of the user's entitlements.
	 */
	public interface NimbleAuthenticatorAccessTokenCallback {
		public void AccessTokenCallback(INimbleIdentityAuthenticator authenticator, String accessToken, String entitlementURL, com.ea.nimble.Error error);
	}
}
