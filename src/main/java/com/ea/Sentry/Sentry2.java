package com.ea.Sentry;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

public class Sentry2 {

    private static String mTAG = "EA_ANDROID";
    public static Activity mActivity;
    public static Context mContext;
    public static ViewGroup mViewGroup;

    public static int gInstanceCount = 0;

    /**
     * Init call from Main Activity
     *
     * @param activity
     */
    public static void Startup(Activity activity, ViewGroup viewGroup) {
        // mContext is the activity's application context. Startup must run before initSentry,
        // which hands mContext to the client factory.
        mActivity = activity;
        mViewGroup = viewGroup;
        mContext = mActivity.getApplicationContext();
        StartupNativeImpl();
    }

    public static void Shutdown() {
        ShutdownNativeImpl();
    }

    public void initSentry(String s) {
        Sentry.init(s, new AndroidSentryClientFactory(mContext));
    }

    public void destroy() {

    }

    public void sendErrorCapture(String message) {
        Sentry.capture(new UnsupportedOperationException(message));
    }

    // Registers this object as the current instance.
    public Sentry2() {
        gInstanceCount++;
        mThis = this;
    }

    /**
     * Get the Sentry instance
     */
    public synchronized static Sentry2 getInstance() {
        // Returns null until a Sentry2 has been constructed. After that it returns the most
        // recently constructed one.
        return mThis;
    }

    // Native methods
    
    private native static void StartupNativeImpl();
    private native static void ShutdownNativeImpl();

    private static Sentry2 mThis = null;

}
