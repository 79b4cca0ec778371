/*
 * Drives the game shell's Java side as the native engine would, under Robolectric, and prints what
 * each job produces. System.out is swapped for a stream whose flush copies text into the shared
 * out buffer as well as the console. await() searches that buffer from mark, which job() and each
 * match move forward, and this is how the test waits on asynchronous results such as patch
 * downloads. engine() runs calls on another thread while idle() drains the main looper, and
 * call(), create() and field() reach members by name through reflection. A local game server
 * serves patch files and records requests; it is stopped and System.out restored in finally.
 */
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ea.Fabric.Fabric2;
import com.ea.InAppWebBrowser.BrowserAndroid;
import com.ea.Sentry.Sentry2;
import com.ea.blast.MainActivity;
import com.ea.game.fmp.Engine;
import com.ea.game.fmp.FMPActivity;
import com.ea.game.fmp.FMPPermissionUtil;
import com.ea.nimble.GameSdk;
import com.ea.nimble.INimbleGameSdk;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game shell's jobs that the native engine calls (README: ./run example EngineShell).
 * Robolectric starts the launcher activity; this class then does the engine's part: it calls the
 * Java entry points in the order the engine would, from a "game thread" of its own while the main
 * (UI) looper runs, and reaches package-private members by reflection as JNI does. It also plays
 * the device where the engine has no say (a user's key or touch, a network change, a permission
 * answer). The natives print "[native] ..." lines; the rest is printed here. A game's server
 * (stubs/java/gameserver) serves the patch files and takes the POSTs. FMPActivity is never
 * destroyed (MainActivity.onDestroy ends the process).
 */
@RunWith(RobolectricTestRunner.class)
public class EngineShell {
    /**
     * A StringBuffer, since text is appended by whichever thread prints while await() reads it on
     * the test thread.
     */
    private final StringBuffer out = new StringBuffer();
    /**
     * After a match it points past the matched text, so a second await for the same text needs a
     * newer occurrence.
     */
    private int mark;   // await() looks for output after this point
    private Application app;
    private ActivityController<FMPActivity> controller;
    private FMPActivity activity;

    @Test
    public void engine() throws Exception {
        PrintStream console = System.out;
        // Autoflush is on, so each println flushes; flush moves the buffered text to out and the
        // console and resets, so no text is copied twice.
        System.setOut(new PrintStream(new ByteArrayOutputStream() {
            @Override
            public synchronized void flush() {
                // Decoded as UTF-8, the charset the PrintStream encodes with, so non-ASCII text
                // reads the same in out and on the console.
                String text = toString(StandardCharsets.UTF_8);
                reset();
                out.append(text);
                console.print(text);
            }
        }, true, "UTF-8"));
        // The server is stopped and System.out restored in finally, even when a job throws.
        GameServer server = GameServer.start();
        try {
            run(server);
        } finally {
            server.stop();
            System.setOut(console);
        }
    }

    private void run(GameServer server) throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The shadow's PackageInfo is edited in place, so code reading the app's signatures later
        // sees this one.
        packageInfo.signatures = new Signature[] {new Signature("3082010a0282010100c0ffee")};
        // Wi-Fi is made the active network before the activity starts, so the launch already sees
        // a connected network.
        wifi(ConnectivityManager.TYPE_WIFI);

        job("start from the launcher intent");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(FMPActivity.class, launch).setup();
        activity = controller.get();
        idle();
        print("resumed=" + activity.isResumed() + " immersive flags=" + flags());

        job("lifecycle relays, focus and immersive mode");
        // ShadowLog prints to the console only for this job, so the lifecycle relays' log lines
        // show here; it is set back to null below.
        ShadowLog.stream = System.out;
        // Focus is gained after resume, as a real window would, so the next print shows what focus
        // changes in the flags.
        controller.windowFocusChanged(true);
        print("immersive flags after focus=" + flags());
        // The suspended and stopped flags are read between stop and restart, while the activity is
        // in the background.
        controller.pause().stop();
        print("suspended=" + activity.IsActivitySuspended() + " stopped=" + activity.IsActivityStopped());
        controller.restart().start().resume();
        controller.saveInstanceState(new Bundle());
        activity.onLowMemory();
        // Copied from the live configuration with only the orientation changed; applying it twice
        // makes the second call a change to identical values.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        controller.configurationChange(landscape);
        activity.onBackPressed();
        activity.onRetainNonConfigurationInstance();
        ShadowLog.stream = null;

        job("keys, touch and generic motion");
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        long now = SystemClock.uptimeMillis();
        // obtain takes downTime, eventTime, action, x, y and meta state; the up comes 16 ms later
        // at a point moved 10 px on each axis.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 200f, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 16, MotionEvent.ACTION_UP, 110f, 210f, 0));
        MotionEvent stick = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0.5f, -0.25f, 0);
        // The source decides whether a generic motion is read as a joystick or a mouse; a
        // joystick's x and y are axis values, here 0.5 and -0.25.
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        activity.dispatchGenericMotionEvent(stick);
        MotionEvent mouse = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 40f, 60f, 0);
        mouse.setSource(InputDevice.SOURCE_MOUSE);
        activity.dispatchGenericMotionEvent(mouse);

        job("virtual keyboard");
        // The delegate is created on the game thread and every engine call on it goes through
        // engine(), while the test plays the user on the main thread.
        Object vk = engine(() -> create("com.ea.blast.VirtualKeyboardAndroidDelegate"));
        engine(() -> call(vk, "SetLayout", 2));           // Email
        engine(() -> call(vk, "SetEnterKeyLabel", 2));    // Go
        engine(() -> call(vk, "SetShiftEnabled", true));
        engine(() -> call(vk, "UserSetVisible", true));
        // The text field is the first child of the delegate's public mRelativeLayout; field()
        // reads public fields only.
        EditText field = (EditText) ((ViewGroup) field(vk, "mRelativeLayout")).getChildAt(0);
        print(keyboard(vk, field));
        field.getText().append("h");                       // the user types "hi", then deletes the "i"
        field.getText().append("i");
        // delete(1, 2) removes the character at index 1, so 'hi' becomes 'h'.
        field.getText().delete(1, 2);
        // Submitting is tried both by the Go editor action and by an Enter key-up, so the output
        // shows what each passes to the engine.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        field.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        engine(() -> call(vk, "SynchronizeTextFieldText", "hello"));
        print("field after sync=\"" + field.getText() + "\"");
        engine(() -> call(vk, "ClearBuffer"));
        print("field after clear=\"" + field.getText() + "\"");
        // Hidden before the layout and Enter label change and shown again after, so the next print
        // shows the new inputType and imeOptions.
        engine(() -> call(vk, "UserSetVisible", false));
        engine(() -> call(vk, "SetLayout", 1));           // Digits
        engine(() -> call(vk, "SetEnterKeyLabel", 1));    // Done
        engine(() -> call(vk, "UserSetVisible", true));
        print(keyboard(vk, field));
        // Copied from the live configuration, so only hardKeyboardHidden differs between the two
        // changes.
        Configuration hardware = new Configuration(activity.getResources().getConfiguration());
        hardware.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        controller.configurationChange(hardware);          // a hardware keyboard comes: the virtual one hides
        print("with a hardware keyboard: " + keyboard(vk, field));
        hardware.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        controller.configurationChange(hardware);          // and goes: the virtual one shows again
        print("hardware keyboard gone: " + keyboard(vk, field));
        // onKeyPreIme is the path a soft keyboard's BACK key takes before the input method handles
        // it.
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        print("after BACK: " + keyboard(vk, field));
        // Shown again so that Shutdown tears down a visible keyboard.
        engine(() -> call(vk, "UserSetVisible", true));
        engine(() -> call(vk, "Shutdown"));
        print("after Shutdown: " + keyboard(vk, field) + " immersive flags=" + flags());

        job("device facts, a URL outside, display and state");
        Object system = engine(() -> create("com.ea.blast.SystemAndroidDelegate"));
        for (String getter : new String[] {"GetPlatformVersion", "GetApiLevel", "GetApplicationVersion",
                "GetApplicationVersionCode", "GetDeviceName", "GetDeviceModel", "GetFirmware", "GetManufacturer",
                "GetLocale", "GetLanguage", "GetProcessorArchitecture", "GetHardwareFloatingPointSupport",
                "GetChipset", "GetDeviceUniqueId", "getMacAddress", "getAndroidID", "GetAccelerometerCount",
                "GetCompassCount", "GetGyroscopeCount", "GetMicrophoneCount", "GetCameraCount",
                "GetVibratorCount", "GetTouchPadCount", "GetTouchScreenCount", "GetTrackBallCount"}) {
            // A for-each variable is effectively final, so each getter name can be captured by the
            // lambda.
            print(getter + " = " + engine(() -> call(system, getter)));
        }
        // IntentView's return value is printed, then the intent it started, which
        // getNextStartedActivity removes from the shadow's queue.
        print("IntentView = " + engine(() -> call(system, "IntentView", "https://news.example/fo4m"))
                + " -> " + shadowOf(activity).getNextStartedActivity());
        print("display " + activity.getDisplayWidth() + "x" + activity.getDisplayHeight()
                + " natural orientation=" + activity.getNaturalOrientation()
                + " suspended=" + activity.IsActivitySuspended() + " stopped=" + activity.IsActivityStopped()
                + " on SD card=" + activity.IsAppInstalledOnSdCard() + " instance=" + (MainActivity.GetInstance() == activity));

        job("NFC messages queued for native");
        Intent nfc = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        nfc.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {
                new NdefMessage(NdefRecord.createTextRecord("en", "player-card-17"))});
        // The activity is paused before newIntent, as the platform does for a running activity,
        // then resumed.
        controller.pause().newIntent(nfc).resume();
        // Read from MainActivity's static list; the cast fails if something other than an
        // NdefMessage was queued.
        NdefMessage queued = (NdefMessage) MainActivity.mPendingNFCList.get(0);
        print("queued=" + MainActivity.mPendingNFCList.size() + " first record payload="
                + new String(queued.getRecords()[0].getPayload(), StandardCharsets.UTF_8).substring(3)
                + " intent now=" + activity.getIntent() + " resumed=" + activity.isResumed());

        job("network type");
        print("GetInternetConnectionType = " + FMPActivity.GetInternetConnectionType());
        wifi(ConnectivityManager.TYPE_MOBILE);
        print("after a change to mobile: " + FMPActivity.GetInternetConnectionType());
        wifi(ConnectivityManager.TYPE_WIFI);
        print("back on Wi-Fi: " + FMPActivity.GetInternetConnectionType());

        job("patch download: two files, the first resumed, then a wrong checksum");
        // 'level one data, ' is 16 ASCII characters, so 300 repeats give 4,800 bytes; level2 is 14
        // × 100 = 1,400 bytes.
        byte[] level1 = "level one data, ".repeat(300).getBytes(StandardCharsets.UTF_8);
        byte[] level2 = "level two data".repeat(100).getBytes(StandardCharsets.UTF_8);
        server.putFile("patch/level1.dat", level1);
        server.putFile("patch/level2.dat", level2);
        File dest = new File(app.getFilesDir(), "patch");
        // The destination's StatFs reports 1000 blocks in total, free and available.
        ShadowStatFs.registerStats(dest.getPath(), 1000, 1000, 1000);
        // The first 1,000 of level1's 4,800 bytes go under temp/ at the file's relative path, the
        // partial file the download is to resume from.
        File partial = new File(dest, "temp/patch/level1.dat");
        partial.getParentFile().mkdirs();
        try (FileOutputStream part = new FileOutputStream(partial)) {
            part.write(level1, 0, 1000);
        }
        String files = "{\"files\":[" + entry("patch/level1.dat", level1, md5(level1)) + ","
                + entry("patch/level2.dat", level2, md5(level2)) + "]}";
        // asyncDownload returns at once; its progress and result show as printed markers that
        // await() looks for in out.
        engine(() -> { activity.asyncDownload(server.url(), dest.getPath() + "/", files); return null; });
        // await throws an AssertionError if the marker does not appear within 20 s.
        await("PATCH_POSTEXECUTE", 20000);
        print("on disk: level1.dat " + new File(dest, "level1.dat").length() + " bytes, level2.dat "
                + new File(dest, "level2.dat").length() + " bytes");
        // Every request the server has recorded so far is printed, which shows how each file was
        // fetched.
        for (GameServer.Request request : server.received()) {
            print("server got: " + request);
        }
        // The checksum is not level2's MD5, so this download is expected to end in
        // PATCH_DOWNLOAD_FAILED.
        String wrong = "{\"files\":[" + entry("patch/level2.dat", level2, "0123456789abcdef0123456789abcdef") + "]}";
        engine(() -> { activity.asyncDownload(server.url(), dest.getPath() + "/", wrong); return null; });
        await("PATCH_DOWNLOAD_FAILED", 20000);
        engine(() -> { activity.cancelAsyncDownload(); return null; });
        // Searched only past the failure's match, since mark moved there.
        await("PATCH_CANCELLED", 20000);

        job("JSON POST with the session cookie");
        engine(() -> { activity.androidAsyncPost(server.url() + "api/story", "s3ss10n", "{\"event\":\"match_end\",\"score\":3}"); return null; });
        // The POST arrives on another thread, so the looper keeps running while the test waits for
        // it.
        GameServer.Request post = awaitPost(server);
        print("server got: " + post);

        job("screenshot");
        engine(() -> { activity.Screenshot(4); return null; });
        // The screenshot completes asynchronously; after its marker the PNG is checked on external
        // storage.
        await("screenShotEvent", 5000);
        File png = new File(Environment.getExternalStorageDirectory(), "fo4m/temp/fmp_screen.png");
        print(png + " exists=" + png.exists() + " size=" + png.length());

        job("identity, store page, toast, audio focus");
        // These static getters read package info, metadata and the signature set at the start of
        // run().
        print("getUUID=" + FMPActivity.getUUID() + " getMetadata(game.id)=" + FMPActivity.getMetadata("game.id")
                + " getSignInfo=" + activity.getSignInfo());
        print("GetTheVersion=" + FMPActivity.GetTheVersion() + " GetTheVersionCode=" + FMPActivity.GetTheVersionCode()
                + " GetThePackage=" + FMPActivity.GetThePackage() + " getMacAddress=" + FMPActivity.getMacAddress()
                + " getLaunchType=" + FMPActivity.getLaunchType());
        engine(() -> { FMPActivity.LaunchMarket(); return null; });
        print("LaunchMarket -> " + shadowOf(activity).getNextStartedActivity());
        engine(() -> { FMPActivity.showToast("Patch ready", Toast.LENGTH_SHORT); return null; });
        print("toast: " + ShadowToast.getTextOfLatestToast());
        engine(() -> { activity.RequestAudioFocus(); return null; });
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The shadow AudioManager records the last focus request, so its duration hint and
        // listener show what the activity asked for.
        print("audio focus request: gain=" + shadowOf(audio).getLastAudioFocusRequest().durationHint
                + " listener=" + (shadowOf(audio).getLastAudioFocusRequest().listener == activity));
        // Loss is sent straight to the activity, as the platform would call its listener.
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        print("after AUDIOFOCUS_LOSS abandoned by activity=" + (shadowOf(audio).getLastAbandonedAudioFocusListener() == activity));

        job("a file named by a notification, inside and outside external storage");
        File external = Environment.getExternalStorageDirectory();
        File inside = new File(external, "fo4m/notice.png");
        File outside = new File(external.getParentFile(), "outside.txt");
        inside.getParentFile().mkdirs();
        inside.createNewFile();
        outside.createNewFile();
        // Each intent is a copy of the launch intent with the extra added; '../outside.txt' names
        // a file one level above external storage, so the print shows which files the activity
        // removed.
        controller.pause().newIntent(new Intent(launch).putExtra("FILE_NAME_TO_BE_DELETED", "fo4m/notice.png")).resume();
        controller.pause().newIntent(new Intent(launch).putExtra("FILE_NAME_TO_BE_DELETED", "../outside.txt")).resume();
        print("inside exists=" + inside.exists() + " outside exists=" + outside.exists());

        job("in-app web view");
        BrowserAndroid browser = engine(BrowserAndroid::new);
        // The 320 and 200 among the arguments match the layout size the view is given below.
        engine(() -> { browser.init(7001, 0, 0, 320, 200, 1, 0, 0, 1, false, true, 0); return null; });
        WebView web = (WebView) browser.GetWebView();
        activity.mFrameLayout.addView(web, new FrameLayout.LayoutParams(320, 200));   // the engine places it
        print("web view on screen=" + (web.getParent() == activity.mFrameLayout)
                + " javascript=" + web.getSettings().getJavaScriptEnabled());
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();   // the web view reports its pages as loaded
        // Each load runs on the game thread and is read back from the shadow's last loaded URL.
        engine(() -> { browser.LoadFromFile("file:///android_asset/help/index.html"); return null; });
        print("loaded " + shadowOf(web).getLastLoadedUrl());
        engine(() -> { browser.OpenUrl(server.url() + "news.html"); return null; });
        print("loaded " + shadowOf(web).getLastLoadedUrl());
        engine(() -> { browser.LoadHTML("<p>Season pass</p>", "appbundle:/web/"); return null; });
        // The shadow records the data and base URL of the last loadDataWithBaseURL call.
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(web).getLastLoadDataWithBaseURL();
        print("HTML \"" + html.data + "\" with base " + html.baseUrl);
        shadowOf(web).performNoPageLoadClientCallbacks();           // a javascript: URL is no page
        engine(() -> { browser.StopLoading(); return null; });
        // The script is loaded as a URL that carries a 36-character request id in single quotes,
        // which the regex below extracts.
        engine(() -> { browser.EvaluateJavaScript("document.title", 3, 42); return null; });
        String script = shadowOf(web).getLastLoadedUrl();
        print("script " + script);
        // The pattern takes the first quoted run of 36 hex digits and hyphens, the layout of a
        // UUID, so the answers below name the same request.
        Matcher uuid = Pattern.compile("'([0-9a-f-]{36})'").matcher(script);
        uuid.find();
        // The object registered as the page's JavaScript interface under this name; calling it
        // directly plays the page.
        Object callback = shadowOf(web).getJavascriptInterface("EAAndroidJavascriptCallback");
        call(callback, "ReceiveResult", "Help", uuid.group(1), "3", "42");   // the page's script answers
        call(callback, "ReceiveResult", "Help", uuid.group(1), "3", "42");   // a second answer is dropped
        engine(() -> { browser.destroy(); return null; });
        // The test added the view to the frame, so the test removes it; destroy itself runs on the
        // game thread.
        activity.mFrameLayout.removeView(web);
        print("after destroy web view=" + browser.GetWebView() + " immersive flags=" + flags());

        job("crash reporting through getInstance()");
        ShadowLog.stream = System.out;
        // Obtained on the test thread; its setters then run on the game thread through engine().
        Object fabric = Fabric2.getInstance();
        engine(() -> call(fabric, "CrashlyticsSetBool", "tutorial_done", true));
        engine(() -> call(fabric, "CrashlyticsSetInt", "level", 12));
        engine(() -> call(fabric, "CrashlyticsSetString", "server", "asia-2"));
        engine(() -> call(fabric, "CrashlyticsSetUserIdentifier", "player-1001"));
        engine(() -> call(fabric, "AnswerLogCustomEvent", "match_end", "ranked"));
        // The report URL points at the local server with credentials in its user-info part and
        // project 1; the query options ask for synchronous, uncompressed sending, so the body
        // below can be searched as text.
        String dsn = server.url().replace("http://", "http://public:secret@") + "1?async=false&compression=false";
        engine(() -> { Sentry2.getInstance().initSentry(dsn); return null; });
        engine(() -> { Sentry2.getInstance().sendErrorCapture("texture pool exhausted"); return null; });
        ShadowLog.stream = null;
        for (GameServer.Request request : server.received()) {
            // Only requests under /api/1/ carry error reports; the body is checked for the message
            // rather than printed.
            if (request.path.startsWith("/api/1/")) {
                print("server got: " + request.method + " " + request.path + " with the message="
                        + request.body.contains("texture pool exhausted"));
            }
        }

        job("billing and file-system modules: activity results forwarded");
        // Request code 10001 with RESULT_OK goes to the activity, which forwards it to the billing
        // and file-system modules.
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent("purchase.done"));

        job("runtime permissions");
        INimbleGameSdk sdk = GameSdk.getComponent();
        // Whitespace in the message is collapsed so each notify result prints on one line.
        sdk.registerNotifyCallback((result, type) ->
                print("engine's notify callback: " + type + " " + result.getCode() + " " + result.getMessage().replaceAll("\\s+", " ")));
        // Code 9 is printed in quotes so an empty name is visible; INTERNET is mapped back to its
        // code.
        print("codes: 1=" + FMPPermissionUtil.GetPermissionFromCode(1) + " 2=" + FMPPermissionUtil.GetPermissionFromCode(2)
                + " 3=" + FMPPermissionUtil.GetPermissionFromCode(3) + " 9=\"" + FMPPermissionUtil.GetPermissionFromCode(9)
                + "\" back=" + FMPPermissionUtil.GetCodeFromPermission(Manifest.permission.INTERNET));
        print("CheckSelfPermission(1)=" + engine(() -> FMPPermissionUtil.CheckSelfPermission(1))
                + " ShouldShowRequestPermissionRationale(1)=" + engine(() -> FMPPermissionUtil.ShouldShowRequestPermissionRationale(1)));
        print("-- through the installed ChimblePermissionImpl and the game SDK; the user denies");
        // RequestPermission returns before the user answers; answer() then plays the choice.
        engine(() -> { FMPPermissionUtil.RequestPermission(FMPPermissionUtil.PERMISSION_CODE_WRITE_EXTERNAL_STORAGE); return null; });
        answer(PackageManager.PERMISSION_DENIED);
        print("finishing=" + activity.isFinishing());
        print("-- with no implementation installed (ActivityCompat); the user grants");
        // The installed implementation is read from the private static field, to be put back
        // later.
        Field impl = FMPPermissionUtil.class.getDeclaredField("mPermImpl");
        impl.setAccessible(true);
        Object chimble = impl.get(null);
        // (Object) null passes null as the single argument instead of as a null varargs array.
        engine(() -> { call(FMPPermissionUtil.class, "setPermissionImpl", (Object) null); return null; });
        engine(() -> { FMPPermissionUtil.RequestPermission(FMPPermissionUtil.PERMISSION_CODE_READ_PHONE_STATE); return null; });
        answer(PackageManager.PERMISSION_GRANTED);
        print("CheckSelfPermission(1)=" + engine(() -> FMPPermissionUtil.CheckSelfPermission(1)));
        print("-- through ChimblePermissionImpl again; the user grants: the game restarts");
        engine(() -> { call(FMPPermissionUtil.class, "setPermissionImpl", chimble); return null; });
        engine(() -> { FMPPermissionUtil.RequestPermission(FMPPermissionUtil.PERMISSION_CODE_WRITE_EXTERNAL_STORAGE); return null; });
        answer(PackageManager.PERMISSION_GRANTED);
        print("finishing=" + activity.isFinishing() + " started " + shadowOf(activity).getNextStartedActivity());

        job("leaving: storage unmounted, exitFMPApp (System.exit is refused here)");
        // checkPermission allows everything, so only System.exit is refused, as a
        // SecurityException the job catches and prints.
        SecurityManager refuseExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        };
        System.setSecurityManager(refuseExit);
        try {
            Intent unmounted = new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file://sdcard/"));
            // The app is in internal storage at first, so this broadcast is expected to leave it
            // running.
            app.sendBroadcast(unmounted);
            idle();
            print("unmounted, app in internal storage: still running");
            // The flags are edited in place on the shadow's package info, so later reads see
            // FLAG_EXTERNAL_STORAGE.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
            app.sendBroadcast(unmounted);
            try {
                idle();
            } catch (SecurityException e) {
                print("unmounted, app on external storage: " + e.getMessage());
            }
            try {
                // The catch prints the intent started, whether the shadow process was killed and
                // the refused exit status.
                engine(() -> { activity.exitFMPApp(); return null; });
            } catch (SecurityException e) {
                print("exitFMPApp: started " + shadowOf(activity).getNextStartedActivity()
                        + ", process killed=" + ShadowProcess.wasKilled(android.os.Process.myPid()) + ", " + e.getMessage());
            }
        } finally {
            // Cleared in finally, so the test runner can exit normally even after a failure.
            System.setSecurityManager(null);
        }
    }

    // ---- the engine's means

    /** Runs a call on a game thread while the main looper runs, as the engine's JNI calls come. */
    private <T> T engine(Callable<T> call) throws Exception {
        return Engine.call(call);
    }

    /** Calls a method by name, whatever its access, as JNI may (a Class target: a static method). */
    private static Object call(Object target, String name, Object... args) throws Exception {
        return Engine.invoke(target, name, args);
    }

    private static Object create(String className) throws Exception {
        return Engine.create(className);
    }

    private static Object field(Object target, String name) throws Exception {
        // getField finds public fields only, inherited ones included; any other name throws
        // NoSuchFieldException.
        Field field = target.getClass().getField(name);
        return field.get(target);
    }

    // ---- the device's part

    private void key(int action, int code) {
        // Built from only action and code, with zero times and no repeat, and dispatched as a
        // hardware key.
        activity.dispatchKeyEvent(new KeyEvent(action, code));
    }

    /**
     * type selects the kind of network, not only Wi-Fi: the shadow reports a connected network of
     * that type, and the broadcast followed by idle() lets receivers see the change before the
     * next read.
     */
    private void wifi(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** The user answers the last permission dialog; Android hands the answer to the activity. */
    private void answer(int grant) throws Exception {
        // Idles first, so a request posted by RequestPermission has reached the activity before it
        // is read.
        idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        print("Android asks the user for " + String.join(", ", request.requestedPermissions) + " (request " + request.requestCode + ")");
        // Only a grant changes the shadow application's permissions; after a denial they stay as
        // they were, so later checks agree with the answer.
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same answer.
        Arrays.fill(results, grant);
        // Names and results go under the extras the platform's permission result carries;
        // dispatchRequestPermissionsResult is private to Activity, hence the reflection.
        Intent data = new Intent("android.content.pm.action.REQUEST_PERMISSIONS")
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(activity, request.requestCode, data);
        idle();
    }

    /**
     * Searches out from mark, idling and sleeping 10 ms between looks; the timeout is checked only
     * while the text is missing, and a match moves mark past it.
     */
    private void await(String text, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        int at;
        while ((at = out.indexOf(text, mark)) < 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + text + " within " + timeoutMillis + " ms");
            }
            idle();
            Thread.sleep(10);
        }
        mark = at + text.length();
    }

    /**
     * Each pass gives the server a short wait for a POST, then idles the main looper; after about
     * ten seconds with none, null is returned and printed.
     */
    private GameServer.Request awaitPost(GameServer server) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        GameServer.Request post;
        while ((post = server.awaitPost(10)) == null && System.currentTimeMillis() < end) {
            idle();
        }
        return post;
    }

    private static void idle() {
        Engine.idle();
    }

    private String keyboard(Object vk, EditText field) throws Exception {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // attached is true only while the delegate's layout sits directly in the activity's frame;
        // inputType and imeOptions print in hex to show their flag bits.
        return "IsVisible=" + call(vk, "IsVisible") + " attached=" + (field.getParent().getParent() == activity.mFrameLayout)
                + " IME shown=" + shadowOf(imm).isSoftInputVisible()
                + " inputType=0x" + Integer.toHexString(field.getInputType())
                + " imeOptions=0x" + Integer.toHexString(field.getImeOptions());
    }

    private String flags() {
        // The decor view's system UI visibility bits as a decimal number, so each job can compare
        // them.
        return Integer.toString(activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    private static String entry(String url, byte[] data, String checksum) {
        // size is the data's byte length, 4,800 for level1, and checksum is passed in as given.
        return "{\"url\":\"" + url + "\",\"size\":" + data.length + ",\"checksum\":\"" + checksum + "\"}";
    }

    private static String md5(byte[] data) throws Exception {
        // Signum 1 reads the 16-byte digest as positive; %032x pads with leading zeros, so a
        // digest whose first bits are zero still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private void job(String title) {
        System.out.println();
        System.out.println("== " + title);
        // Set after the heading prints, so await() in this job ignores all earlier output.
        mark = out.length();
    }

    private static void print(String line) {
        System.out.println("   " + line);
    }
}
