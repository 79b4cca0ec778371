package com.ea.nimble;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the application context and the activity currently in front. ApplicationLifecycle fills
 * both in from the activity events the host forwards, starting with the first onActivityCreate.
 */
public class ApplicationEnvironment {

	private static final ApplicationEnvironment s_instance = new ApplicationEnvironment();

	private Context m_applicationContext = null;
	private Activity m_currentActivity = null;

	private ApplicationEnvironment() {
	}

	public static ApplicationEnvironment getComponent() {
		return s_instance;
	}

	/**
	 * The activity most recently created, started or resumed, or null when none is alive.
	 */
	public static Activity getCurrentActivity() {
		return s_instance.m_currentActivity;
	}

	/**
	 * Null until the first activity has been created.
	 */
	public Context getApplicationContext() {
		return m_applicationContext;
	}

	// Called by ApplicationLifecycle for each activity that comes to the front.
	static void setCurrentActivity(Activity activity) {
		s_instance.m_currentActivity = activity;
		if (s_instance.m_applicationContext == null) {
			s_instance.m_applicationContext = activity.getApplicationContext();
		}
	}

	// Forgets the activity when it is destroyed, unless another one came to the front since.
	static void clearCurrentActivity(Activity activity) {
		if (s_instance.m_currentActivity == activity) {
			s_instance.m_currentActivity = null;
		}
	}
}
