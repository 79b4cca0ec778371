/*
 * Stand-in for the measurement SDK (Adjust 4.x Adjust): keeps the configuration, whether the app
 * is resumed and the tracked events in memory, and logs each call. Nothing is sent anywhere.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static final String TAG = "Adjust";

    private static AdjustConfig sConfig;
    private static boolean sResumed;
    private static final List<AdjustEvent> sEvents = new ArrayList<AdjustEvent>();

    public static synchronized void onCreate(AdjustConfig config) {
        sConfig = config;
        Log.i(TAG, "onCreate(" + config + ")");
    }

    public static synchronized void onPause() {
        sResumed = false;
        Log.i(TAG, "onPause()");
    }

    public static synchronized void onResume() {
        sResumed = true;
        Log.i(TAG, "onResume()");
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        sEvents.add(event);
        Log.i(TAG, "trackEvent(" + event + ")" + (sConfig == null ? ", before onCreate" : ""));
    }
}
