/*
 * Derives survey screen text from the loaded data: whether the current section has a header to
 * show, and the instruction line under a question. The instruction is chosen by question type and
 * that type's rule, then looked up by resource name through KmmStrings, so a missing resource
 * shows its key.
 */
package io.lorralor.sharedmodule.utils

import android.content.Context
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

object KmmSurveyUtil {
    // The loaded section has a header to show (title, description or media) before its questions
    fun hasSectionInfo(): Boolean {
        val section = KmmSurveyDataManager.section ?: return false
        // The title and description count through their localized fallbacks; the video thumbnail
        // alone does not make a header, and a blank value counts as absent.
        return listOf(section.localizedTitle_2, section.localizedDesc_2, section.attachedImageURL, section.attachedVideoURL)
            .any { !it.isNullOrBlank() }
    }

    // What the question asks the participant to do, e.g. "Select up to 2"; empty for info
    fun getGuideDescription(context: Context, question: KmmSurveyQuestion?): String? {
        val q = question?.question ?: return null
        // The survey question's own questionType decides, which may differ from the back end
        // question's; a type not listed here gets the tap-to-select hint.
        return when (question.questionType) {
            "multipleChoice" -> {
                val rule = q.multipleChoiceRule
                val upTo = rule?.selectionRule?.get("up to")
                // The order matters: a wheel wins over everything, then single selection, then a
                // limit; e.g. multiple selection with "up to" 2 gives the select-up-to-2 text.
                when {
                    rule?.wheelType == true -> KmmStrings.get(context, "common_text_choose_from_list")
                    rule?.allowMultipleSelection != true -> KmmStrings.get(context, "common_msg_tap_to_select")
                    upTo != null -> KmmStrings.format(context, "common_msg_select_up_to_n", listOf(upTo.toString()))
                    else -> KmmStrings.get(context, "common_text_allow_mulitple_selections")
                }
            }
            "rankOrder" -> {
                val max = q.rankOrderRule?.partialRankMax
                // Partial ranking needs both the flag and a maximum; otherwise the tap-in-order
                // hint is shown.
                if (q.rankOrderRule?.allowPartialRank == true && max != null)
                    KmmStrings.format(context, "common_msg_rank_up_to_n", listOf(max.toString()))
                else KmmStrings.get(context, "common_msg_tap_in_order")
            }
            "openEnd" ->
                if (q.openEndRule?.isShortForm == true) KmmStrings.get(context, "common_msg_single_line_answers")
                else KmmStrings.get(context, "common_msg_type_your_answer")
            "fillBlank" -> q.fillBlankRule?.totalNumber?.let { KmmStrings.format(context, "common_msg_total_must_be_n", listOf(it)) }
                ?: KmmStrings.get(context, "common_msg_type_your_answer")
            "grid" -> KmmStrings.get(context, "common_text_tap_to_answer")
            "imageUpload" -> KmmStrings.get(context, "common_msg_upload_media_files")
            "video" -> KmmStrings.get(context, "common_text_tap_to_video_record")
            "voice" -> KmmStrings.get(context, "common_text_tap_to_audio_record")
            "info" -> ""
            else -> KmmStrings.get(context, "common_msg_tap_to_select")
        }
    }
}
