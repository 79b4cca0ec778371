/*
 * Shows forum sections in a RecyclerView, each row with a title, a description and either a post
 * count or a private label, and reports taps to onClick. Lists come in through addDataAndSubmit,
 * which wraps each section in a SectionItem on a background dispatcher and then submits the list
 * on the main thread. ListAdapter then uses SectionDiffCallback to match rows by objectId and to
 * decide which rows rebind. SectionViewHolder.from inflates each row, and onBind fills it.
 */
package io.lorralor.sdk.forum.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.SectionItemViewBinding
import io.lorralor.sharedmodule.model.KmmForumSection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SectionAdapter(val context: Context, val onClick: (section: KmmForumSection) -> Unit) :
    ListAdapter<SectionAdapter.SectionItem, RecyclerView.ViewHolder>(SectionAdapter.SectionDiffCallback()) {
    /**
     * Only the wrapping of sections into SectionItem runs on this Default-dispatcher scope; the
     * submission itself switches to Main.
     */
    private val adapterScope = CoroutineScope(Dispatchers.Default)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SectionViewHolder).onBind(getItem(position).section, onClick)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder =
        SectionViewHolder.from(parent)

    class SectionViewHolder(val binding: SectionItemViewBinding) : RecyclerView.ViewHolder(binding.root) {
        fun onBind(section: KmmForumSection, callback: (section: KmmForumSection) -> Unit) {
            binding.apply {
                sectionTitle.text = section.sectionName
                sectionDesc.text = section.sectionDesc

                if (section.isPrivate) {
                    sectionPostCount.setText(R.string.common_text_private)
                } else {
                    // Counts are capped for display: 150 shows as "99+", while 99 shows as "99".
                    if (section.postCount > 99) sectionPostCount.text = "99+"
                    else sectionPostCount.text = section.postCount.toString()
                }
                // The listener is replaced on every bind, so a recycled row calls back with the
                // section it currently shows, not an earlier one.
                sectionPanel.setOnClickListener {
                    callback(section)
                }
            }
        }

        companion object {
            fun from(parent: ViewGroup): SectionViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = SectionItemViewBinding.inflate(layoutInflater, parent, false)
                return SectionViewHolder(binding)
            }
        }
    }

    fun addDataAndSubmit(item: List<KmmForumSection>?) {
        adapterScope.launch {
            // A null input stays null here, and submitting null makes ListAdapter clear the list.
            val sectionItems = item?.map { SectionItem(it) }
            withContext(Dispatchers.Main) {
                submitList(sectionItems)
            }
        }
    }

    /**
     * The generated equals and hashCode use only section; pCount is declared in the body, so it is
     * excluded from them and is fixed when the item is built.
     */
    data class SectionItem(val section: KmmForumSection) {
        val pCount = section.postCount
    }

    class SectionDiffCallback : DiffUtil.ItemCallback<SectionItem>() {
        override fun areItemsTheSame(oldItem: SectionItem, newItem: SectionItem): Boolean {
            return oldItem.section.objectId == newItem.section.objectId
        }

        override fun areContentsTheSame(oldItem: SectionItem, newItem: SectionItem): Boolean {
            // The section is compared by reference (KmmForumSection is not a data class), so a
            // refetched section rebinds; pCount is the count taken when the item was built, so a
            // count changed in place rebinds too.
            return oldItem == newItem && oldItem.pCount == newItem.pCount
        }
    } 
}
