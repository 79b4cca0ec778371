package io.lorralor.sdk.sectionsurvey.ui.dialog.voice

import io.lorralor.sdk.sectionsurvey.ui.dialog.BaseRecordingDialogPresenter
import io.lorralor.sharedmodule.R
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.math.floor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * VoiceDialogPresenter is class for VoiceDialog presenter
 * VoiceDialog is a dialog manages the voice recording
 */
class VoiceDialogPresenter(val view: VoiceDialogContract.View)
    : BaseRecordingDialogPresenter(), VoiceDialogContract.Presenter, CoroutineScope {

    /**
     * Coroutines launched here run on the main thread, so view calls after createRecordingObject
     * in onSubmit also run on it.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + Job()

    // Set when the dialog is cancelled, so background threads stop their work.
    @Volatile
    private var cancelled = false

    private fun isRecordedState() =
        view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.recorded ||
            view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.playing

    // Start recording
    // This is called in thread if click RECORD
    private fun startRecord() {
        with (view) {
            // update state ready to recording
            setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.recording)

            // Refresh button will be enabled while recording
            setEnabledRefreshRecordBtn(true)
            // Stop recording button will be enabled to stop
            setEnableStopRecordBtn(true)
            // UI background change
            setRecordSecBackground(R.drawable.bg_bluey_grey_two_oval)

            // initialize recorder and start record
            initAndStartAudioRecorder()

            // record progress bar initialy set to 0
            initRecordProgressbar(0)

            // variable for current recording time in mili sec
            var currentRecordingTimeInMilis = 0;
            val recordStartTime = System.currentTimeMillis()
            // current recording time is updated while currentRecordingTime is < maxRecordingTime
            // and currentRecordingStatus is recording
            while (currentRecordingTimeInMilis < maxRecordingTimeInMilis && currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.recording) {
                // Each pass sleeps about 1 ms and sets the counter to the measured elapsed time,
                // capped at maxRecordingTimeInMilis. The loop ends when the counter reaches it or
                // when another handler moves the status off recording.
                try {
                    // wait 1 ms
                    Thread.sleep(1)
                } catch (e: InterruptedException) {
                    // An interrupt is only printed, and the loop keeps counting.
                    e.printStackTrace()
                }

                // update ui with the elapsed seconds
                setRecordSec("${floor((currentRecordingTimeInMilis/1000f)).toInt()}s")
                // update the progress bar
                setRecordProgressbar(currentRecordingTimeInMilis)

                currentRecordingTimeInMilis = minOf((System.currentTimeMillis() - recordStartTime).toInt(), maxRecordingTimeInMilis)
            }

            // if recording has been stopped by timeout
            if (currentRecordingTimeInMilis == maxRecordingTimeInMilis) {
                setRecordSec("${floor((currentRecordingTimeInMilis/1000f)).toInt()}s")
                onStopRecord()
            }
        }
    }

    // cancel button click
    override fun onCancel() {
        cancelled = true
        // if it is recording state, stop it
        if (view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.recording) {
            // stop the audio recorder
            view.stopAudioRecorder()
        }
        // if it is playing state, stop it
        if (view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.playing) {
            // stop the audio player
            view.stopAudioPlayer()
        }
        // The recorder or player is stopped above before the file is removed.
        with (view) {
            // cancel recording callback
            cancelRecording()
            // remove recorded voice file
            removeAudioFile()
            // dismiss the dialog
            dismissDialog()
        }
    }

    // record button click
    override fun onClickRecord() {
        // Taps in any state other than ready are ignored, so tapping during the countdown cannot
        // start a second countdown thread.
        if (view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.ready) {
            with (view) {
                // update the state to the ready count
                setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.readyCount)

                // show record progress bar
                showRecordProgressbar()

                // refresh recording button is disabled for now
                setEnabledRefreshRecordBtn(false)
                // stop recording button is disabled for now
                setEnableStopRecordBtn(false)

                // show refresh button
                showRefreshBtn()
                // show stop button
                showStopBtn()
                // hide the record button
                hideRecordBtn()
                // show sec
                showRecordSec()
                setRecordSecBackground(R.drawable.bg_deep_sky_blue_oval)
            }
            // atomic integer to store the decrease sec
            val readyTime = AtomicInteger(3)
            // 3 second ready to record
            Thread(Runnable {
                while(readyTime.get() > 0 && !cancelled) {
                    view.setRecordSec("${readyTime.getAndDecrement()}")
                    try {
                        Thread.sleep(1000)
                    }
                    catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
                // start actual recording
                if (!cancelled) startRecord()
            }).start()
        }
    }

    // refresh button click
    override fun onRefresh() {
        // if it is recording state, stop it
        if (view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.recording) {
            view.stopAudioRecorder()
        }
        // if it is playing state, stop it
        if (view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.playing) {
            view.stopAudioPlayer()
        }
        with (view) {
            removeAudioFile() // remove recorded audio file
            // Leaving the recording status ends the loop in startRecord without its timeout stop.
            setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.ready) // set the state to record ready.
            setEnabledRefreshRecordBtn(false) // refresh record button is disabled for now
            setEnableStopRecordBtn(false) // stop record button is disabled for now
            enableSubmit(false) // submit is disabled.
            hideRefreshBtn() // hide refresh button
            hideStopBtn() // hide stop button
            hideStartAudioBtn() // hide start audio button
            hideRecordProgressbar() // hide progressbar
            showRecordBtn() // show record button
            hideRecordSec() // hide record sec
            refreshTranscribe() // refresh the recognition check
        }

        // The reset waits 10 ms, longer than the recording loop's 1 ms pass, so a progress update
        // from a pass still running is less likely to land after the reset.
        Thread {
            try {
                Thread.sleep(10)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            view.setRecordProgressbar(0) // set the progress back to 0
        }.start()
    }

    // start audio button click
    // start audio play
    override fun onStartRecordedAudio() {
        // set the current state to playing
        view.setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.playing)

        with (view) {
            // initialize audio player and play from file path
            initAndStartAudioPlayer(audioFilePath)

            // show the stop button to stop
            showStopBtn()
            // hide start audio button
            hideStartAudioBtn()
        }
    }

    // stop recording
    override fun onStopRecord() {
        // Whatever the previous state was, the status ends as recorded.
        with (view) {
            // if current state is recording
            if (currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.recording) {
                // stop the audio recorder
                stopAudioRecorder()

                // enable submit once the recorded file has been written
                Thread {
                    // Polls every 300 ms, with the first check after 300 ms. Polling ends when the
                    // file exists, the dialog is cancelled, or the status leaves recorded and playing.
                    // Submit stays disabled unless audioFileExist() returns true while still recorded.
                    do {
                        try {
                            Thread.sleep(300)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    } while (!cancelled && isRecordedState() && !audioFileExist())
                    if (!cancelled && isRecordedState() && audioFileExist()) enableSubmit(true)
                }.start()

                // hide the stop button
                hideStopBtn()
                // show audio play button
                showStartAudioBtn()
            }
            // if current state is playing
            else if (currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.playing) {
                // show the audio play button
                showStartAudioBtn()
                // hide the stop button
                hideStopBtn()
                // stop audio play
                stopAudioPlayer()
            }

            // set the recording status recorded.
            view.setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.recorded)
            }
    }

    /**
     * Nothing happens when audioFilePath is null.
     */
    override fun onSubmit() {
        // get audio file path
        val audioFilePath = view.audioFilePath ?: return
        // Set duration to main maximum duration if duration is longer than maximum duration.
        val recordedDuration = view.duration
        // Integer division floors the maximum to whole seconds. For example, 30500 ms becomes
        // 30.0, so a 30.4 s recording is submitted as 30.0.
        val maxDuration = (view.maxRecordingTimeInMilis / 1000).toDouble()
        val duration = if (recordedDuration > maxDuration) maxDuration else recordedDuration

        // The submit button and actions are locked before the async work, so it cannot be
        // submitted twice.
        view.showSubmitProgress()
        view.hideSubmitBtn()
        view.disableAction()

        launch {
            setContext(view.viewContext)
            // Throws if currentQuestionId is null. A failed upload gives a null id, which the cell
            // ignores. The same placeholder transcription is passed to both calls.
            val result = createRecordingObject(view.currentQuestionId!!, "voice", audioFilePath, duration,
                "NO TRANSCRIPTION AVAILABLE" )

            view.onRecorded(result, audioFilePath, "NO TRANSCRIPTION AVAILABLE" , duration)
            view.dismissDialog()
        }
    }
}
