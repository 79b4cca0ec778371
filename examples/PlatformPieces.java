/*
 * Exercises platform UI and messaging classes in one Robolectric test, using a single plain
 * Activity built in run and shared by every step. Store dialogs are shown over that activity and
 * driven by clicking views found by id. A web-info object feeds a WebView's loadUrl and its scheme
 * listeners. The gallery bridge is called from a separate thread, as a page script would call it.
 * The push service is started with the intents the messaging library would deliver. galleryBridge
 * finishes the shared activity, so only pushService, which uses the application, can follow it.
 */
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.store.ui.NUIStoreMultiQuantityPaymentCautionDialog;
import com.callalin.platform.ui.store.ui.NUIStoreMultiQuantitySelectionDialog;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.List;

import kotlin.Unit;
import kr.co.callalin.mdev.android.view.dialog.NXPDialogFragment;
import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.jsinterface.NXPToyGalleryJsInterface;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.gcm.NXPBaseFcmMessagingService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The platform SDK pieces (README: ./run example PlatformPieces). It does the part of the platform
 * code that shows the store dialogs over an activity and presses their buttons, opens a page from
 * an NXPWebInfo, registers the gallery bridge on a WebView and calls it as a page script would
 * (answering the permission request and the picker as Android would), and, as Android and the
 * messaging library, starts the push service with a token and a message. It prints what each
 * returned and what is on screen or in the notification shade.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformPieces {
    /**
     * Set up in run before any step; every dialog, WebView and bridge below is attached to this
     * one activity.
     */
    private ActivityController<Activity> controller;
    private Activity activity;

    @Test
    public void run() throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();

        quantitySelection();
        paymentCaution();
        themedDialog();
        webInfo();
        galleryBridge();
        pushService();
    }

    private void quantitySelection() {
        System.out.println("== quantity selection dialog, max quantity 3");
        // The callbacks are Kotlin function types, so each Java lambda must return Unit.INSTANCE.
        NUIStoreMultiQuantitySelectionDialog dialog = NUIStoreMultiQuantitySelectionDialog.Companion.newInstance(activity, 3);
        dialog.setPurchaseButtonCallback(quantity -> {
            System.out.println("   purchase callback: quantity " + quantity);
            return Unit.INSTANCE;
        });
        dialog.setCancelButtonCallback(() -> {
            System.out.println("   cancel callback");
            return Unit.INSTANCE;
        });
        dialog.showDialog(activity, NUIStoreMultiQuantitySelectionDialog.TAG);
        // showDialog commits a fragment transaction that runs on the main looper, so the dialog
        // exists only after idle.
        idle();
        printScreen(dialog.getDialog());

        System.out.println("-- press + four times, then - once");
        // Four presses against a maximum of 3 show where + stops, then one - press follows; the
        // print shows the quantity and any disabled button.
        for (int i = 0; i < 4; i++) {
            click(dialog.getDialog(), R.id.increaseButton);
        }
        click(dialog.getDialog(), R.id.decreaseButton);
        printScreen(dialog.getDialog());

        System.out.println("-- the activity turns to landscape (it handles the change itself)");
        // Held so that the identity comparison below tells whether onConfigurationChanged replaced
        // the dialog's content views.
        View before = dialog.getDialog().findViewById(R.id.quantityText);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Called directly, as Android does for an activity that handles orientation changes
        // itself, so nothing is recreated and the same dialog stays.
        activity.onConfigurationChanged(landscape);
        System.out.println("   content rebuilt: " + (dialog.getDialog().findViewById(R.id.quantityText) != before));
        printScreen(dialog.getDialog());

        System.out.println("-- press + once, then purchase");
        click(dialog.getDialog(), R.id.increaseButton);
        // Purchase hands the current quantity to the purchase callback. The idle lets any
        // dismissal transaction finish before onScreen looks up the tag.
        click(dialog.getDialog(), R.id.purchaseButton);
        idle();
        System.out.println("   dialog on screen: " + onScreen(NUIStoreMultiQuantitySelectionDialog.TAG));

        System.out.println("== quantity selection dialog, max quantity 12 (outside 1..9: the view's default stays)");
        dialog = NUIStoreMultiQuantitySelectionDialog.Companion.newInstance(activity, 12);
        dialog.setCancelButtonCallback(() -> {
            System.out.println("   cancel callback");
            return Unit.INSTANCE;
        });
        dialog.showDialog(activity, NUIStoreMultiQuantitySelectionDialog.TAG);
        idle();
        // Fifteen presses are more than any quantity in 1..9, so the printed value shows how far +
        // goes with a maximum of 12.
        for (int i = 0; i < 15; i++) {
            click(dialog.getDialog(), R.id.increaseButton);
        }
        System.out.println("   after pressing + 15 times: quantity " + dialog.getDialog().<TextView>findViewById(R.id.quantityText).getText());
        System.out.println("-- press back");
        // Sent as a down then up pair, because a dialog acts on the back key's up event only after
        // it has tracked the down.
        pressBack(dialog.getDialog());
        idle();
        System.out.println("   dialog on screen: " + onScreen(NUIStoreMultiQuantitySelectionDialog.TAG));
    }

    private void paymentCaution() {
        // A fresh caution dialog for each pass, one pressing cancel and one pressing purchase. The
        // screen is printed on the first pass only.
        for (int button : new int[] {R.id.cancelButton, R.id.purchaseButton}) {
            System.out.println("== payment caution dialog");
            NUIStoreMultiQuantityPaymentCautionDialog dialog = NUIStoreMultiQuantityPaymentCautionDialog.Companion.newInstance(activity);
            dialog.setPurchaseButtonCallback(() -> {
                System.out.println("   purchase callback");
                return Unit.INSTANCE;
            });
            dialog.setCancelButtonCallback(() -> {
                System.out.println("   cancel callback");
                return Unit.INSTANCE;
            });
            dialog.showDialog(activity, NUIStoreMultiQuantityPaymentCautionDialog.TAG);
            idle();
            if (button == R.id.cancelButton) {
                printScreen(dialog.getDialog());
            }
            // getResourceEntryName turns the id into its resource name, so the line reads press
            // cancelButton or press purchaseButton.
            System.out.println("-- press " + activity.getResources().getResourceEntryName(button));
            click(dialog.getDialog(), button);
            idle();
            System.out.println("   dialog on screen: " + onScreen(NUIStoreMultiQuantityPaymentCautionDialog.TAG));
        }
    }

    private void themedDialog() {
        System.out.println("== NXPDialogFragment with theme Theme.DeviceDefault.Dialog.Alert");
        // The same theme id passed here is compared with getTheme after the dialog shows.
        NXPDialogFragment fragment = NXPDialogFragment.newInstance(android.R.style.Theme_DeviceDefault_Dialog_Alert);
        fragment.showDialog(activity, "themed");
        idle();
        System.out.println("   theme applied: " + (fragment.getTheme() == android.R.style.Theme_DeviceDefault_Dialog_Alert)
                + ", showing: " + fragment.getDialog().isShowing() + ", landscape: " + fragment.isLandscape());
        System.out.println("-- press back");
        pressBack(fragment.getDialog());
        idle();
        System.out.println("   dialog on screen: " + onScreen("themed"));
    }

    private void webInfo() {
        System.out.println("== NXPWebInfo handed to a web screen");
        NXPWebInfo info = new NXPWebInfo("https://www.example.com/notice");
        info.setTitle("Notice");
        info.setHeader("x-toy-lang", "en");
        // The listener is keyed by the scheme closewebview; the loop at the end finds it by
        // comparing schemes.
        info.addSchemeAction("closewebview", url -> System.out.println("   scheme action: " + url));
        System.out.println("   " + info);

        WebView webView = new WebView(activity);
        // The shadow WebView fetches nothing; it records the last URL and extra headers, which the
        // next line prints.
        webView.loadUrl(info.getUrl(), info.getHeaders());
        System.out.println("   web view loaded " + shadowOf(webView).getLastLoadedUrl()
                + " with headers " + shadowOf(webView).getLastAdditionalHttpHeaders());
        System.out.println("-- the page goes to closewebview://done");
        Uri next = Uri.parse("closewebview://done");
        for (NXPSchemeAction action : info.getSchemeActions()) {
            if (action.getScheme().equals(next.getScheme())) {
                action.getListener().onSchemeAction(next.toString());
            }
        }
    }

    private void galleryBridge() throws Exception {
        System.out.println("== gallery bridge registered on a WebView");
        // The bridge holds the activity to show its prompt and start activities; the listener gets
        // the result string and the tag passed to callGallery.
        NXPToyGalleryJsInterface bridge = new NXPToyGalleryJsInterface(activity, "Allow access to your photos",
                (result, tag) -> System.out.println("   listener: result \"" + result + "\", tag " + tag));
        WebView webView = new WebView(activity);
        webView.addJavascriptInterface(bridge, bridge.getName());
        // Looked up under toyGalleryJS, the name the page script uses, so this finds the bridge
        // only if bridge.getName() returned that name.
        Object script = shadowOf(webView).getJavascriptInterface("toyGalleryJS");

        System.out.println("-- page script: toyGalleryJS.callGallery(\"profile\")");
        callFromPage(script, "profile");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("   prompt on screen: \"" + shadowOf(prompt).getTitle() + "\"; press OK");
        // Pressing OK on the explanation prompt leads to the system permission request read next.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric records requestPermissions as an activity started for result, with the
        // requested names as an extra, so the request is read from that queue.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("   system permission request: " + request.intent.getAction() + " "
                + String.join(",", request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        System.out.println("-- the user allows it");
        // Granting on the application makes later permission checks pass, which the second
        // callGallery relies on.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent granted = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.READ_MEDIA_IMAGES})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED});
        // A result for the request's own intent, carrying names and grant results, is how Android
        // returns a permission answer to the activity's callback.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, granted);
        idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("   picker started: " + picker.getAction() + " " + picker.getType());
        System.out.println("-- the user picks an image");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1001")));
        idle();

        System.out.println("-- page script: toyGalleryJS.callGallery() (permission held now)");
        // A null tag makes callFromPage choose the no-argument callGallery.
        callFromPage(script, null);
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("   picker started: " + picker.getAction() + " " + picker.getType() + "; the user backs out");
        // RESULT_CANCELED with no data is what the picker returns when the user backs out.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        idle();

        System.out.println("-- the activity finishes; page script: toyGalleryJS.callGallery(\"late\")");
        // Here finish only marks the activity as finishing; the print shows whether the bridge
        // still starts a picker for it.
        activity.finish();
        callFromPage(script, "late");
        System.out.println("   picker started: " + (shadowOf(activity).getNextStartedActivityForResult() != null));
    }

    private void pushService() {
        System.out.println("== push service");
        Application app = RuntimeEnvironment.getApplication();
        // Finds the services in this package that declare the messaging event action; get(0)
        // throws if the manifest declares none.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName()), 0);
        System.out.println("   declared for " + FirebaseMessagingService.ACTION_MESSAGING_EVENT + ": " + services.get(0).serviceInfo.name);

        System.out.println("-- the messaging library delivers a new token");
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "fcm-token-0001");
        // buildService runs create and then onStartCommand with the intent, the route the
        // library's intents take to a messaging service. The next line reads the push token
        // NPAccount holds afterwards.
        Robolectric.buildService(NXPBaseFcmMessagingService.class, token).create().startCommand(0, 1);
        System.out.println("   platform push registration holds: " + NPAccount.getPushToken());

        System.out.println("-- the messaging library delivers a message");
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("title", "Daily reward")
                .putExtra("body", "Your daily reward is ready.");
        Robolectric.buildService(NXPBaseFcmMessagingService.class, message).create().startCommand(0, 2);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted so far is listed with its channel, title and text.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("   notification shade: [" + n.getChannelId() + "] "
                    + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /**
     * A page script's call reaches the bridge on the WebView's own thread, by method name and
     * argument count, as Android's JavaScript bridge does.
     */
    private static void callFromPage(Object script, String tag) throws Exception {
        // No tag means no arguments, so only the zero-argument callGallery matches; a tag matches
        // the one-argument form.
        Object[] args = tag == null ? new Object[0] : new Object[] {tag};
        Method method = null;
        // A page can reach only methods annotated @JavascriptInterface, so the match needs the
        // annotation as well as the name and argument count. If several match, the last one found
        // is kept.
        for (Method m : script.getClass().getMethods()) {
            if (m.getName().equals("callGallery") && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                method = m;
            }
        }
        // Copied to an effectively final local so the lambda can capture it.
        Method call = method;
        // Android calls bridge methods on its own JavaBridge thread, not the main thread. Anything
        // the bridge posts to the main looper stays queued until idle runs.
        Thread bridgeThread = new Thread(() -> {
            try {
                call.invoke(script, args);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }, "JavaBridge");
        bridgeThread.start();
        // join waits for the call to return, so the idle below drains everything it posted.
        bridgeThread.join();
        idle();
    }

    private boolean onScreen(String tag) {
        // A dialog fragment counts as on screen while the framework fragment manager still holds
        // it under the tag; a dismissal removes it once its transaction runs.
        return activity.getFragmentManager().findFragmentByTag(tag) != null;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static void pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void idle() {
        // Runs only tasks already due on the paused main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printScreen(Dialog dialog) {
        System.out.println("   on screen (dialog showing: " + dialog.isShowing() + "):");
        print(dialog.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Only TextViews with an id are printed, named by their resource entry, with newlines
        // escaped and disabled ones marked.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            TextView text = (TextView) view;
            System.out.println("     " + view.getResources().getResourceEntryName(view.getId()) + ": \""
                    + text.getText().toString().replace("\n", "\\n") + "\"" + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, depth first, so the print follows the layout
            // order.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
