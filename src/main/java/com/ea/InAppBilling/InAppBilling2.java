/*
 * Links the engine's purchase code to Android. Startup stores the activity and view group in
 * static fields before native startup runs, so native code can read them. The constructor records
 * the newest instance for getInstance, and activity results reach native code through that
 * instance's onActivityResult.
 */
package com.ea.InAppBilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

/*
 * Java half of the engine's store/purchase module. The native side drives the purchases; this
 * class hands it the activity and the purchase flow's activity results.
 */
public class InAppBilling2 {

    public static Activity mActivity = null;
    public static Context mContext = null;
    public static ViewGroup mViewGroup = null;
    public static int gInstanceCount = 0;

    public static void Startup(
            Activity activity,
            ViewGroup viewGroup) {
        mActivity = activity;
        mViewGroup = viewGroup;
        mContext = activity;
        StartupNativeImpl();
    }

    public static void Shutdown () {
        ShutdownNativeImpl();
    }

    private native static void StartupNativeImpl();
    private native static void ShutdownNativeImpl();

    /**
     * Each construction adds one to gInstanceCount and replaces mThis. getInstance therefore
     * returns the newest object, or null before any object has been made.
     */
    public InAppBilling2(){
        gInstanceCount ++;
        mThis = this;
    }

    private static InAppBilling2 mThis = null;
    public static synchronized InAppBilling2 getInstance() {
        return mThis;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NativeOnActivityResult(requestCode, resultCode, data);
    }

    private native void NativeOnActivityResult(int requestCode, int resultCode, Intent data);
}
