/*
 * Exposes one marketing SDK implementation as a singleton Nimble component, with the concrete
 * class picked by reflection from a name in an asset properties file. setup creates that
 * implementation from the application context, restore registers for activity lifecycle callbacks,
 * and cleanup unregisters them. User, purchase and event calls are passed on whenever an
 * implementation exists and dropped silently when it does not. The state field moves from NONE to
 * INITING to INITED through the init callback, and activity resume, pause and destroy are relayed
 * only in INITED.
 */
package com.ea.nimble;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ea.games.marketingsdk.MarketingSdkInterface;
import com.ea.games.marketingsdk.SdkCallback;
import com.ea.games.marketingsdk.VoidParam;

import java.io.InputStream;
import java.util.Properties;

public class NimbleMarketingSdk
    extends Component
    implements INimbleMarketingSdk, LogSource, IApplicationLifecycle.ActivityLifecycleCallbacks
{
    private static final String LOG_TAG = NimbleMarketingSdk.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static NimbleMarketingSdk instance = new NimbleMarketingSdk();

    public static NimbleMarketingSdk getInstance() { return instance; }

    //implements LogSource
    public String getLogSourceTitle() { return "NimbleMarketingSdk"; }

    //component override
    public String getComponentId() { return "com.ea.nimble.marketingsdk"; }

    @Override
    protected void setup()
    {
        // If the asset cannot be read or the class cannot be built, mSdk stays null and every
        // forwarding method below does nothing.
        this.createSdk(ApplicationEnvironment.getComponent().getApplicationContext());
    }

    @Override
    protected void restore()
    {
        ApplicationLifecycle.getComponent().registerActivityLifecycleCallbacks(this);
    }

    @Override
    protected void cleanup()
    {
        ApplicationLifecycle.getComponent().unregisterActivityLifecycleCallbacks(this);
    }

    //implements
    public MarketingSdkInterface getSdk() { return this.mSdk; }
    /**
     * Returns the placeholder "NULLSDK" when no implementation was created.
     */
    public String getName() { return this.mSdk != null? this.mSdk.getName() : "NULLSDK"; }

    public State getState() { return this.mState; }

    public void initApp(Context context, boolean isDebugMode) {
        // Any state but NONE is refused, including INITING while a result is pending and
        // DESTROYING, which nothing here resets.
        if (this.mState != State.NONE)
        {
            Log.w(LOG_TAG, "SDK is already inited.");
            return;
        }

        // Only OnSucceed moves the state on to INITED. A failed or errored init returns to NONE,
        // so initApp can be called again.
        this.mState = State.INITING;

        // Without an implementation the state stays INITING, so each later initApp call logs the
        // warning and returns.
        if (null == this.getSdk())
        {
            return;
        }
        // The callback is registered before calling initApp so a result delivered during that call
        // still reaches it.
        this.getSdk().registerInitCallback(new SdkCallback<VoidParam>()
        {
            public void OnSucceed(VoidParam obj) {
                NimbleMarketingSdk.this.mState = State.INITED;
                Log.i(LOG_TAG,"init sdk ok, name :"+(NimbleMarketingSdk.this.mSdk != null ?NimbleMarketingSdk.this.mSdk.getName():"Null sdk"));
            }

            public void OnFailed(String msg)
            {
                Log.w(LOG_TAG,"init sdk failed, name :"+(NimbleMarketingSdk.this.mSdk != null ?NimbleMarketingSdk.this.mSdk.getName():"Null sdk, msg :" + msg));
                NimbleMarketingSdk.this.mState = State.NONE;
            }

            public void OnError(String msg)
            {
                Log.e(LOG_TAG,"init sdk error, name :"+(NimbleMarketingSdk.this.mSdk != null ?NimbleMarketingSdk.this.mSdk.getName():"Null sdk, msg :" + msg));
                NimbleMarketingSdk.this.mState = State.NONE;
            }
        });

        this.getSdk().initApp(context, isDebugMode);
    }

    /**
     * Unlike resume and pause, these setters and trackers do not check the state, so calls made
     * before init succeeds still go to the implementation.
     */
    public void setUserID(String userID)
    {
        if (null == this.getSdk())
        {
            return;
        }
        this.getSdk().setUserID(userID);
    }

    public void setUserLevel(int level)
    {
        if (null == this.getSdk())
        {
            return;
        }
        this.getSdk().setUserLevel(level);
    }

    public void setUserCohort(int category, String display)
    {
        if (null == this.getSdk())
        {
            return;
        }
        this.getSdk().setUserCohort(category, display);
    }

    public void trackPurchase(String productId, String currencyCode, double price)
    {
        if (null == this.getSdk())
        {
            return;
        }
        this.getSdk().trackPurchase(productId, currencyCode, price);
    }

    public void trackEvent(String category, String eventID, String eventValue1, String eventValue2, String key1Value, long value1, String key2Value, long value2, String key3Value, long value3)
    {
        if (null == this.getSdk())
        {
            return;
        }
        this.getSdk().trackEvent(category, eventID, eventValue1, eventValue2, key1Value, value1, key2Value, value2, key3Value, value3);
    }

    // lifetime relay
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // The activity is recorded before the null check, so it is kept even when no
        // implementation exists.
        this.mActivity = activity;
        if (null == this.getSdk())
        {
            return;
        }
        this.getSdk().startWork(mActivity, savedInstanceState);
    }

    public void onActivityStarted(Activity activity)
    {
        if (null == this.getSdk())
        {
            return;
        }
        // Start and stop are relayed in any state, including INITING.
        this.getSdk().start(activity);
    }

    public void onActivityStopped(Activity activity)
    {
        if (null == this.getSdk())
        {
            return;
        }
        this.getSdk().stop(activity);
    }

    public void onActivityResumed(Activity activity)
    {
        // Resume and pause events that arrive before init succeeds are dropped, not queued.
        if (this.mState != State.INITED)
        {
            Log.w(LOG_TAG, "SDK has not been inited.");
            return;
        }
        if (null == this.getSdk())
        {
            return;
        }
        this.getSdk().resume(activity);
    }

    public void onActivityPaused(Activity activity)
    {
        if (this.mState != State.INITED)
        {
            Log.w(LOG_TAG, "SDK has not been inited.");
            return;
        }
        if (null == this.getSdk())
        {
            return;
        }
        this.getSdk().pause(activity);
    }

    public void onActivityDestroyed(Activity activity)
    {
        // The reference is cleared only when the destroyed activity is the one recorded in
        // onActivityCreated.
        if (this.mActivity == activity)
        {
            this.mActivity = null;
        }
        if (this.mState != State.INITED)
        {
            Log.w(LOG_TAG, "SDK has not been inited.");
            return;
        }
        // Leaving INITED here makes later resume, pause and destroy relays log a warning and
        // return, and makes initApp refuse to run again.
        this.mState = State.DESTROYING;
        if (null == this.getSdk())
        {
            return;
        }

        this.getSdk().destory(activity);
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        //nothing
    }

    public void createSdk(Context context)
    {
        try
        {
            Properties graphProps = new Properties();
            // A missing asset throws an IOException, which the catch below logs.
            InputStream in = context.getAssets().open("MarketingSDK.properties");
            try
            {
                graphProps.load(in);
            }
            finally
            {
                // The finally block closes the stream even when load throws.
                in.close();
            }

            this.createSdk(graphProps);
        }
        catch(Exception e)
        {
            Log.e(NimbleMarketingSdk.LOG_TAG, "create MarketingSDK failed, reason: " + Log.getStackTraceString(e));
        }
    }

    public void createSdk(java.util.Properties props)
    {
        // Only the first successful creation counts, so a repeated setup keeps the existing
        // implementation.
        if (this.mSdk != null)
        {
            Log.i(LOG_TAG, "MarketingSDK has been created." );
            return;
        }
        try
        {
            // concrete SDK class is named in the properties file
            String className = props.getProperty("ClassName");
            // This needs a public no-argument constructor. A missing ClassName key, an unknown
            // class, or a class that is not a MarketingSdkInterface throws, the catch logs it, and
            // mSdk stays null.
            Object parseObj = Class.forName(className).newInstance();
            this.mSdk = (MarketingSdkInterface)parseObj;
        }
        catch(Exception e)
        {
            Log.e(NimbleMarketingSdk.LOG_TAG, "create MarketingSDK failed, reason: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Stays null until createSdk succeeds; each forwarding method checks it.
     */
    private MarketingSdkInterface mSdk = null;
    /**
     * Changed by initApp, the init callbacks and onActivityDestroyed.
     */
    private State mState = State.NONE;
    /**
     * Set by onActivityCreated and cleared when that same activity is destroyed.
     */
    private Activity mActivity;
}
