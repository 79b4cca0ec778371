/*
 * Binds one forum comment row. It shows an optional preview of the parent comment, the author,
 * avatar, relative time, HTML body, attached images and like state, and it wires the like, reply
 * and edit/delete taps to the caller's callbacks. from() inflates the binding. onBind must run on
 * every reuse, because it resets the visibility, layout params, adapters and listeners that a
 * previous comment may have changed. A like tap changes the comment in place through markAs and
 * redraws the like views before likeCallback runs. Comments whose shouldDisplay() is false lose
 * their avatar, images and action buttons.
 */
package io.lorralor.sdk.forum.viewHolder

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.lorralor.sdk.common.util.HtmlUtil
import io.lorralor.sdk.forum.adapter.ImagesAdapter
import io.lorralor.sdk.forum.util.Util
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.CommentItemViewBinding
import io.lorralor.sharedmodule.manager.KmmForumManager
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmForumComment
import io.lorralor.sharedmodule.utils.KmmStrings

class CommentViewHolder (val binding: CommentItemViewBinding)  : RecyclerView.ViewHolder(binding.root) {

    private var imageLayoutManager: RecyclerView.LayoutManager? = null

    /**
     * Captured once, when the holder is built, so the preview text can get its original color back
     * after a hidden parent turned it yellow on an earlier bind.
     */
    private val defaultToCommentTextColors = binding.tocommentText.textColors

    /**
     * The button is activated when the current user's id is in likedUsers, and the count is that
     * list's size. A null or hidden comment hides both views. The shown branch never makes
     * commentLike visible, so onBind does that first.
     */
    private fun setCommentLikeStatus(comment: KmmForumComment?) {
        if(comment != null && comment.shouldDisplay()) {
            binding.commentLike.isActivated = comment.likedUsers.contains(KmmIdentityManager.userId)
            binding.commentLikeCount.visibility = View.VISIBLE
            binding.commentLikeCount.text = comment.likedUsers.size.toString()
        } else {
            binding.commentLike.visibility = View.GONE
            binding.commentLikeCount.visibility = View.GONE
        }
    }

    var imagesAdapter: ImagesAdapter? = null
    var attachedMedias: List<ImagesAdapter.Companion.RawImageDic>? = null

    /**
     * Each media becomes a RawImageDic carrying its url twice plus the media object. A fresh
     * adapter replaces the old one on every bind. Null medias leaves attachedMedias null and
     * submits an empty list.
     */
    private fun setAttachedMedia(context: Context, comment: KmmForumComment) {
        attachedMedias = comment.medias?.map { media ->
            ImagesAdapter.Companion.RawImageDic(media.url, null, media.url, null, media)
        }
        imagesAdapter = ImagesAdapter(context, null)
        binding.commentImagesPanel.adapter = imagesAdapter
        imagesAdapter?.addDataAndSubmit(attachedMedias.orEmpty())
    }

    fun onBind(
        context: Context,
        comment: KmmForumComment,
        toComment: KmmForumComment?,
        likeCallback: (liked: Boolean, comment: KmmForumComment) -> Unit,
        commentCallback: (comment: KmmForumComment) -> Unit,
        settingCallback: (comment: KmmForumComment, action: String) -> Unit
    ) {
        // A new LinearLayoutManager is set on each bind, so the images panel has a layout manager
        // before setAttachedMedia assigns its adapter.
        imageLayoutManager = LinearLayoutManager(context)
        binding.commentImagesPanel.layoutManager = imageLayoutManager as LinearLayoutManager?

        if (toComment != null) {
            // Restoring WRAP_CONTENT undoes the zero width and height that the no-parent branch
            // may have set on this recycled holder. The cast assumes the parent is a LinearLayout.
            binding.tocommentPointer.layoutParams.let {
                it as LinearLayout.LayoutParams
                it.width = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.tocommentPointer.layoutParams = it
            }
            binding.tocommentPanel.layoutParams.let {
                it as LinearLayout.LayoutParams
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.tocommentPanel.layoutParams = it
            }

            binding.tocommentAuthor.text = KmmStrings.format(
                context,
                "common_android_text_comment_of",
                listOf(toComment.participantDisplayName(context))
            )

            // A hidden parent is shown as plain yellow text. A visible one gets the captured
            // default color back and its text rendered as HTML.
            if (!toComment.shouldDisplay()) {
                binding.tocommentText.setTextColor(context.getColor(R.color.mtk_common_baseYellowColor))
                binding.tocommentText.text = toComment.getCommentText(context)
            } else {
                binding.tocommentText.setTextColor(defaultToCommentTextColors)
                HtmlUtil.setHTMLString(binding.tocommentText, toComment.getCommentText(context))
            }
        } else {
            // The preview is collapsed by giving it zero size rather than by changing its
            // visibility.
            binding.tocommentPointer.layoutParams = binding.tocommentPointer.layoutParams.apply { width = 0 }
            binding.tocommentPanel.layoutParams = binding.tocommentPanel.layoutParams.apply { height = 0 }
        }

        binding.commentCreator.text = comment.participantDisplayName(context)

        if (comment.shouldDisplay()) {
            val participant: KmmCampaignParticipant? = comment.participant
            if (participant != null) {
                binding.commentProfile.setImageResource(Util.profileIconResourceId(context, participant))
                binding.commentProfile.setBackgroundColor(context.getColor(R.color.mtk_common_base3BackgroundColor))

                // Only the author's own comments, and only those with a participant, get the edit
                // menu button.
                binding.commentEdit.visibility = if (KmmForumManager.isMy(comment)) View.VISIBLE else View.GONE
            } else {
                binding.commentProfile.setImageResource(R.drawable.img_logoprofile)
                binding.commentEdit.visibility = View.GONE
            }

            binding.commentLike.visibility = View.VISIBLE
            binding.commentReply.visibility = View.VISIBLE
            setAttachedMedia(context, comment)
        } else {
            binding.commentProfile.setImageResource(R.drawable.baseline_person_24)
            // Clearing the adapter stops a recycled holder from still showing the previous
            // comment's images.
            binding.commentImagesPanel.adapter = null
            binding.commentEdit.visibility = View.GONE
            binding.commentReply.visibility = View.GONE
            binding.commentLike.visibility = View.GONE
        }

        binding.commentCreatedTime.text = Util.relativeTimeString(comment?.createdAt)

        HtmlUtil.setHTMLString(binding.commentDesc, comment.getCommentText(context))

        setCommentLikeStatus(comment)

        // The listener captures this bind's comment, and the next onBind replaces it. If
        // likedUsers is [a, b] and the user is a, toLike is false: markAs(false) runs and the
        // count is then redrawn from the list.
        binding.commentLike.setOnClickListener {
            io.lorralor.sdk.common.util.Util.addHaptic(it)
            val toLike = comment.likedUsers?.contains(KmmIdentityManager.userId) != true
            comment?.markAs(toLike)
            // UI Update
            this.setCommentLikeStatus(comment)
            // Callback
            likeCallback(toLike, comment)
        }
        binding.commentEdit.setOnClickListener {
            io.lorralor.sdk.common.util.Util.addHaptic(it)
            // The popup is built anew on each tap, and its titles come from localized strings.
            val popupMenu = PopupMenu(context, it)
            popupMenu.menuInflater.inflate(R.menu.comment_edit_menu, popupMenu.menu)

            val menuEdit: MenuItem = popupMenu.menu.findItem(R.id.comment_edit)
            val menuDelete: MenuItem = popupMenu.menu.findItem(R.id.comment_delete)

            menuEdit.title = SpannableString(
                KmmStrings.get(context, "common_text_edit")
            )
            // The whole delete label is colored red, from index 0 to its length.
            SpannableString(
                KmmStrings.get(context, "common_text_delete")
            ).let { spanString ->
                spanString.setSpan(
                    ForegroundColorSpan(context.getColor(R.color.mtk_common_baseRedColor)),
                    0, spanString.length,
                    0
                )
                menuDelete.title = spanString
            }

            popupMenu.show()
            // The listener is attached after show(), which still comes before any item can be
            // tapped. The two known ids pass "delete" or "edit" to settingCallback and return
            // true. Any other id returns false.
            popupMenu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.comment_delete -> {
                        settingCallback(comment, "delete")
                        return@setOnMenuItemClickListener true
                    }
                    R.id.comment_edit -> {
                        settingCallback(comment, "edit")
                        return@setOnMenuItemClickListener true
                    }
                    else -> return@setOnMenuItemClickListener false
                }
            }
        }
        binding.commentReply.setOnClickListener {
            io.lorralor.sdk.common.util.Util.addHaptic(it)
            commentCallback(comment)
        }
    }

    companion object {
        /**
         * attachToParent is false because the RecyclerView adds the item view itself.
         */
        fun from(parent: ViewGroup): CommentViewHolder {
            val binding: CommentItemViewBinding = CommentItemViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return CommentViewHolder(binding)
        }
    }
}
