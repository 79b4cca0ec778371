/*
 * Shows one section asset in a list row: from inflates the asset layout unattached to its parent,
 * and onBind fills the shared header before loading attachments.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import io.lorralor.sharedmodule.databinding.ItemAssetViewHolderBinding
import io.lorralor.sharedmodule.model.KmmSectionAsset

class AssetViewHolder (
    binding: ItemAssetViewHolderBinding
) : BaseScrollSurveyViewHolder(binding.root) {

    fun onBind(context: Context, item: KmmSectionAsset?) {
        // Order matters here, because setHeaderArea stores the attachment URLs that
        // setAttachmentInteractions then reads to show or hide the media.
        setHeaderArea(item)
        setAttachmentInteractions()
    }

    companion object {
        fun from(parent: ViewGroup): AssetViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = ItemAssetViewHolderBinding.inflate(layoutInflater, parent, false)
            return AssetViewHolder(binding)
        }
    }
}
