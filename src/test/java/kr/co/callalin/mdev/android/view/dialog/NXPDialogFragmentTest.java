/*
 * Checks that a dialog fragment built with a theme resource keeps that theme, shows in a plain
 * Robolectric activity, and goes away on the back key. The main looper is drained after each step,
 * because showing and dismissing both post their work rather than finishing inline.
 */
package kr.co.callalin.mdev.android.view.dialog;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NXPDialogFragmentTest {

    @Test
    public void showsWithItsThemeAndBackDismissesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXPDialogFragment fragment = NXPDialogFragment.newInstance(android.R.style.Theme_DeviceDefault_Dialog_Alert);
        fragment.showDialog(activity, "dialog");
        // Runs the posted fragment transaction so that getDialog() exists and is showing before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.R.style.Theme_DeviceDefault_Dialog_Alert, fragment.getTheme());
        assertTrue(fragment.getDialog().isShowing());

        // Back is sent as a down then an up event, the full key press a dialog reacts to.
        fragment.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        fragment.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissal must also remove the fragment from the platform FragmentManager, so a lookup
        // by its tag finds nothing.
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
    }
}
