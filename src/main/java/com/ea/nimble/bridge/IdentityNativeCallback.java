/*
 * Relays identity authenticator results to BaseNativeCallback.sendNativeCallback, always with the
 * authenticator first and the error last: a login response JSON, a friends server auth code, an
 * error-only result, and an access token with its entitlement URL. All four callback interfaces
 * share the one id from the constructor, and finalize releases it through
 * BaseNativeCallback.nativeFinalize.
 */
package com.ea.nimble.bridge;

import com.ea.nimble.identity.INimbleIdentityAuthenticator;

import org.json.JSONObject;

public class IdentityNativeCallback implements
		INimbleIdentityAuthenticator.NimbleIdentityAuthenticatorCallback,
		INimbleIdentityAuthenticator.NimbleIdentityServerAuthCodeCallback,
		INimbleIdentityAuthenticator.NimbleIdentityFriendsIdentityInfoCallback,
		INimbleIdentityAuthenticator.NimbleAuthenticatorAccessTokenCallback {
	
	private int m_id;
	
	public IdentityNativeCallback(int id) {
		m_id = id;
	}

	public void onCallback(INimbleIdentityAuthenticator authenticator,
			JSONObject nucleusServerResponse, com.ea.nimble.Error error) {
		BaseNativeCallback.sendNativeCallback(m_id,authenticator,nucleusServerResponse,error);
	}

	/**
	 * The three onCallback overloads are told apart only by their parameter types. This one passes
	 * the auth code, the server ID and the environment in that order, before the error.
	 */
	public void onCallback(INimbleIdentityAuthenticator authenticator,
			String friendsAuthCode, String friendsServerID,
			String friendsServerEnvironment, com.ea.nimble.Error error) {
		BaseNativeCallback.sendNativeCallback(m_id, authenticator, friendsAuthCode, friendsServerID, friendsServerEnvironment, error);
	}


	public void onCallback(INimbleIdentityAuthenticator authenticator,
			com.ea.nimble.Error error) {
		BaseNativeCallback.sendNativeCallback(m_id, authenticator, error);
		
	}

	public void AccessTokenCallback(INimbleIdentityAuthenticator authenticator,
			String accessToken, String entitlementURL,
			com.ea.nimble.Error refreshError) {
		BaseNativeCallback.sendNativeCallback(m_id, authenticator, accessToken, entitlementURL, refreshError);
	}
	
	public void finalize() {
		BaseNativeCallback.nativeFinalize(m_id);
	}

}
