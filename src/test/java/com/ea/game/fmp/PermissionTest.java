/*
 * Checks how the engine's permission helper maps numeric codes to Android permission names, and
 * how a request's answer is handled on its two paths. With the game SDK in place, each answer
 * becomes a notify callback, and an answer in which every result is a grant restarts the game.
 * Without the SDK, each answer goes to the native callback as one boolean. Each test works through
 * an Engine that it closes at the end: helper calls run through engine.call, and answerPermissions
 * answers the pending request and returns the permissions it asked for.
 */
package com.ea.game.fmp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ea.nimble.GameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's runtime permissions, through the game SDK (installed) and through ActivityCompat. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void codesMapToPermissionsAndBack() {
        // Codes 1 to 3 map to three permissions, while 0, 4 and -1 all come back as an empty
        // string, so an out-of-range code yields no name rather than an error.
        assertEquals(Arrays.asList("", Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET, "", ""), Arrays.asList(FMPPermissionUtil.GetPermissionFromCode(0),
                FMPPermissionUtil.GetPermissionFromCode(1), FMPPermissionUtil.GetPermissionFromCode(2),
                FMPPermissionUtil.GetPermissionFromCode(3), FMPPermissionUtil.GetPermissionFromCode(4),
                FMPPermissionUtil.GetPermissionFromCode(-1)));
        assertEquals(2, FMPPermissionUtil.GetCodeFromPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The reverse lookup returns 0 both for a permission outside the table and for null, so 0
        // also means "no code".
        assertEquals(0, FMPPermissionUtil.GetCodeFromPermission(Manifest.permission.CAMERA));
        assertEquals(0, FMPPermissionUtil.GetCodeFromPermission(null));
    }

    @Test
    public void theGameSdkAsksAndAFullGrantRestartsTheGame() throws Exception {
        try (Engine engine = new Engine()) {
            List<String> notified = new ArrayList<String>();
            // Whitespace is stripped from each message so that the comparison below does not
            // depend on how the JSON result is laid out.
            GameSdk.getComponent().registerNotifyCallback((result, type) ->
                    notified.add(type + " " + result.getCode() + " " + result.getMessage().replaceAll("\\s+", "")));

            engine.call(() -> { FMPPermissionUtil.RequestPermission(2); return null; });
            // The first request is denied: the SDK reports FAILED with grantResults [-1], and the
            // activity keeps running.
            String[] asked = engine.answerPermissions(PackageManager.PERMISSION_DENIED);
            assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
            assertFalse(engine.activity.isFinishing());

            // The same code asked again makes a new request. Granting it reports SUCCEED with [0],
            // and since every result is a grant, the activity finishes and FMPActivity is started
            // again with CLEAR_TOP.
            engine.call(() -> { FMPPermissionUtil.RequestPermission(2); return null; });
            engine.answerPermissions(PackageManager.PERMISSION_GRANTED);
            assertEquals(Arrays.asList(
                    "NotifySdkRequestPermission FAILED {\"requestCode\":2,\"permissions\":[\"android.permission.WRITE_EXTERNAL_STORAGE\"],\"grantResults\":[-1]}",
                    "NotifySdkRequestPermission SUCCEED {\"requestCode\":2,\"permissions\":[\"android.permission.WRITE_EXTERNAL_STORAGE\"],\"grantResults\":[0]}"),
                    notified);
            assertTrue(engine.activity.isFinishing());
            Intent restart = shadowOf(engine.activity).getNextStartedActivity();
            assertEquals(FMPActivity.class.getName(), restart.getComponent().getClassName());
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            // With the SDK installed, answers go only to the notify callbacks, so the native side
            // hears nothing.
            assertTrue(engine.natives().isEmpty());
        }
    }

    @Test
    public void onlyAllOrNoResultsRestartTheGame() throws Exception {
        try (Engine engine = new Engine()) {
            String[] two = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET};
            // One grant with one denial is neither all grants nor an empty answer, so the game
            // keeps running.
            engine.activity.onRequestPermissionsResult(50, two,
                    new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
            assertFalse(engine.activity.isFinishing());
            // An empty answer, as Android gives when a request is interrupted, also restarts the
            // game on this path.
            engine.activity.onRequestPermissionsResult(51, new String[0], new int[0]);
            assertTrue(engine.activity.isFinishing());
        }
    }

    @Test
    public void withoutTheSdkTheFirstResultReachesNative() throws Exception {
        try (Engine engine = new Engine()) {
            // Clearing the implementation switches the helper to its path without the SDK; at this
            // point the permission for code 1 is not granted.
            engine.call(() -> { FMPPermissionUtil.setPermissionImpl(null); return null; });
            assertFalse(engine.call(() -> FMPPermissionUtil.CheckSelfPermission(1)));

            engine.call(() -> { FMPPermissionUtil.RequestPermission(1); return null; });
            assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                    engine.answerPermissions(PackageManager.PERMISSION_GRANTED));
            // After the grant, the check for code 1 sees the permission.
            assertTrue(engine.call(() -> FMPPermissionUtil.CheckSelfPermission(1)));
            // Answers for codes 2 and 3 arrive straight at the activity, without a request made
            // through the helper.
            engine.activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[] {PackageManager.PERMISSION_DENIED});
            engine.activity.onRequestPermissionsResult(3, new String[0], new int[0]);
            // Pending work on the looper runs here, before the native calls are read.
            Engine.idle();

            // Each answer reaches native as its request code plus one boolean: the grant gives
            // true, the denial gives false, and the empty answer gives false as well.
            assertEquals(Arrays.asList("com.ea.game.fmp.FMPPermissionUtil.JniCallback(1, true)",
                    "com.ea.game.fmp.FMPPermissionUtil.JniCallback(2, false)",
                    "com.ea.game.fmp.FMPPermissionUtil.JniCallback(3, false)"), engine.natives());
            // On this path no answer restarts the game, not even the empty one that restarted it
            // in the SDK path.
            assertFalse(engine.activity.isFinishing());
        }
    }
}
