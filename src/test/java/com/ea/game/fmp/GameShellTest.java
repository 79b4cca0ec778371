/*
 * Drives the game host activity through the calls that the engine and Android make after a
 * launcher start, and checks what reaches native code, the SDK layer and the platform. Each test
 * opens an Engine in try-with-resources and acts through its activity, its lifecycle controller or
 * engine.call. It then compares the ordered native calls from natives() with an expected list.
 * Events records the activity events relayed to registered lifecycle callbacks, and network() sets
 * the device network and broadcasts the change. Tests that change JVM-wide or static state, such
 * as the security manager or the pending NFC list, set it up or restore it themselves.
 */
package com.ea.game.fmp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.ea.Fabric.Fabric2;
import com.ea.InAppWebBrowser.BrowserAndroid;
import com.ea.Sentry.Sentry2;
import com.ea.blast.MainActivity;
import com.ea.nimble.ApplicationLifecycle;
import com.ea.nimble.IApplicationLifecycle;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.MessageDigest;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The game shell's jobs, each called as the engine (or Android) calls it, after the launcher start. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    /** The SDK layer's view of the activity events that FMPActivity relays. */
    static class Events implements IApplicationLifecycle.ActivityEventCallbacks {
        /**
         * The relayed events, in arrival order, as short tags such as "focus true" or "result 7",
         * so that a test can compare the whole sequence at once.
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * The value that onBackPressed returns to the host, which lets a test switch between
         * consuming and passing on the back press.
         */
        boolean back = true;

        public void onNewIntent(Activity a, Intent i) { calls.add("newIntent"); }
        public void onActivityResult(Activity a, int request, int result, Intent i) { calls.add("result " + request); }
        public void onWindowFocusChanged(boolean focus) { calls.add("focus " + focus); }
        public boolean onBackPressed() { calls.add("back"); return back; }
        public void onRequestPermissionsResult(Activity a, int request, String[] p, int[] g) { calls.add("permissions " + request); }
    }

    @Test
    public void lifecycleReachesNativeAndTheSdkLayer() throws Exception {
        Events events = new Events();
        // The callbacks are registered before the Engine starts, and they are removed in the
        // finally block so that later tests do not append to this object.
        ApplicationLifecycle.getComponent().registerActivityEventCallbacks(events);
        try (Engine engine = new Engine()) {
            FMPActivity activity = engine.activity;
            engine.controller.windowFocusChanged(true);
            // Pausing and then stopping must leave the host reporting itself as stopped, as the
            // check below confirms.
            engine.controller.pause().stop();
            assertTrue(activity.IsActivityStopped());
            // A full restart cycle is expected to produce exactly one NativeOnResume(true) in the
            // list below.
            engine.controller.restart().start().resume();
            Configuration landscape = new Configuration(activity.getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            engine.controller.configurationChange(landscape);
            // The same landscape configuration is applied twice, yet the expected list holds only
            // one NativeOnOrientationChanged, so repeating an orientation adds no second native
            // call.
            engine.controller.configurationChange(landscape);
            activity.onLowMemory();
            activity.onBackPressed();
            events.back = false;
            // The callback records both presses, but the natives list holds only one
            // NativeOnBackPressed, so the value the callback returns decides whether a press goes
            // on to native.
            activity.onBackPressed();
            // RESULT_OK is -1, which is why the billing call below reads NativeOnActivityResult(7,
            // -1, null).
            activity.onActivityResult(7, Activity.RESULT_OK, null);

            assertEquals(Arrays.asList("com.ea.blast.MainActivity.NativeOnWindowFocusChanged(true)",
                    "com.ea.blast.MainActivity.NativeOnPause()", "com.ea.blast.MainActivity.NativeOnStop()",
                    "com.ea.blast.MainActivity.NativeOnResume(true)", "com.ea.blast.MainActivity.NativeOnOrientationChanged()",
                    "com.ea.blast.MainActivity.NativeOnLowMemory()", "com.ea.blast.MainActivity.NativeOnBackPressed()",
                    "com.ea.InAppBilling.InAppBilling2.NativeOnActivityResult(7, -1, null)"), engine.natives());
            // Only the window focus and the two back presses reach the callbacks, besides the
            // activity result. Pause, stop, resume, configuration and low-memory events add
            // nothing here.
            assertEquals(Arrays.asList("focus true", "back", "back", "result 7"), events.calls);
            // The decor view's system UI flags must still hold this value after the whole
            // lifecycle run. The web view test expects the same value after the browser is
            // destroyed.
            assertEquals(5894, activity.getWindow().getDecorView().getSystemUiVisibility());
            List<String> adjust = new ArrayList<String>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
                adjust.add(item.msg);
            }
            // The log messages under this tag must show an "onPause()" before the last
            // "onResume()", so the measuring SDK saw the pause and the later resume in order.
            assertTrue(adjust.toString(), adjust.indexOf("onPause()") < adjust.lastIndexOf("onResume()"));
        } finally {
            ApplicationLifecycle.getComponent().unregisterActivityEventCallbacks(events);
        }
    }

    @Test
    public void keysTouchAndMotionReachNative() throws Exception {
        try (Engine engine = new Engine()) {
            FMPActivity activity = engine.activity;
            // KEYCODE_B is 30 in Android, and native receives that code unchanged with false,
            // followed by the character itself.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
            long now = SystemClock.uptimeMillis();
            // A touch down at (10, 20) arrives as NativeOnTouchEvent(0, 0, 10, 20). The first two
            // values match ACTION_DOWN (0) and the first pointer, and the coordinates are
            // truncated to integers.
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
            MotionEvent stick = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0.5f, 0f, 0);
            // The joystick source makes the host take the move as stick input, not as touch, which
            // gives the NativeOnJoystickEvent call with 0.5 on the first axis.
            stick.setSource(InputDevice.SOURCE_JOYSTICK);
            activity.dispatchGenericMotionEvent(stick);

            assertEquals(Arrays.asList("com.ea.blast.PhysicalKeyboardAndroid.NativeOnKeyDown(30, false)",
                    "com.ea.blast.PhysicalKeyboardAndroid.NativeOnCharacter(b)",
                    "com.ea.blast.MotionEventAndroid.NativeOnTouchEvent(0, 0, 10, 20)",
                    "com.ea.blast.MotionEventAndroid.NativeOnJoystickEvent(0, 0.5, 0, 0, 0, 0, 0)"), engine.natives());
        }
    }

    @Test
    public void nfcMessagesAreQueuedAndTheResumeGoesOn() throws Exception {
        try (Engine engine = new Engine()) {
            // The pending NFC list is static, so it is cleared first to keep earlier tests from
            // leaving messages in it.
            MainActivity.mPendingNFCList.clear();
            NdefMessage message = new NdefMessage(NdefRecord.createUri("https://game.example/card/17"));
            Intent nfc = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                    .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
            // The NFC intent arrives while the activity is paused, and the resume that follows
            // must still complete.
            engine.controller.pause().newIntent(nfc).resume();

            // The queue must hold exactly the one delivered message, the same object that was
            // sent.
            assertEquals(Arrays.asList((Object) message), MainActivity.mPendingNFCList);
            // After handling the NFC intent, the host's current intent is expected to be null.
            assertNull(engine.activity.getIntent());
            assertTrue(engine.activity.isResumed());
        }
    }

    @Test
    public void networkTypeIsTrackedByOneReceiver() throws Exception {
        try (Engine engine = new Engine()) {
            // Each network() call ends with the broadcast delivered, so the static connection type
            // can be read at once: 1 for Wi-Fi, 0 for mobile, and -1 with no active network.
            network(ConnectivityManager.TYPE_WIFI);
            assertEquals(ConnectivityManager.TYPE_WIFI, FMPActivity.GetInternetConnectionType());
            network(ConnectivityManager.TYPE_MOBILE);
            assertEquals(ConnectivityManager.TYPE_MOBILE, FMPActivity.GetInternetConnectionType());
            network(-1);
            assertEquals(-1, FMPActivity.GetInternetConnectionType());

            // This runs two stop cycles and one restart. Exactly one ConnectivityReceiver must
            // remain registered afterwards, so restarting does not stack receivers, and the final
            // stop leaves one in place.
            engine.controller.pause().stop().restart().start().resume().pause().stop();
            int receivers = 0;
            for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (wrapper.broadcastReceiver instanceof FMPActivity.ConnectivityReceiver) {
                    receivers++;
                }
            }
            assertEquals(1, receivers);
        }
    }

    /** The device's network: type -1 is none. */
    static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network, which leaves no NetworkInfo at all. Any other
        // type becomes a connected network of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast is sent only after the state is set, so a receiver that
        // queries the connectivity manager sees the new network.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivery is queued on the main looper, so idling is what runs the receiver before the
        // caller asserts.
        Engine.idle();
    }

    @Test
    public void deviceFactsDisplayAndAnOutsideUrl() throws Exception {
        try (Engine engine = new Engine()) {
            // The delegate is built by class name through Engine.create inside engine.call, and
            // its methods are then reached by reflection.
            Object system = engine.call(() -> Engine.create("com.ea.blast.SystemAndroidDelegate"));

            // The API level comes back as the string "35", while the version code comes back as an
            // integer.
            assertEquals("35", Engine.invoke(system, "GetApiLevel"));
            assertEquals("1.0", Engine.invoke(system, "GetApplicationVersion"));
            assertEquals(1, Engine.invoke(system, "GetApplicationVersionCode"));
            // The device id has the form of a hardware address. getMacAddress in the next test
            // must return the same digits without the colons.
            assertEquals("02:00:00:00:00:00", Engine.invoke(system, "GetDeviceUniqueId"));
            // IntentView must report true and start an ACTION_VIEW activity carrying the URL
            // unchanged, as the next lines confirm.
            assertEquals(true, engine.call(() -> Engine.invoke(system, "IntentView", "https://news.example/a")));
            Intent view = shadowOf(engine.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://news.example/a", view.getDataString());
            // The reported display width is the frame layout's width. The height only needs to be
            // positive.
            assertEquals(engine.activity.mFrameLayout.getWidth(), engine.activity.getDisplayWidth());
            assertTrue(engine.activity.getDisplayHeight() > 0);
            assertEquals(1, engine.activity.getNaturalOrientation());
        }
    }

    @Test
    public void identityStorePageToastAndAudioFocus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The signature is placed in the package info before the Engine starts, so the activity
        // reads this one signature.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Signature signature = new Signature("3082010a0282010100c0ffee");
        info.signatures = new Signature[] {signature};
        try (Engine engine = new Engine()) {
            FMPActivity activity = engine.activity;
            // The expected value is the SHA-1 digest of the signature's bytes, Base64-encoded on a
            // single line with NO_WRAP. getSignInfo must produce exactly this.
            String sha1 = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(signature.toByteArray()), Base64.NO_WRAP);
            assertEquals(sha1, activity.getSignInfo());
            assertEquals("1.0", FMPActivity.GetTheVersion());
            assertEquals("020000000000", FMPActivity.getMacAddress());
            // A metadata key that is not present gives the fixed string "metadata_error", not
            // null.
            assertEquals("metadata_error", FMPActivity.getMetadata("no.such.key"));

            engine.call(() -> { FMPActivity.LaunchMarket(); return null; });
            // The store page started must be the details page for this app's package id.
            assertEquals("https://play.google.com/store/apps/details?id=com.callalin.fo4m",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            engine.call(() -> { FMPActivity.showToast("Patch ready", Toast.LENGTH_LONG); return null; });
            assertEquals("Patch ready", ShadowToast.getTextOfLatestToast());

            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            engine.call(() -> { activity.RequestAudioFocus(); return null; });
            // The activity itself must be the focus listener, and it must ask for AUDIOFOCUS_GAIN.
            assertSame(activity, shadowOf(audio).getLastAudioFocusRequest().listener);
            assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);
            // A focus loss delivered to the activity must make it abandon focus with itself as the
            // listener.
            activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
            assertSame(activity, shadowOf(audio).getLastAbandonedAudioFocusListener());
        }
    }

    @Test
    public void notifiedFileIsDeletedOnlyInsideExternalStorage() throws Exception {
        try (Engine engine = new Engine()) {
            File external = Environment.getExternalStorageDirectory();
            // The relative name "fo4m/notice.png" is resolved against the external storage
            // directory, which is where the host looks for the named file.
            File inside = new File(external, "fo4m/notice.png");
            // This file sits next to the external storage directory, outside it, and
            // "../outside.txt" reaches it from inside.
            File outside = new File(external.getParentFile(), "outside.txt");
            inside.getParentFile().mkdirs();
            assertTrue(inside.createNewFile() && outside.createNewFile());
            Intent launch = engine.activity.getIntent();

            // Each file name travels as a FILE_NAME_TO_BE_DELETED extra on a new intent, with a
            // pause before it and a resume after it.
            engine.controller.pause().newIntent(new Intent(launch).putExtra("FILE_NAME_TO_BE_DELETED", "fo4m/notice.png")).resume();
            engine.controller.pause().newIntent(new Intent(launch).putExtra("FILE_NAME_TO_BE_DELETED", "../outside.txt")).resume();

            assertFalse(inside.exists());
            // The traversing name must leave the file outside external storage in place, while the
            // file inside is removed.
            assertTrue(outside.exists());
        }
    }

    @Test
    public void screenshotIsWrittenThenNativeHearsItsPath() throws Exception {
        try (Engine engine = new Engine()) {
            // The screenshot is requested with id 4, and that id must come back unchanged in
            // screenShotEvent along with the absolute path of the written file.
            engine.call(() -> { engine.activity.Screenshot(4); return null; });

            File png = new File(Environment.getExternalStorageDirectory(), "fo4m/temp/fmp_screen.png");
            // A non-empty file proves that image data was written before native was told the path.
            assertTrue(png.length() > 0);
            assertEquals(Arrays.asList("com.ea.game.fmp.FMPActivity.screenShotEvent(4, " + png.getAbsolutePath() + ")"),
                    engine.natives());
        }
    }

    @Test
    public void unmountOnExternalStorageAndExitEndTheProcess() throws Exception {
        try (Engine engine = new Engine()) {
            Application app = RuntimeEnvironment.getApplication();
            Intent unmounted = new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file://sdcard/"));
            // This security manager turns System.exit into a SecurityException that carries the
            // status, so the test can read the exit code without the JVM ending.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            try {
                // The first unmount comes while the app lacks FLAG_EXTERNAL_STORAGE, and the idle
                // call after it must return normally.
                app.sendBroadcast(unmounted);
                Engine.idle();
                shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                        .applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
                app.sendBroadcast(unmounted);
                try {
                    Engine.idle();
                    fail("no exit on unmount");
                } catch (SecurityException e) {
                    assertEquals("exit 1", e.getMessage());
                }
                try {
                    // exitFMPApp must exit with status 0, which separates it from the unmount
                    // path.
                    engine.call(() -> { engine.activity.exitFMPApp(); return null; });
                    fail("no exit from exitFMPApp");
                } catch (SecurityException e) {
                    assertEquals("exit 0", e.getMessage());
                }
            } finally {
                // The security manager is JVM-wide, so it must be removed even when an assertion
                // fails, or later tests could not exit normally.
                System.setSecurityManager(null);
            }
            // The exit paths must also have started a home-category activity and killed the
            // current process.
            assertTrue(shadowOf(engine.activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        }
    }

    @Test
    public void webViewLoadsEvaluatesAndAnswersNative() throws Exception {
        try (Engine engine = new Engine()) {
            BrowserAndroid browser = engine.call(BrowserAndroid::new);
            // The instance id 5 and the rectangle 1, 2, 300, 200 reappear in
            // NativeCreateViewCallback below.
            engine.call(() -> { browser.init(5, 1, 2, 300, 200, 1, 0, 0, 0, true, false, 0); return null; });
            WebView web = (WebView) browser.GetWebView();
            // A file URL is loaded as it is given.
            engine.call(() -> { browser.LoadFromFile("file:///android_asset/help.html"); return null; });
            assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
            // The "appbundle:/" prefix is rewritten to the asset root, so "appbundle:/web/"
            // becomes the asset URL ending in "web/".
            engine.call(() -> { browser.LoadHTML("<p>a</p>", "appbundle:/web/"); return null; });
            assertEquals("file:///android_asset/web/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
            engine.call(() -> { browser.LoadHTML("<p>b</p>", "file:///appbundle:/x/"); return null; });
            assertEquals("file:///android_asset/x/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

            engine.call(() -> { browser.EvaluateJavaScript("document.title", 3, 42); return null; });
            // The script is run by loading a URL that calls ReceiveResult with a 36-character id
            // and the two numbers passed to EvaluateJavaScript, 3 and 42. The id is captured so
            // the test can answer with it.
            Matcher uuid = Pattern.compile("ReceiveResult\\(scriptResult, '([0-9a-f-]{36})', '3', '42'\\)")
                    .matcher(shadowOf(web).getLastLoadedUrl());
            assertTrue(uuid.find());
            Object callback = shadowOf(web).getJavascriptInterface("EAAndroidJavascriptCallback");
            Engine.invoke(callback, "ReceiveResult", "Help", uuid.group(1), "3", "42");
            // A second answer with the same id must not reach native. The expected list holds only
            // the first answer, "Help".
            Engine.invoke(callback, "ReceiveResult", "Again", uuid.group(1), "3", "42");
            engine.call(() -> { browser.destroy(); return null; });

            // The browser's own instance id is what NativeReceiveResult must receive, not the 5
            // that was passed to init.
            int id = browser.mInstanceID;
            assertEquals(Arrays.asList("com.ea.InAppWebBrowser.BrowserAndroid.NativeCreateViewCallback(5, android.webkit.WebView, 1, 2, 300, 200)",
                    "com.ea.InAppWebBrowser.JavascriptInterfaceX.NativeReceiveResult(" + id + ", Help, 3, 42)"), engine.natives());
            // Destroying the browser must drop its web view and restore the same system UI flags
            // that the lifecycle test checks.
            assertNull(browser.GetWebView());
            assertEquals(5894, engine.activity.getWindow().getDecorView().getSystemUiVisibility());
        }
    }

    @Test
    public void crashReportsGoThroughGetInstance() throws Exception {
        GameServer server = GameServer.start();
        try (Engine engine = new Engine()) {
            Object fabric = Fabric2.getInstance();
            // Both calls go through the instance returned by getInstance, and each must write one
            // log line under its own tag, in the formats asserted below.
            engine.call(() -> Engine.invoke(fabric, "CrashlyticsSetString", "server", "asia-2"));
            engine.call(() -> Engine.invoke(fabric, "AnswerLogCustomEvent", "match_end", "ranked"));
            assertEquals("key server = asia-2", ShadowLog.getLogsForTag("Crashlytics").get(0).msg);
            assertEquals("custom event match_end {match_end=ranked}", ShadowLog.getLogsForTag("Answers").get(0).msg);

            // The report address is the server's URL with user info inserted and project 1 as its
            // path. The query turns off asynchronous sending and compression, so the body arrives
            // during the call and can be searched as text.
            String dsn = server.url().replace("http://", "http://public:secret@") + "1?async=false&compression=false";
            engine.call(() -> { Sentry2.getInstance().initSentry(dsn); return null; });
            engine.call(() -> { Sentry2.getInstance().sendErrorCapture("texture pool exhausted"); return null; });
            // The captured error report must arrive within 5 seconds at project 1's store path and
            // contain the message.
            GameServer.Request report = server.awaitPost(5000);
            assertEquals("/api/1/store/", report.path);
            assertTrue(report.body.contains("texture pool exhausted"));
        } finally {
            // The server is stopped in finally so that it stops even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void billingAndFileSystemModulesStartWithTheHost() throws Exception {
        try (Engine engine = new Engine()) {
            // Startup must have printed both modules' StartupNativeImpl lines, and these are found
            // in the output the Engine captured while starting.
            assertTrue(engine.started.contains("[native] com.ea.InAppBilling.InAppBilling2.StartupNativeImpl()"));
            assertTrue(engine.started.contains("[native] com.ea.rwfilesystem.rwfilesystem.StartupNativeImpl()"));
            // The filesystem module must hold the host activity in its static field.
            assertSame(engine.activity, com.ea.rwfilesystem.rwfilesystem.mActivity);
            assertNotNull(com.ea.InAppBilling.InAppBilling2.getInstance());
        }
    }
}
