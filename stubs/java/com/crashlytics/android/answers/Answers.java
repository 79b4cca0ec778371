/*
 * Stand-in for the crash-report kit set's analytics (Answers): keeps the custom events in memory
 * and logs them. Nothing is sent anywhere.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final String TAG = "Answers";
    private static final Answers sInstance = new Answers();

    private final List<CustomEvent> mEvents = new ArrayList<CustomEvent>();

    public static Answers getInstance() {
        return sInstance;
    }

    public void logCustom(CustomEvent event) {
        synchronized (mEvents) {
            mEvents.add(event);
        }
        Log.i(TAG, "custom event " + event);
    }
}
