/*
 * Hands the identity login and logout resolvers to BaseNativeCallback.sendNativeCallback under one
 * shared id, and releases the id through BaseNativeCallback.nativeFinalize on finalization.
 */
package com.ea.nimble.bridge;

import com.ea.nimble.identity.INimbleIdentityGenericAuthenticationConductor;
import com.ea.nimble.identity.INimbleIdentityGenericLoginResolver;
import com.ea.nimble.identity.INimbleIdentityGenericLogoutResolver;

public class IdentityGenericAuthenticationConductor
        implements INimbleIdentityGenericAuthenticationConductor {
    
    private int m_id;

    public IdentityGenericAuthenticationConductor(int id) {
        m_id = id;
    }
    
    public void handleLogin(INimbleIdentityGenericLoginResolver resolver) {
        BaseNativeCallback.sendNativeCallback(m_id, resolver);
    }

    public void handleLogout(INimbleIdentityGenericLogoutResolver resolver) {
        // Unlike handleLogin, the resolver is followed by an extra null argument, so the two calls
        // differ in argument count under the same id.
        BaseNativeCallback.sendNativeCallback(m_id, resolver, null);
    }
    
    public void finalize() {
        BaseNativeCallback.nativeFinalize(m_id);
    }

}
