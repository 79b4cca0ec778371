package com.ea.rwfilesystem;

import android.app.Activity;

/*
 * Java half of the engine's read/write file-system module: hands the activity to the native side,
 * which finds the app's storage through it.
 */
public class rwfilesystem {

    public static Activity mActivity = null;

    public static void Startup(Activity activity) {
        mActivity = activity;
        StartupNativeImpl();
    }

    public static void Shutdown() {
        ShutdownNativeImpl();
    }

    private native static void StartupNativeImpl();
    private native static void ShutdownNativeImpl();
}
