/*
 * Checks VirtualKeyboardAndroidDelegate as the game engine uses it. It covers the static tables
 * that turn the engine's layout and enter-key numbers into Android input types and IME actions,
 * and the keyboard's life on an FMPActivity started by Engine. Calls into the delegate go through
 * Engine.call, which runs them on a separate game thread while the main looper keeps running. The
 * delegate's native callbacks are read back with Engine.natives(), which lists them since the last
 * forget().
 */
package com.ea.blast;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ea.game.fmp.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The virtual keyboard as the engine drives it from its game thread. */
@RunWith(RobolectricTestRunner.class)
public class VirtualKeyboardTest {
    /**
     * Prefix of each native callback line: the delegate's fully qualified class name and a dot.
     */
    private static final String VK = "com.ea.blast.VirtualKeyboardAndroidDelegate.";

    @Test
    public void engineLayoutsAndLabelsMapToAndroidValues() throws Exception {
        // The last item of each list below is an unknown input. Layout 99 falls back to plain
        // text, and label -1 falls back to no action.
        Class.forName("com.ea.game.fmp.FMPActivity");   // loads the engine, which holds the constants

        // The engine's layouts: Default 0, Digits 1, Email 2, Phone 3, Url 4 (native stand-in)
        assertEquals(Arrays.asList(InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, InputType.TYPE_CLASS_PHONE,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, InputType.TYPE_CLASS_TEXT),
                Arrays.asList(VirtualKeyboardAndroidDelegate.StdToRawLayout(0), VirtualKeyboardAndroidDelegate.StdToRawLayout(1),
                        VirtualKeyboardAndroidDelegate.StdToRawLayout(2), VirtualKeyboardAndroidDelegate.StdToRawLayout(3),
                        VirtualKeyboardAndroidDelegate.StdToRawLayout(4), VirtualKeyboardAndroidDelegate.StdToRawLayout(99)));
        // Its enter-key labels: Default 0, Done 1, Go 2, Next 3, Search 4, Send 5
        assertEquals(Arrays.asList(EditorInfo.IME_ACTION_NONE, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_GO,
                EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_NONE),
                Arrays.asList(VirtualKeyboardAndroidDelegate.StdToRawEnterKeyLabel(0), VirtualKeyboardAndroidDelegate.StdToRawEnterKeyLabel(1),
                        VirtualKeyboardAndroidDelegate.StdToRawEnterKeyLabel(2), VirtualKeyboardAndroidDelegate.StdToRawEnterKeyLabel(3),
                        VirtualKeyboardAndroidDelegate.StdToRawEnterKeyLabel(4), VirtualKeyboardAndroidDelegate.StdToRawEnterKeyLabel(5),
                        VirtualKeyboardAndroidDelegate.StdToRawEnterKeyLabel(-1)));
    }

    @Test
    public void keyboardShowsTakesTypingAndHidesOnBack() throws Exception {
        // Try-with-resources makes close() give System.out back even when an assertion fails.
        try (Engine engine = new Engine()) {
            // The delegate is built on the game thread, as the engine would build it.
            VirtualKeyboardAndroidDelegate keyboard = engine.call(VirtualKeyboardAndroidDelegate::new);
            // Email layout, search label and shift are set before the keyboard is shown; the field
            // created on showing carries them.
            engine.call(() -> { keyboard.SetLayout(2); keyboard.SetEnterKeyLabel(4); keyboard.SetShiftEnabled(true); return null; });
            // Drops what was printed so far, so natives() below lists only what showing, typing
            // and back produce.
            engine.forget();
            engine.call(() -> { keyboard.UserSetVisible(true); return null; });
            // Showing attaches the keyboard's layout to the activity's frame layout, and the edit
            // field is that layout's first child.
            EditText field = (EditText) keyboard.mRelativeLayout.getChildAt(0);
            assertSame(engine.activity.mFrameLayout, keyboard.mRelativeLayout.getParent());
            // Shift on appears as the capital-characters flag, next to the no-suggestions flag.
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, field.getInputType());
            assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEARCH,
                    field.getImeOptions());

            // Typing "ok" gives one character callback per letter. Deleting the "k" arrives as a
            // down/up of Android's delete key code, 67. The search action arrives as the enter key
            // code, 66, and back hides the keyboard.
            field.getText().append("ok");
            field.getText().delete(1, 2);
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

            // Back detached the keyboard's layout from the activity.
            assertNull(keyboard.mRelativeLayout.getParent());
            assertEquals(Arrays.asList(VK + "NativeOnKeyboardVisibilityChanged(true)", VK + "NativeOnCharacter(o)",
                    VK + "NativeOnCharacter(k)", VK + "NativeOnKeyDown(67, false)", VK + "NativeOnKeyUp(67, false)",
                    VK + "NativeOnKeyDown(66, false)", VK + "NativeOnKeyUp(66, false)",
                    VK + "NativeOnKeyboardVisibilityChanged(false)"), engine.natives());
        }
    }

    @Test
    public void shutdownFromTheGameThreadHidesTheKeyboardFirst() throws Exception {
        try (Engine engine = new Engine()) {
            VirtualKeyboardAndroidDelegate keyboard = engine.call(VirtualKeyboardAndroidDelegate::new);
            engine.call(() -> { keyboard.UserSetVisible(true); return null; });
            engine.forget();
            // Shutdown is called while the keyboard is visible. It hides the keyboard first, so
            // the only native line is the visibility change to false.
            engine.call(() -> { keyboard.Shutdown(); return null; });

            assertEquals(1, engine.activity.mFrameLayout.getChildCount());   // only the game's own layout
            assertEquals(Arrays.asList(VK + "NativeOnKeyboardVisibilityChanged(false)"), engine.natives());
            // After shutdown the delegate no longer holds its layout.
            assertNull(keyboard.mRelativeLayout);
        }
    }
}
