/*
 * Checks the app's Firebase messaging service against the manifest and against the two events it
 * gets. A new-token event must store the token in NPAccount, and each data message must post its
 * own notification built from the "title" and "body" extras. Each event runs through a fresh
 * service built with the intent, created, and started.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import kr.co.callalin.npaccount.NPAccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NXPBaseFcmMessagingServiceTest {

    @Test
    public void theDeclaredServiceRegistersANewTokenWithThePlatform() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app, so the first match must be the service that the
        // manifest declares for messaging events.
        Intent event = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
        assertEquals(NXPBaseFcmMessagingService.class.getName(),
                app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);

        // The token travels in the EXTRA_TOKEN extra of an ACTION_NEW_TOKEN intent, as the
        // Firebase service delivers it.
        start(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "token-1"));
        assertEquals("token-1", NPAccount.getPushToken());
    }

    @Test
    public void eachMessageShowsANotificationWithItsTitleAndText() {
        start(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("title", "Reward").putExtra("body", "Ready"));
        start(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("title", "Event").putExtra("body", "Starts"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shade = shadowOf(manager).getAllNotifications();
        // Two notifications remain because the second message did not replace the first, so the
        // two cannot share a notification id and tag.
        assertEquals(2, shade.size());
        assertEquals("Reward", shade.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ready", shade.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Event", shade.get(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    private static void start(Intent intent) {
        // startCommand passes the built intent to onStartCommand with flags 0 and start id 1,
        // which is where the Firebase base service dispatches the event.
        Robolectric.buildService(NXPBaseFcmMessagingService.class, intent).create().startCommand(0, 1);
    }
}
