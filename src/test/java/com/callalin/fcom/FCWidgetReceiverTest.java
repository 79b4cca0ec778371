/*
 * Drives the widget receiver the way the game and the system would: a serial broadcast, a
 * player-list broadcast, the refresh-all intent and a fired retry alarm. Each test then checks
 * both what FCWidgetConfig stores and what the placed widgets show. Widgets are placed through
 * WidgetHost, and each step that starts provider work is followed by WidgetHost.settle(), so
 * assertions see the finished redraw rather than one still in progress. The PartialUpdates shadow
 * lets partial updates such as downloaded images reach the shown views.
 */
package com.callalin.fcom;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Locale;

import standin.WidgetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What reaches the widgets' receiver: the game's serial and player list, "refresh all" and the retry alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.PartialUpdates.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FCWidgetReceiverTest {
    /**
     * Two complete entries, each with id, type, name and enhance; the second test expects both to
     * be stored, and widget 3 to show the second entry's name.
     */
    private static final String PLAYERS = "{\"players\":["
            + "{\"id\":\"300190042\",\"type\":\"1\",\"name\":\"Rafael Mendes\",\"enhance\":5},"
            + "{\"id\":\"300210117\",\"type\":\"1\",\"name\":\"Tomas Berg\",\"enhance\":8}]}";

    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, before any test runs, rather than once per test.
        WidgetServer.start();
    }

    @Before
    public void setUp() {
        // Fixes the locale so formatted numbers compared below, such as the grouped "5,234", come
        // out the same on any machine.
        Locale.setDefault(Locale.US);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void serialFromTheGameIsUnmaskedStoredAndRedrawsEveryWidget() throws Exception {
        // Both widgets are placed before any serial is saved, so they start signed out.
        View widget1 = WidgetHost.view(WidgetHost.place(FCWidgetProvider.class, R.layout.fc_widget_layout, 110, 110));
        View widget4 = WidgetHost.view(WidgetHost.place(FCWidgetProvider4.class, R.layout.fc_widget_layout4, 250, 110));
        WidgetHost.settle();
        assertTrue(WidgetHost.shows(widget1, R.id.fc_widget_login_required));

        // The serial is sent with surrounding spaces, and the value stored is a different
        // ten-digit string, so the receiver trims and transforms what it receives before saving
        // it.
        FCWidgetPlugin.sendBroadcast(app, " 1205260862 ");
        WidgetHost.settle();
        assertEquals("2000000001", FCWidgetConfig.INSTANCE.loadNexonSN(app));
        // One broadcast redraws both widgets: the small one now shows its team image, and the wide
        // one shows the team price.
        assertTrue(WidgetHost.shows(widget1, R.id.fc_widget_team_image));
        assertEquals("1 jo 5,234 eok", WidgetHost.text(widget4, R.id.fc_widget_4_teamprice));

        // An empty serial signs the widgets out.
        FCWidgetPlugin.sendBroadcastUsingHelper(app, "");
        WidgetHost.settle();
        // After the empty serial, the config returns null rather than an empty string.
        assertNull(FCWidgetConfig.INSTANCE.loadNexonSN(app));
        assertTrue(WidgetHost.shows(widget1, R.id.fc_widget_login_required));
        assertEquals(app.getString(R.string.m_widget_2x2_loginfail), WidgetHost.text(widget1, R.id.fc_widget_login_title2));
    }

    @Test
    public void playerListIsStoredAndRedrawsWidget3() throws Exception {
        // A serial is saved first so widget 3 gets past the sign-in check and shows its
        // no-favourite message instead.
        FCWidgetConfig.INSTANCE.saveNexonSN(app, "2000000001");
        View widget3 = WidgetHost.view(WidgetHost.place(FCWidgetProvider3.class, R.layout.fc_widget_layout3, 110, 110));
        WidgetHost.settle();
        assertEquals(app.getString(R.string.m_widget_2x2_nofavorite), WidgetHost.text(widget3, R.id.fc_widget_login_title2));

        FCWidgetPlugin.sendPlayerList(app, PLAYERS);
        WidgetHost.settle();
        assertEquals(2, FCWidgetConfig.INSTANCE.loadPlayerList(app).size());
        // The list alone redraws widget 3 out of its empty state, without any other refresh.
        assertFalse(WidgetHost.shows(widget3, R.id.fc_widget_3_login_required));
        assertEquals("Tomas Berg", WidgetHost.text(widget3, R.id.fc_widget_3_playername));

        // One entry without its enhance level refuses the whole list.
        FCWidgetPlugin.sendPlayerList(app, "[{\"id\":\"1\",\"type\":\"1\",\"name\":\"Kim\"}]");
        WidgetHost.settle();
        // Still 2: the refused list leaves the earlier one stored instead of clearing it.
        assertEquals(2, FCWidgetConfig.INSTANCE.loadPlayerList(app).size());
    }

    @Test
    public void refreshAllRunsAtMostOncePerInterval() throws Exception {
        View widget2 = WidgetHost.view(WidgetHost.place(FCWidgetProvider2.class, R.layout.fc_widget_layout2, 110, 110));
        WidgetHost.settle();
        // The serial is saved only after placing, so the record text must come from the refresh
        // broadcast.
        FCWidgetConfig.INSTANCE.saveNexonSN(app, "2000000001");
        Intent refresh = FCWidgetReceiver.createRefreshAllWidgetsIntent(app, app.getPackageName());

        app.sendBroadcast(refresh);
        WidgetHost.settle();
        assertEquals("3W 1D 2L", WidgetHost.text(widget2, R.id.fc_widget_2_record_text));
        SharedPreferences receiver = app.getSharedPreferences("fc_widget_receiver", Context.MODE_PRIVATE);
        // The receiver keeps its last run time in its own preferences file, and the test reads it
        // to tell whether a refresh ran.
        long first = receiver.getLong("last_refresh_all_ts", 0);

        // A second broadcast straight away falls inside the interval, so it leaves the timestamp
        // as it was.
        app.sendBroadcast(refresh);
        WidgetHost.settle();
        assertEquals(first, receiver.getLong("last_refresh_all_ts", 0));

        long now = System.currentTimeMillis();
        // Backdating the last run by 61 s lets the next broadcast run, and that run writes a time
        // at or after now.
        receiver.edit().putLong("last_refresh_all_ts", now - 61_000).commit();
        app.sendBroadcast(refresh);
        WidgetHost.settle();
        assertTrue(receiver.getLong("last_refresh_all_ts", 0) >= now);

        // A shorter interval in the resources still waits 30 s.
        long tenSecondsAgo = System.currentTimeMillis() - 10_000;
        // Ten seconds ago is inside 30 s, even though the resources here claim 1,000 ms.
        receiver.edit().putLong("last_refresh_all_ts", tenSecondsAgo).commit();
        // onReceive is called directly so it gets the wrapper whose integers are all 1,000; a real
        // broadcast would hand it the plain application.
        new FCWidgetReceiver().onReceive(withIntegers(app, 1_000), refresh);
        assertEquals(tenSecondsAgo, receiver.getLong("last_refresh_all_ts", 0));
        // Settling afterwards keeps any worker started here from running into the next test.
        WidgetHost.settle();
    }

    @Test
    public void retryAlarmRedrawsItsWidget() throws Exception {
        // With this serial, the first update schedules a retry alarm, which is read back from the
        // shadow AlarmManager.
        FCWidgetConfig.INSTANCE.saveNexonSN(app, "2000000009");
        View widget4 = WidgetHost.view(WidgetHost.place(FCWidgetProvider4.class, R.layout.fc_widget_layout4, 250, 110));
        WidgetHost.settle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm is due about 600,000 ms (ten minutes) from now; 5 s is allowed for the time
        // the update took.
        assertEquals(600_000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 5_000);

        // The serial is switched before the alarm's PendingIntent fires, which shows the retry
        // reads the serial again and redraws widget 4 with full content.
        FCWidgetConfig.INSTANCE.saveNexonSN(app, "2000000001");
        alarm.operation.send();
        WidgetHost.settle();
        assertTrue(WidgetHost.shows(widget4, R.id.fc_widget_4_content_area));
        assertEquals("1 jo 5,234 eok", WidgetHost.text(widget4, R.id.fc_widget_4_teamprice));
    }

    @Test
    public void retryComesAfterAtLeastAMinute() {
        // Every integer resource is 5,000 here, yet the alarm is set 60,000 ms out, so a shorter
        // delay is raised to one minute.
        FCWidgetRetryScheduler.INSTANCE.scheduleWidgetRetryUpdate(withIntegers(app, 5_000), 2, 9);

        assertEquals(60_000, alarms().peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis(), 5_000);
    }

    /** The app, with every integer resource set to this value. */
    private static Context withIntegers(Context app, int value) {
        Resources real = app.getResources();
        // Shares the real assets, metrics and configuration, so only getInteger differs and every
        // other lookup answers as usual.
        Resources integers = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public int getInteger(int id) {
                return value;
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return integers;
            }

            @Override
            public Context getApplicationContext() {
                // Returns the wrapper itself, so code that switches to the application context
                // still sees the overridden integers.
                return this;
            }
        };
    }

    private ShadowAlarmManager alarms() {
        // Scheduled alarms can be read from this shadow, and their PendingIntents fired.
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }
}
