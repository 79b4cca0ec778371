package com.ea.nimble.identity;

/**
 * Decides how the identity service logs in and out; each step is answered through its resolver.
 */
public interface INimbleIdentityGenericAuthenticationConductor {
	public void handleLogin(INimbleIdentityGenericLoginResolver resolver);

	public void handleLogout(INimbleIdentityGenericLogoutResolver resolver);
}
