/*
 * Drives the static ApplicationLifecycle entry points the way a host activity would, and checks
 * the order in which each event reaches the registered callbacks. A Recorder is registered in all
 * three callback lists before each test and removed after it. The façade also derives
 * application-level edges from activity events: launch on the first create, suspend and resume
 * when the only started activity stops and starts again, and quit when the last activity is
 * destroyed without a hand-over. Components come up with the launch and go down with the quit,
 * which the tests observe through GameSdk.getComponent.
 */
package com.ea.nimble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The façade the host activity forwards to: fan-out to callbacks and the application's edges. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationLifecycleTest {

    // The host activity loads the bridge's natives before it forwards events; here the test does.
    static {
        // If the library cannot be loaded, the class fails to initialise and none of these tests
        // run.
        System.loadLibrary("NimbleCppBridge");
    }

    /** Records every callback it hears, in order. */
    static class Recorder implements IApplicationLifecycle.ExtendedActivityLifecycleCallbacks,
            IApplicationLifecycle.ActivityEventCallbacks, IApplicationLifecycle.ApplicationLifecycleCallbacks {
        final List<String> calls = new ArrayList<String>();
        /**
         * Sets what onBackPressed answers; setting it to false on any one registered recorder
         * makes the façade's combined answer false.
         */
        boolean back = true;

        public void onRawActivityCreated(Activity a, Bundle b) { calls.add("rawCreated"); }
        public void onRawActivityStarted(Activity a) { calls.add("rawStarted"); }
        public void onRawActivityRestart(Activity a) { calls.add("rawRestart"); }
        public void onActivityCreated(Activity a, Bundle b) { calls.add("created"); }
        public void onActivityStarted(Activity a) { calls.add("started"); }
        public void onActivityResumed(Activity a) { calls.add("resumed"); }
        public void onActivityPaused(Activity a) { calls.add("paused"); }
        public void onActivityStopped(Activity a) { calls.add("stopped"); }
        public void onActivitySaveInstanceState(Activity a, Bundle b) { calls.add("save"); }
        public void onActivityDestroyed(Activity a) { calls.add("destroyed"); }
        public void onNewIntent(Activity a, Intent i) { calls.add("newIntent"); }
        public void onActivityResult(Activity a, int request, int result, Intent i) { calls.add("result " + request + " " + result); }
        public void onWindowFocusChanged(boolean focus) { calls.add("focus " + focus); }
        public boolean onBackPressed() { calls.add("back"); return back; }
        public void onRequestPermissionsResult(Activity a, int request, String[] p, int[] g) { calls.add("permissions " + request); }
        public void onApplicationLaunch(Intent i) { calls.add("launch"); }
        public void onApplicationResume() { calls.add("appResume"); }
        public void onApplicationSuspend() { calls.add("appSuspend"); }
        public void onApplicationQuit() { calls.add("appQuit"); }
    }

    private final Recorder recorder = new Recorder();
    private Activity activity;

    @Before
    public void register() {
        // The activity is only built, never created by Robolectric, so its own lifecycle never
        // runs and only the forwarded calls reach the recorder.
        activity = Robolectric.buildActivity(Activity.class).get();
        ApplicationLifecycle lifecycle = ApplicationLifecycle.getComponent();
        // The same recorder goes into all three lists, and unregister removes it from each, so no
        // later test hears it.
        lifecycle.registerActivityLifecycleCallbacks(recorder);
        lifecycle.registerActivityEventCallbacks(recorder);
        lifecycle.registerApplicationLifecycleCallbacks(recorder);
    }

    @After
    public void unregister() {
        ApplicationLifecycle lifecycle = ApplicationLifecycle.getComponent();
        lifecycle.unregisterActivityLifecycleCallbacks(recorder);
        lifecycle.unregisterActivityEventCallbacks(recorder);
        lifecycle.unregisterApplicationLifecycleCallbacks(recorder);
    }

    @Test
    public void activityEventsFanOutInOrderAndTheFirstCreateLaunchesTheApp() {
        // The first create sets the current activity and launches the application, which starts
        // the components; the launch callback comes after both created callbacks.
        ApplicationLifecycle.onActivityCreate(null, activity);
        assertSame(activity, ApplicationEnvironment.getCurrentActivity());
        assertNotNull("the first create starts the components", GameSdk.getComponent());
        // Start and restart each produce a raw callback first; resume and pause have no raw form.
        ApplicationLifecycle.onActivityStart(activity);
        ApplicationLifecycle.onActivityResume(activity);
        // RESULT_OK is -1, which is why the record reads "result 7 -1".
        ApplicationLifecycle.onActivityResult(7, Activity.RESULT_OK, null, activity);
        ApplicationLifecycle.onRequestPermissionsResult(3, new String[0], new int[0], activity);
        ApplicationLifecycle.onActivityWindowFocusChanged(true, activity);
        ApplicationLifecycle.onActivitySaveInstanceState(new Bundle(), activity);
        ApplicationLifecycle.onActivityPause(activity);
        ApplicationLifecycle.onActivityRestart(activity);

        assertEquals(Arrays.asList("rawCreated", "created", "launch", "rawStarted", "started", "resumed",
                "result 7 -1", "permissions 3", "focus true", "save", "paused", "rawRestart"), recorder.calls);

        // Unregistering inside the test lets the resume below prove that removed callbacks hear
        // nothing; the @After step then runs unregister a second time.
        unregister();
        recorder.calls.clear();
        ApplicationLifecycle.onActivityResume(activity);
        assertTrue("unregistered callbacks hear nothing", recorder.calls.isEmpty());
        ApplicationLifecycle.onActivityStop(activity);
        ApplicationLifecycle.onActivityDestroy(activity);
    }

    @Test
    public void backgroundForegroundAndQuitEdges() {
        ApplicationLifecycle.onActivityCreate(null, activity);
        ApplicationLifecycle.onActivityStart(activity);
        recorder.calls.clear();

        // Stopping the only started activity is the background edge, so stopped is followed by
        // appSuspend. Starting it again adds appResume after the activity callbacks.
        ApplicationLifecycle.onActivityStop(activity);
        assertEquals(Arrays.asList("stopped", "appSuspend"), recorder.calls);
        ApplicationLifecycle.onActivityStart(activity);
        assertEquals(Arrays.asList("stopped", "appSuspend", "rawStarted", "started", "appResume"), recorder.calls);

        // A second activity started on top: the first one stopping is no background edge.
        Activity second = Robolectric.buildActivity(Activity.class).get();
        // A second activity is created and started, so the first one's stop and destroy below
        // leave a started, living activity behind: neither appSuspend nor appQuit follows.
        ApplicationLifecycle.onActivityCreate(null, second);
        ApplicationLifecycle.onActivityStart(second);
        recorder.calls.clear();
        ApplicationLifecycle.onActivityStop(activity);
        ApplicationLifecycle.onActivityDestroy(activity);
        assertEquals(Arrays.asList("stopped", "destroyed"), recorder.calls);

        // The last activity handing over to a new instance (configuration change) is no quit.
        recorder.calls.clear();
        // The retain call marks the coming destroy as a hand-over, so the last activity's destroy
        // brings no appQuit and the components stay up.
        ApplicationLifecycle.onActivityRetainNonConfigurationInstance();
        ApplicationLifecycle.onActivityStop(second);
        ApplicationLifecycle.onActivityDestroy(second);
        assertFalse(recorder.calls.contains("appQuit"));
        assertNotNull(GameSdk.getComponent());

        Activity third = Robolectric.buildActivity(Activity.class).get();
        // The third activity is created but never started. Its destroy is the last one with no
        // retain call before it, so it quits: appQuit follows destroyed, the components are torn
        // down, and the current activity is cleared.
        ApplicationLifecycle.onActivityCreate(null, third);
        recorder.calls.clear();
        ApplicationLifecycle.onActivityDestroy(third);
        assertEquals(Arrays.asList("destroyed", "appQuit"), recorder.calls);
        assertNull("the quit tears the components down", GameSdk.getComponent());
        assertNull(ApplicationEnvironment.getCurrentActivity());
    }

    @Test
    public void backIsHandledByTheActivityOnlyWhenEveryCallbackAgrees() {
        // With only the recorder registered, and its back set to true, the combined answer is
        // true.
        assertTrue(ApplicationLifecycle.onBackPressed());
        Recorder other = new Recorder();
        ApplicationLifecycle.getComponent().registerActivityEventCallbacks(other);
        other.back = false;
        // One false from any callback makes the combined answer false.
        assertFalse(ApplicationLifecycle.onBackPressed());
        // recorder.calls holds one back from each of the two calls; other records into its own
        // list.
        assertEquals("every callback is asked", Arrays.asList("back", "back"), recorder.calls);
        ApplicationLifecycle.getComponent().unregisterActivityEventCallbacks(other);
    }
}
