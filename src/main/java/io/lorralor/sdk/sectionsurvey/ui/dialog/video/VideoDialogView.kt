/*
 * Shows a bottom dialog for recording a video answer to one question, acting as the view of a
 * view/presenter pair: taps are forwarded to VideoDialogPresenter, which calls back the override
 * methods here to switch buttons, progress bars, status text and the camera recorder. A
 * CameraRecorder is built inside flCameraContainer and follows the fragment's pause and resume.
 * The result leaves only through the constructor callback, either four nulls on cancel or the
 * values passed to onRecorded. The recording status sits in the companion object, so it is shared
 * by all instances and cleared when the view is destroyed.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.video

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.DialogFragment
import io.lorralor.sdk.common.util.MTKVideoPlayerActivity
import io.lorralor.sdk.common.util.Util
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.DialogVideoBottomSheetBinding
import java.io.File

class VideoDialogView(private val questionId: String, private val videoFile: File?, private var maxRecordingTimeMils: Int, private val callback: (String?, String?, String?, Double?) -> Unit) : DialogFragment(), VideoDialogContract.View, View.OnClickListener {

    companion object {
        val TAG = "VideoDialogView"
        /**
         * Shared by every instance; onResume and updateCurrentStatus read it, and onDestroyView
         * resets it to null.
         */
        var currentStatus: RecordingStatus? = null
    }

    private var _binding: DialogVideoBottomSheetBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException from the !! operator.
     */
    private val binding get() = _binding!!

    private var cameraRecorder: CameraRecorder? = null
    private var isFrontCamera = true
    /**
     * Created in onViewCreated, so stopRecord or a tap handled before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: VideoDialogPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = DialogVideoBottomSheetBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Clearing the shared status here keeps the next dialog from inheriting the recorded state
        // of this one.
        currentStatus = null
    }

    override fun onPause() {
        super.onPause()
        cameraRecorder?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Passes false only when a clip has already been recorded, for example when returning from
        // the player activity after recording.
        cameraRecorder?.onResume(currentStatus != RecordingStatus.recorded)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvCancel.setOnClickListener(this)
        binding.tvSubmit.setOnClickListener(this)
        binding.llFrontCam.setOnClickListener(this)
        binding.llRearCam.setOnClickListener(this)
        binding.ivRecordBtn.setOnClickListener(this)
        binding.ivStopRecord.setOnClickListener(this)
        binding.ivRefreshBtn.setOnClickListener(this)
        binding.ivStartVideo.setOnClickListener(this)

        // Default Settings
        binding.ivRearCam.isEnabled = false
        // Submit stays disabled until the presenter calls enableSubmit(true).
        binding.tvSubmit.isEnabled = false
        // The view is attached before init so that init can already call back into the override
        // methods below.
        presenter = VideoDialogPresenter()
        presenter.attachView(this)
        presenter.init()
        // Full width, content height and bottom gravity give the dialog its bottom sheet layout.
        dialog?.window?.run {
            this.setWindowAnimations(R.style.QuestionDialogAnimation)
            this.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            this.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onClick(v: View) {
        Util.addHaptic(v)

        if(v.id == R.id.tv_cancel) {
            presenter.onCancel()
        } else if(v.id == R.id.tv_submit) {
            presenter.onSubmit()
        } else if(v.id == R.id.ll_front_cam) {
            presenter.camDirection(true)
        } else if(v.id == R.id.ll_rear_cam) {
            presenter.camDirection(false)
        } else if(v.id == R.id.iv_record_btn) {
            presenter.onClickRecord()
        } else if(v.id == R.id.iv_stop_record) {
            presenter.onStopRecord()
        } else if(v.id == R.id.iv_refresh_btn) {
            presenter.onRefresh()
        } else if(v.id == R.id.iv_start_video) {
            // Playback opens only when the file is on disk, handing its path to the player
            // activity as the "uriString" extra.
            if(videoFile!!.exists()) {
                val uri = videoFile.path
                val intent = Intent(context, MTKVideoPlayerActivity::class.java).apply { putExtra("uriString", uri) }
                context?.startActivity(intent)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.run {
            this.show()
        }
    }

    override fun cancelRecording() {
        // Four nulls tell the caller that no answer was recorded.
        callback(null, null, null, null)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.run {
            // A window feature must be requested before content is set, which is why this runs in
            // onCreateDialog rather than onViewCreated.
            this.requestFeature(Window.FEATURE_NO_TITLE)
            this.setBackgroundDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.layout_round_top_white))
        }
        return dialog
    }

    override fun getRecordingTimeInMilis(): Int? {
        return maxRecordingTimeMils
    }

    override fun isFrontCam(): Boolean {
        return isFrontCamera
    }

    override fun dismissDialog() {
        dismiss()
    }

    override fun showCameraProgressbar() {
        binding.pbCamera.visibility = View.VISIBLE
    }

    override fun hideCameraProgressbar() {
        Util.runOnMainThread { binding.pbCamera.visibility = View.GONE }
    }

    /**
     * The old recorder is cleared before being replaced, and no new one is built when no activity
     * can be found from the context.
     */
    override fun buildRecorder() {
        Util.runOnMainThread {
            cameraRecorder?.clear()
            context?.let { Util.getActivity(it) }?.run {
                cameraRecorder = CameraRecorder(this, isFrontCamera, binding.flCameraContainer)
                cameraRecorder?.build()
            }
        }
    }

    /**
     * Max is the recording limit in milliseconds, so setRecordProgressbar must use the same unit:
     * with a limit of 30000, a value of 15000 fills half the bar. Secondary progress set to max
     * draws the full track behind it.
     */
    override fun initRecordProgressbar() {
        binding.pbRecord.run {
            progress = 0
            max = maxRecordingTimeMils
            secondaryProgress = maxRecordingTimeMils
        }
    }

    /**
     * Stores the chosen direction, which buildRecorder and isFrontCam read, then highlights the
     * chosen bar and enables only that camera's icon.
     */
    override fun displayDirectTab(isFrontCamera: Boolean) {
        val context = requireContext()
        this.isFrontCamera = isFrontCamera

        if(isFrontCamera) {
            setBG(binding.viewFrontBar, R.color.mtk_common_primaryColor, context)
            setBG(binding.viewRearBar, R.color.mtk_common_baseSeperator, context)
        } else {
            setBG(binding.viewFrontBar, R.color.mtk_common_baseSeperator, context)
            setBG(binding.viewRearBar, R.color.mtk_common_primaryColor, context)
        }
        binding.ivFrontCam.isEnabled = isFrontCamera
        binding.ivRearCam.isEnabled = !isFrontCamera
    }

    override fun getViewContext(): Context {
        return requireContext()
    }

    override fun hideRecordBtn() {
        binding.ivRecordBtn.visibility = View.GONE
    }

    override fun showRecordBtn() {
        binding.ivRecordBtn.visibility = View.VISIBLE
    }

    override fun showSubmitProgress() {
        binding.pbSubmit.visibility = View.VISIBLE
    }

    override fun setCamDirectionAlpha(value: Float) {
        Util.runOnMainThread {
            binding.llCamDirection.alpha = value
        }
    }

    /**
     * Locks cancel, refresh and playback and hides the stop button, leaving no way to change the
     * recording.
     */
    override fun disableAction() {
        binding.tvCancel.isEnabled = false
        binding.ivRefreshBtn.isEnabled = false
        binding.ivStartVideo.isEnabled = false
        binding.ivStopRecord.visibility = View.GONE
    }

    override fun hideStopRecordBtn() {
        Util.runOnMainThread {
            binding.ivStopRecord.visibility = View.GONE
        }
    }

    override fun getCurrentRecordingStatus(): RecordingStatus? {
        return currentStatus
    }

    override fun videoFileExist(): Boolean {
        // The null check comes first, so a missing file reference counts as no video rather than
        // throwing.
        return videoFile != null && videoFile.exists()
    }

    override fun setEnabledRefreshRecordBtn(isEnabled: Boolean) {
        Util.runOnMainThread {
            binding.ivRefreshBtn.isEnabled = isEnabled
        }
    }

    override fun setEnableStopRecordBtn(isEnabled: Boolean) {
        Util.runOnMainThread {
            binding.ivStopRecord.isEnabled = isEnabled
        }
    }

    override fun getVideoFilePath(): String? {
        return videoFile?.absolutePath
    }

    override fun startCameraRecorder(path: String?) {
        // A null path starts nothing; otherwise the path is set on the recorder before it starts
        // writing.
        if (path == null) return
        Util.runOnMainThread {
            cameraRecorder?.setPath(path)
            cameraRecorder?.start()
        }
    }

    override fun stopCameraRecorder() {
        Util.runOnMainThread {
            cameraRecorder?.stop()
        }
    }

    override fun clearRecorder() {
        cameraRecorder?.clear()
    }

    override fun getBase64String(filePath: String?): String? {
        // A null path gives a null result without calling the converter.
        return filePath?.let { Util.convertMediaFileToBase64(it) }
    }

    override fun hideSubmitBtn() {
        binding.tvSubmit.visibility = View.INVISIBLE
    }

    override fun stopRecord() {
        // Takes the same presenter path as a tap on the stop button.
        presenter.onStopRecord()
    }

    override fun onRecorded(recordingId: String?, localPath: String?, transcript: String?, duration: Double?) {
        callback(recordingId, localPath, transcript, duration)
    }

    override fun enableSubmit(isEnabled: Boolean) {
        Util.runOnMainThread { binding.tvSubmit.isEnabled = isEnabled }
    }

    override fun updateCurrentStatus(status: RecordingStatus?) {
        // The shared status is written at once, while the label changes later on the main thread;
        // null or any other status shows empty text.
        currentStatus = status
        Util.runOnMainThread {
            binding.tvRecordStatus.text = when(currentStatus) {
                RecordingStatus.ready -> context?.getString(R.string.common_text_tap_to_video_record)
                RecordingStatus.recording -> context?.getString(R.string.common_text_video_recording)
                RecordingStatus.readyCount -> context?.getString(R.string.common_text_ready)
                RecordingStatus.recorded -> context?.getString(R.string.common_text_video_recorded)
                else -> ""
            }
        }
    }

    override fun hideRecordSec() {
        binding.tvRecordSec.visibility = View.GONE
    }

    override fun showRecordSec() {
        binding.tvRecordSec.visibility = View.VISIBLE
    }

    override fun removeVideoFile() {
        // Only the file on disk is deleted; the File reference is kept, so later recordings can
        // reuse the same path.
        if(videoFile?.exists() == true) videoFile.delete()
    }

    override fun setRecordSecBackground(backgroundRes: Int) {
        Util.runOnMainThread { binding.tvRecordSec.background = AppCompatResources.getDrawable(requireContext(), backgroundRes) }
    }

    override fun setRecordSec(sec: String?) {
        Util.runOnMainThread { binding.tvRecordSec.text = sec }
    }

    override fun setRecordProgressbar(value: Int) {
        Util.runOnMainThread { binding.pbRecord.progress = value }
    }

    override fun hideStartVideoBtn() {
        binding.ivStartVideo.visibility = View.GONE
    }

    override fun showStartVideoBtn() {
        Util.runOnMainThread {
            binding.ivStartVideo.run {
                visibility = View.VISIBLE
                isEnabled = true
            }
        }
    }

    override fun showStopRecordBtn() {
        binding.ivStopRecord.visibility = View.VISIBLE
    }

    override fun getQuestionId(): String {
        return questionId
    }

    override fun getDuration(videoFilePath: String): Double {
        // MediaPlayer.create returns null when the media cannot be prepared, and that case is
        // reported as 0.0 seconds.
        val mp = MediaPlayer.create(context, Uri.parse(videoFilePath)) ?: return 0.0
        // The player reports milliseconds, so 12500 becomes 12.5 seconds.
        val duration = mp.duration / 1000.0 // In seconds
        // Releasing straight away frees the decoder that create allocated just to read the
        // duration.
        mp.release()

        return duration
    }
}

/**
 * Paints the view in the colour colorRes.
 */
private fun setBG(view: View, colorRes: Int, context: Context) {
    // colorRes is a resource id, which is resolved to a colour value against the given context.
    view.setBackgroundColor(context.getColor(colorRes))
}
