package com.ea.nimble.identity;

/**
 * Resolves a pending account migration. The identity service hands it to the conductor, and the
 * bridge passes it on to native code, which answers through it.
 */
public interface INimbleIdentityPendingMigrationResolver {
}
