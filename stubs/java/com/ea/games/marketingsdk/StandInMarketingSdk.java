/*
 * Stand-in for the marketing SDK that MarketingSDK.properties names (an ad and measurement
 * service behind MarketingSdkInterface): logs each call with its arguments under the tag
 * "MarketingSdk" and answers init with success. Nothing is sent anywhere.
 */
package com.ea.games.marketingsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * initApp calls OnSucceed with a null argument only on a callback registered before it, so a later
 * registration gets no call; the lifecycle methods read the activity's class name for the log, so
 * each needs a non-null activity.
 */
public class StandInMarketingSdk implements MarketingSdkInterface {
    private static final String TAG = "MarketingSdk";

    private SdkCallback<VoidParam> initCallback;

    @Override
    public MarketingSdkInterface registerInitCallback(SdkCallback<VoidParam> callback) {
        initCallback = callback;
        return this;
    }

    @Override
    public String getName() {
        return "StandInMarketingSdk";
    }

    @Override
    public void initApp(Context context, boolean isDebugMode) {
        Log.i(TAG, "initApp(debug=" + isDebugMode + ")");
        if (initCallback != null) {
            initCallback.OnSucceed(null);
        }
    }

    @Override
    public void setUserID(String userID) {
        Log.i(TAG, "setUserID(" + userID + ")");
    }

    @Override
    public void setUserLevel(int level) {
        Log.i(TAG, "setUserLevel(" + level + ")");
    }

    @Override
    public void setUserCohort(int category, String display) {
        Log.i(TAG, "setUserCohort(" + category + ", " + display + ")");
    }

    @Override
    public void trackPurchase(String productId, String currencyCode, double price) {
        Log.i(TAG, "trackPurchase(" + productId + ", " + currencyCode + ", " + price + ")");
    }

    @Override
    public void trackEvent(String category, String eventID, String eventValue1, String eventValue2, String key1Value, long value1, String key2Value, long value2, String key3Value, long value3) {
        Log.i(TAG, "trackEvent(" + category + ", " + eventID + ", " + eventValue1 + ", " + eventValue2 + ", "
                + key1Value + "=" + value1 + ", " + key2Value + "=" + value2 + ", " + key3Value + "=" + value3 + ")");
    }

    @Override
    public void startWork(Activity activity, Bundle savedInstanceState) {
        Log.i(TAG, "startWork(" + activity.getClass().getSimpleName() + ")");
    }

    @Override
    public void start(Activity activity) {
        Log.i(TAG, "start(" + activity.getClass().getSimpleName() + ")");
    }

    @Override
    public void stop(Activity activity) {
        Log.i(TAG, "stop(" + activity.getClass().getSimpleName() + ")");
    }

    @Override
    public void resume(Activity activity) {
        Log.i(TAG, "resume(" + activity.getClass().getSimpleName() + ")");
    }

    @Override
    public void pause(Activity activity) {
        Log.i(TAG, "pause(" + activity.getClass().getSimpleName() + ")");
    }

    @Override
    public void destory(Activity activity) {
        Log.i(TAG, "destory(" + activity.getClass().getSimpleName() + ")");
    }
}
