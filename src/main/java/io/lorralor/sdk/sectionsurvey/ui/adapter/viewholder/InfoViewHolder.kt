/*
 * Binds an info cell through three steps of the base holder in order: header area, attachment
 * interactions, then question number and guide text. from inflates the layout with attachToParent
 * false, because a RecyclerView adds each holder's view to the list itself.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import io.lorralor.sharedmodule.databinding.ItemInfoViewHolderBinding
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/**
 * An "info" question: text and media only, headed "Information", with nothing to answer.
 */
class InfoViewHolder(binding: ItemInfoViewHolderBinding) : BaseScrollSurveyViewHolder(binding.root) {

    fun onBind(context: Context, question: KmmSurveyQuestion?) {
        setHeaderArea(question)
        setAttachmentInteractions()
        setQuestionNumberAndGuideText(context, question)
    }

    companion object {
        fun from(parent: ViewGroup): InfoViewHolder {
            val binding = ItemInfoViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return InfoViewHolder(binding)
        }
    }
}
