/*
 * Shows forum comments through a ListAdapter. addDataAndSubmit wraps each comment in a CommentItem
 * on a background dispatcher, then submits on the main thread, dropping any batch that a newer
 * call has superseded. The diff treats items with the same objectId as the same item and compares
 * their deleted, flagged, media and text values. On bind, each comment's toComment is looked up in
 * the current list by objectId and passed to the view holder along with the three callbacks.
 */
package io.lorralor.sdk.forum.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.forum.viewHolder.CommentViewHolder
import io.lorralor.sharedmodule.model.KmmForumComment
import io.lorralor.sharedmodule.model._AttachedMedia
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

class CommentAdapter(
    val context: Context,
    private val likeCallback: (Boolean, KmmForumComment) -> Unit,
    private val commentCallback: (KmmForumComment) -> Unit,
    private val settingCallback: (KmmForumComment, String) -> Unit
): ListAdapter<CommentAdapter.CommentItem, RecyclerView.ViewHolder>(CommentDiffCallback()) {
    /**
     * Reads the comment's fields when the item is built, and the diff compares these values rather
     * than asking the comment again.
     */
    data class CommentItem(val comment: KmmForumComment) {
        val oId: String? = comment.objectId
        val deleted: Boolean = comment.isDeleted
        val flagged: Boolean = comment.flaggedInappropriate
        val medias: List<_AttachedMedia>? = comment.medias
        val commentText: String? = comment.commentText
    }

    private val adapterScope = CoroutineScope(Dispatchers.Default)
    /**
     * Goes up on every submit call; a finished mapping is applied only if its number is still the
     * latest.
     */
    private val submitGeneration = AtomicInteger(0)

    class CommentDiffCallback: DiffUtil.ItemCallback<CommentItem>() {
        override fun areItemsTheSame(oldItem: CommentItem, newItem: CommentItem): Boolean {
            return oldItem.oId == newItem.oId
        }

        override fun areContentsTheSame(oldItem: CommentItem, newItem: CommentItem): Boolean {
            // An item whose old version has a toComment is always reported as changed, so every
            // reply comment is rebound on each submit.
            if (oldItem.comment.toComment != null) {
                return false
            }
            return oldItem.deleted == newItem.deleted
                    && oldItem.flagged == newItem.flagged
                    && oldItem.medias == newItem.medias
                    && oldItem.commentText == newItem.commentText

        }
    }

    /**
     * Linear scan of the current list that runs on every bind; returns null for a null id or when
     * no item matches.
     */
    private fun getComment(objectId: String?): CommentItem? {
        if (objectId == null)
            return null
        currentList.indices.forEach { it ->
            val item = getItem(it)
            if (item.oId == objectId)
                return getItem(it)
        }
        return null
    }

    fun addDataAndSubmit(comments: List<KmmForumComment>?) {
        // Calls A (gen 1) then B (gen 2): if A's mapping finishes after B's, it sees 2 ≠ 1 and is
        // dropped, so the older list never overwrites the newer one.
        val generation = submitGeneration.incrementAndGet()
        adapterScope.launch {
            // A null input stays null, and submitList(null) clears the list.
            val items = comments?.map {
                CommentItem(it)
            }
            withContext(Dispatchers.Main) {
                if (generation == submitGeneration.get()) {
                    submitList(items)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val comment = getItem(position).comment
        (holder as CommentViewHolder).onBind(context, comment, getComment(comment.toComment?.objectId)?.comment, likeCallback, commentCallback, settingCallback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        return CommentViewHolder.from(parent)
    }
}
