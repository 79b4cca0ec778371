package com.ea.nimble.identity;

/**
 * A conductor that is only told of login and logout.
 */
public interface INimbleIdentityPlainAuthenticationConductor {
	public void handleLogin();

	public void handleLogout();
}
