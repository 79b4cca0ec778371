/*
 * Passes the result map and error of an Android Google service request to
 * BaseNativeCallback.sendNativeCallback under the constructor's id. On finalization it releases
 * the id through BaseNativeCallback.nativeFinalize.
 */
package com.ea.nimble.bridge;

import com.ea.nimble.INimbleAndroidGoogleService;

import java.util.Map;

public class GoogleServiceRequestCallback implements INimbleAndroidGoogleService.RequestCallback {
    
    private int m_id;
    
    public GoogleServiceRequestCallback(int id) {
        m_id = id;
    }

    public void callback(Map<String, Object> data, com.ea.nimble.Error error) {
        BaseNativeCallback.sendNativeCallback(m_id, data, error);
    }
    
    public void finalize() {
        BaseNativeCallback.nativeFinalize(m_id);
    }

}
