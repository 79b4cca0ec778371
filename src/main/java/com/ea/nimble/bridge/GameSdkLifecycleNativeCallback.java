/*
 * Forwards the game SDK init and destroy results to BaseNativeCallback.sendNativeCallback, each
 * under its own id, and finalizes every id in the array when collected.
 */
package com.ea.nimble.bridge;

import com.ea.nimble.INimbleGameSdk;

public class GameSdkLifecycleNativeCallback implements INimbleGameSdk.ILifecycleCallback {
    
    /**
     * Index 0 is used by handleInit and index 1 by handleDestory, so at least two entries are
     * required.
     */
    private int[] m_ids;
    
    public GameSdkLifecycleNativeCallback (int[] ids) {
        m_ids = ids;
    }

    @Override
    public void handleInit(INimbleGameSdk.Result result) {
        BaseNativeCallback.sendNativeCallback(m_ids[0], result);
    }

    @Override
    public void handleDestory(INimbleGameSdk.Result result) {
        BaseNativeCallback.sendNativeCallback(m_ids[1], result);
    }
    
    public void finalize () {
        for (int i = 0; i < m_ids.length; i++) {
            BaseNativeCallback.nativeFinalize(m_ids[i]);
        }
    }
}
