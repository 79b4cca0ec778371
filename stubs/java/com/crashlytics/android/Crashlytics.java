/*
 * Stand-in for the crash-report kit (Crashlytics): keeps the custom keys and the user fields in
 * memory and logs each call. Nothing is sent anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    private static final Map<String, Object> sKeys = new LinkedHashMap<String, Object>();
    private static String sUserIdentifier;
    private static String sUserName;
    private static String sUserEmail;

    public Crashlytics() {
    }

    /**
     * Every key is stored with its value as given; Crashlytics instead trims keys and values to a
     * fixed length and keeps only a limited number of keys.
     */
    private static void setKey(String key, Object value) {
        synchronized (sKeys) {
            sKeys.put(key, value);
        }
        Log.i(TAG, "key " + key + " = " + value);
    }

    public static void setBool(String key, boolean value) {
        setKey(key, value);
    }

    public static void setDouble(String key, double value) {
        setKey(key, value);
    }

    public static void setFloat(String key, float value) {
        setKey(key, value);
    }

    public static void setInt(String key, int value) {
        setKey(key, value);
    }

    public static void setString(String key, String value) {
        setKey(key, value);
    }

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
        Log.i(TAG, "user identifier = " + identifier);
    }

    public static void setUserName(String name) {
        sUserName = name;
        Log.i(TAG, "user name = " + name);
    }

    public static void setUserEmail(String email) {
        sUserEmail = email;
        Log.i(TAG, "user email = " + email);
    }
}
