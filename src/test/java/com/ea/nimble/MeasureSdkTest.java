/*
 * Tests the measurement SDK component that starts with the game host, under Robolectric. The test
 * starts the host, sends four events through the component, then pauses and resumes the activity.
 * The component's calls are then read back, in order, from GameHost.logs("Adjust"). The event
 * helper builds each MeasureEvent from a name, an amount and a currency.
 */
package com.ea.nimble;

import com.ea.games.measuresdk.MeasureEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The measurement SDK from MeasureSDK.properties, its events (revenue only with an amount and a currency) and lifecycle relay. */
@RunWith(RobolectricTestRunner.class)
public class MeasureSdkTest {

    @Test
    public void eventsCarryRevenueOnlyWithAnAmountAndACurrency() {
        ActivityController<?> controller = GameHost.start(GameHost.launchIntent());
        INimbleMeasureSdk measureSdk = MeasureSdk.getComponent();
        assertEquals("AdjustSdk", measureSdk.getName());
        // The component must already be INITED after the host has started, before any event is
        // sent.
        assertEquals(INimbleMeasureSdk.State.INITED, measureSdk.getState());

        measureSdk.trackEvent(event("level_up", 0, null));
        measureSdk.trackEvent(event("purchase", 1.5f, "USD"));
        measureSdk.trackEvent(event("no_currency", 1.5f, null));
        measureSdk.trackEvent(event("free", 0, "USD"));
        // The pause and resume are expected to be relayed after the four events, as onPause() then
        // onResume().
        controller.pause().resume();
        GameHost.idle();
        // Only purchase has both a non-zero amount (1.5) and a currency (USD), so only it is
        // logged with revenue. Starting the host logs onCreate and the first onResume before any
        // event.
        assertEquals(Arrays.asList("onCreate(appToken=test-app-token, environment=sandbox)", "onResume()",
                "trackEvent(level_up)", "trackEvent(purchase revenue=1.5 USD)", "trackEvent(no_currency)", "trackEvent(free)",
                "onPause()", "onResume()"), GameHost.logs("Adjust"));
    }

    /**
     * Passes a zero amount or a null currency to ask for an event without revenue.
     */
    private static MeasureEvent event(String name, float revenue, String currency) {
        MeasureEvent event = new MeasureEvent();
        event.Event(name, revenue, currency);
        return event;
    }
}
