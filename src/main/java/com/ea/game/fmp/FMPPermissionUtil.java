package com.ea.game.fmp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

/**
 * Static holder shared by Java and native code. Initialize must run first, because every check and
 * request uses mActivity.
 */
@SuppressLint("NewApi")
public class FMPPermissionUtil {

    static public void Initialize(Activity activity){
        mActivity = activity;
        JniInitialise();

        // This replaces any impl set earlier through setPermissionImpl. Call setPermissionImpl
        // after Initialize to override it, or pass null to use the ActivityCompat path.
        mPermImpl = new ChimblePermissionImpl();
    }

    /**
     * Release clears only mActivity; mPermImpl stays installed.
     */
    static public void Release(){
        mActivity = null;
        JniRelease();
    }
	
	static Activity mActivity;
	static IFMPPermissionImpl mPermImpl = null;

    static public void setPermissionImpl( IFMPPermissionImpl impl )
    {
        mPermImpl = impl;
    }

    // -------------------------------------------------------- Android Runtime Permissions -----------------------------------------------------------

    /**
     * Runtime Permission String identifier array list.
     */
    public static final String[] Permissions = {
            "",
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET
    };

    /**
     * Constants of Runtime Permission
     */
    public static final int PERMISSION_CODE_READ_PHONE_STATE = 1;
    /**
     * Each code equals its index in Permissions; index 0 is a placeholder. A new permission needs
     * a new entry and a matching constant.
     */
    public static final int PERMISSION_CODE_WRITE_EXTERNAL_STORAGE = 2;
    public static final int PERMISSION_CODE_INTERNET = 3;

    /**
     * Check if the runtime permission is avaiable to use
     *
     * @param permissionCode, must be one of the PERMISSION_CODE_* defined
     * @return true if permission has been granted, for lower version of android fixed to true
     */
    public static boolean CheckSelfPermission( int permissionCode ) {
        // Out-of-range codes become "" here, and that string is passed on to the check.
        String permission = GetPermissionFromCode( permissionCode );
        Log.d(TAG, "CheckSelfPermission called!  permissionCode = " + permissionCode );

        return checkSelfPermission( permission );
    }


    /**
     * Check if the runtime permission has been denied once
     *
     * @param permissionCode, must be one of the PERMISSION_CODE_* defined
     * @return true it should provide addition information and ask user again, for lower version of android it always return false
     */
    public static boolean ShouldShowRequestPermissionRationale( int permissionCode ) {
        String permission = GetPermissionFromCode( permissionCode );
        Log.d(TAG, "ShouldShowRequestPermissionRationale called!  permissionCode = " + permissionCode );
        return shouldShowRequestPermissionRationale( permission);
    }



    /**
     * Request Permission
     *
     * @param permissionCode, must be one of the PERMISSION_CODE_* defined
     */
    public static void RequestPermission( int permissionCode ) {
        String permission = GetPermissionFromCode( permissionCode );
        Log.d(TAG, "RequestPermissions called!  permissionCode = " + permissionCode );
        requestPermission(permissionCode, permission);
    }

    /**
     * Check if the runtime permission is avaiable to use
     *
     * @param permission, must be one of the android runtime permissions defined in Manifest.permission
     * @return true if permission has been granted, for lower version of android fixed to true
     */
    public static boolean checkSelfPermission( String permission ) {
        Log.d(FMPPermissionUtil.TAG, "checkSelfPermission called! permission = " + permission);

        boolean result = true;
        // Below API 23 this reports granted without asking. An exception from the check counts as
        // denied.
        if (IsRuntimePermissionSupport()) {
            try {
                result = ActivityCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Check if the runtime permission has been denied once
     *
     * @param permission, must be one of the android runtime permissions defined in Manifest.permission
     * @return true it should provide addition information and ask user again, for lower version of android it always return false
     */
    public static boolean shouldShowRequestPermissionRationale( String permission ) {
        Log.d(TAG, "shouldShowRequestPermissionRationale called!  permission = " + permission);
        boolean result = false;
        // Below API 23, and when the call throws, this returns false.
        if (IsRuntimePermissionSupport()) {
            try {
                result = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }



    /**
     * Request Permission; the result arrives through onRequestPermissionsResult
     *
     * @param permission, must be one of the android runtime permissions defined in Manifest.permission
     */
    public static void requestPermission( int permissionCode, String permission ) {
        Log.i(TAG, "RequestPermissions called! permission = " + permission);

        // The permission code doubles as the Android request code, so the result callback gets the
        // same code back.
        if ( mPermImpl != null )
            mPermImpl.requestPermission(mActivity, permissionCode, permission);
        else
        {
            // Below API 23 the result is reported synchronously, before this method returns.
            if (IsRuntimePermissionSupport()) {
                try {
                    ActivityCompat.requestPermissions(mActivity, new String[]{permission}, permissionCode);
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            } else {
                // without runtime permissions the permission is always granted
                onRequestPermissionsResult(permissionCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
            }
        }

    }

    /**
     * Received callback when user has responded with what this helper requested.
     *
     * @param requestCode, must be one of the PERMISSION_CODE_* defined
     * @param grantResults, the results the user responded with for this request request
     */
    public static void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        // doRequestPermissionsResult runs only when no impl is installed. With
        // ChimblePermissionImpl installed, JniCallback is never reached from here.
        if ( mPermImpl != null )
            mPermImpl.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
        else
            doRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reports the result of a permission request to the game code through jni on the UI thread.
     *
     * @param requestCode  the request code
     * @param permissions  the permissions
     * @param grantResults the grant results
     */
    public static void doRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        boolean result = false;
        String permission = "";
        // Only the first entry counts. {GRANTED, DENIED} gives true, and an empty array gives
        // false.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
            result = true;
        }
        if (permissions.length > 0){
            permission = permissions[0];
        }

        // The anonymous Runnable can capture only final or effectively final locals.
        final boolean final_result = result;
        Log.i(TAG, "Received response for permission request. requestCode = " + requestCode + ", permission = " + permission + ", result = " + final_result);
        // JniCallback runs later on the UI thread. mActivity must still be set, so this must not
        // follow Release.
        mActivity.runOnUiThread(new Runnable(){
            public void run() {
                try
                {
                    Log.d(TAG, "Call Permission callback function in UIThread!");
                    JniCallback(requestCode, final_result);
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
        } );

    }

    /**
     * A code outside 0..Permissions.length-1 yields "". For example, -1 or 4 both return "".
     */
    public static String GetPermissionFromCode( int permissionCode ) {
        String permission = "";
        if ( permissionCode >= 0 && Permissions.length > permissionCode ) {
            permission = Permissions[permissionCode];
        }
        return permission;
    }

    /**
     * The first match wins. An unknown or null permission returns 0, the same as the placeholder
     * entry.
     */
    public static int GetCodeFromPermission(String permission) {
        int code = 0;

        for (int i = 0; i < Permissions.length; i++)
        {
            if (Permissions[i].equals(permission))
            {
                code = i;
                break;
            }
        }

        return code;
    }

    /**
     * Check if is runtime permission support.
     *
     * @return true if Android version >= 23(support runtime permission) else returns false
     */
    public static boolean IsRuntimePermissionSupport() {
        // API 23 is Android 6.0, the first release with runtime permissions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return true;
        }
        Log.w(TAG, "Android version is lower then 6.0 (API 23) that do not support runtime permissions.");
        return false;
    }

    public static final String TAG = "FMP_PermissionUtil_Java";

	/**
	 * Implemented natively. JniCallback receives the request code and whether the first permission
	 * was granted.
	 */
	static public native void JniInitialise();
	static public native void JniRelease();
	static public native void JniCallback(int requestCode, boolean result);
}
