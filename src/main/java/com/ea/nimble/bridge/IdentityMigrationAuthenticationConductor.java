/*
 * Forwards migration login, logout and pending-migration events to
 * BaseNativeCallback.sendNativeCallback under one shared id, and releases that id on finalization.
 */
package com.ea.nimble.bridge;

import com.ea.nimble.identity.INimbleIdentityMigrationAuthenticationConductor;
import com.ea.nimble.identity.INimbleIdentityMigrationLoginResolver;
import com.ea.nimble.identity.INimbleIdentityPendingMigrationResolver;

public class IdentityMigrationAuthenticationConductor
        implements INimbleIdentityMigrationAuthenticationConductor {
    
    private int m_id;

    public IdentityMigrationAuthenticationConductor(int id) {
        m_id = id;
    }

    public void handleLogin(INimbleIdentityMigrationLoginResolver resolver) {
        BaseNativeCallback.sendNativeCallback(m_id, resolver);
    }


    public void handleLogout() {
        // Sends only the id, with no resolver.
        BaseNativeCallback.sendNativeCallback(m_id);
    }


    public void handlePendingMigration(
            INimbleIdentityPendingMigrationResolver resolver) {
        // Adds a trailing null after the resolver, so this call carries two values where
        // handleLogin carries one.
        BaseNativeCallback.sendNativeCallback(m_id, resolver, null);
    }
    
    public void finalize() {
        BaseNativeCallback.nativeFinalize(m_id);
    }

}
