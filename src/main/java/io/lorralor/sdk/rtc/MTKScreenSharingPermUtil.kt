/*
 * Prepares and starts screen sharing. checkPermissions checks the needed runtime permissions and
 * requests any that are missing. It returns true only when they are already granted, so false
 * means a request is pending. startScreenCapture then launches the system screen-capture consent
 * activity. On API 34 and up only FOREGROUND_SERVICE_MEDIA_PROJECTION is checked; below that,
 * CAMERA and RECORD_AUDIO are checked. Both methods hand the caller's request id to the platform,
 * so the activity's result callbacks can match the reply.
 */
package io.lorralor.sdk.rtc

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object MTKScreenSharingPermUtil {

    /**
     * A null activity throws at the `!!`. A false return means the outcome arrives later in the
     * activity's permission-result callback with captureIntentRequestId.
     */
    fun checkPermissions(activity: Activity?, captureIntentRequestId: Int): Boolean {
        var requirePermissions: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ContextCompat.checkSelfPermission(
                activity!!, Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION
            ) != PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(
                activity!!, Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        }

        // Check Android API 34 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Check if FOREGROUND_SERVICE_MEDIA_PROJECTION permission is granted
            if (!requirePermissions) {
                return true;
            }

            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION),
                captureIntentRequestId
            )

        } else {
            // Check if permissions are granted
            if (!requirePermissions) {
                // The mic is checked only when the camera is already granted. If the camera is
                // missing, both permissions are requested anyway.
                requirePermissions = ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            }
            if (!requirePermissions) {
                return true;
            }

            // Request camera & mic permission
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                captureIntentRequestId
            )
        }

        // Need to request few permissions
        return false
    }

    @SuppressLint("WrongConstant")
    fun startScreenCapture(activity: Activity, captureIntentRequestId: Int, mediaProjectionManager: MediaProjectionManager?): Boolean {
        // The parameter is shadowed by a local var so the fallback below can be assigned to it.
        var mediaProjectionManager = mediaProjectionManager

        // Fall back to the system screen capture service
        if (mediaProjectionManager == null) {
            // "media_projection" is the system service name for MediaProjectionManager. The
            // literal is why WrongConstant is suppressed.
            mediaProjectionManager = activity.applicationContext.getSystemService("media_projection") as MediaProjectionManager
        }

        val captureIntent = mediaProjectionManager.createScreenCaptureIntent()
        if (captureIntent != null) {
            // A true return means only that the consent screen was launched. Whether the user
            // agreed arrives in onActivityResult with captureIntentRequestId.
            activity.startActivityForResult(captureIntent, captureIntentRequestId)
            return true
        }

        return false
    }
}
