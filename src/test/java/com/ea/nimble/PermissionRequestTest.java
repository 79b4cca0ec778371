/*
 * Drives the runtime-permission flow under Robolectric. A JSON request goes to the game SDK's
 * notifySdk, and the shadow activity records what was asked of Android. answer() then feeds
 * Android's result back. A Recorder registered as the notify callback collects the
 * acknowledgements. The cases covered are a grant, a rationale followed by a partial denial, two
 * rejected requests and an interrupted request.
 */
package com.ea.nimble;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ea.game.fmp.FMPActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A runtime permission request sent through notifySdk, and the acknowledgement JSON Android's answer gives. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    private static final String CAMERA = "android.permission.CAMERA";
    private static final String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    /**
     * Each step idles the host before checking, so the posted request or acknowledgement has been
     * delivered.
     */
    @Test
    public void requestsReachAndroidAndAnswersComeBackAsAcknowledgements() throws Exception {
        FMPActivity activity = GameHost.start(GameHost.launchIntent()).get();
        // The shadow keeps the last requestPermissions call, so each check reads the request code
        // Android last received.
        ShadowActivity shadow = shadowOf(activity);
        INimbleGameSdk gameSdk = GameSdk.getComponent();
        // take() returns the calls seen since the previous take and clears them, which is why a
        // later take() can come back empty. notifyMessages keeps every message, which is why the
        // second acknowledgement is read at index 1.
        GameHost.Recorder recorder = new GameHost.Recorder();
        // Registered before any request, so no acknowledgement is missed.
        gameSdk.registerNotifyCallback(recorder);

        // As ChimblePermissionImpl writes it, with '=' between keys and values.
        gameSdk.notifySdk("NotifySdkRequestPermission",
                "{ \"requestCode\" = 7, \"permissions\" = [ \"" + NOTIFICATIONS + "\" ], \"noExplanation\" = true }");
        GameHost.idle();
        // The request code from the JSON reaches Android unchanged, even though that JSON uses '='
        // instead of ':'.
        assertEquals(7, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {NOTIFICATIONS}, shadow.getLastRequestedPermission().requestedPermissions);
        answer(activity, 7, new String[] {NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_GRANTED});
        GameHost.idle();
        assertAnswer("NotifySdkRequestPermission SUCCEED ", recorder);
        // The acknowledgement echoes the requestCode, the permissions and the grantResults in the
        // order Android returned them.
        JSONObject ack = new JSONObject(recorder.notifyMessages.get(0));
        assertEquals(7, ack.getInt("requestCode"));
        assertEquals(NOTIFICATIONS, ack.getJSONArray("permissions").getString(0));
        assertEquals(PackageManager.PERMISSION_GRANTED, ack.getJSONArray("grantResults").getInt(0));

        // With a rationale, the request waits for the user to read it; one permission denied fails the request.
        gameSdk.notifySdk("NotifySdkRequestPermission",
                "{\"requestCode\":8,\"permissions\":[\"" + CAMERA + "\",\"" + NOTIFICATIONS + "\"],\"rationaleMsg\":\"To take photos\"}");
        GameHost.idle();
        // Still 7 after idling: with a rationale, nothing is asked of Android until the dialog is
        // answered.
        assertEquals(7, shadow.getLastRequestedPermission().requestCode);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("To take photos", shadowOf(rationale).getMessage().toString());
        // The positive button sends the waiting request, with request code 8.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.idle();
        assertEquals(8, shadow.getLastRequestedPermission().requestCode);
        answer(activity, 8, new String[] {CAMERA, NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        GameHost.idle();
        // CAMERA granted but NOTIFICATIONS denied, so the whole request reports FAILED.
        assertAnswer("NotifySdkRequestPermission FAILED ", recorder);
        ack = new JSONObject(recorder.notifyMessages.get(1));
        assertEquals(8, ack.getInt("requestCode"));
        assertEquals(CAMERA, ack.getJSONArray("permissions").getString(0));
        // Index 1 is NOTIFICATIONS, the permission that was denied.
        assertEquals(PackageManager.PERMISSION_DENIED, ack.getJSONArray("grantResults").getInt(1));

        // A request code outside 1..100, or no permissions: nothing is asked and nothing answers.
        gameSdk.notifySdk("NotifySdkRequestPermission", "{\"requestCode\":101,\"permissions\":[\"" + CAMERA + "\"],\"noExplanation\":true}");
        // A valid request code but an empty permission list is also dropped.
        gameSdk.notifySdk("NotifySdkRequestPermission", "{\"requestCode\":9,\"permissions\":[],\"noExplanation\":true}");
        GameHost.idle();
        // Still 8, so Android was asked about neither 101 nor 9.
        assertEquals(8, shadow.getLastRequestedPermission().requestCode);
        assertTrue(recorder.take().isEmpty());

        // An interrupted request comes back with no results, which grants nothing.
        gameSdk.notifySdk("NotifySdkRequestPermission", "{\"requestCode\":10,\"permissions\":[\"" + CAMERA + "\"],\"noExplanation\":true}");
        GameHost.idle();
        // Empty name and result arrays, as Android returns them when a request is interrupted.
        answer(activity, 10, new String[0], new int[0]);
        GameHost.idle();
        assertAnswer("NotifySdkRequestPermission FAILED ", recorder);
    }

    /** Android's answer, delivered as the system delivers it (which also ends the pending request). */
    private static void answer(FMPActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The two extras carry the names and results that Activity's hidden dispatcher reads. The
        // dispatcher is reached by reflection because it is not public API.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grantResults);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, data));
    }

    /**
     * Requires exactly one call since the previous take, beginning with the type and result word,
     * e.g. "NotifySdkRequestPermission FAILED ".
     */
    private static void assertAnswer(String typeAndCode, GameHost.Recorder recorder) {
        List<String> calls = recorder.take();
        // On failure the message lists every call received, to show what came instead.
        assertEquals(calls.toString(), 1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith(typeAndCode));
    }
}
