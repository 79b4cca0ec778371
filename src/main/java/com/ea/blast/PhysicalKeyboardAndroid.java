package com.ea.blast;

import android.content.res.Configuration;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/*
 * Keyboard module for hardware keyboards: sends their keys to the game and tracks whether a
 * hardware keyboard is exposed, which decides whether the virtual keyboard may show.
 */
public class PhysicalKeyboardAndroid extends KeyboardAndroid
{
    /** HARDKEYBOARDHIDDEN_NO means a hardware keyboard is currently exposed. */
    private boolean mPhysicalKeyboardVisible = false;

    public PhysicalKeyboardAndroid()
    {
        if (MainActivity.instance != null)
        {
            mPhysicalKeyboardVisible = (MainActivity.instance.getResources().getConfiguration().hardKeyboardHidden
                    == Configuration.HARDKEYBOARDHIDDEN_NO);
        }
    }

    @Override
    int GetModuleId()
    {
        return ModuleCatalog.kModuleTypeIdPhysicalKeyboard;
    }

    /**
     * Sends the key, and the character it types if any, to the game.
     *
     * @return Whether the key is consumed. System keys (BACK, volume, HOME, ...) are left to
     *         Android; BACK reaches the game through MainActivity.onBackPressed.
     */
    public boolean OnKeyDown(int keyCode, KeyEvent event)
    {
        if (event.isSystem())
            return false;

        NativeOnKeyDown(keyCode, event.isAltPressed());
        int unicodeChar = event.getUnicodeChar();
        // A dead key (combining accent) types nothing by itself.
        if (unicodeChar != 0 && (unicodeChar & KeyCharacterMap.COMBINING_ACCENT) == 0)
            NativeOnCharacter((char) unicodeChar);
        return true;
    }

    public boolean OnKeyUp(int keyCode, KeyEvent event)
    {
        if (event.isSystem())
            return false;

        NativeOnKeyUp(keyCode, event.isAltPressed());
        return true;
    }

    /**
     * Reports a hardware keyboard being exposed or hidden to the game and to the virtual keyboard
     * module, which stays hidden while a hardware keyboard is there.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        boolean visible = (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
        if (visible != mPhysicalKeyboardVisible)
        {
            mPhysicalKeyboardVisible = visible;
            NativeOnKeyboardVisibilityChanged(visible);

            KeyboardAndroid virtualKeyboard = GetModule(ModuleCatalog.kModuleTypeIdVirtualKeyboard);
            if (virtualKeyboard != null)
                ((VirtualKeyboardAndroidDelegate) virtualKeyboard).OnPhysicalKeyboardVisibilityChanged(visible);
        }
    }
}
