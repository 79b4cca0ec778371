import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.callalin.fcom.FCWidgetConfig;
import com.callalin.fcom.FCWidgetPlugin;
import com.callalin.fcom.FCWidgetProvider;
import com.callalin.fcom.FCWidgetProvider2;
import com.callalin.fcom.FCWidgetProvider3;
import com.callalin.fcom.FCWidgetProvider4;
import com.callalin.fcom.R;
import com.callalin.fcom.WidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Locale;
import java.util.TimeZone;

import standin.WidgetServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The four home-screen widgets (README: ./run example Widgets). The example is the home screen and
 * the game: it places one widget of each kind, sends the signed-in user's masked serial and their
 * favourite players the way the engine calls FCWidgetPlugin, waits for the widgets' requests to
 * the stand-in server (stubs/java/standin/WidgetServer.java) and prints what each widget shows.
 * Then it taps a widget, and last sends a serial the server does not know: every widget shows its
 * error panel and sets a retry alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.PartialUpdates.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Widgets {
    private static final String[] NAMES = {"widget 1 (team crest)", "widget 2 (manager mode)",
            "widget 3 (player price)", "widget 4 (team info)"};

    @Test
    public void widgets() throws Exception {
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        WidgetServer.start();
        Application app = RuntimeEnvironment.getApplication();

        int[] ids = {
                WidgetHost.place(FCWidgetProvider.class, R.layout.fc_widget_layout, 110, 110),
                WidgetHost.place(FCWidgetProvider2.class, R.layout.fc_widget_layout2, 110, 110),
                WidgetHost.place(FCWidgetProvider3.class, R.layout.fc_widget_layout3, 160, 160),
                WidgetHost.place(FCWidgetProvider4.class, R.layout.fc_widget_layout4, 250, 110)};
        WidgetHost.settle();
        print("placed, before the game has signed in", ids);

        // The engine sends the masked serial of user 2000000001 and the favourite players.
        FCWidgetPlugin.sendBroadcast(app, "1205260862");
        FCWidgetPlugin.sendPlayerList(app, "{\"players\":["
                + "{\"id\":\"300190042\",\"type\":\"1\",\"name\":\"Rafael Mendes\",\"enhance\":5},"
                + "{\"id\":\"300210117\",\"type\":\"1\",\"name\":\"Tomas Berg\",\"enhance\":8}]}");
        WidgetHost.settle();
        System.out.println("== stored serial: " + FCWidgetConfig.INSTANCE.loadNexonSN(app)
                + ", players: " + FCWidgetConfig.INSTANCE.loadPlayerList(app).size());
        print("signed in as 2000000001 (sent masked as 1205260862)", ids);

        WidgetHost.view(ids[0]).findViewById(R.id.fc_widget_bg_image).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("== tap on widget 1 starts: " + (started == null ? "nothing" : started.getComponent().getClassName()));

        FCWidgetPlugin.sendBroadcastUsingHelper(app, "1205260854");
        WidgetHost.settle();
        print("signed in with a serial the server does not know (1205260854)", ids);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        java.util.List<Intent> retries = new java.util.ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            retries.add(shadowOf(alarm.operation).getSavedIntent());
        }
        retries.sort(java.util.Comparator.comparingInt(i -> i.getIntExtra("widget_type", 0)));
        long delay = alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        for (Intent retry : retries) {
            System.out.println("== retry alarm in " + (delay + 500) / 1000
                    + " s: " + retry.getAction() + " widget_type=" + retry.getIntExtra("widget_type", 0)
                    + " appWidgetId=" + retry.getIntExtra("appWidgetId", -1));
        }
    }

    private static void print(String title, int[] ids) {
        System.out.println("== " + title);
        for (int i = 0; i < ids.length; i++) {
            View view = WidgetHost.view(ids[i]);
            System.out.println(NAMES[i] + ", id " + ids[i] + ", layout "
                    + view.getResources().getResourceEntryName(WidgetHost.layout(ids[i])));
            System.out.print(WidgetHost.describe(view));
        }
    }
}
