package com.ea.nimble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the activity events that the host activity forwards through the static onActivity*
 * methods and hands them to the registered callbacks. From the same events it derives the
 * application's own lifecycle:
 * - the first onActivityCreate fills in ApplicationEnvironment and starts Base's components, so
 *   their callbacks already hear that creation; the application is then launched with the
 *   activity's intent;
 * - when the last started activity stops, the application is suspended (callbacks first, then
 *   Base's components); when an activity starts again, it is resumed (components first);
 * - when the last activity is destroyed, other than for a configuration change, the application
 *   quits and Base's components are cleaned up and torn down.
 */
public class ApplicationLifecycle {

	private static final ApplicationLifecycle s_instance = new ApplicationLifecycle();

	private final List<IApplicationLifecycle.ActivityLifecycleCallbacks> m_activityLifecycleCallbacks =
			new ArrayList<IApplicationLifecycle.ActivityLifecycleCallbacks>();
	private final List<IApplicationLifecycle.ActivityEventCallbacks> m_activityEventCallbacks =
			new ArrayList<IApplicationLifecycle.ActivityEventCallbacks>();
	private final List<IApplicationLifecycle.ApplicationLifecycleCallbacks> m_applicationLifecycleCallbacks =
			new ArrayList<IApplicationLifecycle.ApplicationLifecycleCallbacks>();

	// Activities created and not yet destroyed, and those started and not yet stopped.
	private int m_aliveActivities = 0;
	private int m_startedActivities = 0;
	private boolean m_suspended = false;
	// Set when the activity hands over its state for a configuration change: its coming
	// destruction is no quit.
	private boolean m_configurationChanging = false;

	private ApplicationLifecycle() {
	}

	public static ApplicationLifecycle getComponent() {
		return s_instance;
	}

	// ---------------------------------------------------------------------
	// Registration. A callback registered twice is kept once.

	public synchronized void registerActivityLifecycleCallbacks(IApplicationLifecycle.ActivityLifecycleCallbacks callback) {
		if (callback != null && !m_activityLifecycleCallbacks.contains(callback)) {
			m_activityLifecycleCallbacks.add(callback);
		}
	}

	public synchronized void unregisterActivityLifecycleCallbacks(IApplicationLifecycle.ActivityLifecycleCallbacks callback) {
		m_activityLifecycleCallbacks.remove(callback);
	}

	public synchronized void registerActivityEventCallbacks(IApplicationLifecycle.ActivityEventCallbacks callback) {
		if (callback != null && !m_activityEventCallbacks.contains(callback)) {
			m_activityEventCallbacks.add(callback);
		}
	}

	public synchronized void unregisterActivityEventCallbacks(IApplicationLifecycle.ActivityEventCallbacks callback) {
		m_activityEventCallbacks.remove(callback);
	}

	public synchronized void registerApplicationLifecycleCallbacks(IApplicationLifecycle.ApplicationLifecycleCallbacks callback) {
		if (callback != null && !m_applicationLifecycleCallbacks.contains(callback)) {
			m_applicationLifecycleCallbacks.add(callback);
		}
	}

	public synchronized void unregisterApplicationLifecycleCallbacks(IApplicationLifecycle.ApplicationLifecycleCallbacks callback) {
		m_applicationLifecycleCallbacks.remove(callback);
	}

	// Copies, so a callback may register or unregister while the event is being handed out.
	private synchronized List<IApplicationLifecycle.ActivityLifecycleCallbacks> activityLifecycleCallbacks() {
		return new ArrayList<IApplicationLifecycle.ActivityLifecycleCallbacks>(m_activityLifecycleCallbacks);
	}

	private synchronized List<IApplicationLifecycle.ActivityEventCallbacks> activityEventCallbacks() {
		return new ArrayList<IApplicationLifecycle.ActivityEventCallbacks>(m_activityEventCallbacks);
	}

	private synchronized List<IApplicationLifecycle.ApplicationLifecycleCallbacks> applicationLifecycleCallbacks() {
		return new ArrayList<IApplicationLifecycle.ApplicationLifecycleCallbacks>(m_applicationLifecycleCallbacks);
	}

	// ---------------------------------------------------------------------
	// Activity lifecycle, forwarded by the host activity.

	public static void onActivityCreate(Bundle savedInstanceState, Activity activity) {
		ApplicationLifecycle lifecycle = s_instance;
		ApplicationEnvironment.setCurrentActivity(activity);

		boolean launching = !Base.isRunning();
		if (launching) {
			Base.setupNimble();
		}
		lifecycle.m_aliveActivities++;
		lifecycle.m_configurationChanging = false;

		List<IApplicationLifecycle.ActivityLifecycleCallbacks> callbacks = lifecycle.activityLifecycleCallbacks();
		for (IApplicationLifecycle.ActivityLifecycleCallbacks callback : callbacks) {
			if (callback instanceof IApplicationLifecycle.ExtendedActivityLifecycleCallbacks) {
				((IApplicationLifecycle.ExtendedActivityLifecycleCallbacks) callback).onRawActivityCreated(activity, savedInstanceState);
			}
		}
		for (IApplicationLifecycle.ActivityLifecycleCallbacks callback : callbacks) {
			callback.onActivityCreated(activity, savedInstanceState);
		}

		if (launching) {
			for (IApplicationLifecycle.ApplicationLifecycleCallbacks callback : lifecycle.applicationLifecycleCallbacks()) {
				callback.onApplicationLaunch(activity.getIntent());
			}
		}
	}

	public static void onActivityRestart(Activity activity) {
		for (IApplicationLifecycle.ActivityLifecycleCallbacks callback : s_instance.activityLifecycleCallbacks()) {
			if (callback instanceof IApplicationLifecycle.ExtendedActivityLifecycleCallbacks) {
				((IApplicationLifecycle.ExtendedActivityLifecycleCallbacks) callback).onRawActivityRestart(activity);
			}
		}
	}

	public static void onActivityStart(Activity activity) {
		ApplicationLifecycle lifecycle = s_instance;
		ApplicationEnvironment.setCurrentActivity(activity);
		lifecycle.m_startedActivities++;

		List<IApplicationLifecycle.ActivityLifecycleCallbacks> callbacks = lifecycle.activityLifecycleCallbacks();
		for (IApplicationLifecycle.ActivityLifecycleCallbacks callback : callbacks) {
			if (callback instanceof IApplicationLifecycle.ExtendedActivityLifecycleCallbacks) {
				((IApplicationLifecycle.ExtendedActivityLifecycleCallbacks) callback).onRawActivityStarted(activity);
			}
		}
		for (IApplicationLifecycle.ActivityLifecycleCallbacks callback : callbacks) {
			callback.onActivityStarted(activity);
		}

		// Back in the foreground.
		if (lifecycle.m_startedActivities == 1 && lifecycle.m_suspended) {
			lifecycle.m_suspended = false;
			Base.resumeNimble();
			for (IApplicationLifecycle.ApplicationLifecycleCallbacks callback : lifecycle.applicationLifecycleCallbacks()) {
				callback.onApplicationResume();
			}
		}
	}

	public static void onActivityResume(Activity activity) {
		ApplicationEnvironment.setCurrentActivity(activity);
		for (IApplicationLifecycle.ActivityLifecycleCallbacks callback : s_instance.activityLifecycleCallbacks()) {
			callback.onActivityResumed(activity);
		}
	}

	public static void onActivityPause(Activity activity) {
		for (IApplicationLifecycle.ActivityLifecycleCallbacks callback : s_instance.activityLifecycleCallbacks()) {
			callback.onActivityPaused(activity);
		}
	}

	public static void onActivityStop(Activity activity) {
		ApplicationLifecycle lifecycle = s_instance;
		for (IApplicationLifecycle.ActivityLifecycleCallbacks callback : lifecycle.activityLifecycleCallbacks()) {
			callback.onActivityStopped(activity);
		}

		if (lifecycle.m_startedActivities > 0) {
			lifecycle.m_startedActivities--;
		}
		// Gone to the background, unless the activity only stops to be recreated.
		if (lifecycle.m_startedActivities == 0 && !lifecycle.m_suspended
				&& !activity.isChangingConfigurations() && Base.isRunning()) {
			lifecycle.m_suspended = true;
			for (IApplicationLifecycle.ApplicationLifecycleCallbacks callback : lifecycle.applicationLifecycleCallbacks()) {
				callback.onApplicationSuspend();
			}
			Base.suspendNimble();
		}
	}

	public static void onActivityDestroy(Activity activity) {
		ApplicationLifecycle lifecycle = s_instance;
		for (IApplicationLifecycle.ActivityLifecycleCallbacks callback : lifecycle.activityLifecycleCallbacks()) {
			callback.onActivityDestroyed(activity);
		}
		ApplicationEnvironment.clearCurrentActivity(activity);

		if (lifecycle.m_aliveActivities > 0) {
			lifecycle.m_aliveActivities--;
		}
		// The last activity is gone for good: the application quits.
		if (lifecycle.m_aliveActivities == 0 && !lifecycle.m_configurationChanging
				&& !activity.isChangingConfigurations() && Base.isRunning()) {
			for (IApplicationLifecycle.ApplicationLifecycleCallbacks callback : lifecycle.applicationLifecycleCallbacks()) {
				callback.onApplicationQuit();
			}
			Base.teardownNimble();
			lifecycle.m_suspended = false;
		}
	}

	public static void onActivitySaveInstanceState(Bundle outState, Activity activity) {
		for (IApplicationLifecycle.ActivityLifecycleCallbacks callback : s_instance.activityLifecycleCallbacks()) {
			callback.onActivitySaveInstanceState(activity, outState);
		}
	}

	/**
	 * No callback contract has a restore step: callbacks get the saved state with
	 * onActivityCreated.
	 */
	public static void onActivityRestoreInstanceState(Bundle savedInstanceState, Activity activity) {
	}

	/**
	 * The activity is handing over its state to the instance that replaces it after a
	 * configuration change, so its coming destruction is no quit.
	 */
	public static void onActivityRetainNonConfigurationInstance() {
		s_instance.m_configurationChanging = true;
	}

	// ---------------------------------------------------------------------
	// Activity events, forwarded by the host activity.

	/**
	 * The running activity was handed a new intent, e.g. a deep link or a push notification's.
	 */
	public static void onActivityNewIntent(Intent intent, Activity activity) {
		for (IApplicationLifecycle.ActivityEventCallbacks callback : s_instance.activityEventCallbacks()) {
			callback.onNewIntent(activity, intent);
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		for (IApplicationLifecycle.ActivityEventCallbacks callback : s_instance.activityEventCallbacks()) {
			callback.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
		for (IApplicationLifecycle.ActivityEventCallbacks callback : s_instance.activityEventCallbacks()) {
			callback.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		}
	}

	public static void onActivityWindowFocusChanged(boolean hasFocus, Activity activity) {
		for (IApplicationLifecycle.ActivityEventCallbacks callback : s_instance.activityEventCallbacks()) {
			callback.onWindowFocusChanged(hasFocus);
		}
	}

	/**
	 * Every callback is asked. Returns true, meaning the activity may handle the back key itself,
	 * only if all of them answer true, and also when there is none.
	 */
	public static boolean onBackPressed() {
		boolean handleBack = true;
		for (IApplicationLifecycle.ActivityEventCallbacks callback : s_instance.activityEventCallbacks()) {
			if (!callback.onBackPressed()) {
				handleBack = false;
			}
		}
		return handleBack;
	}
}
