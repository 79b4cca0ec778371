/*
 * Connects the host app to the shared test SDK: it is both the action handler for KmmTOYManager
 * and the foreground/background callback for MTKApplicationTracker. initContext must come first so
 * the tracker holds an Application. toyInitialize then fills KmmIdentityManager and logs in, and a
 * successful login starts a five-second polling timer. That timer drives session timing,
 * one-second continuous screenshots and streaming while the app is in the foreground, then
 * refreshes the tracker's background flag. Screenshots go to ScreenShotStore, and survey jobs open
 * MTKSectionSurveyActivity over the tracker's top activity.
 */
package io.lorralor.apptest

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log

import io.lorralor.apptest.manager.NexonGSRTCManager
import io.lorralor.apptest.utility.JobManager
import io.lorralor.apptest.utility.SessionManager
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.rtc.util.MTKRTCDebugLogger
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sharedmodule.enum_.KmmEnvironmentType
import io.lorralor.sharedmodule.enum_.KmmOSType
import io.lorralor.sharedmodule.enum_.KmmPlatformType
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmActionHandler
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestDataManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestNetwork
import io.lorralor.sharedmodule.manager.KmmTOYManager
import io.lorralor.sharedmodule.model.KmmJob
import io.lorralor.sharedmodule.screenShotStore.ScreenShotStore

object NexonGSMTKManager : KmmActionHandler,
    MTKApplicationTracker.ActivityReadyCallback
{
    private const val TAG = "NexonGSMTKManager"
    private const val SCREEN_CAPTURE_TIMER_KEY = "SCREEN_CAPTURE_TIMER"
    private const val BG_CHECK_TIMER_KEY = "BG_CHECK_TIMER"

    // When true, takeScreenshot tries the tracker's SurfaceView before the decor view.
    private var useSurfaceViewScreenshot = false

    // Does nothing until setupDebugMessageBlock supplies a block.
    private var debugMessageCallback: (String) -> Unit = {}

    // An Application is used as is, and an Activity yields its applicationContext. Null or any
    // other Context type ends here with a log and no tracker.
    @JvmStatic
    fun initContext(context: Context?) {

        Log.d(TAG, "Creating MTKClient instance...")
        val app: Application?
        if (context == null) {
            Log.d(TAG, "Aborting lorralor SDK - Context is not available")
            return
        } else if (context is Application) {
            app = context
        } else if (context is Activity) {
            app = (context as Activity).applicationContext as Application
        } else {
            app = null
        }

        if (app == null) {
            Log.d(TAG, "Aborting lorralor SDK - Application Context is not available")
            return
        }

        MTKApplicationTracker.init(app, this)
    }

    @JvmStatic
    fun toyInitialize(
        serviceId: String,
        guid: String,
        npToken: String,
        sdkURL: String,
        nexonStreamingEnabled: Boolean,
        nexonInAppSurveyEnabled: Boolean,
        nexonContinuousScreenCaptureEnabled: Boolean,
        serverEnvironment: String,
    ) {

        val app = MTKApplicationTracker.getApp()

        if(app == null) return

        // Returns early when initContext has not stored an app. It also returns when this guid is
        // already the stored one, so a repeated call with the same user neither overwrites
        // identity nor logs in again.
        if(guid == KmmIdentityManager.nexon_guid) return

        KmmTOYManager.also {
            // The handler is set before login, so any job KmmTOYManager dispatches afterwards
            // reaches this object.
            it.setActionHandler(this)

            KmmIdentityManager.apply {
                nexon_guid = guid
                nexon_np_token = npToken
                nexon_service_id = serviceId
                platform = KmmPlatformType.NEXON
                nexon_os_type = KmmOSType.ANDROID
                systemType = KmmSystemType.TOY_SDK
                nexon_streaming_enabled = nexonStreamingEnabled
                nexon_in_app_survey_enabled = nexonInAppSurveyEnabled
                nexon_continuous_screen_capture_enabled = nexonContinuousScreenCaptureEnabled
                this.environment = KmmEnvironmentType.fromString(serverEnvironment)
                serverUrlStr = sdkURL
            }

            debugMessageCallback("lorralor: trying login with user : $guid")

            // The timer starts only on a successful login. After a failed login nothing polls
            // until a foreground event calls startTimer.
            it.login { authResult, _ ->
                if(authResult) {
                    startTimer()
                }
            }
        }
    }

    @JvmStatic
    fun setupDebugMessageBlock(debugMessageBlock: ((String) -> Unit)?) {
        debugMessageBlock?.let { block ->
            KmmIdentityManager.setDebugLoggerCallback {
                block(it ?: "")
            }
            debugMessageCallback = {
                block(it)
            }
            MTKRTCDebugLogger.setRTCDebugLogger(block)
        }
    }

    @JvmStatic
    fun onRequestPermissionResult(activity: Activity, request_code: Int, permissions: Array<String>, grantResults: IntArray) {
    }

    @JvmStatic
    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // Only the media projection result is acted on; the activity and other arguments are not
        // used.
        NexonGSRTCManager.mediaProjectPermissionHandling(requestCode, resultCode, data)
    }

    @JvmStatic
    fun handleNXLog(nxLogString: String) {
        KmmTOYManager.handleNXLog(nxLogString)
    }

    @JvmStatic
    fun reset() {
        ScreenShotStore.clear()
        NexonGSRTCManager.stopRTCStreaming("logout")
        KmmTOYManager.also {
            it.logout()
        }
    }

    @JvmStatic
    fun setUseSurfaceViewScreenshot(enabled: Boolean) {
        useSurfaceViewScreenshot = enabled
    }

    // Takes a single screenshot through JobManager, independent of the continuous capture timer.
    override fun onScreenCapture(job: KmmJob) {

        JobManager.runSuspendFun {
            debugMessageCallback("lorralor: invoked screen-capture: ${job.commandID}")
            takeScreenshot()
        }
    }

    // Does nothing when streaming is disabled for this user, and returns when a stream is already
    // running, so repeated jobs do not restart it.
    override fun onRecording(job: KmmJob, onRecordingFinished: (String) -> Unit) {
        JobManager.runSuspendFun {

            debugMessageCallback("lorralor: invoked replay-screen: ${job.commandID}")

            if(!KmmIdentityManager.isToyEnabledStreaming()) {
                debugMessageCallback("lorralor: streaming is skipped in replay")
                return@runSuspendFun
            }
            if(NexonGSRTCManager.isStreaming()) return@runSuspendFun
            NexonGSRTCManager.startRTCStreaming("continuous screen capture")
        }
    }

    override fun onAlwaysOnRecording(job: KmmJob) {

    }

    // showInAppSurvey runs whatever code and message come back; it then checks for itself whether
    // a pack is waiting.
    override fun onSurvey(job: KmmJob) {

        JobManager.runSuspendFun {

            debugMessageCallback("lorralor: invoked showing survey: ${job.commandID}")

            KmmRemoteAppTestNetwork.callGetSurveyPack(job.commandID) { code, message ->
                showInAppSurvey()
            }
        }
    }

    // The five-second timer keeps running in the background, so it can cancel itself once the
    // session expires.
    override fun onAppBackground() {
        JobManager.cancelTimer(SCREEN_CAPTURE_TIMER_KEY)
        NexonGSRTCManager.stopRTCStreaming("app background")
        SessionManager.onBackground()
        KmmTOYManager.onAppEnterBackground()
    }

    override fun onAppForeground() {
        startTimer()
        KmmTOYManager.onAppEnterForeground()
    }

    // Every 5000 ms: in the background, the timer cancels itself once the session has expired. In
    // the foreground with auth, it keeps capture, streaming and the session end time going. Either
    // way it re-polls the flag last, so the next tick acts on fresh state.
    private fun startTimer() {

        SessionManager.onForeground()

        JobManager.runTimer(BG_CHECK_TIMER_KEY, 0, 5000) {

            if (MTKApplicationTracker.isBackground()) {
                if (SessionManager.isSessionTimeExpired()) {
                    Log.w(TAG, "Main timer is going to dismissed!")
                    JobManager.cancelTimer(BG_CHECK_TIMER_KEY)
                }
            } else if (KmmIdentityManager.hasAuth()) {
                startContinuousScreenCapture()
                NexonGSRTCManager.handleStreamingJob()
                SessionManager.updateEndTime()
            }

            MTKApplicationTracker.checkIfAppInBackground()
        }
    }

    // Called on every five-second tick. With the option off, any running capture timer is
    // cancelled. The debug message appears only when no capture timer is running yet.
    private fun startContinuousScreenCapture() {

        val options = KmmIdentityManager

        if(!options.isToyEnabledContinuousScreenCapture()) {
            JobManager.cancelTimer(SCREEN_CAPTURE_TIMER_KEY)
            return
        }
        if(!JobManager.isTimerRunning(SCREEN_CAPTURE_TIMER_KEY)) {
            debugMessageCallback("lorralor: screen capture initiated")
        }

        // A 1000 ms period, so about one screenshot per second while this timer runs.
        JobManager.runTimer(SCREEN_CAPTURE_TIMER_KEY, 0, 1000L) {

            takeScreenshot()
        }
    }

    private fun takeScreenshot() {
        // If the flag is set but no SurfaceView was found, the decor view is used. With no top
        // activity, nothing is captured. Errors during capture are swallowed.
        val view =
            (if (useSurfaceViewScreenshot) {
                MTKApplicationTracker.getSurfaceViewForScreenshot()
            } else {
                null
            }) ?: MTKApplicationTracker.getTopActivity()?.window?.decorView ?: return

        try {
            Util.takeScreenShot(view) {
                ScreenShotStore.add(it)
            }
        } catch (throwable: Throwable) {}
    }

    private fun showInAppSurvey() {
        // Needs a queued pack, a top activity, and a top activity that is not already a survey.
        // Otherwise the pack stays queued.
        val surveyPack = KmmRemoteAppTestDataManager.getCurrentSurveyPackToShow() ?: return
        val activity = MTKApplicationTracker.getTopActivity() ?: return
        if(!isNotInSurveyActivity()) return

        activity.startActivity(
            MTKSectionSurveyActivity.getIntent(
                context = activity,
                selectedPackId = surveyPack.objectId,
                participantId = KmmIdentityManager.getParticipant()?.objectId,
                packType = "inapp",
                scrollType = KmmSurveyScrollType.HORIZONTAL_PAGING,
            )
        )

        // The pack is dequeued only after the survey activity has been started.
        KmmRemoteAppTestDataManager.removeInAppSurveyPackFromQueue(surveyPack)
    }

    private fun isNotInSurveyActivity(): Boolean {
        return !(MTKApplicationTracker.getTopActivity() is MTKSectionSurveyActivity)
    }
}
