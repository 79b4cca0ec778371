/*
 * Checks the marketing SDK component that the build registers under com.ea.nimble.marketingsdk,
 * reading each call it makes back from the MarketingSdk log tag. Pause and resume relayed before
 * initApp leave no trace. After init, the user attributes, the purchase, the event and the relayed
 * pause and resume are logged in that order. A NimbleMarketingSdk built directly, with no SDK
 * behind it, logs nothing for the same calls.
 */
package com.ea.nimble;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The marketing SDK from MarketingSDK.properties: init, user attributes, tracking and lifecycle relay; a no-op without an SDK. */
@RunWith(RobolectricTestRunner.class)
public class MarketingSdkTest {

    @Test
    public void callsReachTheMarketingSdkOnceInitedAndAreNoOpsWithoutOne() {
        // The activity's launch logs startWork and start before any init.
        ActivityController<?> controller = GameHost.start(GameHost.launchIntent());
        Application app = RuntimeEnvironment.getApplication();
        INimbleMarketingSdk marketingSdk = (INimbleMarketingSdk) Base.getComponent("com.ea.nimble.marketingsdk");
        assertEquals("StandInMarketingSdk", marketingSdk.getName());

        // This pause and resume come before initApp and appear nowhere in the log below.
        controller.pause().resume();
        marketingSdk.initApp(app, true);
        assertEquals(INimbleMarketingSdk.State.INITED, marketingSdk.getState());
        marketingSdk.setUserID("testuser@nx");
        marketingSdk.setUserLevel(12);
        marketingSdk.setUserCohort(3, "spring");
        marketingSdk.trackPurchase("fo4m.coins.100", "USD", 0.99);
        // The trailing arguments pair up as name and value, logged as coins=100, gems=5 and
        // stars=3.
        marketingSdk.trackEvent("progress", "level_up", "12", "fast", "coins", 100, "gems", 5, "stars", 3);
        controller.pause().resume();
        GameHost.idle();
        assertEquals("pause and resume wait for init", Arrays.asList("startWork(FMPActivity)", "start(FMPActivity)",
                "initApp(debug=true)", "setUserID(testuser@nx)", "setUserLevel(12)", "setUserCohort(3, spring)",
                "trackPurchase(fo4m.coins.100, USD, 0.99)", "trackEvent(progress, level_up, 12, fast, coins=100, gems=5, stars=3)",
                "pause(FMPActivity)", "resume(FMPActivity)"), GameHost.logs("MarketingSdk"));

        NimbleMarketingSdk withoutSdk = new NimbleMarketingSdk();
        withoutSdk.initApp(app, true);
        withoutSdk.trackPurchase("fo4m.coins.100", "USD", 0.99);
        // ShadowLog keeps every entry of this test, so the count stays at the 10 lines checked
        // above only if withoutSdk logged nothing.
        assertEquals(10, GameHost.logs("MarketingSdk").size());
    }
}
