/*
 * Tests the store's two multi-quantity dialogs, the quantity selection dialog and the payment
 * caution dialog, by showing each on a plain Robolectric activity. Each test clicks the dialog's
 * views or presses back, then checks texts, the dialog's fragment and the callbacks that ran.
 * Every callback appends one line to calls, so a test can assert which callbacks ran and in what
 * order. After each show or click, idle() runs the main looper, so posted fragment transactions
 * and dismissals are finished before the next check.
 */
package com.callalin.platform.ui.store.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.callalin.platform.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreQuantityDialogsTest {
    private Activity activity;
    /**
     * Filled only by record(). JUnit makes a new instance for each test, so each test starts with
     * an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it straight away.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void selectionDialogPurchasesTheChosenQuantityAndSurvivesAConfigurationChange() {
        NUIStoreMultiQuantitySelectionDialog dialog = showSelection(3);
        // The header text is the common description and the selection description, joined by a
        // newline.
        assertEquals(activity.getString(R.string.npres_store_multi_quantity_common_header_description) + "\n"
                        + activity.getString(R.string.npres_store_multi_quantity_selection_header_description),
                text(dialog.getDialog(), R.id.headerDescription));
        assertEquals(activity.getString(R.string.npres_store_common_purchase), text(dialog.getDialog(), R.id.purchaseButton));

        // A different quantity view after the orientation change shows the dialog rebuilt its
        // layout, and the clicks that follow prove the rebuilt dialog still works.
        TextView before = dialog.getDialog().findViewById(R.id.quantityText);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        assertNotSame(before, dialog.getDialog().findViewById(R.id.quantityText));

        // Starting from 1, two increases make 3, which is within the maximum of 3, so the purchase
        // callback receives 3.
        click(dialog.getDialog(), R.id.increaseButton);
        click(dialog.getDialog(), R.id.increaseButton);
        click(dialog.getDialog(), R.id.purchaseButton);
        idle();

        assertEquals(List.of("purchase 3"), calls);
        // Purchasing also dismisses the dialog: its fragment is gone once the looper has run.
        assertNull(activity.getFragmentManager().findFragmentByTag(NUIStoreMultiQuantitySelectionDialog.TAG));
    }

    @Test
    public void quantityStaysFromOneToTheMaximumAndAnOutOfRangeMaximumKeepsTen() {
        Dialog dialog = showSelection(3).getDialog();
        // Decreasing from the starting value stays at 1, the lowest quantity.
        click(dialog, R.id.decreaseButton);
        assertEquals("1", text(dialog, R.id.quantityText));
        // Five increases stop at the maximum of 3, and the increase button is then disabled.
        for (int i = 0; i < 5; i++) {
            click(dialog, R.id.increaseButton);
        }
        assertEquals("3", text(dialog, R.id.quantityText));
        assertFalse(dialog.findViewById(R.id.increaseButton).isEnabled());

        // A maximum of 0 is out of range and falls back to 10, the same as an explicit 10; twelve
        // clicks stop at 10 in both cases.
        for (int maxQuantity : new int[] {0, 10}) {
            dialog = showSelection(maxQuantity).getDialog();
            for (int i = 0; i < 12; i++) {
                click(dialog, R.id.increaseButton);
            }
            assertEquals("10", text(dialog, R.id.quantityText));
        }
    }

    @Test
    public void backAndCancelBothReachTheCancelCallbackAndPurchaseItsOwn() {
        for (String press : new String[] {"back", "cancel", "purchase"}) {
            NUIStoreMultiQuantityPaymentCautionDialog dialog = NUIStoreMultiQuantityPaymentCautionDialog.Companion.newInstance(activity);
            dialog.setPurchaseButtonCallback(() -> record("purchase"));
            dialog.setCancelButtonCallback(() -> record("cancel"));
            dialog.showDialog(activity, NUIStoreMultiQuantityPaymentCautionDialog.TAG);
            idle();
            assertEquals(activity.getString(R.string.npres_store_multi_quantity_caution_description),
                    text(dialog.getDialog(), R.id.cautionDescription));
            if (press.equals("back")) {
                // Back is sent as a down and then an up event, the way a real key press arrives.
                dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                click(dialog.getDialog(), press.equals("cancel") ? R.id.cancelButton : R.id.purchaseButton);
            }
            idle();
            // Each way of closing dismisses the dialog; the press name labels the failure if one
            // does not.
            assertNull(press, activity.getFragmentManager().findFragmentByTag(NUIStoreMultiQuantityPaymentCautionDialog.TAG));
        }
        // Back reaches the cancel callback, so two cancels are recorded before the purchase.
        assertEquals(List.of("cancel", "cancel", "purchase"), calls);
    }

    private NUIStoreMultiQuantitySelectionDialog showSelection(int maxQuantity) {
        NUIStoreMultiQuantitySelectionDialog dialog = NUIStoreMultiQuantitySelectionDialog.Companion.newInstance(activity, maxQuantity);
        dialog.setPurchaseButtonCallback(quantity -> record("purchase " + quantity));
        dialog.setCancelButtonCallback(() -> record("cancel"));
        dialog.showDialog(activity, NUIStoreMultiQuantitySelectionDialog.TAG);
        idle();
        return dialog;
    }

    /**
     * Returns Unit because the dialogs take Kotlin function types, and a Java lambda must satisfy
     * them with a Unit result.
     */
    private Unit record(String call) {
        calls.add(call);
        return Unit.INSTANCE;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
