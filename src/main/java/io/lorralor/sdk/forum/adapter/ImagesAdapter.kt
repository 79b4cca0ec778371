/*
 * Shows a post's attached media in a RecyclerView: images from a remote address or an in-memory
 * bitmap, and videos as thumbnails, with an optional way to remove each entry. Lists arrive
 * through addDataAndSubmit, which moves to the main thread and submits only the newest list.
 * DiffUtil then matches old and new entries and rebinds the changed ones. Each view holder binds
 * one entry, picks the image or video view from the media type, and sets up either a remove button
 * or a tap to open the photo, depending on whether a delete callback was given.
 */
package io.lorralor.sdk.forum.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.common.util.ImageLoader
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.forum.adapter.ImagesAdapter.Companion.RawImageDic
import io.lorralor.sharedmodule.databinding.PostImagesViewBinding
import io.lorralor.sharedmodule.model._AttachedMedia
import io.lorralor.sharedmodule.utils.KmmCommonUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

class ImagesAdapter(
    private val context: Context,
    private val deleteCallback: ((RawImageDic) -> Unit)?
): ListAdapter<RawImageDic, RecyclerView.ViewHolder>(ImageDiffUtilCallback()) {
    /**
     * Background scope whose only job here is to switch back to Dispatchers.Main before
     * submitting.
     */
    private val adapterScope = CoroutineScope(Dispatchers.Default)
    /**
     * Numbers each submit call. For example, if calls 1 and 2 are both queued before either runs,
     * call 1 finds the counter at 2 and drops its list.
     */
    private val submitGeneration = AtomicInteger(0)

    companion object {
        // An entry can be local (url or bitmap) or remote (remoteUrl and parseObjectId), plus
        // optional media details; data class equality is what areContentsTheSame relies on.
        data class RawImageDic(
            val url: String? = null,
            val bitmap: Bitmap? = null,
            val remoteUrl: String? = null,
            val parseObjectId: String? = null,
            val attachedMedia: _AttachedMedia? = null
        )
    }

    fun addDataAndSubmit(images: List<RawImageDic>) {
        val generation = submitGeneration.incrementAndGet()
        adapterScope.launch {
            // submitList must run on the main thread, and only the latest list is submitted
            withContext(Dispatchers.Main) {
                if (generation == submitGeneration.get()) {
                    submitList(images)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ImagesViewHolder).onBind(context, getItem(position), deleteCallback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagesViewHolder {
        return ImagesViewHolder.from(parent)
    }

    class ImageDiffUtilCallback : DiffUtil.ItemCallback<RawImageDic>() {
        override fun areItemsTheSame(
            oldItem: RawImageDic,
            newItem: RawImageDic
        ): Boolean {
            // Items are matched by url; entries without a url are matched by remoteUrl and
            // parseObjectId.
            if (oldItem.url != null || newItem.url != null) {
                // If only one side has a url they count as different items; the remoteUrl check is
                // reached only when both urls are null.
                return oldItem.url == newItem.url
            }
            return oldItem.remoteUrl == newItem.remoteUrl &&
                oldItem.parseObjectId == newItem.parseObjectId
        }

        override fun areContentsTheSame(
            oldItem: RawImageDic,
            newItem: RawImageDic
        ): Boolean {
            // Contents compare every field, so a change to bitmap, remoteUrl or attachedMedia
            // is rebound.
            return oldItem == newItem
        }
    }

    class ImagesViewHolder(val binding: PostImagesViewBinding):
        RecyclerView.ViewHolder(binding.root) {
        fun onBind(
            context: Context,
            media: RawImageDic,
            function: ((RawImageDic) -> Unit)?
        ) {
            // Any other type, or a null attachedMedia, changes neither view's visibility or
            // content.
            if (media.attachedMedia?.type == "image") {
                binding.postImage.visibility = View.VISIBLE
                binding.postThumbnailView.visibility = View.GONE
                // remoteUrl wins over bitmap when both are set; with neither, the image view keeps
                // whatever it showed before.
                if (media.remoteUrl != null) {
                    val url = KmmCommonUtil.safeURLForNEXONMedia(media.remoteUrl!!)
                    ImageLoader[context].load(url, binding.postImage)
                } else if (media.bitmap != null) {
                    binding.postImage.setImageBitmap(media.bitmap)
                }
            } else if (media.attachedMedia?.type == "video") {
                binding.postThumbnailView.visibility = View.VISIBLE
                binding.postImage.visibility = View.GONE
                // With a thumbUrl, the thumbnail and the video address are both passed on; without
                // one, the video url itself is the thumbnail source; if both are null, nothing is
                // loaded.
                media.attachedMedia!!.thumbUrl?.let { thumbUrl ->
                    val thumbnailUrl = KmmCommonUtil.safeURLForNEXONMedia(thumbUrl)
                    val videoUrl = KmmCommonUtil.safeURLForNEXONMedia(media.attachedMedia!!.url)
                    binding.postThumbnailView.loadThumbnailFrom(thumbnailUrl, videoUrl)
                } ?: media.attachedMedia!!.url?.let {
                    val thumbnailUrl = KmmCommonUtil.safeURLForNEXONMedia(it)
                    binding.postThumbnailView.loadThumbnailFrom(thumbnailUrl)
                }
            }

            // With a callback, the remove button hands this entry to it. Without one, the button
            // is hidden and tapping the image opens the photo, using remoteUrl first and then url.
            if (function != null) {
                binding.imageRemove.setOnClickListener {
                    function(media)
                }
            } else {
                binding.imageRemove.visibility = View.GONE
                binding.postImage.setOnClickListener { view ->
                    Util.addHaptic(view)
                    Util.showPhoto(context, media.remoteUrl ?: media.url)
                }
            }
        }

        companion object {
            fun from(parent: ViewGroup): ImagesViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // attachToRoot is false because RecyclerView adds the item view to its parent
                // itself.
                val binding = PostImagesViewBinding.inflate(layoutInflater, parent, false)
                return ImagesViewHolder(binding)
            }
        }
    }
}
