/*
 * Binds one voice-recording survey question to a list row and drives its record, play, stop and
 * re-record buttons. onBind first releases any player left from the previous binding, then
 * restores either the saved recording or the empty ready state. It then installs click listeners
 * that share the holder's audioFile, audioPlayer and currentStatus. Recording is handed to the
 * listener after a microphone permission request, and its result is written into the question,
 * saved through KmmSurveyDataManager and passed to the callback. Most view changes go through
 * small helpers that wrap them in Util.runOnMainThread.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.Manifest
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.ItemVoiceViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmLocalRecording
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import java.io.File

class VoiceViewHolder(val binding: ItemVoiceViewHolderBinding): BaseScrollSurveyViewHolder(binding.root) {

    /**
     * Row state; displayStatus turns each value into the status text, and the stop and refresh
     * buttons check for playing to decide whether playback must be stopped first.
     */
    private enum class VoiceRecordingStatus {
        ready,
        readyCount,
        recording,
        recorded,
        playing,
    }

    private lateinit var audioDir: File
    /**
     * Set either from the saved recording path or when a new recording starts; the refresh and
     * play buttons read it, so one of those must have happened before they are tapped.
     */
    private lateinit var audioFile: File
    private var currentStatus: VoiceRecordingStatus? = null
    private lateinit var locale: String
    /**
     * Recording limit in milliseconds, passed to recordMedia and used as the progress bar maximum.
     */
    private var maxRecordingTimeMils = 0
    /**
     * At most one player per holder: it is released and replaced before each playback, and
     * released and nulled on rebind, stop and refresh.
     */
    private var audioPlayer: MediaPlayer? = null

    fun onBind(context: Context, question: KmmSurveyQuestion, listener: OnCellListener?, callback: (KmmSurveyQuestion) -> Unit) {
        // A reused row must not keep playing audio from the question it showed before.
        audioPlayer?.release()
        audioPlayer = null
        setHeaderArea(question)
        setAttachmentInteractions()
        setQuestionNumberAndGuideText(context, question)

        if (question.question == null) {
            // The buttons no longer act for the previous question bound to this holder.
            listOf(binding.ivRecordBtnVoice, binding.ivStopRecord, binding.ivRefreshBtn, binding.ivStartAudio).forEach { it.setOnClickListener(null) }
            return
        }

        // The rule length is in seconds; for example, 45 becomes 45000 ms, while a missing, zero
        // or negative length falls back to 30000 ms.
        maxRecordingTimeMils = question.question?.recordingRule?.length?.toInt()?.takeIf { it > 0 }?.times(1000) ?: 30000
        locale = question.question?.recordingRule?.locale ?: "en"

        // A saved recording with a path restores the recorded state, with the refresh and play
        // buttons shown.
        if (question.localRecording != null && question.localRecording?.url != null) {
            audioFile = File(question.localRecording!!.url)
            val d = question.localRecording?.duration
            currentStatus = VoiceRecordingStatus.recorded
            showRefreshBtn()
            setEnabledRefreshRecordBtn(true)
            setEnableStopRecordBtn(true)
            showStartAudioBtn()
            hideStopBtn()
            showRecordSec()
            if (d != null) {
                // Must run after maxRecordingTimeMils is set, because that field becomes the bar
                // maximum; a 12-second recording with a 30 s limit fills 12000 of 30000.
                initRecordProgressbar(d*1000)
            }
            setRecordSec("${d}s")
            showRecordProgressbar()
            // The record button stays disabled while a recording exists.
            enableStartRecord(false)
        } else {
            // No saved recording: only the record button is shown and the progress bar is emptied.
            currentStatus = VoiceRecordingStatus.ready
            hideRefreshBtn()
            hideStartAudioBtn()
            hideStopBtn()
            showRecordBtn()
            hideRecordSec()
            initRecordProgressbar(0)
            hideRecordProgressbar()

            enableStartRecord(true)
        }

        displayStatus(context, currentStatus)

        binding.ivRecordBtnVoice.setOnClickListener {
            // Context must be an MTKSectionSurveyActivity. Its flag blocks repeated taps while a
            // flow is open, and this file clears it only when permission is denied.
            if ((context as MTKSectionSurveyActivity).initDialogInProgress) return@setOnClickListener
            context.initDialogInProgress = true

            Util.addHaptic(it)

            listener?.onRequestPermissions(VOICE_PERMISSION_REQUEST, getAudioRecordingPermissions()) { result ->
                if (result) {
                    // Recordings go under the external cache directory, which is created on first
                    // use.
                    audioDir = File(context.externalCacheDir!!.absolutePath, VOICE_DIR_NAME)
                    if (!audioDir.exists()) {
                        audioDir.mkdirs()
                    }
                    val id = System.currentTimeMillis()
                    // The timestamp gives each attempt its own file, named after the question
                    // objectId.
                    audioFile = File( "$audioDir/${question.objectId}_${id}.wav")
                    listener.recordMedia(context, "voice", question.objectId, locale, audioFile, maxRecordingTimeMils) { answer, localPath, transcript, duration ->
                        if (answer != null && localPath != null && transcript != null && duration != null) {
                            question.localRecording = KmmLocalRecording(duration.toInt(), localPath)
                            // The answer list order is transcript, answer, duration.
                            question.answers = listOf(transcript, answer, duration)
                            KmmSurveyDataManager.updateSurveyQuestionWith(question)
                            callback(question)
                        }
                    }
                } else {
                    context.initDialogInProgress = false
                }
            }
        }

        // Stops playback if it is running, frees the player and returns the row to the recorded
        // state.
        binding.ivStopRecord.setOnClickListener {
            Util.addHaptic(it)
            if (currentStatus == VoiceRecordingStatus.playing) {
                showStartAudioBtn()
                hideStopBtn()
                audioPlayer?.stop()
            }
            // Releases the player even when not playing, so a finished player is not kept.
            audioPlayer?.release()
            audioPlayer = null
            currentStatus = VoiceRecordingStatus.recorded
            displayStatus(context, currentStatus)
        }

        // Discards the recording: it stops playback, deletes the file, restores the ready layout
        // and clears the stored answer.
        binding.ivRefreshBtn.setOnClickListener {
            Util.addHaptic(it)
            if (currentStatus == VoiceRecordingStatus.playing) {
                audioPlayer?.stop()
            }
            audioPlayer?.release()
            audioPlayer = null
            audioFile.delete()
            currentStatus = VoiceRecordingStatus.ready
            displayStatus(context, currentStatus)
            setEnabledRefreshRecordBtn(false)
            setEnableStopRecordBtn(false)

            hideRefreshBtn()
            hideStopBtn()
            hideStartAudioBtn()
            hideRecordProgressbar()
            showRecordBtn()
            hideRecordSec()
            // The reset to zero runs on a short-lived thread after a 10 ms pause;
            // setRecordProgressbar then hands the change back to the main thread.
            Thread {
                try {
                    Thread.sleep(10)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                setRecordProgressbar(0)
            }.start()

            // Both fields are cleared before removeAnswer and the callback, so they see the
            // question without a recording.
            question.answers = null
            question.localRecording = null
            KmmSurveyDataManager.removeAnswer(question)
            callback(question)
        }

        binding.ivStartAudio.setOnClickListener {
            Util.addHaptic(it)
            currentStatus = VoiceRecordingStatus.playing
            displayStatus(context, currentStatus)
            audioPlayer?.release()
            // MediaPlayer.create returns null when the file cannot be prepared; the safe calls
            // below then do nothing, and no playback starts.
            audioPlayer = MediaPlayer.create(context, Uri.parse(audioFile.absolutePath))
            audioPlayer?.isLooping = false
            // At the end of playback, tapping stop is simulated, which reuses its reset back to
            // the recorded state.
            audioPlayer?.setOnCompletionListener {
                binding.ivStopRecord.performClick()
            }
            audioPlayer?.start()
            showStopBtn()
            hideStartAudioBtn()
        }
    }

    /**
     * A null status shows empty text.
     */
    private fun displayStatus(context: Context, status: VoiceRecordingStatus?) {
        binding.tvStatus.text = when(status) {
            VoiceRecordingStatus.ready -> context.getString(R.string.common_text_tap_to_audio_record)
            VoiceRecordingStatus.readyCount -> context.getString(R.string.common_text_ready)
            VoiceRecordingStatus.recording -> context.getString(R.string.common_text_audio_recording)
            VoiceRecordingStatus.recorded -> context.getString(R.string.common_text_audio_recorded)
            VoiceRecordingStatus.playing -> context.getString(R.string.common_text_playing)
            else -> ""
        }
    }

    private fun enableStartRecord(enable: Boolean) {
        binding.ivRecordBtnVoice.isEnabled = enable
    }

    /**
     * The argument is the current progress, not the maximum; the maximum and secondary progress
     * are always maxRecordingTimeMils.
     */
    private fun initRecordProgressbar(max: Int) {
        binding.pbRecord.max = maxRecordingTimeMils
        binding.pbRecord.secondaryProgress = maxRecordingTimeMils
        binding.pbRecord.progress = max
    }

    private fun showRecordSec() {
        Util.runOnMainThread { binding.tvRecordSec.visibility = View.VISIBLE }
    }

    private fun hideRecordSec() {
        Util.runOnMainThread { binding.tvRecordSec.visibility = View.GONE }
    }

    private fun setRecordSec(sec: String) {
        Util.runOnMainThread { binding.tvRecordSec.text = sec }
    }

    private fun showRefreshBtn() {
        Util.runOnMainThread { binding.ivRefreshBtn.visibility = View.VISIBLE }
    }

    private fun hideRefreshBtn() {
        Util.runOnMainThread { binding.ivRefreshBtn.visibility = View.GONE }
    }

    private fun showStartAudioBtn() {
        Util.runOnMainThread { binding.ivStartAudio.visibility = View.VISIBLE }
    }

    private fun hideStartAudioBtn() {
        Util.runOnMainThread { binding.ivStartAudio.visibility = View.GONE }
    }

    private fun showStopBtn() {
        Util.runOnMainThread { binding.ivStopRecord.visibility = View.VISIBLE }
    }

    private fun hideStopBtn() {
        Util.runOnMainThread { binding.ivStopRecord.visibility = View.GONE }
    }

    private fun showRecordBtn() {
        Util.runOnMainThread { binding.ivRecordBtnVoice.visibility = View.VISIBLE }
    }

    private fun showRecordProgressbar() {
        Util.runOnMainThread { binding.pbRecord.visibility = View.VISIBLE }
    }

    private fun hideRecordProgressbar() {
        // INVISIBLE keeps the bar's layout space, unlike the GONE used for the other views.
        Util.runOnMainThread { binding.pbRecord.visibility = View.INVISIBLE }
    }

    private fun setRecordProgressbar(progress: Int) {
        Util.runOnMainThread { binding.pbRecord.progress = progress }
    }

    private fun setEnableStopRecordBtn(enable: Boolean) {
        Util.runOnMainThread { binding.ivStopRecord.isEnabled = enable }
    }

    private fun setEnabledRefreshRecordBtn(enable: Boolean) {
        Util.runOnMainThread { binding.ivRefreshBtn.isEnabled = enable }
    }

    private fun getAudioRecordingPermissions(): Array<String> {
        return arrayOf(Manifest.permission.RECORD_AUDIO)
    }

    companion object {

        private const val VOICE_DIR_NAME = "VoiceCache"
        /**
         * Request code passed with the permission request in onBind.
         */
        const val VOICE_PERMISSION_REQUEST = 9985

        fun from(parent: ViewGroup): VoiceViewHolder {
            // Inflated without attaching to the parent; the list attaches the row itself.
            val binding = ItemVoiceViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VoiceViewHolder(binding)
        }
    }
}
