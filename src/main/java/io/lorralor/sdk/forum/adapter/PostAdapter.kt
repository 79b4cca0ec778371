/*
 * Shows forum posts in a RecyclerView and reports taps on a post through the callback given to the
 * constructor. `addDataAndSubmit` wraps each post in a `PostListItem` on a background coroutine,
 * then hands the list to `ListAdapter.submitList` on the main thread. `PostDiffCallback` matches
 * items by object id but always reports their contents as changed, so each matched row is rebound.
 * `PostViewHolder.onBind` fills one row from a post. A shared generation counter makes an older
 * pending submit drop its list once a newer call has started.
 */
package io.lorralor.sdk.forum.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.common.util.HtmlUtil
import io.lorralor.sdk.forum.util.Util
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.PostItemViewBinding
import io.lorralor.sharedmodule.model.KmmForumPost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

class PostAdapter(val context: Context, val callback: (KmmForumPost) -> Unit): ListAdapter<PostAdapter.PostListItem, RecyclerView.ViewHolder>(PostDiffCallback()) {

    /**
     * Runs the list mapping on the Default dispatcher, away from the main thread.
     */
    private val adapterScope = CoroutineScope(Dispatchers.Default)
    /**
     * Incremented once per `addDataAndSubmit` call. For example, calls A and B set it to 1 and 2;
     * if A's job reaches Main after B's increment, A checks 1 == 2, fails, and skips its submit.
     */
    private val submitGeneration = AtomicInteger(0)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder = PostViewHolder.from(parent)

    /**
     * The cast holds because `onCreateViewHolder` only ever creates `PostViewHolder` instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PostViewHolder).onBind(context, getItem(position).post, callback = callback)
    }

    fun addDataAndSubmit(posts: List<KmmForumPost>?) {
        // The list is mapped off the main thread, but submitList runs on Main. A null posts list
        // is submitted as null, which clears the adapter. Only the latest list is submitted.
        val generation = submitGeneration.incrementAndGet()
        adapterScope.launch {

            val items = posts?.map { post -> PostListItem(post) }

            withContext(Dispatchers.Main) {
                if (generation == submitGeneration.get()) {
                    submitList(items)
                }
            }
        }
    }

    class PostViewHolder(val binding: PostItemViewBinding): RecyclerView.ViewHolder(binding.root) {
        companion object {
            fun from(parent: ViewGroup): PostViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = PostItemViewBinding.inflate(layoutInflater, parent, false)

                return PostViewHolder(binding)
            }
        }

        fun onBind(context: Context, post: KmmForumPost, callback: (KmmForumPost) -> Unit) {
            binding.postCreator.text = post.participantDisplayName(context)
            binding.postProfile.setImageResource(Util.profileIconResourceId(context, post.participant))
            binding.postProfile.setBackgroundColor(context.getColor(R.color.mtk_common_base3BackgroundColor))
            binding.postCreatedTime.text = Util.relativeTimeString(post.createdAt)
            binding.postTitle.text = post.postTitle
            HtmlUtil.setHTMLString(binding.postDesc, post.postText)
            binding.postDesc.setOnClickListener { view ->
                io.lorralor.sdk.common.util.Util.addHaptic(view)
                callback(post)
            }

            // Both tints are built on every bind: the primary colour marks comment or media icons
            // as active, and the gray colour marks a zero comment count.
            var colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(context.getColor(R.color.mtk_common_primaryColor), BlendModeCompat.SRC_ATOP)
            var noneFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(context.getColor(R.color.mtk_common_baseGrayColor), BlendModeCompat.SRC_ATOP)

            // `ifEmpty { null }` sends an empty list down the same `run` branch as a null list, so
            // both show "0" and a deactivated like icon.
            post.likedUsers?.ifEmpty { null }?.let { userIds ->
                binding.postLikeCount.visibility = View.VISIBLE
                binding.postLikeCount.text = userIds.size.toString()
                binding.postLikeIcon.isActivated = true
            } ?: run {
                binding.postLikeCount.text = "0"
                binding.postLikeIcon.isActivated = false
            }

            val commentCount = post.commentCount.toInt()
            // Any count of 0 or less takes the `run` branch; a count of -1, for example, shows "0"
            // with the gray tint.
            commentCount.takeIf { it > 0 }?.let { count ->
                binding.postCommentCount.visibility = View.VISIBLE
                binding.postCommentCount.text = count.toString()
                binding.postCommentIcon.colorFilter = colorFilter
            } ?: run {
                binding.postCommentIcon.colorFilter = noneFilter
                binding.postCommentCount.text = "0"
            }

            // Only whether media exist matters here; the media list itself is not read, it just
            // toggles the attachment icon.
            post.medias?.ifEmpty { null }?.let { medias ->
                binding.attachedImage.visibility = View.VISIBLE
                binding.attachedImage.colorFilter = colorFilter
            } ?: run { binding.attachedImage.visibility = View.GONE }

            // Taps on the whole panel and on the description both pass the same post to the
            // callback.
            binding.postPanel.setOnClickListener { view ->
                io.lorralor.sdk.common.util.Util.addHaptic(view)
                callback(post)
            }

        }
    }

    class PostDiffCallback: DiffUtil.ItemCallback<PostListItem>() {
        override fun areItemsTheSame(oldItem: PostListItem, newItem: PostListItem): Boolean {
            // Two items count as the same post when their object ids match, whatever their other
            // fields hold.
            return oldItem.oId == newItem.oId
        }

        override fun areContentsTheSame(oldItem: PostListItem, newItem: PostListItem): Boolean {
            // Returning false makes DiffUtil treat every matched item as changed, so each one is
            // rebound after a submit even when nothing differs.
            return false
        }
    }

    /**
     * The id is read once, from `post.objectId`, when the wrapper is created; the diff callback
     * compares that stored value.
     */
    data class PostListItem(val post: KmmForumPost) {
        val oId = post.objectId
    }
}
