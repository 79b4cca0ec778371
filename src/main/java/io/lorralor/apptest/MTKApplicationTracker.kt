/*
 * Keeps process-wide state about the host app: its Application, a list of live activities whose
 * last entry is the top activity, the SurfaceView of the most recently resumed activity, and a
 * background flag. init must run before the rest is useful. It stores the app and seeds the list
 * through reflection. It then reports foreground, and registers a process lifecycle observer and
 * activity callbacks that keep the list, surface and flag current. checkIfAppInBackground lets a
 * caller re-poll the ActivityManager between lifecycle events.
 */
package io.lorralor.apptest

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import io.lorralor.sdk.forum.Log
import io.lorralor.apptest.utility.SessionManager
import io.lorralor.sdk.common.util.Util

object MTKApplicationTracker {
	
	/**
	 * Starts as true; init sets it to false as it reports foreground. Lifecycle events and the
	 * periodic checkIfAppInBackground both write it. Which events reach the callback is decided by
	 * AppLifeCycleListener.notifiedBackground.
	 */
	private var background = true
	
	var context: Context? = null
	
	private var app: Application? = null
	fun getApp() = app
	
	private val activityStack = arrayListOf<Activity>()
	
	private var surfaceView: SurfaceView? = null
	fun getSurfaceViewForScreenshot(): SurfaceView? = surfaceView
	
	fun getTopActivity() = activityStack.lastOrNull()
	
	fun isBackground() = background
	
	fun getSessionId() = SessionManager.sessionId
	
	fun init(app: Application, callback: ActivityReadyCallback) {
		Log.d(":::Initiating MTK Application Tracker...")
		
		trackUnityActivity()
		
		this.app = app
		
		background = false
		callback.onAppForeground()
		
		// ApplicationTracker gets a lambda, so every call reads the list as it is at that moment
		// rather than a copy taken at init.
		ApplicationTracker.setTopActivityGetter { getTopActivity() }
		
		// Lifecycle observers on ProcessLifecycleOwner are expected to be added from the main
		// thread, so registration is posted there.
		Util.runOnMainThread {
			ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifeCycleListener(callback))
		}
		
		// Keeps the activity stack and the screenshot surface in line with the app's activities
		app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
			override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
				// An activity is only appended the first time it is seen. The order is that of
				// first addition, not of the latest resume: if A and then B are created and A
				// resumes again, B stays on top.
				addActivityToStack(activity)
			}
			
			override fun onActivityStarted(activity: Activity) {}
			
			override fun onActivityResumed(activity: Activity) {
				// Also added on resume, which covers activities that existed before these
				// callbacks were registered.
				addActivityToStack(activity)
				// Replaced on each resume, so it becomes null when the resumed activity holds no
				// SurfaceView.
				surfaceView = findSurfaceView(activity.window.decorView)
			}
			
			override fun onActivityPaused(activity: Activity) {}
			
			override fun onActivityStopped(activity: Activity) {}
			
			override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
			
			override fun onActivityDestroyed(activity: Activity) {
				// After removal, getTopActivity falls back to the activity added before this one,
				// or null if the list is empty.
				activityStack.remove(activity)
			}
		})
	}
	
	/**
	 * Reads a static currentActivity field by reflection. Any failure, such as the class or field
	 * being absent, is swallowed, and the list then starts empty until the callbacks fill it.
	 */
	private fun trackUnityActivity() {
		// Attempt to initialize activity tracker from Unity
		try {
			(Class.forName("com.unity3d.player.UnityPlayer")
				.getDeclaredField("currentActivity")
				.apply { isAccessible = true }
				.get(null) as? Activity)?.let { currentActivity ->
					addActivityToStack(currentActivity)
				}
		} catch (throwable: Throwable) { }
	}
	
	private fun addActivityToStack(activity: Activity) {
		if (!activityStack.contains(activity)) activityStack.add(activity)
	}
	
	/**
	 * Sets background to true when no process in runningAppProcesses has foreground importance; a
	 * null or empty list also gives true, because all() over nothing is true. With no top activity
	 * or no ActivityManager, the flag is left untouched.
	 */
	fun checkIfAppInBackground() {
		
		getTopActivity()?.let {
			val manager = it.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
			if(manager == null) return@let
			
			val runningProcesses = manager.runningAppProcesses ?: emptyList()
			
			val isInBackground = runningProcesses.all { 
				it.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
			}
			
			background = isInBackground
			
		}
		
	}
	
	private class AppLifeCycleListener(val callback: ActivityReadyCallback): LifecycleEventObserver {
		// Last state reported to the callback; init has already reported foreground.
		private var notifiedBackground = false
		
		/**
		 * Only process-level resume and pause matter. Since init already reported foreground, the
		 * first ON_RESUME is a no-op, and a repeated event of the same kind is ignored.
		 */
		override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
			when (event) {
				Lifecycle.Event.ON_RESUME -> notifyForeground()
				Lifecycle.Event.ON_PAUSE -> notifyBackground()
				else -> {}
			}
		}
		
		private fun notifyBackground() {
			if (notifiedBackground) return
			notifiedBackground = true
			background = true
			callback.onAppBackground()
		}
		
		private fun notifyForeground() {
			if (!notifiedBackground) return
			notifiedBackground = false
			background = false
			callback.onAppForeground()
		}
	}
	
	interface ActivityReadyCallback {
		fun onAppForeground()
		fun onAppBackground()
	}
	
	/**
	 * Depth-first search in child order; it returns the first SurfaceView found, or null when the
	 * tree holds none.
	 */
	private fun findSurfaceView(view: View): SurfaceView? {
		if (view is SurfaceView) return view
		else if (view is ViewGroup) {
			for (i in 0 until view.childCount) {
				val child = view.getChildAt(i)
				val rtn = findSurfaceView(child)
				if (rtn != null) return rtn
			}
		}
		return null
	}
}
