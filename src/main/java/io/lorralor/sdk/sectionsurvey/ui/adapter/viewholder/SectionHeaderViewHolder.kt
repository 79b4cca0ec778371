/*
 * Binds the section cell with only the base holder's header and attachment steps. Unlike
 * InfoViewHolder, it sets no question number or guide text. from inflates the layout unattached,
 * because the RecyclerView adds the view itself.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import io.lorralor.sharedmodule.databinding.ItemSectionViewHolderBinding
import io.lorralor.sharedmodule.model.KmmSurveySection

/**
 * The section's own cell, first in the list: its title, description and media.
 */
class SectionHeaderViewHolder(binding: ItemSectionViewHolderBinding) : BaseScrollSurveyViewHolder(binding.root) {

    fun onBind(context: Context, section: KmmSurveySection?) {
        setHeaderArea(section)
        setAttachmentInteractions()
    }

    companion object {
        fun from(parent: ViewGroup): SectionHeaderViewHolder {
            val binding = ItemSectionViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return SectionHeaderViewHolder(binding)
        }
    }
}
