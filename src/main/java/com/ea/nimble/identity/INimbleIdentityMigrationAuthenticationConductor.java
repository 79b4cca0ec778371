package com.ea.nimble.identity;

/**
 * A conductor that may move the user to another account: login and a pending migration are
 * answered through their resolvers.
 */
public interface INimbleIdentityMigrationAuthenticationConductor {
	public void handleLogin(INimbleIdentityMigrationLoginResolver resolver);

	public void handleLogout();

	public void handlePendingMigration(INimbleIdentityPendingMigrationResolver resolver);
}
