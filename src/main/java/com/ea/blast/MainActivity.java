/*
 * Hosts a native engine inside one Android activity. onCreate starts optional modules by
 * reflection, calls the native create hook and builds a FrameLayout that holds a RelativeLayout,
 * which holds the MainView. Each later lifecycle callback records a coarse state and forwards to a
 * matching native method. Key, touch and generic motion events go to helper objects, and NFC NDEF
 * messages found in the current intent are queued in a static list on resume. onDestroy shuts the
 * modules down in reverse order and ends the process with the native exit code.
 */
package com.ea.blast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity
{
    /**
     * This is a compile-time false, so every call to the private Log helper is dropped; the static
     * block below calls Log.d directly and is not affected.
     */
    private static final boolean DEBUG_LOG_ENABLED = false;
    private static final String DEBUG_LOG_TAG = "EAMCore/MainActivity";

    /**
     * Runs once when the class loads, before any native method can be called. Class.forName throws
     * ClassNotFoundException when the marker class is absent, which skips loadLibrary and logs the
     * other message instead.
     */
    static
    {   
        // The GNU stdc++ library is loaded only when the marker class is part of the build.
        try {
            Class.forName("com.ea.blast.LibGnuStlSharedEnabled");
            Log.d(DEBUG_LOG_TAG, "Loading the GNU stdc++ library.");
            System.loadLibrary("gnustl_shared");
        } catch(Exception e) {
            Log.d(DEBUG_LOG_TAG, "The GNU stdc++ library is not enabled in the build.");
        }
    }

    /**
     * Starts undefined, so the first configuration change that reports a real orientation always
     * counts as a change.
     */
    private int mConfigurationOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Static, so one value is shared by the whole process and kept across activity objects; only
     * onResume, onPause and onStop write it.
     */
    protected static LifeCycleState activityState = LifeCycleState.Running;
    /**
     * Set to true at the end of the first onCreate and never reset in this class, so a later
     * onCreate in the same process takes the exit path.
     */
    protected static boolean activityExists = false;
    private enum LifeCycleState { Running, Suspended, Stopped };

    public RelativeLayout mRelativeLayout;
    public MainView mGLView;
    public FrameLayout mFrameLayout;
    public static MainActivity instance;
    private PhysicalKeyboardAndroid mPhysicalKeyboard;
    private MotionEventAndroid mMotionEvent;
    /**
     * Holds NDEF messages copied out of NFC intents by ProcessNearFieldCommunicationIntent; this
     * class only ever adds to it.
     */
    public static List<Object> mPendingNFCList = new ArrayList<Object>();
    
    /**
     * Shadows Log.d by name; with DEBUG_LOG_ENABLED false it prints nothing.
     */
    private void Log(String log) {
        if (DEBUG_LOG_ENABLED) {
            Log.d(DEBUG_LOG_TAG, "MainActivity: " + log);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {        
        super.onCreate(savedInstanceState);
        Log("onCreate...");
        // A second activity object in the same process runs the native exit hook and then kills
        // the process, so the setup below never runs twice.
        if (activityExists)
        {
            Log("Activity already exists. We should not be here. Leaving now.");
            NativeOsExit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        if (!activityExists) 
        {
            // Must run before setContentView, because window features such as the no-title request
            // can only be set before content is added.
            SetCommonPreferences();

            instance = this;

            // Locks an unspecified orientation to the device's natural one; getNaturalOrientation
            // returns 1 or 0, the values of ActivityInfo's portrait and landscape constants.
            if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                setRequestedOrientation(getNaturalOrientation());

            // The three optional modules are started before NativeOnCreate, so they are already
            // set up when the native side initializes.
            initEAThread();
            initEAIO();
            initEAMIO();
            NativeOnCreate();

            mGLView = new MainView(this /* context */);
            mGLView.setPreserveEGLContextOnPause(true);
            mGLView.setFocusable(true);
            mGLView.setFocusableInTouchMode(true);

            mRelativeLayout = new RelativeLayout(this /* context */);
            mRelativeLayout.addView(mGLView);

            mFrameLayout = new FrameLayout(this /* activity */);
            mFrameLayout.addView(mRelativeLayout);
            setContentView(mFrameLayout);
            // Catching of external media mounting
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            // Media mount broadcasts carry a file: URI, so the filter needs this scheme and a
            // wildcard authority, or it would match none of them.
            intentFilter.addDataScheme("file");
            intentFilter.addDataAuthority("*", null);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            registerReceiver(mBroadcastReceiver, intentFilter);

            mPhysicalKeyboard = new PhysicalKeyboardAndroid();
           mMotionEvent = new MotionEventAndroid();
            activityExists = true;
        }
        Log("...onCreate");
    }

    public boolean IsActivitySuspended()
    {
        return (activityState == LifeCycleState.Suspended); 
    }

    public boolean IsActivityStopped()
    {
        return (activityState == LifeCycleState.Stopped); 
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so that the onResume following a new intent sees its NFC
        // payload.
        setIntent(intent);
    }

    protected void ProcessNearFieldCommunicationIntent()
    {
        // Only NDEF_DISCOVERED intents are read, and only on API 14 or later.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (getIntent() != null) &&
                (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction()))) {
            Parcelable[] rawMessages =
                    getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

            if (rawMessages != null) {
                NdefMessage[] messages = new NdefMessage[rawMessages.length];
                for (int i = 0; i < rawMessages.length; i++) {
                    messages[i] = (NdefMessage) rawMessages[i];

                    mPendingNFCList.add(messages[i]);
                }
                // Clearing the intent keeps the next onResume from queuing the same messages
                // again; when the extra is missing, the intent is kept.
                setIntent(null);
            }
        }
    }

    @Override
    protected void onResume() {
        Log("onResume...");
        super.onResume();

        // Runs before the native resume call, so any NFC messages are already queued when native
        // code resumes.
        ProcessNearFieldCommunicationIntent();

        activityState = LifeCycleState.Running;
        NativeOnResume(hasWindowFocus());
        mGLView.onResume();
        Log("...onResume");
    }

    @Override
    protected void onPause()
    {
        Log("onPause...");
        // The state is changed and the soft keyboard hidden before the native pause, and
        // super.onPause runs last.
        activityState = LifeCycleState.Suspended;

        ForceHideVirtualKeyboard();
        NativeOnPause();
        mGLView.onPause();

        super.onPause();
        Log("...onPause");
    }

    @Override 
    public void onStop()
    {    
        Log("onStop...");
        activityState = LifeCycleState.Stopped;

        super.onStop();
        NativeOnStop();
        Log("...onStop");
    }

    @Override
    protected void onDestroy()
    {
        Log("onDestroy...");
        // Teardown runs in reverse of the onCreate order: the native exit first, then EAMIO, EAIO,
        // the view and the thread module.
        unregisterReceiver(mBroadcastReceiver);
        NativeOsExit();
        
        shutdownEAMIO();
        shutdownEAIO();
        mGLView.onDestroy();
        shutdownEAThread();

        super.onDestroy();
        Log("...onDestroy");
        // Ends the whole process with the code the native side reports, so statics such as
        // activityExists do not carry over into another launch.
        System.exit(NativeGetExitCode());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        Log("onWindowFocusChanged");
        NativeOnWindowFocusChanged(hasFocus);
    }

    @Override
    public void onLowMemory()
    {
        Log("onLowMemory");
        NativeOnLowMemory();
    }

    private void ForceHideVirtualKeyboard()
    {
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager inputManager =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Returns false both when the flag is clear and when the package lookup fails.
     */
    public boolean IsAppInstalledOnSdCard() {
        boolean isInstalledOnSDCard = false;
        PackageManager pm = getPackageManager();
        try 
        {
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
            if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE)
            {
                isInstalledOnSDCard = true;
            }
        }
        catch (PackageManager.NameNotFoundException e) 
        {
            e.printStackTrace();
        }
        return isInstalledOnSDCard;
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() 
    {  
        @Override  
        public void onReceive(Context context, Intent intent) 
        {  
            // Quits with status 1 only when media is unmounted while the app is installed on
            // external storage; mount events are ignored.
            if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) && IsAppInstalledOnSdCard())
            {
                System.exit(1);
            }
        }  
    }; 

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The superclass result is discarded; the physical keyboard handler alone decides whether
        // the key was consumed.
        super.onKeyDown(keyCode, event);

        return mPhysicalKeyboard.OnKeyDown(keyCode,event);
        
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        super.onKeyUp(keyCode, event);
        
        return mPhysicalKeyboard.OnKeyUp(keyCode,event);
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so the back key does not finish the activity; the native side gets
        // the event instead.
        NativeOnBackPressed();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        mMotionEvent.onTouchEvent(event);
        // Always reports the touch as handled after passing it to the motion helper.
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        mMotionEvent.onGenericMotionEvent(event);
        return super.onGenericMotionEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only logs; super is not called and nothing is written to outState.
        Log("onSaveInstanceState");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log("onConfigurationChanged");
        mPhysicalKeyboard.onConfigurationChanged(newConfig);
        // The native hook fires only when the orientation value differs from the last one seen;
        // other configuration changes reach only the keyboard helper.
        if (mConfigurationOrientation != newConfig.orientation)
        {
            mConfigurationOrientation = newConfig.orientation;
            NativeOnOrientationChanged();
        }
    }

    public int getDisplayWidth()
    {
        // Stays 0 until the frame layout exists and has been laid out.
        int displayWidth = 0;
        if(mFrameLayout != null)
            displayWidth = mFrameLayout.getWidth();

        Log("Current display width = " + displayWidth);
        return displayWidth;
    }

    public int getDisplayHeight()
    {
        int displayHeight = 0;

        if(mFrameLayout != null)
            displayHeight = mFrameLayout.getHeight();

        Log("Current display height= " + displayHeight);
        return displayHeight;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public int getNaturalOrientation() {
        // Returns 1 for portrait and 0 for landscape.
        int naturalOrientation = 1;

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();

        display.getMetrics(displayMetrics);

        boolean rotated;

        int displayOrientation = display.getRotation();

        // Rotations of 90 or 270 degrees swap width and height relative to the natural
        // orientation.
        if (displayOrientation == Surface.ROTATION_90 || displayOrientation == Surface.ROTATION_270)
            rotated = true;
        else
            rotated = false;

        boolean displayPortrait;

        // Square screens count as portrait. Example: height 1080 and width 1920 at ROTATION_90
        // give displayPortrait false and rotated true, so the natural orientation is portrait and
        // 1 is returned; the same metrics at ROTATION_0 return 0.
        if(displayMetrics.heightPixels >= displayMetrics.widthPixels)
            displayPortrait = true;
        else
            displayPortrait = false;

        // Calculating
        if( (displayPortrait && !rotated) || (!displayPortrait && rotated) )
        {
            Log("The device natural orientation is portrait.");
            naturalOrientation = 1;
        }
        else
        {
            Log("The device natural orientation is landscape.");
            naturalOrientation = 0;
        }

        return naturalOrientation;
    }

    private void SetCommonPreferences()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);           

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static MainActivity GetInstance()
    {
        return instance;
    }

    private void initEAThread() {
        try {
            // Each module is optional. If its class or method is missing, the exception is caught,
            // logged through the silent Log helper and printed, and startup continues.
            Class<?> eaThread = Class.forName("com.ea.EAThread.EAThread");
            eaThread.getMethod("Init").invoke(null);
        } catch (Exception e) {
            Log("Unable to initialize EAThread using reflexion.");
            e.printStackTrace();
        }
    }

    private void shutdownEAThread() {
    }

    private void initEAIO() {
        try {
            Class<?> eaio = Class.forName("com.ea.EAIO.EAIO");
            // Calls the static Startup(Activity) with this activity as its only argument.
            eaio.getMethod("Startup", new Class[]{Activity.class}).invoke(null, this);
        } catch (Exception e) {
            Log("Unable to initialize EAIO using reflexion.");
            e.printStackTrace();
        }
    }

    private void shutdownEAIO() {

        try {
            Class<?> eaio = Class.forName("com.ea.EAIO.EAIO");
            eaio.getMethod("Shutdown").invoke(null);
        } catch (Exception e) {
            Log("Exception: Unable to shutdown EAIO using reflexion.");
            e.printStackTrace();
        }
    }

    private void initEAMIO() {
        try {
            Class<?> eamio = Class.forName("com.ea.EAMIO.StorageDirectory");
            eamio.getMethod("Startup", new Class[]{Activity.class}).invoke(null, this);
        } catch (Exception e) {
            Log("Exception: Unable to initialize EAMIO using reflexion.");
            e.printStackTrace();
        }
    }

    private void shutdownEAMIO() {
        try {
            Class<?> eamio = Class.forName("com.ea.EAMIO.StorageDirectory");
            eamio.getMethod("Shutdown").invoke(null);
        } catch (Exception e) {
            Log("Exception: Unable to shutdown EAMIO using reflexion.");
            e.printStackTrace();
        }
    }

    public native void NativeOsExit();
    public native int NativeGetExitCode();
    public native void NativeOnCreate();
    public native void NativeOnPause();
    public native void NativeOnResume(boolean newHasFocus);
    public native void NativeOnWindowFocusChanged(boolean hasFocus);
    public native void NativeOnLowMemory();
    public native void NativeOnBackPressed();
    public native void NativeOnOrientationChanged();
    public native void NativeOnStop();
}
