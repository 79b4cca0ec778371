/*
 * Serializable task detail whose type string picks fixed KmmStrings resource keys to build a
 * localized description and a localized name. An unknown or null type yields an empty string in
 * both methods. For interview tasks, the name also depends on interviewType.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.utils.KmmStrings
import kotlinx.serialization.Serializable

@Serializable
data class _CampaignTaskDetail(
    val type: String? = null,
    val interviewType: String? = null,
    val interviewDuration: String? = null,
    val text: String? = null) {

    /**
     * Each known type maps to its own description key, except "other", which reuses the plain
     * "other" name text. The context is passed to KmmStrings unchanged.
     */
    fun getLocalizedTaskDescription(context: Any): String {
        return when (type) {
            "pcViewPlus" -> KmmStrings.get(context, "common_msg_task_desc_pcViewPlus")
            "videoDiary" -> KmmStrings.get(context, "common_msg_task_desc_videoDiary")
            "survey" -> KmmStrings.get(context, "common_msg_task_desc_survey")
            "appTest" -> KmmStrings.get(context, "common_msg_task_desc_appTest")
            "mobileUX" -> KmmStrings.get(context, "common_msg_task_desc_mobileUX")
            "other" -> KmmStrings.get(context, "common_text_other")
            "pdfMarkup" -> KmmStrings.get(context, "common_msg_task_desc_pdfMarkup")
            "interview" -> KmmStrings.get(context, "common_msg_task_desc_interview")
            "birdsEye" -> KmmStrings.get(context, "common_msg_task_desc_birdsEye")
            else -> ""
        }
    }

    /**
     * Unlike the description method, this one takes a nullable context. Type "videoDiary" has no
     * case here, so its name comes back as "" even though it has a description.
     */
    fun getLocalizedTaskName(context: Any?): String {
        return when (type) {
            "pcViewPlus" -> KmmStrings.get(context, "common_text_pc_view_plus")
            "survey" -> KmmStrings.get(context, "common_text_survey")
            "appTest" -> KmmStrings.get(context, "common_text_app_test")
            "mobileUX" -> KmmStrings.get(context, "common_text_mobile_ux")
            "other" -> KmmStrings.get(context, "common_text_other")
            "pdfMarkup" -> KmmStrings.get(context, "common_text_pdf_markup")
            "interview" -> {
                // Without an interview type, fall back to the video interview name
                interviewType?.let {
                    // Only the exact value "focus group", with the space, selects the focus group
                    // name. "video" and any other value, for example "phone", get the video
                    // interview name.
                    when (it) {
                        "video" -> KmmStrings.get(context, "common_text_video_interview")
                        "focus group" -> KmmStrings.get(context, "common_text_focus_group")
                        else -> KmmStrings.get(context, "common_text_video_interview")
                    }
                } ?: KmmStrings.get(context, "common_text_video_interview")
            }
            "birdsEye" -> KmmStrings.get(context, "common_text_birds_eye")
            else -> ""
        }
    }
}
