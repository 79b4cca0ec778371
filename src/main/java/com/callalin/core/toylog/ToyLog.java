package com.callalin.core.toylog;

import android.util.Log;

/**
 * The platform SDK's debug log. Lines go to logcat under the tag "ToyLog".
 */
public class ToyLog {
    private static final String TAG = "ToyLog";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
