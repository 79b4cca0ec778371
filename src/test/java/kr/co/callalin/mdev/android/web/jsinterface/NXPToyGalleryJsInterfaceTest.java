/*
 * Drives the photo-gallery JavaScript bridge through Robolectric: a page call, the permission
 * rationale dialog, the system permission request, and the image picker, with the main looper
 * drained between steps. The shared results list records each delivery as the picked URI and the
 * caller's tag. A second test checks that nothing reaches the callback, and no picker starts, once
 * the activity is finishing.
 */
package kr.co.callalin.mdev.android.web.jsinterface;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NXPToyGalleryJsInterfaceTest {
    /**
     * A fixed content URI that the test hands back as the picker's result.
     */
    private static final Uri PICK = Uri.parse("content://media/external/images/media/7");

    private Activity activity;
    private NXPToyGalleryJsInterface bridge;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback joins result and tag with a space, so one delivery reads as "<uri> <tag>".
        bridge = new NXPToyGalleryJsInterface(activity, "Allow photos", (result, tag) -> results.add(result + " " + tag));
    }

    @Test
    public void aPageCallAsksForThePermissionThenDeliversThePickWithItsTag() {
        WebView webView = new WebView(activity);
        webView.addJavascriptInterface(bridge, bridge.getName());
        ((NXPToyGalleryJsInterface) shadowOf(webView).getJavascriptInterface("toyGalleryJS")).callGallery("avatar");
        idle();

        // Without the permission, the bridge first shows an alert titled with the message given to
        // its constructor.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Allow photos", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the alert starts the platform permission request, which Robolectric records
        // as an activity started for a result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The grant is delivered as the permission names and results extras that a real request
        // returns.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.READ_MEDIA_IMAGES})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED}));
        idle();

        // Only after the grant does the bridge open a GET_CONTENT picker for any image type.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PICK));
        idle();
        assertEquals(List.of(PICK + " avatar"), results);
    }

    @Test
    public void nothingIsDeliveredOnceTheActivityIsFinishing() {
        // Granting up front skips the alert, so callGallery goes straight to the picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        bridge.callGallery("open");
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        activity.finish();
        // A result that arrives after finish() must not reach the callback.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PICK));
        idle();

        bridge.callGallery("late");
        idle();
        // A call made after finish() starts no new picker.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(results.isEmpty());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
