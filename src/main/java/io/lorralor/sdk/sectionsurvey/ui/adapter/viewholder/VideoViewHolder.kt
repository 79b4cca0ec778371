/*
 * Binds a survey question that takes a video answer to a list cell, switching between a pre-record
 * layout and a recorded layout with a thumbnail. On each bind it derives the recording time limit
 * and locale from the question's recording rule, then wires the click handlers. Recording goes
 * through the cell listener: permissions are requested first, then a file in the external cache is
 * named and passed to recordMedia, whose callback stores the result on the question and reports
 * the change. The video file field is shared by the record, play and reset handlers.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.Manifest
import android.content.Context
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sdk.sectionsurvey.ui.dialog.video.VideoDialogView
import io.lorralor.sharedmodule.databinding.ItemVideoViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmLocalRecording
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import java.io.File

class VideoViewHolder
    constructor(val binding: ItemVideoViewHolderBinding): BaseScrollSurveyViewHolder(binding.root) {

    companion object {
        private const val VIDEO_DIR_NAME = "VideoCache"
        /**
         * Request code sent to onRequestPermissions together with the audio and camera
         * permissions.
         */
        const val VIDEO_PERMISSION_REQUEST = 9984

        fun from(parent: ViewGroup): VideoViewHolder {
            val binding = ItemVideoViewHolderBinding.inflate(
                LayoutInflater.from(parent.context)
                , parent
                , false)
            return VideoViewHolder(binding)
        }
    }

    // Set on bind from the question's stored recording, or to a newly named file when a recording
    // starts; the play and reset handlers read it.
    private var videoFile: File? = null
    private var videoDir: File? = null

    private var maxRecordingTimeMils: Int = 0

    private var locale: String? = null
    // --------------------------------------------------------------------------------------------
    // Private Method
    // --------------------------------------------------------------------------------------------
    private fun getRecordVideoPermissions(): Array<String> {
        return arrayOf(
          Manifest.permission.RECORD_AUDIO
          , Manifest.permission.CAMERA
        )
    }
    // --------------------------------------------------------------------------------------------
    // Public Method
    // --------------------------------------------------------------------------------------------
    fun onBind(activity: Context
               , question: KmmSurveyQuestion
               , onCellListener: OnCellListener?
               , onSurveyAnswerChange: (KmmSurveyQuestion) -> Unit
    ) {
        setHeaderArea(question)

        // Set Attachment
        setAttachmentInteractions()

        // Set title
        setQuestionNumberAndGuideText(activity, question)

        // Set Record Button
        maxRecordingTimeMils = question.question?.recordingRule?.let {
            // A positive length in the recording rule is treated as seconds and multiplied by
            // 1000. A zero or missing length, or a missing rule, falls back to 30000. Example:
            // length 45 gives 45000, length 0 gives 30000.
            return@let if (it.length?.toInt() ?: 0 > 0) it.length?.toInt()
            else null
        }?.times(1000) ?: 30 * 1000

        // Defaults to "en" so the locale!! passed to recordMedia cannot fail when the rule has no
        // locale.
        locale = question.question?.recordingRule?.locale ?: "en"

        // A stored local recording URL shows the recorded layout with a full-screen-kind thumbnail
        // of that file; without one the pre-record layout is shown.
        question.localRecording?.url?.let {

            // Set View Visibility
            binding.llBeforeRecord.visibility = View.GONE
            binding.llRecorded.visibility = View.VISIBLE

            // Set Image Thumbnail
            videoFile = File(it)

            binding.ivThumbnail.setImageBitmap(
                ThumbnailUtils.createVideoThumbnail(
                    videoFile!!.absolutePath
                    , MediaStore.Video.Thumbnails.FULL_SCREEN_KIND
                )
            )
        } ?: run {
            binding.llBeforeRecord.visibility = View.VISIBLE
            binding.llRecorded.visibility = View.GONE
        }

        // Click event
        binding.ivRecordBtnVideo.setOnClickListener {

            (activity as MTKSectionSurveyActivity).supportFragmentManager.findFragmentByTag(VideoDialogView.TAG)
                    ?: kotlin.run {
                // Reached only when no fragment with the video dialog tag exists, so a tap while
                // that dialog is showing does nothing.
                Util.addHaptic(it)

                onCellListener?.onRequestPermissions(
                    VIDEO_PERMISSION_REQUEST
                    , getRecordVideoPermissions()
                ) { granted ->
                    if (granted) {
                        // Check Audio&Video Media Directory
                        videoDir = File(activity.externalCacheDir!!.absolutePath, VIDEO_DIR_NAME)
                        videoDir?.mkdirs()
                        // The name joins the question objectId with the current time in
                        // milliseconds, so each new recording of one question gets its own file,
                        // e.g. q1_123456.mp4.
                        videoFile = File("${videoDir}/${question.objectId}_${System.currentTimeMillis()}.mp4")

                        onCellListener.recordMedia(
                            activity
                            , "video"
                            , question.objectId!!
                            , locale!!
                            , videoFile!!
                            , maxRecordingTimeMils
                        ) { answer, localPath, transcript, recordingLength ->
                            if (answer != null && recordingLength != null && transcript != null && localPath != null) {
                                // The result is saved only when all four values are non-null.
                                // Answers are stored in the order transcript, answer, length, and
                                // the question is persisted before the change callback runs.
                                question.localRecording = KmmLocalRecording(recordingLength.toInt(), localPath)
                                question.answers = listOf(transcript, answer, recordingLength)
                                KmmSurveyDataManager.updateSurveyQuestionWith(question)
                                onSurveyAnswerChange(question)
                            }
                        }
                    }
                }
            }
        }

        binding.ivThumbnail.setOnClickListener {
            Util.addHaptic(it)
            // Plays only when a file is set and still exists on disk.
            if(videoFile != null && videoFile!!.exists()){
               onCellListener?.playVideo(videoFile!!)
            }
        }

        binding.ivStartVideo.setOnClickListener {
            Util.addHaptic(it)
            if(videoFile != null && videoFile!!.exists()){
                onCellListener?.playVideo(videoFile!!)
            }
        }

        binding.ivRefreshBtn.setOnClickListener {
            Util.addHaptic(it)
            binding.llBeforeRecord.visibility = View.VISIBLE
            binding.llRecorded.visibility = View.GONE

            // videoFile keeps its path after deletion, so the exists checks in the play handlers
            // stop a deleted file from being played.
            videoFile?.delete()
            question.localRecording = null
            question.answers = null
            KmmSurveyDataManager.removeAnswer(question)
            onSurveyAnswerChange(question)
        }

    }
}
