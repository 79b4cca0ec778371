/*
 * Base view holder for scrolling survey rows that fills a shared header from a section, a section
 * asset or a question, and then shows the attached media. setHeaderArea picks the header filler by
 * the item's runtime type. Each filler sets the title and description labels and stores the image,
 * video and thumbnail URLs in private fields. setAttachmentInteractions must run afterwards, since
 * it only reads those fields. When compactMode is true, every method except setHeaderArea returns
 * at once and leaves the views untouched.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.common.custom.widget.MTKAttachedImageView
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout
import io.lorralor.sdk.common.custom.widget.MTKVideoThumbnailView
import io.lorralor.sdk.common.util.HtmlUtil
import io.lorralor.sdk.common.util.Util
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager
import io.lorralor.sharedmodule.model.KmmSectionAsset
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model.KmmSurveySection
import io.lorralor.sharedmodule.utils.KmmCommonUtil
import io.lorralor.sharedmodule.utils.KmmSurveyUtil

@SuppressLint("SetTextI18n")
open class BaseScrollSurveyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Holds the row's root view, but reassigning it does not rebind the label fields, which are
     * looked up once at construction.
     */
    var view = view
    /**
     * When true, the header, attachment and guide methods return before touching any view, so a
     * recycled row keeps what it showed before.
     */
    var compactMode = false

    protected val questionNumLabel: TextView = view.findViewById(R.id.tv_question_num)
    private val questionTitleLabel: TextView = view.findViewById(R.id.tv_question_title)
    private val descriptionLabel: TextView = view.findViewById(R.id.tv_description)
    protected val guidelabel: TextView = view.findViewById(R.id.tv_question_guide_description)
    private val attachedImageView: MTKAttachedImageView = view.findViewById(R.id.attached_image_view)
    private val attachedVideoView: MTKVideoThumbnailView = view.findViewById(R.id.attached_video_thumbnail)

    /**
     * These are nullable because a layout may omit these views, in which case the lookup yields
     * null.
     */
    val scrollView: ScrollView? = view.findViewById(R.id.scroll_view)
    val mainContainer: MTKRoundCornerLayout? = view.findViewById(R.id.main_container)

    /**
     * Written by the header fillers and read by setAttachmentInteractions, which treats null as no
     * media.
     */
    private var attachedVideoURL: String? = null
    private var attachedImageURL: String? = null
    private var attachedVideoThumbnailURL: String? = null

    private fun setQuestionHeader(question: KmmSurveyQuestion?) {
        if (compactMode) return
        val gridQuestions = question?.gridQuestions
        // For a grid question, the title and media come only from the first grid entry, so the
        // list must hold at least one entry.
        if (gridQuestions != null) {
            HtmlUtil.setHTMLString(questionTitleLabel, gridQuestions[0].localizedText_2)
            attachedImageURL = KmmCommonUtil.safeURLForNEXONMedia(gridQuestions[0].attachedImageURL)
            attachedVideoURL = KmmCommonUtil.safeURLForNEXONMedia(gridQuestions[0].attachedVideoURL)
            attachedVideoThumbnailURL = KmmCommonUtil.safeURLForNEXONMedia(gridQuestions[0].attachedVideoThumbnailURL)
        } else {
            HtmlUtil.setHTMLString(questionTitleLabel, question?.question?.localizedText_2)
            attachedImageURL = KmmCommonUtil.safeURLForNEXONMedia(question?.question?.attachedImageURL)
            attachedVideoURL = KmmCommonUtil.safeURLForNEXONMedia(question?.question?.attachedVideoURL)
            attachedVideoThumbnailURL = KmmCommonUtil.safeURLForNEXONMedia(question?.question?.attachedVideoThumbnailURL)
        }
        // Questions show no description here, and the number and guide labels are left to
        // setQuestionNumberAndGuideText.
        descriptionLabel.visibility = View.GONE
    }

    private fun setSectionAsset(asset: KmmSectionAsset?) {
        if (compactMode)  return
        // Assets show only their description, so the title, number and guide labels are hidden.
        questionTitleLabel.visibility = View.GONE
        questionNumLabel.visibility = View.GONE
        guidelabel.visibility = View.GONE
        HtmlUtil.setHTMLString(descriptionLabel, asset?.localizedDesc_2)
        descriptionLabel.visibility = View.VISIBLE
        attachedImageURL = KmmCommonUtil.safeURLForNEXONMedia(asset?.attachedImageURL)
        attachedVideoURL = KmmCommonUtil.safeURLForNEXONMedia(asset?.attachedVideoURL)
        attachedVideoThumbnailURL = KmmCommonUtil.safeURLForNEXONMedia(asset?.attachedVideoThumbnailURL)
    }

    private fun setSectionHeader(section: KmmSurveySection?) {
        if (compactMode) return
        questionTitleLabel.text = section?.localizedTitle_2
        HtmlUtil.setHTMLString(descriptionLabel, section?.localizedDesc_2)
        descriptionLabel.visibility = View.VISIBLE
        questionNumLabel.visibility = View.GONE
        guidelabel.visibility = View.GONE

        attachedImageURL = KmmCommonUtil.safeURLForNEXONMedia(section?.attachedImageURL)
        attachedVideoURL = KmmCommonUtil.safeURLForNEXONMedia(section?.attachedVideoURL)
        attachedVideoThumbnailURL = KmmCommonUtil.safeURLForNEXONMedia(section?.attachedVideoThumbnailURL)
    }

    fun setAttachmentInteractions() {
        if (compactMode) return
        val imageURL = attachedImageURL
        // With neither URL, both media views are hidden; otherwise their visibility stays as the
        // layout or a previous bind left it.
        if (imageURL == null && attachedVideoURL == null) {
            attachedImageView.visibility = View.GONE
            attachedVideoView.visibility = View.GONE
            return
        }
        if (imageURL != null) {
            with(Util) {
                imageURL.notBlankLet { url ->
                    attachedImageView.loadImageFrom(url, true)
                }
            }
        }
        // A blank thumbnail URL falls back to loading the thumbnail from the video itself
        val videoURL = attachedVideoURL?.takeIf { it.isNotBlank() }
        if (videoURL != null) {
            val thumbnailURL = attachedVideoThumbnailURL?.takeIf { it.isNotBlank() }
            if (thumbnailURL != null) {
                attachedVideoView.loadThumbnailFrom(thumbnailURL, videoURL)
            } else {
                attachedVideoView.loadThumbnailFrom(videoURL)
            }
        }
    }

    fun setHeaderArea(item: Any?) {
        // Sections and assets are matched first, and anything else is cast to a question, so null
        // or an unrelated type throws here.
        if (item is KmmSurveySection) {
            setSectionHeader(item)
        } else if (item is KmmSectionAsset) {
            setSectionAsset(item)
        } else {
            setQuestionHeader(item as KmmSurveyQuestion)
        }
        // This runs even in compact mode, unlike the fillers.
        scrollView?.isVerticalScrollBarEnabled = false
    }

    fun setQuestionNumberAndGuideText(context: Context, question: KmmSurveyQuestion?) {
        if (compactMode) return
        // Optional questions get the localized optional text in parentheses, while required or
        // null questions get an empty suffix.
        val required = question?.let {
            if (!it.isRequired) "(${context.resources.getString(R.string.common_text_optional)})" else ""
        } ?: ""

        // For optional question 3 the label reads: question text, space, 3, space, parenthesized
        // optional text; a required question ends with a trailing space.
        var questionNum = context.resources.getString(R.string.common_text_question) + " " +
                "${KmmSurveyDataManager.getCurrentQuestionNumber(question)} $required"
        questionNumLabel.text = questionNum

        // info
        if (question?.questionType == "info") {
            questionNumLabel.text = context.getString(R.string.common_text_information)
        }

        guidelabel.visibility = View.VISIBLE
        updateGuideLabelColor(context, question)
        guidelabel.text = KmmSurveyUtil.getGuideDescription(context, question)
    }

    fun updateGuideLabelColor(context: Context, question: KmmSurveyQuestion?) {
        if (compactMode) return
        // The label turns red only while invalid-question check mode is on and validation of this
        // question returns false; otherwise it uses the primary color.
        guidelabel.setTextColor(context.getColor(
            if (KmmSurveyDataManager.isInvalidQuestionCheckMode &&
                KmmSurveyValidationManager.validateOnSurveyQuestion(question) == false) R.color.mtk_common_baseRedColor
            else R.color.mtk_common_primaryColor
        ))
    }
}
