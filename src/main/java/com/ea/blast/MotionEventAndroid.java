package com.ea.blast;

import android.view.InputDevice;
import android.view.MotionEvent;

/*
 * Sends touch, joystick and mouse events to the game.
 */
public class MotionEventAndroid
{
    /**
     * Sends one touch event per pointer. For a second finger going down or up, only that pointer
     * is sent, as a plain ACTION_DOWN or ACTION_UP.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
        {
            int index = event.getActionIndex();
            NativeOnTouchEvent(action == MotionEvent.ACTION_POINTER_DOWN ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
                    event.getPointerId(index), event.getX(index), event.getY(index));
        }
        else
        {
            for (int i = 0; i < event.getPointerCount(); i++)
                NativeOnTouchEvent(action, event.getPointerId(i), event.getX(i), event.getY(i));
        }
        return true;
    }

    /**
     * Sends joystick moves (sticks and hat) and mouse events (hover, buttons, wheel) to the game.
     *
     * @return Whether the event was sent
     */
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        int source = event.getSource();
        if ((source & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 && event.getActionMasked() == MotionEvent.ACTION_MOVE)
        {
            NativeOnJoystickEvent(event.getDeviceId(),
                    event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y),
                    event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ),
                    event.getAxisValue(MotionEvent.AXIS_HAT_X), event.getAxisValue(MotionEvent.AXIS_HAT_Y));
            return true;
        }
        if ((source & InputDevice.SOURCE_CLASS_POINTER) != 0)
        {
            NativeOnMouseEvent(event.getActionMasked(), event.getX(), event.getY(),
                    event.getAxisValue(MotionEvent.AXIS_VSCROLL), event.getAxisValue(MotionEvent.AXIS_HSCROLL));
            return true;
        }
        return false;
    }

    // "native" methods, those are provided by native code
    private native void NativeOnTouchEvent(int action, int pointerId, float x, float y);
    private native void NativeOnJoystickEvent(int deviceId, float x, float y, float z, float rz, float hatX, float hatY);
    private native void NativeOnMouseEvent(int action, float x, float y, float vScroll, float hScroll);
}
