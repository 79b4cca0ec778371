/*
 * Starts the app the way the launcher does and checks that the host activity is running with its
 * view tree, its SDK singletons and its native startup calls in place. The package manager
 * supplies the launch intent, the activity is built from it and taken through setup, and then the
 * main looper is idled. Standard output is captured while this happens, because each native call
 * shows up there as a "[native] ..." line that the final assertions search for.
 */
package com.ea.game.fmp;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ea.Fabric.Fabric2;
import com.ea.Sentry.Sentry2;
import com.ea.blast.MainActivity;
import com.ea.nimble.GameSdk;
import com.ea.nimble.INimbleGameSdk;
import com.ea.nimble.INimbleMeasureSdk;
import com.ea.nimble.MeasureSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FMPActivityStartTest {

    @Test
    public void launcherIntentStartsTheGameHostWithItsSdks() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so this checks that the manifest's
        // launcher entry is FMPActivity; the same intent then starts the activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FMPActivity.class.getName(), launch.getComponent().getClassName());

        // The original stream is kept so that the finally block can restore it even if setup
        // throws. Without that, every later test's output would stay captured.
        PrintStream out = System.out;
        ByteArrayOutputStream nativeLines = new ByteArrayOutputStream();
        System.setOut(new PrintStream(nativeLines, true));
        FMPActivity activity;
        try {
            activity = Robolectric.buildActivity(FMPActivity.class, launch).setup().get();
            // Idling the main looper runs the work the activity posted during setup, so that this
            // work has finished before the SDK and native checks below.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }

        assertTrue(activity.isResumed());
        assertSame(activity, MainActivity.instance);
        // The views must nest as frame layout, then relative layout, then GL view.
        assertSame(activity.mFrameLayout, activity.mRelativeLayout.getParent());
        assertSame(activity.mRelativeLayout, activity.mGLView.getParent());

        // Both SDK components must have reached INITED, each with the named SDK selected.
        assertEquals(INimbleGameSdk.State.INITED, GameSdk.getComponent().getState());
        assertEquals("NexonSdk", GameSdk.getComponent().getSdk().getName());
        assertEquals(INimbleMeasureSdk.State.INITED, MeasureSdk.getComponent().getState());
        assertEquals("AdjustSdk", MeasureSdk.getComponent().getSdk().getName());
        assertNotNull(Fabric2.getInstance());
        assertNotNull(Sentry2.getInstance());

        // The captured text holds every "[native]" line printed during setup, and each message
        // shows that text when an assertion fails.
        String lines = nativeLines.toString();
        assertTrue(lines, lines.contains("[native] com.ea.blast.MainActivity.NativeOnCreate()"));
        assertTrue(lines, lines.contains("[native] com.ea.game.fmp.FMPActivity.initJNI()"));
        assertTrue(lines, lines.contains("[native] com.ea.InAppWebBrowser.BrowserAndroid.StartupNativeImpl()"));
    }
}
