/*
 * Passes the game SDK exit result to BaseNativeCallback.sendNativeCallback under the constructor's
 * id, and hands that id to BaseNativeCallback.nativeFinalize on finalization.
 */
package com.ea.nimble.bridge;

import com.ea.nimble.INimbleGameSdk;

public class GameSdkExitNativeCallback implements INimbleGameSdk.IExitCallback {
    
    private int m_id;
    
    public GameSdkExitNativeCallback (int id) {
        m_id = id;
    }

    @Override
    public void handleExit(INimbleGameSdk.Result result) {
        BaseNativeCallback.sendNativeCallback(m_id, result);
    }
    
    public void finalize () {
        BaseNativeCallback.nativeFinalize(m_id);
    }

}
