/*
 * Sends the game SDK notification result, together with its info string, to
 * BaseNativeCallback.sendNativeCallback under the constructor's id, and releases that id through
 * BaseNativeCallback.nativeFinalize on finalization.
 */
package com.ea.nimble.bridge;

import com.ea.nimble.INimbleGameSdk;

public class GameSdkNotifyNativeCallback implements INimbleGameSdk.INotifyCallback {
    
    private int m_id;
    
    public GameSdkNotifyNativeCallback (int id) {
        m_id = id;
    }

    @Override
    public void handleNotify(INimbleGameSdk.Result result, String notifyInfoStr) {
        BaseNativeCallback.sendNativeCallback(m_id, result, notifyInfoStr);
    }

    public void finalize () {
        BaseNativeCallback.nativeFinalize(m_id);
    }

}
