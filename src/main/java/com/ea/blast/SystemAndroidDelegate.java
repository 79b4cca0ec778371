/*
 * Answers device, build, package and hardware queries from one object. Its constructor captures
 * MainActivity.instance and the package, telephony and Wi-Fi services, so it must be created after
 * MainActivity.onCreate has set that field. Most getters return Build fields, locale data or
 * PackageManager feature checks directly. The input device counts, the vibrator check and the CPU
 * feature probe add fallbacks that return 0, 1 or "false" when an API or file is unavailable.
 */
package com.ea.blast;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.InputDevice;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;

public class SystemAndroidDelegate {
    
    /**
     * True once the InputDevice class loads; while it is false, the touch pad, touch screen and
     * track ball counts return 0.
     */
    private boolean kClass_InputDevice = false;
    private static final String kInputDeviceStr = "android.view.InputDevice";

    private final MainActivity mMainActivity;
    private final PackageManager mPackageManager;
    private final TelephonyManager mTelephonyManager;
    /**
     * Static, so each new delegate overwrites the manager shared by every instance.
     */
    private static WifiManager wifiManager = null;
    /**
     * Stays null when the package lookup throws; GetApplicationVersion and
     * GetApplicationVersionCode read it without a check.
     */
    private PackageInfo mPackageInfo;
    
    SystemAndroidDelegate() 
    {

        mMainActivity = MainActivity.instance;
        mPackageManager = mMainActivity.getPackageManager();
        mTelephonyManager = (TelephonyManager)mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager)mMainActivity.getSystemService(Context.WIFI_SERVICE);
        
        try
        {
            mPackageInfo = mPackageManager.getPackageInfo(mMainActivity.getPackageName(), 0);
        }
        catch (Exception e) 
        {
            
        }
        
        try
        {
            Class.forName(kInputDeviceStr);
            kClass_InputDevice = true;
        }
        catch (Exception e)
        {
            
        }
    }

    public String GetPlatformVersion() 
    {
        return Build.VERSION.RELEASE;
    }

    public String GetApiLevel() 
    {
        // Build.VERSION.SDK is the API level as a string, for example "19".
        return Build.VERSION.SDK;
    }

    public String GetApplicationVersion() 
    {
        return mPackageInfo.versionName;
    }

    public int GetApplicationVersionCode() 
    {
        return mPackageInfo.versionCode;
    }

    public String GetDeviceName() 
    {
        return Build.DEVICE;
    }

    /**
     * Concatenates the Wi-Fi MAC address, the Android ID and the telephony device ID in that
     * order, skipping any that are null. A SecurityException from getDeviceId only drops the last
     * part, and the result is an empty string when none of the three is available.
     */
    public String GetDeviceUniqueId() 
    {
        String unique_id = "";
        String macAddress = getMacAddress();
        if (macAddress != null) {
            unique_id += macAddress;
        }
        String androidID = getAndroidID();
        if (androidID != null) {
            unique_id += androidID;
        }
        try {
            String deviceId = mTelephonyManager.getDeviceId();
            if (deviceId != null) {
                unique_id += deviceId;
            }
        } catch (SecurityException e) {
            // That's ok
        }

        return unique_id;
    }

    public String getMacAddress() {
        String macAddress = null;
        // Returns null when there is no Wi-Fi service or no connection info.
        if (wifiManager != null) {         
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();     
            if (wifiInfo != null) {         
                macAddress = wifiInfo.getMacAddress();         
            }
        }
        return macAddress;
    }

    public String getAndroidID() {
        String androidID = Settings.Secure.getString(mMainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidID;
    }

    public String GetDeviceModel() {
        return Build.MODEL;
    }

    public String GetFirmware() {
        return Build.ID;
    }

    public String GetManufacturer() {
        return Build.MANUFACTURER;
    }

    public String GetLocale() {
        return Locale.getDefault().toString();
    }

    public String GetLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String GetProcessorArchitecture() {
        // Joins the primary and secondary ABI with a space, for example "armeabi-v7a armeabi".
        return Build.CPU_ABI + " " + Build.CPU_ABI2;
    }
    
    public String GetHardwareFloatingPointSupport() {
        String fpu = "false";
        InputStream inputStream;
        try {
            // Reads /proc/cpuinfo in 512-byte chunks and returns "true" if any chunk has a line
            // where "Features" is followed by "vfp". For example, "Features : swp half thumb
            // fastmult vfp edsp" matches. Once set, later chunks cannot reset it, and any
            // exception leaves "false".
            inputStream = new BufferedInputStream(new FileInputStream("/proc/cpuinfo"));
            byte[] buffer = new byte[512];
            while (inputStream.read(buffer) != -1) {
                String content = new String(buffer);
                if (content.matches("[\\s\\S]*Features.*vfp(v3)?[\\s\\S]*")) {
                    fpu = "true";
                }
            }
            inputStream.close();
        } catch (Exception e) {
            // Fall through and return "false"
        }
        return fpu;
    }

    public String GetChipset() {
        return "";
    }

    public int GetAccelerometerCount() {
        // These feature checks give 0 or 1, not a sensor count.
        return mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER) ? 1 : 0;
    }

    public int GetCompassCount() {
        return mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) ? 1 : 0;
    }

    public int GetGyroscopeCount() {
        return mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE) ? 1 : 0;
    }

    public int GetVibratorCount() {
        Vibrator systemVibrator = (Vibrator) mMainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Defaults to one vibrator. On API 11 and later, hasVibrator is called by reflection and
        // decides the result, and any reflection failure keeps the default.
        int vibratorCount = 1;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method method = systemVibrator.getClass().getMethod("hasVibrator");
                vibratorCount = (Boolean) method.invoke(systemVibrator) ? 1 : 0;
            } catch (Exception e) {
                // Fall through and report one vibrator
            }
        }
        return vibratorCount;
    }

    public int GetTouchPadCount() {
        int touchpad = 0;

        if (kClass_InputDevice) {
            // A device is counted when its source mask contains every bit of SOURCE_TOUCHPAD; a
            // device with several sources is also counted by the other count methods. A null from
            // getDevice is skipped.
            int[] deviceIds = InputDevice.getDeviceIds();

            for (int deviceId : deviceIds) {
                InputDevice inputDevice = InputDevice.getDevice(deviceId);
                if (inputDevice != null && ((inputDevice.getSources() & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD)) {
                    touchpad++;
                }
            }
        }
        return touchpad;
    }

    public int GetTouchScreenCount() {
        int touchscreen = 0;

        if (kClass_InputDevice) {
            int[] deviceIds = InputDevice.getDeviceIds();

            for (int deviceId : deviceIds) {
                InputDevice inputDevice = InputDevice.getDevice(deviceId);
                if (inputDevice != null && ((inputDevice.getSources() & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN)) {
                    touchscreen++;
                }
            }
        }
        return touchscreen;
    }

    public int GetTrackBallCount() {
        int trackball = 0;

        if (kClass_InputDevice) {
            int[] deviceIds = InputDevice.getDeviceIds();

            for (int deviceId : deviceIds) {
                InputDevice inputDevice = InputDevice.getDevice(deviceId);
                if (inputDevice != null && ((inputDevice.getSources() & InputDevice.SOURCE_TRACKBALL) == InputDevice.SOURCE_TRACKBALL)) {
                    trackball++;
                }
            }
        }
        return trackball;
    }

    /**
     * Returns 0 to 2: one for the main camera feature and one for the front camera feature.
     */
    public int GetCameraCount() {
        int cameraCount = 0;
            
        if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            cameraCount++;
        }
        
        if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
        {
            cameraCount++;
        }

        return cameraCount;
    }

    public int GetMicrophoneCount() {
        return mPackageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE) ? 1 : 0;
    }
    
    /**
     * Returns true once startActivity accepts the view intent and false only when no activity
     * handles the URI; other exceptions propagate.
     */
    public boolean IntentView(String url)
    {
        boolean success = false;
        try
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mMainActivity.startActivity(browserIntent);            
            success = true;
        }
        catch (ActivityNotFoundException e)
        {
            // That's ok
        }
        return success;
    }       
}
