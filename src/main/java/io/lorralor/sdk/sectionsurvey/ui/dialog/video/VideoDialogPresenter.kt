/*
 * Drives a video-recording dialog by moving its view through the RecordingStatus states: ready,
 * then readyCount, recording and recorded, and back to ready on refresh. The view from attachView
 * is the only link to the UI; init must follow it to build the recorder and reset the controls.
 * The countdown, the timed recording loop, file polling and camera switching run on plain threads
 * that call the view directly. Submission runs in a Main-dispatcher coroutine that stores the clip
 * through createRecordingObject from the base presenter. After onCancel clears the view, every
 * view?. call does nothing.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.video

import io.lorralor.sdk.sectionsurvey.ui.dialog.BaseRecordingDialogPresenter
import io.lorralor.sharedmodule.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext

class VideoDialogPresenter : BaseRecordingDialogPresenter(),
        VideoDialogContract.Presenter, CoroutineScope {
    private var view: VideoDialogContract.View? = null
    /**
     * True while a camera switch is pending, so further switch requests are refused until the
     * worker thread resets it.
     */
    private var isChangingDirection: Boolean = false

    /**
     * Main plus its own Job, so the launch in onSubmit resumes on the main thread.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + Job()

    fun attachView(view: VideoDialogContract.View) {
        this.view = view
    }

    override fun camDirection(isFrontCam: Boolean) {
        // Ignores a request for the camera already in use, and any switch outside the ready state
        // or during another switch.
        if(view?.isFrontCam == isFrontCam) return
        if(view?.currentRecordingStatus !== RecordingStatus.ready || isChangingDirection) return

        view?.showCameraProgressbar()
        view?.displayDirectTab(isFrontCam)
        view?.clearRecorder()
        isChangingDirection = true
        view?.setCamDirectionAlpha(0.5f)
        // Waits 2.5 s before rebuilding the recorder for the new direction; the view calls below
        // run on this thread.
        Thread {
            try {
                Thread.sleep(2500)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            view?.buildRecorder()
            view?.hideCameraProgressbar()
            isChangingDirection = false
            view?.setCamDirectionAlpha(1f)
        }.start()
    }

    /**
     * Puts the dialog in the ready state with a fresh recorder and the refresh and stop buttons
     * disabled.
     */
    fun init() {
        view?.updateCurrentStatus(RecordingStatus.ready)
        view?.buildRecorder()
        view?.setEnabledRefreshRecordBtn(false)
        view?.setEnableStopRecordBtn(false)
        view?.initRecordProgressbar()
    }

    /**
     * on cancel
     */
    override fun onCancel() {
        // Stops an active recording before its file is removed.
        if(view?.currentRecordingStatus === RecordingStatus.recording) view?.stopRecord()
        view?.removeVideoFile()
        view?.dismissDialog()
        view?.cancelRecording()
        view = null
    }

    override fun onClickRecord() {
        // Only the ready state may start; readyCount then rejects repeated taps.
        if(view?.currentRecordingStatus !== RecordingStatus.ready) return
        view?.updateCurrentStatus(RecordingStatus.readyCount)
        view?.setCamDirectionAlpha(0.5f)
        view?.hideRecordBtn()
        view?.showRecordSec()
        view?.setRecordSecBackground(R.drawable.bg_deep_sky_blue_oval)
        // getAndDecrement shows the old value, so the screen reads 3, 2, 1 a second apart; after 1
        // the counter is 0 and the loop ends.
        val sec = AtomicInteger(3)
        Thread {
            while (sec.get() > 0) {
                view?.setRecordSec(
                    "" + sec.getAndDecrement()
                )
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            // onStartRecord blocks this countdown thread for the whole recording.
            onStartRecord()
        }.start()
    }

    override fun onRefresh() {
        view?.stopCameraRecorder()
        view?.removeVideoFile()
        view?.updateCurrentStatus(RecordingStatus.ready)
        view?.setCamDirectionAlpha(1f)
        view?.setEnabledRefreshRecordBtn(false)
        view?.setEnableStopRecordBtn(false)
        view?.enableSubmit(false)
        view?.showStopRecordBtn()
        view?.hideStartVideoBtn()
        view?.showRecordBtn()
        view?.hideRecordSec()
        view?.clearRecorder()
        view?.buildRecorder()

        // Clears the progress bar after a 100 ms delay on a separate thread.
        Thread(Runnable {
            try {
                Thread.sleep(100)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            view?.setRecordProgressbar(0)
        }).start()
    }

    override fun onStartRecord() {
        // The local copy keeps this loop bound to one view even if the field is cleared meanwhile.
        val view = this.view ?: return
        view.updateCurrentStatus(RecordingStatus.recording)
        view.setCamDirectionAlpha(0.5f)
        view.setEnabledRefreshRecordBtn(true)
        view.setEnableStopRecordBtn(true)
        view.setRecordSecBackground(R.drawable.bluey_grey_two_circle_button)

        view.startCameraRecorder(this.view?.videoFilePath)
        view.initRecordProgressbar()
        // Each step sleeps 1 ms and then measures the time since recording started.
        val startTime = System.currentTimeMillis()
        var elapsedMillis = 0
        var shownSec = -1
        // Ends at the time limit or when the status leaves recording, as onStopRecord does; a null
        // limit counts as 0, so the loop never runs.
        while (elapsedMillis < (view.recordingTimeInMilis ?: 0) &&
            view.currentRecordingStatus === RecordingStatus.recording
        ) {
            try {
                Thread.sleep(1)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            elapsedMillis = (System.currentTimeMillis() - startTime).toInt()
            // Shows whole seconds, e.g. 2500 ms gives "2s".
            val sec = Math.floor((elapsedMillis  / 1000f).toDouble()).toInt()
            if (sec != shownSec) {
                view.setRecordSec(sec.toString() + "s")
                shownSec = sec
            }
            // Progress is reported in milliseconds since start.
            view.setRecordProgressbar(elapsedMillis)
        }

        view.recordingTimeInMilis?.let{
            // Stops automatically only when the limit was reached; a manual stop leaves
            // elapsedMillis below it.
            if(elapsedMillis >= it) {
                view.setRecordSec(Math.floor((elapsedMillis  / 1000f).toDouble()).toInt().toString() + "s")
                onStopRecord()
            }
        }
    }

    override fun onStopRecord() {
        view?.updateCurrentStatus(RecordingStatus.recorded)
        view?.setCamDirectionAlpha(0.5f)

        Thread {
            // Checks every 300 ms for the saved file and enables submit once it exists; the loop
            // also ends if refresh resets the status or the view is cleared.
            while (view?.currentRecordingStatus === RecordingStatus.recorded) {
                try {
                    Thread.sleep(300)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                if(view?.videoFileExist() == true) {
                    view?.enableSubmit(true)
                    break
                }
            }
        }.start()

        view?.hideStopRecordBtn()
        view?.showStartVideoBtn()
        view?.stopCameraRecorder()
    }

    override fun onSubmit() {
        // Without a file path, submission does nothing.
        val videoPath = view?.videoFilePath ?: return
        val record_duration = view?.getDuration(videoPath) ?: 0.0

        val stt_result = "NO TRANSCRIPTION AVAILABLE"
        // Limit converted to seconds; a null limit gives 0.0, which clamps any positive duration
        // to 0.
        val recording_time = (view?.recordingTimeInMilis?.toDouble() ?: 0.0) / 1000

        var duration = record_duration
        // Caps the measured length at the limit, e.g. a 31.2 s file with a 30000 ms limit is
        // stored as 30.0.
        if(duration > recording_time) duration = recording_time

        view!!.showSubmitProgress()
        view!!.hideSubmitBtn()
        view!!.disableAction()

        // Saves the recording, then hands its id, path and duration to the view before closing the
        // dialog.
        launch {
            setContext(view?.viewContext)
            val recordingId =
                createRecordingObject(view?.questionId!!, "video", videoPath, duration, stt_result)
            view?.onRecorded(recordingId, videoPath, stt_result, duration)
            view?.dismissDialog()
        }
    }
}
