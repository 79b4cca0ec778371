/*
 * Stands in for a measurement SDK by logging each lifecycle call and event under the class's
 * simple name without doing any work. initApp is the only method with an effect beyond logging: it
 * reports success to the inherited init callback straight away.
 */
package com.ea.nimble;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ea.games.measuresdk.MeasureEvent;
import com.ea.games.measuresdk.MeasureSdkBase;
import com.ea.games.measuresdk.VoidParam;

public final class DummyMeasureSdk extends MeasureSdkBase
{
    private static final String LOG_TAG = DummyMeasureSdk.class.getSimpleName();

    @Override
    public String getName() {
        return "DummyMeasureSdk";
    }

    @Override
    public void initApp(Context context, boolean logable) {
        android.util.Log.i(LOG_TAG, "initApp");
        // Success is reported synchronously with an empty VoidParam, so code waiting on
        // initialization goes on at once.
        mInitCB.OnSucceed(new VoidParam());
    }

    @Override
    public void startWork(Activity activity, Bundle savedInstanceState) {
        android.util.Log.i(LOG_TAG, "startWork");
    }

    @Override
    public void destory() {
        android.util.Log.i(LOG_TAG, "destory");
    }

    @Override
    public void resume() {
        android.util.Log.i(LOG_TAG, "resume");
    }

    @Override
    public void pause() {
        android.util.Log.i(LOG_TAG, "pause");
    }

    @Override
    public void trackEvent(MeasureEvent ev) {
        // Only the event name is logged. The event goes no further.
        android.util.Log.i(LOG_TAG, "trackEvent " + ev.getEventName());
    }
}
