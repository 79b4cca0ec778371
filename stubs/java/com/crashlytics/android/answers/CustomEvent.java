/*
 * Stand-in for the crash-report kit set's analytics event (Answers CustomEvent): a name and its
 * attributes, kept in memory.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {
    private final String mEventName;
    private final Map<String, String> mAttributes = new LinkedHashMap<String, String>();

    public CustomEvent(String eventName) {
        mEventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        mAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return mEventName + " " + mAttributes;
    }
}
