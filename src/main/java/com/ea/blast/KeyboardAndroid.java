package com.ea.blast;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

/*
 * Base class of the keyboard modules in Android. A module turns Android keys into the game's HID
 * stream (key down/up and character events) through the natives below. Each module registers
 * itself under its module id (ModuleCatalog), so one module can reach another: the physical
 * keyboard tells the virtual one when a hardware keyboard comes or goes.
 */
public abstract class KeyboardAndroid
{
    /** The most recently created module of each module id. */
    private static final Map<Integer, KeyboardAndroid> sModules = new HashMap<Integer, KeyboardAndroid>();

    protected KeyboardAndroid()
    {
        synchronized (sModules)
        {
            sModules.put(GetModuleId(), this);
        }
    }

    /** @return The module's id, one of ModuleCatalog.kModuleTypeId* */
    abstract int GetModuleId();

    /** @return The most recently created module with the given id, or null */
    static KeyboardAndroid GetModule(int moduleId)
    {
        synchronized (sModules)
        {
            return sModules.get(moduleId);
        }
    }

    /**
     * @return Whether the event comes from a virtual (soft) keyboard rather than a physical one
     */
    boolean IsVirtualKeyboardEvent(KeyEvent event)
    {
        return (event.getDeviceId() == KeyCharacterMap.VIRTUAL_KEYBOARD)
            || ((event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) != 0);
    }

    // "native" methods, those are provided by native code
    protected native void NativeOnKeyDown(int keyCode, boolean altPressed);
    protected native void NativeOnKeyUp(int keyCode, boolean altPressed);
    protected native void NativeOnCharacter(char character);
    protected native void NativeOnKeyboardVisibilityChanged(boolean visible);
}
