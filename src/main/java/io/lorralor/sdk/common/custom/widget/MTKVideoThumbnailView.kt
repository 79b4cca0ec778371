/*
 * Shows a video preview with a play button that opens the video. The two-argument
 * loadThumbnailFrom shows a given image right away. The video-only overload builds the preview
 * itself: for YouTube links it loads a still image built from the video id, and for other links it
 * prepares the video in an embedded VideoView and shows a frame once ready. Both paths end in
 * setInteractions, which reads the isYouTube flag to choose between an external view intent and
 * the in-app player activity.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import io.lorralor.sdk.common.util.ImageLoader
import io.lorralor.sdk.common.util.MTKVideoPlayerActivity
import io.lorralor.sdk.common.util.Util
import io.lorralor.sharedmodule.databinding.MtkVideoThumbnailViewBinding

import java.util.regex.Pattern

class MTKVideoThumbnailView(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs) {
    /**
     * Inflated with attachToRoot true, so the layout's views become children of this
     * ConstraintLayout.
     */
    val binding = MtkVideoThumbnailViewBinding.inflate(LayoutInflater.from(context), this, true)
    private val imageLoader = ImageLoader.get(context)
    /**
     * Only the video-only overload sets this, when it sees a YouTube host; it decides the click
     * target in setInteractions.
     */
    private var isYouTube = false

    private fun imageLoad(url: String) {
        imageLoader.load(url, binding.videoThumbnailView)
    }

    /**
     * For callers that already have a preview image: no spinner is shown and the play button works
     * at once. A null thumbnailUrl leaves the image view as it was.
     */
    fun loadThumbnailFrom(thumbnailUrl: String?, videoUrl: String?) {

        visibility = View.VISIBLE
        binding.videoThumbnailProgressCircular.hide()
        binding.videoThumbnailProgressCircular.visibility = View.GONE

        binding.videoPlayButton.visibility = View.VISIBLE
        binding.videoThumbnailView.visibility = View.VISIBLE

        thumbnailUrl?.let {
            imageLoad(it)
        }
        setInteractions(videoUrl)
    }

    /**
     * Returns before touching anything when the URL is null. The play button stays INVISIBLE,
     * which keeps its layout space, and the spinner runs until a preview is ready.
     */
    fun loadThumbnailFrom(videoUrl: String?) {

        // visibility init
        videoUrl ?: return
        visibility = View.VISIBLE
        binding.videoPlayButton.visibility = View.INVISIBLE
        binding.videoThumbnailProgressCircular.visibility = View.VISIBLE
        binding.videoThumbnailProgressCircular.show()

        // This is a plain substring test, so any URL mentioning either host takes this branch even
        // if the regex below finds no id.
        if (videoUrl.contains("youtube.com") || videoUrl.contains("youtu.be")) {
            binding.videoThumbnailProgressCircular.hide()
            isYouTube = true

            // extracts the video id from the YouTube link
            val ytRegex = Pattern.compile("https?://(?:www\\.)?youtu(?:\\.be/|be\\.com/(?:watch\\?v=|v/|embed/|user/(?:[\\w#]+/)+))([^&#?\\n]+)")
            val matcher = ytRegex.matcher(videoUrl)
            if (matcher.find()) {
                val id = matcher.group(1)
                if (id != null && !id.isBlank()) {
                    val ytThumbnailUrl = "https://img.youtube.com/vi/${id}/mqdefault.jpg"
                    imageLoad(ytThumbnailUrl)
                }
            }
            binding.videoPlayButton.visibility = View.VISIBLE
            setInteractions(videoUrl)
        }
        else {
            // Swaps the image view for the VideoView, whose own frame serves as the preview.
            binding.videoThumbnailVideoView.visibility = View.VISIBLE
            binding.videoThumbnailView.visibility = View.GONE

            binding.videoThumbnailVideoView.setVideoURI(Uri.parse(videoUrl))
            // The play button and click handling wait for preparation, so a video that never
            // prepares leaves the spinner showing and the button hidden.
            binding.videoThumbnailVideoView.setOnPreparedListener { mp ->

                binding.videoPlayButton.visibility = View.VISIBLE
                binding.videoThumbnailProgressCircular.visibility = View.GONE
                // Seeks to 100 ms so the paused VideoView shows a frame from near the start.
                mp.seekTo(100)

                setInteractions(videoUrl)
            }
        }
    }

    /**
     * Replaces any earlier click listener, so the latest load decides what the button opens.
     * YouTube links go out as ACTION_VIEW to whatever app handles them; other URLs go to
     * MTKVideoPlayerActivity as the "uriString" extra.
     */
    private fun setInteractions(uriString: String?) {

        uriString ?: return
        val uri = Uri.parse(uriString)
        binding.videoPlayButton.setOnClickListener {
            Util.addHaptic(it)
            if (isYouTube) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                context.startActivity(intent)
            }
            else {
                val intent = Intent(context, MTKVideoPlayerActivity::class.java)
                intent.putExtra("uriString", uriString)
                context.startActivity(intent)
            }
        }
    }
}
