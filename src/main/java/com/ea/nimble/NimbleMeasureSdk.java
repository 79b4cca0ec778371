/*
 * Wraps a pluggable measurement SDK in a single shared component. setup reads a class name from a
 * bundled properties asset, creates that class by reflection, and falls back to DummyMeasureSdk if
 * that fails. restore and cleanup register and unregister activity lifecycle callbacks, which
 * forward create, pause, resume and destroy to the SDK. mState moves from NONE to INITING in
 * initApp, to INITED on the success callback, back to NONE on failure or error, and to DESTROYING
 * when an activity is destroyed. Pause, resume and destroy reach the SDK only in INITED, while
 * trackEvent and startWork are always forwarded.
 */
package com.ea.nimble;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ea.games.measuresdk.MeasureEvent;
import com.ea.games.measuresdk.MeasureSdkInterface;
import com.ea.games.measuresdk.SdkCallback;
import com.ea.games.measuresdk.VoidParam;

import java.io.InputStream;
import java.util.Properties;

public class NimbleMeasureSdk
extends Component
implements INimbleMeasureSdk, LogSource, IApplicationLifecycle.ActivityLifecycleCallbacks
{
    private final static String LOG_TAG = NimbleMeasureSdk.class.getSimpleName();
    /**
     * Created eagerly and returned by every getInstance call.
     */
    private static NimbleMeasureSdk instance = new NimbleMeasureSdk();

    private MeasureSdkInterface mSdk = null;
    private State mState = State.NONE;
    /**
     * Last activity passed to onActivityCreated, cleared only when that same activity is
     * destroyed.
     */
    private Activity mActivity;

    public static NimbleMeasureSdk getInstance()
    {
        return NimbleMeasureSdk.instance;
    }

    @Override
    public String getLogSourceTitle()
    {
        return "NimbleMeasureSdk";
    }

    public String getComponentId()
    {
        return "com.ea.nimble.measuresdk";
    }

    protected void setup()
    {
        // Uses the application context, so mSdk is set (real or dummy) before initApp or the
        // lifecycle callbacks call getSdk.
        this.createSdk(ApplicationEnvironment.getComponent().getApplicationContext());
    }

    protected void restore()
    {
        // Lifecycle callbacks arrive only after this registration, and cleanup removes it.
        ApplicationLifecycle.getComponent().registerActivityLifecycleCallbacks(this);
    }

    protected void cleanup()
    {
        ApplicationLifecycle.getComponent().unregisterActivityLifecycleCallbacks(this);
    }

    public MeasureSdkInterface getSdk()
    {
        // Null until createSdk has run, and initApp, trackEvent and onActivityCreated call through
        // it without a null check.
        return this.mSdk;
    }

    public String getName()
    {
        return (this.mSdk != null ? this.mSdk.getName() : "NULLSDK");
    }

    public State getState()
    {
        return this.mState;
    }

    public void initApp(Context context, boolean isSandbox)
    {
        // INITING, INITED and DESTROYING all reject the call, so after a destroy initApp cannot
        // run again.
        if(this.mState != State.NONE)
        {
            Log.w(LOG_TAG, "SDK is already inited.");
        }
        else
        {
            // Set before the SDK is called, so a nested initApp during the init is rejected.
            this.mState = State.INITING;
            // Registered before initApp so that a success reported from inside that call is not
            // missed. Only OnSucceed moves the state to INITED. A failure or error returns it to
            // NONE, so initApp can be called again.
            this.getSdk().registerInitCallback(new SdkCallback<VoidParam>() {
                @Override
                public void OnSucceed(VoidParam obj) {
                    mState = State.INITED;
                    Log.i(LOG_TAG, "init sdk ok, name :" + mSdk.getName());
                }

                @Override
                public void OnFailed(String msg) {
                    Log.w(LOG_TAG, "init sdk failed, name :" + mSdk.getName() + ", msg :" + msg);
                    mState = State.NONE;
                }

                @Override
                public void OnError(String msg) {
                    Log.e(LOG_TAG, "init sdk error, name :" + mSdk.getName() + ", msg :" + msg);
                    mState = State.NONE;
                }
            });
            this.getSdk().initApp(context, isSandbox);
        }
    }

    /**
     * Sends a custom event to the measure sdk. The event is forwarded even
     * if the sdk has not been inited yet; a warning is logged in that case.
     */
    public void trackEvent(MeasureEvent event)
    {
        if(this.mState != State.INITED)
        {
            Log.w(LOG_TAG, "SDK has not been inited.");
        }
        this.getSdk().trackEvent(event);
    }


    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        //Remember the activity the sdk starts working with.
        this.mActivity = activity;

        // Runs for every created activity whatever mState is, so it can come before initApp has
        // finished.
        this.getSdk().startWork(this.mActivity, savedInstanceState);
    }

    public void onActivityDestroyed(Activity activity)
    {
        if (this.mActivity == activity)
        {
            this.mActivity = null;
        }
        // Any destroyed activity, not only mActivity, tears the SDK down when INITED, and the move
        // to DESTROYING then makes pause and resume skip the SDK.
        if(this.mState != State.INITED)
        {
            Log.w(LOG_TAG, "SDK has not been inited.");
        }
        else
        {
            this.mState = State.DESTROYING;
            this.mSdk.destory();
        }
    }

    public void onActivityPaused(Activity activity)
    {
        // During INITING the pause is dropped after the warning, not queued.
        if(this.mState != State.INITED)
        {
            Log.w(LOG_TAG, "SDK has not been inited.");
        }
        else
        {
            this.mSdk.pause();
        }
    }

    public void onActivityResumed(Activity activity)
    {
        if(this.mState != State.INITED)
        {
            Log.w(LOG_TAG, "SDK has not been inited.");
        }
        else
        {
            this.mSdk.resume();
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }
    public void onActivityStarted(Activity activity)
    {

    }

    public void onActivityStopped(Activity activity)
    {

    }




    public void createSdk(Context context)
    {
        // Repeated setup calls leave the existing SDK in place.
        if(this.mSdk != null)
        {
            Log.i(LOG_TAG, "MeasureSDK has been created.");
        }
        else
        {
            try
            {
                Properties pro = new Properties();
                // A missing asset throws an IOException, which the catch below logs before the
                // dummy fallback runs.
                InputStream in = context.getAssets().open("MeasureSDK.properties");
                try
                {
                    pro.load(in);
                }
                finally
                {
                    // Closes the stream even when load throws.
                    in.close();
                }
                this.createSdk(pro);
            }
            catch(Exception e)
            {
                Log.e(LOG_TAG, "create MeasureSDK failed, reason: " + Log.getStackTraceString(e));
            }
            //Fall back to a dummy sdk if none could be created.
            if(this.mSdk == null) this.createDummySdk();
        }
    }
    /**
     * Unlike the Context overload, this one has no dummy fallback, so mSdk can stay null when
     * called directly.
     */
    public void createSdk(Properties properties)
    {
        if(this.mSdk != null)
        {
            Log.i(LOG_TAG, "MeasureSDK has been created.");
        }
        else
        {
            try
            {
                String className = properties.getProperty("ClassName");
                // A missing ClassName gives null and Class.forName throws, and so does a class
                // without a public no-argument constructor. In both cases mSdk stays null.
                Object sdkObj = Class.forName(className).newInstance();
                // A class that does not implement MeasureSdkInterface throws ClassCastException
                // here, before the assignment, so mSdk is never set to it.
                this.mSdk = (MeasureSdkInterface)sdkObj;
            }
            catch(Exception e)
            {
                Log.e(LOG_TAG, "create MeasureSDK failed, reason: " + Log.getStackTraceString(e));
            }
        }
    }

    protected void createDummySdk()
    {
        try
        {
            Log.e(LOG_TAG, "try to create DummyMeasureSdk");
            Object sdkObj = new DummyMeasureSdk();
            // Overwrites mSdk without checking whether one already exists.
            this.mSdk = (MeasureSdkInterface)sdkObj;
        }
        catch(Exception e)
        {
            Log.e(LOG_TAG, "create DummyMeasureSdk failed, reason: " + Log.getStackTraceString(e));
        }
    }

}
