/*
 * Checks FCWidgetConfig's rules under Robolectric with a US locale: prices written in the game's
 * units of ten thousand, the serial mask and its validation, and how widget 3's saved player
 * choice is checked against the saved player list.
 */
package com.callalin.fcom;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The widgets' settings rules: prices, the serial's mask and widget 3's player. */
@RunWith(RobolectricTestRunner.class)
public class FCWidgetConfigTest {
    private final FCWidgetConfig config = FCWidgetConfig.INSTANCE;
    private Application app;

    @Before
    public void setUp() {
        // A fixed locale keeps the comma grouping in the expected strings stable.
        Locale.setDefault(Locale.US);
        app = RuntimeEnvironment.getApplication();
    }

    private String price(String value) {
        return config.formatPrice(app, new BigDecimal(value));
    }

    @Test
    public void pricesAreWrittenInTheGamesUnits() {
        // Below 10,000 the number is just grouped; above it, only the two largest units are
        // written, e.g. 123456789 is 1 eok, 2,345 man and 6,789, which is dropped.
        assertEquals("9,999", price("9999"));
        assertEquals("5 man", price("56789"));
        // A zero second unit is left out for eok and jo, but 10^16 still expects "1 gyeong 0 jo".
        assertEquals("1 eok", price("100009999"));
        assertEquals("1 eok 2,345 man", price("123456789"));
        assertEquals("1 jo", price("1000099999999"));
        assertEquals("1 jo 5,000 eok", price("1500000000000"));
        assertEquals("1 gyeong 0 jo", price("10000000000000000"));
        assertEquals("12 gyeong 3,456 jo", price("123456000000000000"));
    }

    @Test
    public void serialMaskWorksBothWays() {
        // Masking twice gives back the input, and a non-numeric string passes through unchanged.
        assertEquals("1205260862", config.encNexonSNString("2000000001"));
        assertEquals("2000000001", config.encNexonSNString("1205260862"));
        assertEquals("abc", config.encNexonSNString("abc"));
        assertTrue(config.isValidNexonSN("2000000001"));
        assertFalse(config.isValidNexonSN("20000x"));
        // Null is rejected with false rather than an exception.
        assertFalse(config.isValidNexonSN(null));
    }

    @Test
    public void widget3KeepsAListedChoiceElseFallsBackToTheHighestId() {
        // With nothing saved, widget 3 has no player.
        assertNull(config.getWidget3SelectedPlayer(app, 3));

        config.savePlayerList(app, List.of(
                new FCWidgetConfig.PlayerInfo("900", "1", "Nine", 2),
                new FCWidgetConfig.PlayerInfo("1000", "1", "Thousand", 4)));
        config.saveWidget3SelectedPlayer(app, 3, "900", 2, "Nine");
        // A choice whose id and enhance level match a listed player comes back as saved.
        assertEquals(new FCWidgetConfig.SelectedPlayerInfo("900", 2, "Nine"), config.getWidget3SelectedPlayer(app, 3));

        // Listed with another enhance level: not valid any more; the numerically highest id is taken and kept.
        config.saveWidget3SelectedPlayer(app, 3, "900", 7, "Nine");
        // Taken as numbers, 1000 outranks 900; compared as text, "900" would win.
        assertEquals(new FCWidgetConfig.SelectedPlayerInfo("1000", 4, "Thousand"), config.getWidget3SelectedPlayer(app, 3));
        assertEquals("1000", config.loadWidgetPref(app, 3, "selected_player_id"));
    }
}
