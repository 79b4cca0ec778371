/*
 * Shows a bottom-anchored, non-cancelable dialog that records an answer into a fixed audio file,
 * plays it back and reports the outcome through a callback. Each button tap goes to
 * VoiceDialogPresenter, which in turn drives this view through the VoiceDialogContract.View
 * methods: showing and hiding controls, updating the status text and progress, and starting or
 * stopping the VoiceRecorder and VoicePlayer held here. The presenter is created in onCreate, so
 * no presenter-driven call can happen before the dialog is shown. The result leaves only through
 * the constructor callback, either with real values from onRecorded or with all nulls from
 * cancelRecording.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.voice

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.content.res.AppCompatResources
import io.lorralor.sdk.common.util.Util.addHaptic
import io.lorralor.sdk.common.util.Util.runOnMainThread
import io.lorralor.sdk.speech.VoicePlayer
import io.lorralor.sdk.speech.VoiceRecorder
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.DialogVoiceBottomSheetBinding
import java.io.File

class VoiceDialogView(context: Context,
                      val questionId: String,
                      private val locale: String,
                      private val audioFile: File?,
                      val recordingTime: Int,
                      callback: (recordingId: String?, localPath: String?, transcript: String?, duration:Double?) -> Unit) : Dialog(context), VoiceDialogContract.View, View.OnClickListener {

    /**
     * Kept in a nullable var so the same lambda serves both the submit path and the cancel path.
     */
    private var callback: ((recordingId: String?, localPath: String?, transcript: String?, duration:Double?) -> Unit )? = callback
    /**
     * Assigned in onCreate; any use before the dialog is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: VoiceDialogPresenter
    lateinit var binding: DialogVoiceBottomSheetBinding
    private var transcriptionAry: List<String>? = null
    private var count = 0
    private var voicePlayer: VoicePlayer? = null
    private var voiceRecorder: VoiceRecorder? = null
    /**
     * Set only when a recorder is stopped, so it holds the length of the last finished recording,
     * or 0.0 if nothing was recorded yet.
     */
    private var duration = 0.0
    /**
     * Null until onCreate sets it; getCurrentRecordingStatus reads null as ready.
     */
    private var currentStatus: VoiceRecordingStatus? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    enum class VoiceRecordingStatus {
        ready, readyCount, recording, recorded, playing
    }

    private fun startVoiceRecorder() {
        // Stops any running recorder before replacing it; the old recorder's duration is not read
        // here.
        voiceRecorder?.stop()
        // With no audio file there is no path, so no new recorder is created.
        getAudioFilePath()?.let {
            voiceRecorder = VoiceRecorder(it)
            voiceRecorder?.start()
        }
    }

    private fun stopVoiceRecorder() {
        // The duration is read after stop and before the reference is dropped; with no recorder,
        // the previous duration stays.
        voiceRecorder?.let {
            it.stop()
            duration = it.duration
        }
        voiceRecorder = null
    }

    override fun audioFileExist(): Boolean {
        return audioFile != null && audioFile.exists()
    }

    override fun cancelRecording() {
        // All four nulls tell the caller that no answer was given.
        callback?.invoke(null, null, null, null)
    }

    /**
     * Cancel, refresh and playback are disabled; record, stop and submit keep their state.
     */
    override fun disableAction() {
        binding.tvCancel.isEnabled = false
        binding.ivRefreshBtn.isEnabled = false
        binding.ivStartAudio.isEnabled = false
    }

    override fun dismissDialog() {
        dismiss()
    }

    /**
     * Setters wrapped in runOnMainThread may be called from any thread, while the unwrapped ones
     * change views directly and so must be called on the main thread.
     */
    override fun enableSubmit(enable: Boolean) {
        runOnMainThread {
            binding.tvSubmit.isEnabled = enable
        }
    }

    override fun getAudioFilePath(): String? {
        return audioFile?.absolutePath
    }

    override fun getCurrentQuestionId(): String {
        return questionId
    }

    override fun getCurrentRecordingStatus(): VoiceRecordingStatus {
        return this.currentStatus ?: VoiceRecordingStatus.ready
    }

    override fun getDuration(): Double {
        return duration
    }

    override fun getMaxRecordingTimeInMilis(): Int {
        return recordingTime
    }

    override fun getViewContext(): Context {
        return context
    }

    override fun hideRecordBtn() {
        binding.ivRecordBtn.visibility = View.GONE
    }

    override fun hideRecordProgressbar() {
        binding.pbRecord.visibility = View.INVISIBLE
    }

    override fun hideRecordSec() {
        binding.tvRecordSec.visibility = View.GONE
    }

    override fun hideRefreshBtn() {
        binding.ivRefreshBtn.visibility = View.GONE
    }

    override fun hideStartAudioBtn() {
        binding.ivStartAudio.visibility = View.GONE
    }

    override fun hideStopBtn() {
        runOnMainThread {
            binding.ivStopRecord.visibility = View.GONE
        }
    }

    override fun hideSubmitBtn() {
        binding.tvSubmit.visibility = View.INVISIBLE
    }

    override fun initAndStartAudioPlayer(audioPath: String?) {
        // Any earlier player is stopped first, so only one playback runs at a time; a null path
        // leaves no player running.
        this.voicePlayer?.stop()
        audioPath?.let {
            // Whenever the player invokes this lambda, it goes through the same presenter path as
            // the stop button.
            voicePlayer = VoicePlayer(it) {
                presenter.onStopRecord()
            }
            voicePlayer?.start()
        }
    }

    override fun initAndStartAudioRecorder() {
        // Resets the per-recording fields before a new recorder replaces the old one.
        this.transcriptionAry = ArrayList()
        this.count = 0
        startVoiceRecorder()
    }

    override fun initRecordProgressbar(progress: Int) {
        binding.pbRecord.progress = progress
        // Progress shares the scale of recordingTime: with recordingTime 30000, a progress of
        // 15000 fills half the bar, and secondaryProgress fills the whole track.
        binding.pbRecord.max = recordingTime
        binding.pbRecord.secondaryProgress = recordingTime
    }

    override fun onClick(v: View) {
        // Haptic feedback is given on every tap, including on views this when does not match.
        addHaptic(v)
        when(v.id) {
            R.id.tv_cancel -> {
                presenter.onCancel()
            }
            R.id.tv_submit -> {
                presenter.onSubmit()
            }
            R.id.iv_record_btn -> {
                presenter.onClickRecord()
            }
            R.id.iv_stop_record -> {
                presenter.onStopRecord()
            }
            R.id.iv_refresh_btn -> {
                presenter.onRefresh()
            }
            R.id.iv_start_audio -> {
                presenter.onStartRecordedAudio()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogVoiceBottomSheetBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tvCancel.setOnClickListener(this)
        binding.tvSubmit.setOnClickListener(this)
        binding.ivRecordBtn.setOnClickListener(this)
        binding.ivStopRecord.setOnClickListener(this)
        binding.ivRefreshBtn.setOnClickListener(this)
        binding.ivStartAudio.setOnClickListener(this)
        // Submit stays disabled until the presenter calls enableSubmit(true).
        binding.tvSubmit.isEnabled = false

        // Back and outside taps do not close the dialog, so it closes only through the presenter's
        // cancel and submit paths.
        setCancelable(false)

        this.window?.run {
            setBackgroundDrawable(AppCompatResources.getDrawable(context, R.drawable.layout_round_top_white))
            attributes?.run {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                windowAnimations = R.style.QuestionDialogAnimation
                // The changed attributes are assigned back so that the window applies the full
                // width, wrap height and animation.
                attributes = this
            }
            setGravity(Gravity.BOTTOM)
        }

        // The presenter is created before the first status is set, so the view is ready when the
        // presenter starts calling it.
        presenter = VoiceDialogPresenter(this)
        setCurrentStatus(VoiceRecordingStatus.ready)
    }

    override fun onRecorded(recordingId: String?, localPath: String?, transcript: String?, duration: Double?) {
        callback?.invoke(recordingId, localPath, transcript, duration)
    }

    override fun refreshTranscribe() {
        this.transcriptionAry = ArrayList()
    }

    override fun removeAudioFile() {
        // A null file or a file that does not exist is left alone; the delete result is not
        // checked.
        this.audioFile?.also {
            if (it.exists())
                it.delete()
        }
    }

    override fun setCurrentStatus(status: VoiceRecordingStatus) {
        // Stored at once, before the posted UI update, so getCurrentRecordingStatus returns the
        // new value right away, even when called off the main thread.
        this.currentStatus = status
        runOnMainThread {
            // Every status starts from this colour, and only ready replaces it with the base text
            // colour.
            binding.tvStatus.setTextColor(context.getColor(R.color.mtk_common_base2TextColor))
            when (status) {
                VoiceRecordingStatus.ready -> {
                    binding.tvStatus.text = context.getString(R.string.common_text_tap_to_audio_record)
                    binding.tvStatus.setTextColor(context.getColor(R.color.mtk_common_baseTextColor))
                }
                VoiceRecordingStatus.readyCount -> {
                    binding.tvStatus.text = context.getString(R.string.common_text_ready)
                }
                VoiceRecordingStatus.recording -> {
                    binding.tvStatus.text = context.getString(R.string.common_text_audio_recording)
                }
                VoiceRecordingStatus.recorded -> {
                    binding.tvStatus.text = context.getString(R.string.common_text_audio_recorded)
                }
                VoiceRecordingStatus.playing -> {
                    binding.tvStatus.text = context.getString(R.string.common_text_playing)
                }
            }
        }
    }

    override fun setEnableStopRecordBtn(enable: Boolean) {
        runOnMainThread {
            binding.ivStopRecord.isEnabled = enable
        }
    }

    override fun setEnabledRefreshRecordBtn(enable: Boolean) {
        runOnMainThread {
            binding.ivRefreshBtn.isEnabled = enable
        }
    }

    override fun setRecordProgressbar(progress: Int) {
        runOnMainThread {
            binding.pbRecord.progress = progress
        }
    }

    override fun setRecordSec(sec: String?) {
        runOnMainThread {
            binding.tvRecordSec.text = sec
        }
    }

    override fun setRecordSecBackground(bg: Int) {
        runOnMainThread {
            // bg is a drawable resource id and is resolved on the main thread.
            binding.tvRecordSec.background = AppCompatResources.getDrawable(context, bg)
        }
    }

    override fun showRecordBtn() {
        binding.ivRecordBtn.visibility = View.VISIBLE
    }

    override fun showRecordProgressbar() {
        runOnMainThread {
            binding.pbRecord.visibility = View.VISIBLE
        }
    }

    override fun showRecordSec() {
        binding.tvRecordSec.visibility = View.VISIBLE
    }

    override fun showRefreshBtn() {
        binding.ivRefreshBtn.visibility = View.VISIBLE
    }

    override fun showStartAudioBtn() {
        runOnMainThread {
            binding.ivStartAudio.visibility = View.VISIBLE
        }
    }

    override fun showStopBtn() {
        binding.ivStopRecord.visibility = View.VISIBLE
    }

    override fun showSubmitProgress() {
        binding.pbSubmit.visibility = View.VISIBLE
    }

    override fun stopAudioPlayer() {
        // The reference is cleared after stopping, so a later initAndStartAudioPlayer finds no
        // player to stop.
        voicePlayer?.stop()
        voicePlayer = null
    }

    override fun stopAudioRecorder() {
        // Delegates so that the recorder's duration is captured before the reference is released.
        stopVoiceRecorder()
    }

}
