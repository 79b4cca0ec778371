/*
 * Runs one screen-recording session at a time as a process-wide singleton. startRecording stores
 * the command id, deadline and finish callback, then asks the current activity for screen-capture
 * consent. The host must forward onActivityResult here. On consent, the capture intent is kept and
 * a coroutine posts the command id to the network manager, whose Finished callback carries the
 * room info used to build and connect a video chat client. When the client reports connected, a
 * screen publisher is built from the saved intent and published, and only then is recording set
 * true. stopRecording, checkExpiration and client errors tear the session down, and
 * finishRecording reports the reason and resets the stored state.
 */
package io.lorralor.apptest.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import io.lorralor.apptest.MTKApplicationTracker
import io.lorralor.apptest.NexonGSMTKService
import io.lorralor.sdk.rtc.MTKPublisher
import io.lorralor.sdk.rtc.MTKVideoChatClient
import io.lorralor.sdk.rtc.util.MTKError
import io.lorralor.sharedmodule.datetime.Clock
import io.lorralor.sharedmodule.datetime.Instant
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import io.lorralor.sharedmodule.model.KmmJanusRoomInfo
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object ScreenRecordingManager : MTKVideoChatClient.MTKRTCClientCoreListener, CoroutineScope {

    /**
     * Must match the code checked in onActivityResult, or the consent result is ignored.
     */
    private const val SCREEN_CAPTURE_REQUEST_CODE = 1111

    private var recording = false
    private var screenCaptureIntent: Intent? = null
    private var videoChatClient: MTKVideoChatClient? = null

    @JvmStatic
    var commandId: String = ""
        private set
    /**
     * Starts at the current time with an empty commandId, so checkExpiration does nothing before a
     * session starts.
     */
    private var endTime: Instant = InstantFactory.now()
    private var onRecordingFinished: (msg: String) -> Unit = { msg ->
        NLog.d("$msg")
    }

    @JvmStatic
    var publisher: MTKPublisher? = null
        private set

    /**
     * Each access creates a new Job on the Default dispatcher, so coroutines launched from this
     * scope share no parent.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.Default

    /**
     * Starts the screen recording process by requesting for screen capture permission.
     * @param commandID Used to synchronize the recording process between request and stop.
     * @param endTime When recording should end
     * @param onRecordingFinished called with the reason the recording finished as parameter.
     */
    fun startRecording(commandID: String, endTime: Instant, onRecordingFinished: (msg: String) -> Unit) {
        // State is stored before the consent dialog so that the result handler and the network
        // request read this commandId.
        setRecordingState(commandID, endTime, onRecordingFinished)
        requestScreenCapture()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            SCREEN_CAPTURE_REQUEST_CODE -> {
                // A cancelled dialog or missing data calls finishRecording directly, since
                // recording is still false and stopRecording would return early.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    finishRecording("media projection failed")
                    return
                }

                // Kept until the client connects, when onChangedClientState turns it into a screen
                // publisher.
                screenCaptureIntent = data

                NexonGSMTKService.grapPermission(
                    OnScreenCaptureGranted,
                    OnScreenCaptureDenied
                )
                launchRecordingJob()
            }
        }
    }

    fun stopRecording(reason: String) {
        // recording only becomes true once a publisher is attached, so earlier calls do nothing.
        if (!recording) {
            return
        }
        // The callback receives the reason first; finishRecording then clears commandId, endTime
        // and the callback.
        finishRecording(reason)
        recording = false

        videoChatClient?.disconnect()
        NexonGSMTKService.releasePermission()
        // Clearing the publisher lets a later connected state create a fresh one.
        publisher = null
    }

    fun checkExpiration() {
        // For example, with endTime 10:00 and the clock at 10:01, isExpired is true, and an active
        // session is stopped.
        if (commandId.isNotEmpty() && isExpired && recording) {
            stopRecording("Recording time expiration")
        }
    }

    private fun buildAndConnect(mtkJanusRoomInfo: KmmJanusRoomInfo) {
        // commandId is passed as the room token, so it must still hold the started command here.
        videoChatClient = MTKVideoChatClient.Builder()
            .context(MTKApplicationTracker.application)
            .bucket(mtkJanusRoomInfo.bucketName)
            .socketURL(mtkJanusRoomInfo.socketUrl)
            .roomId(mtkJanusRoomInfo.id)
            .roomPin(mtkJanusRoomInfo.pin)
            .stunUri(mtkJanusRoomInfo.stunUrlStr)
            .secret("")
            .sId(MTKApplicationTracker.sessionId)
            .apiToken(mtkJanusRoomInfo.apiToken)
            .baseFeature("apptest_sdk")
            .coreListener(this)
            .targetServer("sdk")
            .userId(KmmIdentityManager.nexon_guid)
            .projectId(KmmIdentityManager.nexon_service_id)
            .roomType("screenrecording")
            .roomToken(commandId)
            .isMicrophoneAllowed(false)
            .build()

        videoChatClient?.connect()
    }

    override fun onChangedClientState(connectionState: MTKVideoChatClient.MTKVideoChatClientState?) {
        // The null check stops repeated connected events from publishing a second time.
        if (connectionState == MTKVideoChatClient.MTKVideoChatClientState.connected && publisher == null) {
            screenCaptureIntent?.let { captureIntent ->
                publisher = MTKPublisher.makeScreenPublisher(captureIntent, PublisherListener())?.apply {
                    setPublishAudio(false)
                    setPublishVideo(true)
                }
                videoChatClient?.publish(publisher)
                recording = true
            }
        }
    }

    override fun onError(e: MTKError?) {
        stopRecording(e?.message ?: "Unknown error")
    }

    private fun requestScreenCapture() {
        // Without a current activity no dialog is shown, but the state from startRecording stays
        // set.
        MTKApplicationTracker.currentActivity?.let { activity ->
            val mediaProjectionManager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE)
                as MediaProjectionManager
            val intent = mediaProjectionManager.createScreenCaptureIntent()
            activity.startActivityForResult(intent, SCREEN_CAPTURE_REQUEST_CODE)
        }
    }

    private fun finishRecording(msg: String) {
        onRecordingFinished(msg)
        setRecordingState("", InstantFactory.now(), SCREEN_RECORD_LISTENER_CLEAR)
    }

    private fun setRecordingState(commandId: String, endTime: Instant, onRecordingFinished: (msg: String) -> Unit) {
        // The object name is needed because the parameters shadow the properties.
        ScreenRecordingManager.commandId = commandId
        ScreenRecordingManager.endTime = endTime
        ScreenRecordingManager.onRecordingFinished = onRecordingFinished
    }

    private fun launchRecordingJob() {
        launch {
            KmmNetworkManager.postScreenRecordManager(commandId) { kmmState, kmmJanusRoomInfo ->
                when (kmmState) {
                    KmmState.Started -> {}
                    KmmState.Finished -> try {
                        // The !! throws when no room info arrives, and the catch turns that into a
                        // stop with a fixed reason.
                        buildAndConnect(kmmJanusRoomInfo!!)
                    } catch (e: Exception) {
                        stopRecording("MTKVideoChatClient build failed")
                    }
                    KmmState.Failed -> {
                        stopRecording("Screen record community server request failed")
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Strictly earlier than now, so a deadline equal to the current instant is not yet expired.
     */
    private val isExpired: Boolean
        get() = endTime < Clock.System.now()
}
