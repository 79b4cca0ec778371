/*
 * Registers with the Nimble lifecycle component and turns Android launch, resume and new-intent
 * events into string maps, which it passes to native methods. An intent delivered through
 * onNewIntent is held in m_newIntent until the next onApplicationResume or onActivityResumed,
 * whichever runs first; that method reports the intent and clears the field.
 * parseIntentInformation builds each map, choosing between "url" mode for intent data and "pn"
 * mode for a push notification. Suspend and quit events go straight to native code.
 */
package com.ea.nimble.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.ApplicationLifecycle;
import com.ea.nimble.Base;
import com.ea.nimble.Component;
import com.ea.nimble.IApplicationLifecycle;
import com.ea.nimble.SynergyEnvironment;

import java.util.HashMap;
import java.util.Map;

public class NimbleCppApplicationLifeCycle extends Component 
    implements IApplicationLifecycle.ApplicationLifecycleCallbacks, IApplicationLifecycle.ActivityEventCallbacks,
        IApplicationLifecycle.ActivityLifecycleCallbacks {
	public static final String COMPONENT_ID = "com.ea.nimble.bridge.NimbleCppApplicationLifeCycle";
	private Intent m_newIntent = null;

	@Override
	public String getComponentId() {
		return COMPONENT_ID;
	}

	/**
	 * Creates an instance and registers it with Base under COMPONENT_ID. Nothing in this class
	 * calls it.
	 */
	@SuppressWarnings("unused")
	private static void initialize() {
		NimbleCppApplicationLifeCycle instance = new NimbleCppApplicationLifeCycle();
		Base.registerComponent(instance, COMPONENT_ID);
	}
	
	public void setup() {
		// Register for application, activity event and activity lifecycle callbacks
		ApplicationLifecycle.getComponent().registerApplicationLifecycleCallbacks(this);
		ApplicationLifecycle.getComponent().registerActivityEventCallbacks(this);
		ApplicationLifecycle.getComponent().registerActivityLifecycleCallbacks(this);
	}
	
	@Override
	public void onApplicationLaunch(Intent options) {
		// At launch there is no pending new intent, so only the launch intent is parsed.
		onApplicationLaunch(parseIntentInformation(options, null));
	}
	@Override
	public void onApplicationResume() {
		Intent currentIntent = ApplicationEnvironment.getCurrentActivity().getIntent();
		// The intent saved by onNewIntent takes priority over the activity's current intent.
		// Clearing it afterwards stops onActivityResumed from reporting it a second time.
		onApplicationResume(parseIntentInformation(currentIntent, m_newIntent));
		m_newIntent = null;
	}


	@Override
	public void onNewIntent(Activity activity, Intent options) {
		// The intent is only stored here; the next resume reports it and then clears it.
		m_newIntent = options;
	}


	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}


	@Override
	public boolean onBackPressed() {
		return true;
	}


	@Override
	public native void onApplicationSuspend();


	@Override
	public native void onApplicationQuit();
	
	
	@Override
	public void onActivityResumed(Activity activity) {
		// Reports a new intent that onApplicationResume has not yet consumed, parsing it on its
		// own with no current intent.
		if (m_newIntent != null) {
			onUpdateLaunchMethod(parseIntentInformation(null, m_newIntent));
			m_newIntent = null;
		}
	}



	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
	}	

	/**
	 * Checks newIntent first and returns as soon as it holds a data URL or a PushNotification
	 * extra; otherwise it applies the same checks to currentIntent. If neither matches, or both
	 * are null, the map is empty. Example: a newIntent with no data and no PushNotification extra,
	 * plus a currentIntent with data, yields mode url with currentIntent's URL.
	 */
	private Map<String,String> parseIntentInformation(Intent currentIntent, Intent newIntent)
	{
		Map<String,String> optionsMap = new HashMap<String,String>();
		if (newIntent != null) {
			if (newIntent.getData() != null) {
				optionsMap.put("mode", "url");
				optionsMap.put("url", newIntent.getDataString());

				String key = newIntent.getStringExtra("key");
				if (key != null) {
					optionsMap.put("key", key);
				}
				return optionsMap;
			}
			else if(newIntent.getStringExtra("PushNotification") != null) {
				
				parsePushNotificationDetails(optionsMap, newIntent.getExtras());
				return optionsMap;
			}
		}
		if (currentIntent != null) {
			if (currentIntent.getData() != null) {
				optionsMap.put("mode", "url");
				optionsMap.put("url", currentIntent.getDataString());

				String key = currentIntent.getStringExtra("key");
				if (key != null) {
					optionsMap.put("key", key);
				}
			}
			else if(currentIntent.getStringExtra("PushNotification") != null) {
				parsePushNotificationDetails(optionsMap, currentIntent.getExtras());
			}
		}
		return optionsMap;
	}

	private void parsePushNotificationDetails(Map<String,String> optionsMap,
			Bundle bundleFromIntent) {
		// Mode pn is set even when the bundle is null or empty, and in that case it is the map's
		// only entry.
		optionsMap.put("mode", "pn");
		if ((bundleFromIntent == null) || bundleFromIntent.isEmpty()) {
			return;
		}
		// Copy the push id and type when present
		if(bundleFromIntent.containsKey("pushId")){
		    optionsMap.put("pushId", bundleFromIntent.getString("pushId"));
		}
		if(bundleFromIntent.containsKey("pnType")){
			optionsMap.put("pnType", bundleFromIntent.getString("pnType"));
		}
		// The device id is added only when at least one of the two push keys was present.
		if((optionsMap.containsKey("pushId") || optionsMap.containsKey("pnType"))) {
			optionsMap.put("deviceId", SynergyEnvironment.getComponent().getEADeviceId());
		}
	}


	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}


	@Override
	public void onActivityDestroyed(Activity activity) {		
	}


	@Override
	public void onActivityPaused(Activity activity) {
	}


	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}


	@Override
	public void onActivityStarted(Activity activity) {
	}


	@Override
	public void onActivityStopped(Activity activity) {
	}
	
	/**
	 * These three are implemented in native code and receive the maps built by
	 * parseIntentInformation.
	 */
	public native void onUpdateLaunchMethod(Map<String,String> options);
    public native void onApplicationLaunch(Map<String,String> options);    
    public native void onApplicationResume(Map<String, String> options);
}
