/*
 * Reports plain identity login and logout requests to BaseNativeCallback.sendNativeCallback under
 * one shared id, and releases the id on finalization.
 */
package com.ea.nimble.bridge;

import com.ea.nimble.identity.INimbleIdentityPlainAuthenticationConductor;

public class IdentityPlainAuthenticationConductor
        implements INimbleIdentityPlainAuthenticationConductor {
    
    private int m_id;

    public IdentityPlainAuthenticationConductor(int id) {
        m_id = id;
    }

    public void handleLogin() {
        BaseNativeCallback.sendNativeCallback(m_id);
    }


    public void handleLogout() {
        // Unlike handleLogin, which sends only the id, this also sends a one-element array holding
        // null.
        BaseNativeCallback.sendNativeCallback(m_id, new Object[]{null});
    }
    
    public void finalize() {
        BaseNativeCallback.nativeFinalize(m_id);
    }

}
