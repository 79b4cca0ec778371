package io.lorralor.sdk.sectionsurvey.listener

import android.content.Context
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import java.io.File

/**
 * What the survey cells ask of their screen: play or record media, runtime permissions, and the
 * grid question's own screen.
 */
interface OnCellListener {
    fun playVideo(file: File)

    /**
     * finish gets (recording id, local path, transcript, seconds), or all nulls when cancelled.
     */
    fun recordMedia(
        context: Context?,
        mediaType: String,
        questionId: String?,
        locale: String?,
        outputFile: File?,
        fixedRecordingTime: Int,
        finish: (recordingId: String?, localPath: String?, transcript: String?, seconds: Double?) -> Unit,
    )

    fun onRequestPermissions(requestCode: Int, permissions: Array<out String>, resultCallback: (isPermissionGranted: Boolean) -> Unit)

    fun startGridAnswers(surveyQuestion: KmmSurveyQuestion, position: Int)
}
