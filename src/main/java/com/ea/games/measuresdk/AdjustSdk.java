/*
 * Connects the measurement interface to the Adjust SDK. initApp reads the app token and sandbox
 * flag from the MeasureSDK.properties asset, starts Adjust, and reports the result through the
 * registered init callback. pause and resume pass lifecycle changes on to Adjust, and trackEvent
 * turns a MeasureEvent into an AdjustEvent.
 */
package com.ea.games.measuresdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import java.io.InputStream;
import java.util.Properties;

public class AdjustSdk extends MeasureSdkBase {
	
	@Override
	public void destory() {
		
	}
	
	@Override
	public String getName() {
		return "AdjustSdk";
	}
	
	@Override
	public void initApp(final Context ctx, boolean shouldLog) {
		try{
			Properties pro = new Properties();
            InputStream in = ctx.getAssets().open("MeasureSDK.properties");
            try {
                pro.load(in);
            } finally {
                in.close();
            }
            
            String AppToken = pro.getProperty("AppToken"); 
            // If the IsSandBox key is missing, this line throws and the catch below reports a
            // failure; any value other than true, in any letter case, selects production.
            boolean IsSandBox = "true".equals(pro.getProperty("IsSandBox").toLowerCase()) ? true : false;
            Log.i(LOG_TAG, "AppToken = " + AppToken + "; IsSandBox = " + pro.getProperty("IsSandBox"));
            
			AdjustConfig config = new AdjustConfig(ctx, AppToken, (IsSandBox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION));
			Adjust.onCreate(config);
			
			Log.i(LOG_TAG, "Create AdjustSdk succeeded.");
			// registerInitCallback must be called before initApp, because both outcomes call
			// mInitCB.
			mInitCB.OnSucceed(null);
		}catch(Exception ex){
			Log.e(LOG_TAG, "Create AdjustSdk failed, reason: " + Log.getStackTraceString(ex));
			mInitCB.OnFailed("Create AdjustSdk failed.");
		}
	}
	
	@Override
	public void startWork(Activity activity, Bundle savedInstanceState) {
		mActivity = activity;
	}
	
	@Override
	public void pause() {
		Adjust.onPause();
	}
	
	@Override
	public void resume() {
		Adjust.onResume();
	}
	
	@Override
	public void trackEvent(MeasureEvent event) {
		AdjustEvent adEvent = new AdjustEvent(event.getEventName());
		// Revenue is attached only when it is positive and a currency is set; for example, 0.99
		// with a null currency is sent as a plain event.
		if(event.getRevenue() > 0 && event.getRevenueCU() != null){
			adEvent.setRevenue(event.getRevenue(), event.getRevenueCU());
		}
		Adjust.trackEvent(adEvent);
	}

	private static final String LOG_TAG = AdjustSdk.class.getSimpleName();
	
	private Activity mActivity;
	
}
