package com.ea.nimble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Callback contracts of ApplicationLifecycle. A callback is registered through
 * ApplicationLifecycle.getComponent() and hears of every activity the host forwards.
 */
public interface IApplicationLifecycle {

	/**
	 * The activity lifecycle, one call per forwarded event.
	 */
	public interface ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity activity, Bundle savedInstanceState);

		public void onActivityStarted(Activity activity);

		public void onActivityResumed(Activity activity);

		public void onActivityPaused(Activity activity);

		public void onActivityStopped(Activity activity);

		public void onActivitySaveInstanceState(Activity activity, Bundle outState);

		public void onActivityDestroyed(Activity activity);
	}

	/**
	 * Also hears the raw events: each is sent before its plain counterpart, and restart, which
	 * has no plain counterpart, is sent as it comes. Registered as an ActivityLifecycleCallbacks.
	 */
	public interface ExtendedActivityLifecycleCallbacks extends ActivityLifecycleCallbacks {
		public void onRawActivityCreated(Activity activity, Bundle savedInstanceState);

		public void onRawActivityStarted(Activity activity);

		public void onRawActivityRestart(Activity activity);
	}

	/**
	 * Activity events that are not lifecycle steps.
	 */
	public interface ActivityEventCallbacks {
		public void onNewIntent(Activity activity, Intent intent);

		public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

		public void onWindowFocusChanged(boolean hasFocus);

		/**
		 * Returns false to keep the activity from handling the back key itself.
		 */
		public boolean onBackPressed();

		public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
	}

	/**
	 * The application as a whole: launched with the first activity's intent, suspended when no
	 * activity is started any more, resumed when one starts again, and quit when the last one is
	 * destroyed for good.
	 */
	public interface ApplicationLifecycleCallbacks {
		public void onApplicationLaunch(Intent intent);

		public void onApplicationResume();

		public void onApplicationSuspend();

		public void onApplicationQuit();
	}
}
