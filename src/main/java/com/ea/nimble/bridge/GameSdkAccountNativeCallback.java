/*
 * Forwards login, auth and logout results from the game SDK to
 * BaseNativeCallback.sendNativeCallback, each under its own id taken from the array given at
 * construction.
 */
package com.ea.nimble.bridge;

import com.ea.games.gamesdk.AccountInfo;
import com.ea.nimble.INimbleGameSdk;

public class GameSdkAccountNativeCallback implements INimbleGameSdk.IAccountCallback {
    
    /**
     * Indexed by event: 0 for login, 1 for auth and 2 for logout. The array needs at least three
     * entries, or a handler throws ArrayIndexOutOfBoundsException.
     */
    private int[] m_ids;
    
    public GameSdkAccountNativeCallback (int[] ids) {
        m_ids = ids;
    }

    @Override
    public void handleLogin(INimbleGameSdk.Result result, AccountInfo aif) {
        BaseNativeCallback.sendNativeCallback(m_ids[0], result, aif);
    }

    @Override
    public void handleAuth(INimbleGameSdk.Result result) {
        BaseNativeCallback.sendNativeCallback(m_ids[1], result);
    }

    @Override
    public void handleLogout(INimbleGameSdk.Result result) {
        BaseNativeCallback.sendNativeCallback(m_ids[2], result);
    }
    
    public void finalize () {
        for (int i = 0; i < m_ids.length; i++) {
            BaseNativeCallback.nativeFinalize(m_ids[i]);
        }
    }
}
