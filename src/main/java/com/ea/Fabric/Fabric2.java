/*
 * Bridges crash-reporting and analytics calls to the Crashlytics and Answers libraries. Startup
 * must run first. It keeps the activity and view group in static fields, registers the Crashlytics
 * Java and NDK kits with Fabric, and then calls the native startup hook. The package-private
 * methods each log their arguments under mTAG and then forward them to one static Crashlytics or
 * Answers call.
 */
package com.ea.Fabric;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

public class Fabric2 {

    public static Activity mActivity = null;
    /**
     * This holds the same activity as mActivity, so both stay null until Startup runs.
     */
    public static Context mContext = null;
    public static ViewGroup mViewGroup = null;
    private static Crashlytics mCrashlytics = null;
    private static CrashlyticsNdk mCrashlyticsNdk = null;
    private static Fabric mFabric = null;
    private static String mTAG = "EA_ANDROID";
    /**
     * Each constructor call raises this count, and nothing in this class lowers it, destroy
     * included.
     */
    public static int gInstanceCount = 0;

    public static void Startup(
            Activity activity,
            ViewGroup viewGroup) {
        mActivity = activity;
        mViewGroup = viewGroup;
        mContext = activity;
        mCrashlytics = new Crashlytics();
        mCrashlyticsNdk = new CrashlyticsNdk();
        // Both kits are handed to Fabric.with before StartupNativeImpl, so native startup begins
        // only after Fabric has been given crash reporting.
        Fabric.with(activity, mCrashlytics, mCrashlyticsNdk);
        StartupNativeImpl();
    }

    public static void Shutdown () {
        ShutdownNativeImpl();
    }

    private native static void StartupNativeImpl();
    private native static void ShutdownNativeImpl();

    public Fabric2(){
        // Each construction also replaces mThis, so getInstance returns the most recently built
        // object, or null if none exists yet.
        gInstanceCount ++;
        mThis = this;
    }

    public void destroy() {

    }

    private static Fabric2 mThis = null;
    public static synchronized Fabric2 getInstance() {
        return mThis;
    }

    /**
     * This logs the key and value at debug level, then stores them as a Crashlytics custom key;
     * the setters below follow the same log-then-forward pattern.
     */
    void CrashlyticsSetBool(String key, boolean val) {
        Log.d(mTAG,"called Fabric2::CrashlyticsSetBool("+key+", "+val+")");
        Crashlytics.setBool(key, val);
    }

    void CrashlyticsSetDouble(String key, double val) {
        Log.d(mTAG,"called Fabric2::CrashlyticsSetDouble("+key+", "+val+")");
        Crashlytics.setDouble(key, val);
    }

    void CrashlyticsSetFloat(String key, float val) {
        Log.d(mTAG,"called Fabric2::CrashlyticsSetFloat("+key+", "+val+")");
        Crashlytics.setFloat(key, val);
    }

    void CrashlyticsSetInt(String key, int val) {
        Log.d(mTAG,"called Fabric2::CrashlyticsSetInt("+key+", "+val+")");
        Crashlytics.setInt(key, val);
    }

    void CrashlyticsSetString(String key, String val) {
        Log.d(mTAG,"called Fabric2::CrashlyticsSetString("+key+", "+val+")");
        Crashlytics.setString(key, val);
    }

    void CrashlyticsSetUserIdentifier(String identifier) {
        Log.d(mTAG,"called Fabric2::CrashlyticsSetUserIdentifier("+identifier+")");
        Crashlytics.setUserIdentifier(identifier);
    }

    void CrashlyticsSetUserName(String userName) {
        Log.d(mTAG,"called Fabric2::CrashlyticsSetUserName("+userName+")");
        Crashlytics.setUserName(userName);
    }

    void CrashlyticsUserEmail(String userEmail) {
        Log.d(mTAG,"called Fabric2::CrashlyticsUserEmail("+userEmail+")");
        Crashlytics.setUserEmail(userEmail);
    }

    /**
     * This sends an Answers custom event named id with one attribute whose key is also id and
     * whose value is category. For example, ("level_start", "tutorial") logs event level_start
     * with level_start=tutorial, while the debug line records only id.
     */
    void AnswerLogCustomEvent(String id, String category) {
        Log.d(mTAG,"called Fabric2::AnswerLogCustomEvent("+id+")");
        Answers.getInstance().logCustom(new CustomEvent(id)
                .putCustomAttribute(id, category));
    }
}
