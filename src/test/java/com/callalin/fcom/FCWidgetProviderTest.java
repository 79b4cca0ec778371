/*
 * Drives the four home-screen widget providers under Robolectric, placing them through WidgetHost
 * and answering their requests from a WidgetServer started once for the whole class. Each drawing
 * test saves a serial, places a widget, calls WidgetHost.settle and then reads texts, drawable
 * names or bitmap summaries from the host's view. The serial picks the server's answer: 2000000001
 * a full account, 2000000009 a failing one, 2000000002 one without a squad. Other tests cover the
 * login panel without a serial, the game launch on tap, the layout chosen by size, and settings
 * removal on delete.
 */
package com.callalin.fcom;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.WidgetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four widgets against the servers' stand-in: placed, drawn, failing, resized and removed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.PartialUpdates.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FCWidgetProviderTest {
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        WidgetServer.start();
    }

    @Before
    public void setUp() {
        // A fixed locale and UTC zone keep times such as "Last match 12.16 21:05" and the unit
        // texts stable.
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Always uses the full account's serial and a height of 110 dp; the view is read only after
     * WidgetHost.settle returns.
     */
    private View placeSignedIn(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout, int width)
            throws InterruptedException {
        FCWidgetConfig.INSTANCE.saveNexonSN(app, "2000000001");
        View view = WidgetHost.view(WidgetHost.place(provider, layout, width, 110));
        WidgetHost.settle();
        return view;
    }

    @Test
    public void widget1ShowsTheTeamCrestOnItsBackground() throws Exception {
        View view = placeSignedIn(FCWidgetProvider.class, R.layout.fc_widget_layout, 110);

        assertFalse(WidgetHost.shows(view, R.id.fc_widget_login_required));
        // Images are compared by the host's summary of their size and colour, so both the scaling
        // and the picture shown are checked.
        assertEquals("bitmap 102x102 #E53935", WidgetHost.image(view, R.id.fc_widget_bg_image));
        assertEquals("bitmap 64x64 #1565C0", WidgetHost.image(view, R.id.fc_widget_team_image));
        // When the crest is drawn, the player image stays hidden.
        assertFalse(WidgetHost.shows(view, R.id.fc_widget_player_image));
    }

    @Test
    public void widget2ShowsTheManagerModeRecord() throws Exception {
        View view = placeSignedIn(FCWidgetProvider2.class, R.layout.fc_widget_layout2, 110);

        assertEquals("3W 1D 2L", WidgetHost.text(view, R.id.fc_widget_2_record_text));
        assertEquals("Last match 12.16 21:05", WidgetHost.text(view, R.id.fc_widget_2_update_text));
        assertEquals("bitmap 80x80 #00897B", WidgetHost.image(view, R.id.fc_widget_2_image));
        assertFalse(WidgetHost.shows(view, R.id.fc_widget_2_no_info_container));
    }

    @Test
    public void widget3ShowsTheFavouritePlayersPrice() throws Exception {
        // Widget 3 draws from the saved player list; this player's enhance level 5 shows as the
        // "strong_5" image.
        FCWidgetConfig.INSTANCE.savePlayerList(app, List.of(
                new FCWidgetConfig.PlayerInfo("300190042", "1", "Rafael Mendes", 5)));
        View view = placeSignedIn(FCWidgetProvider3.class, R.layout.fc_widget_layout3, 110);

        assertEquals("Rafael Mendes", WidgetHost.text(view, R.id.fc_widget_3_playername));
        assertEquals("strong_5", WidgetHost.image(view, R.id.fc_widget_3_enhance_image));
        // Widget 3's layout reuses the fc_widget_2 ids for its price and rate.
        assertEquals("8 eok 4,500 man", WidgetHost.text(view, R.id.fc_widget_2_price));
        // A fall is written with ▼ and coloured with the negative chart colour.
        assertEquals("▼ 6.1%", WidgetHost.text(view, R.id.fc_widget_2_rate));
        assertEquals(app.getColor(R.color.fc_widget_chart_color_negative),
                ((android.widget.TextView) view.findViewById(R.id.fc_widget_2_rate)).getCurrentTextColor());
        assertEquals("bitmap 24x20 #7E57C2", WidgetHost.image(view, R.id.fc_widget_3_season_image));
    }

    @Test
    public void widget4ShowsTheTeamInfoOfTheLatestMode() throws Exception {
        View view = placeSignedIn(FCWidgetProvider4.class, R.layout.fc_widget_layout4, 250);

        // The team value follows the same unit rules as the price tests: 1 jo and 5,234 eok.
        assertEquals("1 jo 5,234 eok", WidgetHost.text(view, R.id.fc_widget_4_teamprice));
        assertEquals("Official match", WidgetHost.text(view, R.id.fc_widget_4_tier_name));
        assertEquals("Last match 12.17 08:15", WidgetHost.text(view, R.id.fc_widget_4_match_update));
        assertEquals("match_win_icon_f", WidgetHost.image(view, R.id.fc_widget_4_match_icon_2));
        assertEquals("match_lose_icon_f", WidgetHost.image(view, R.id.fc_widget_4_match_icon_5));
        // Slot 7 stays hidden for this account's match history.
        assertFalse(WidgetHost.shows(view, R.id.fc_widget_4_match_icon_7));
        assertEquals("bitmap 24x24 #C0CA33", WidgetHost.image(view, R.id.fc_widget_4_grade_icon));
        assertEquals("bitmap 60x60 #90CAF9", WidgetHost.image(view, R.id.fc_widget_4_team_logo));
    }

    @Test
    public void withoutSerialTheLoginPanelShowsAndNothingIsAsked() throws Exception {
        // No serial is saved here, so the widget has no account to ask about.
        View view = WidgetHost.view(WidgetHost.place(FCWidgetProvider4.class, R.layout.fc_widget_layout4, 250, 110));
        WidgetHost.settle();

        assertTrue(WidgetHost.shows(view, R.id.fc_widget_4_login_required));
        assertEquals(app.getString(R.string.m_widget_4x2_loginfail), WidgetHost.text(view, R.id.fc_widget_login_title2));
        // No retry alarm is set when signed out.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void serverFailuresShowTheErrorPanelAndScheduleARetry() throws Exception {
        // This serial makes the server fail, so the error panel replaces the content.
        FCWidgetConfig.INSTANCE.saveNexonSN(app, "2000000009");
        int unknown = WidgetHost.place(FCWidgetProvider2.class, R.layout.fc_widget_layout2, 110, 110);
        WidgetHost.settle();
        View view = WidgetHost.view(unknown);
        assertTrue(WidgetHost.shows(view, R.id.fc_widget_2_login_required));
        assertFalse(WidgetHost.shows(view, R.id.fc_widget_2_content_container));
        assertEquals(app.getString(R.string.m_widget_2x2_connectfail), WidgetHost.text(view, R.id.fc_widget_login_title2));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Intent retry = shadowOf(alarm.operation).getSavedIntent();
        // The retry intent names widget type 2 and the failing widget's id, so only that widget is
        // updated again.
        assertEquals(FCWidgetRetryScheduler.ACTION_WIDGET_RETRY_UPDATE, retry.getAction());
        assertEquals(2, retry.getIntExtra(FCWidgetRetryScheduler.EXTRA_WIDGET_TYPE, 0));
        assertEquals(unknown, retry.getIntExtra(FCWidgetRetryScheduler.EXTRA_APPWIDGET_ID, -1));

        // An account without a squad gets the no-squad message in widget 1 instead.
        FCWidgetConfig.INSTANCE.saveNexonSN(app, "2000000002");
        View noSquad = WidgetHost.view(WidgetHost.place(FCWidgetProvider.class, R.layout.fc_widget_layout, 110, 110));
        WidgetHost.settle();
        assertEquals(app.getString(R.string.m_widget_2x2_nosquad), WidgetHost.text(noSquad, R.id.fc_widget_login_title2));
    }

    @Test
    public void tappingAWidgetOpensTheGame() {
        View view = WidgetHost.view(WidgetHost.place(FCWidgetProvider2.class, R.layout.fc_widget_layout2, 110, 110));

        // Without a serial or settle, the login panel is the clickable area, and it opens the
        // game's activity.
        view.findViewById(R.id.fc_widget_2_login_required).performClick();

        assertEquals("com.ea.game.fmp.FMPActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void layoutFollowsTheWidgetsSize() throws Exception {
        // Widget 1 picks its layout from the size: 90x200 compact, 110x110 normal, 200x160 large;
        // a resize picks it again without placing the widget anew.
        int square = WidgetHost.place(FCWidgetProvider.class, R.layout.fc_widget_layout, 90, 200);
        assertEquals(R.layout.fc_widget_layout_compact, WidgetHost.layout(square));
        WidgetHost.resize(square, 110, 110);
        assertEquals(R.layout.fc_widget_layout, WidgetHost.layout(square));
        WidgetHost.resize(square, 200, 160);
        assertEquals(R.layout.fc_widget_layout_large, WidgetHost.layout(square));

        // Widget 4 goes by its background's height at the widget's width (the image is 2:1).
        int wide = WidgetHost.place(FCWidgetProvider4.class, R.layout.fc_widget_layout4, 200, 110);
        // At 2:1 the background's height is half the width: 200 dp gives 100 (compact), 250 gives
        // 125 (normal), 320 gives 160 (large).
        assertEquals(R.layout.fc_widget_layout4_compact, WidgetHost.layout(wide));
        WidgetHost.resize(wide, 250, 110);
        assertEquals(R.layout.fc_widget_layout4, WidgetHost.layout(wide));
        WidgetHost.resize(wide, 320, 110);
        assertEquals(R.layout.fc_widget_layout4_large, WidgetHost.layout(wide));
    }

    @Test
    public void removingAWidgetDeletesItsSettingsOnly() {
        // Widgets 7 and 17 and the global default all hold the option before the delete.
        FCWidgetConfig.INSTANCE.saveWidget1TeamOption(app, 7, "captain");
        FCWidgetConfig.INSTANCE.saveWidget1TeamOption(app, 17, "captain");
        FCWidgetConfig.INSTANCE.saveWidget1GlobalTeamOption(app, "captain");

        new FCWidgetProvider().onDeleted(app, new int[] {7});

        // Deleting widget 7 clears only its own entry; getWidget1TeamOption then falls back to the
        // global value.
        assertNull(FCWidgetConfig.INSTANCE.loadWidget1TeamOption(app, 7));
        assertEquals("captain", FCWidgetConfig.INSTANCE.loadWidget1TeamOption(app, 17));
        assertEquals("captain", FCWidgetConfig.INSTANCE.getWidget1TeamOption(app, 7));
    }

    /**
     * Robolectric's shadow keeps the alarms that were set, so a test can read the next scheduled
     * one.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }
}
