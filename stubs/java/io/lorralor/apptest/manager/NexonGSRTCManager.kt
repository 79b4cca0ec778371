/*
 * Stand-in for the SDK's screen streaming over WebRTC to a media server (NexonGSRTCManager and the
 * RTC core it drives, which the tree lacks). It asks for screen capture as the streaming code does
 * (MediaProjectionManager's capture intent on the top activity, request 1111) and keeps the
 * streaming state and its reasons; it streams nothing.
 */
package io.lorralor.apptest.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import io.lorralor.apptest.MTKApplicationTracker
import io.lorralor.sdk.rtc.util.MTKRTCDebugLogger
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestDataManager

object NexonGSRTCManager {
    const val SCREEN_CAPTURE_REQUEST_CODE = 1111

    private var captureGranted = false
    private var startPending = false
    private var streaming = false
    private var startedAt = 0L

    fun isStreaming(): Boolean = streaming

    // Streams once capture is granted; the first time, asks for it
    fun startRTCStreaming(reason: String) {
        if (streaming) return
        if (!captureGranted) {
            val activity = MTKApplicationTracker.getTopActivity() ?: return
            val manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            startPending = true
            activity.startActivityForResult(manager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST_CODE)
            MTKRTCDebugLogger.log("lorralor: asking for screen capture ($reason)")
            return
        }
        streaming = true
        startedAt = System.currentTimeMillis()
        MTKRTCDebugLogger.log("lorralor: streaming started ($reason)")
    }

    fun stopRTCStreaming(reason: String) {
        startPending = false
        if (!streaming) return
        streaming = false
        MTKRTCDebugLogger.log("lorralor: streaming stopped ($reason)")
    }

    fun mediaProjectPermissionHandling(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != SCREEN_CAPTURE_REQUEST_CODE) return
        captureGranted = resultCode == Activity.RESULT_OK && data != null
        if (!captureGranted) MTKRTCDebugLogger.log("lorralor: screen capture refused")
        if (captureGranted && startPending) {
            startPending = false
            startRTCStreaming("capture granted")
        }
    }

    // A stream ends after the login's default length
    fun handleStreamingJob() {
        val minutes = KmmRemoteAppTestDataManager.logInData?.defaultStreamLengthMin ?: return
        if (streaming && System.currentTimeMillis() - startedAt > minutes * 60 * 1000) stopRTCStreaming("length reached")
    }
}
