/*
 * Plays a single video full screen from the URI string in the "uriString" intent extra, with a
 * MediaController for the playback controls. A progress indicator stays visible until the player
 * reports that the first video frame is rendering. Through the attach-state callbacks, the close
 * button is shown and hidden together with the controller. Both the button and the back key stop
 * playback before the activity finishes.
 */
package io.lorralor.sdk.common.util

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import io.lorralor.sdk.common.BaseAppCompatActivity
import io.lorralor.sharedmodule.databinding.MtkVideoPlayerViewBinding

class MTKVideoPlayerActivity : BaseAppCompatActivity(), View.OnAttachStateChangeListener {
    lateinit var binding: MtkVideoPlayerViewBinding

    /**
     * Stops playback and hides the view before finishing; the close button also comes through
     * here.
     */
    override fun onBackPressed() {
        binding.videoView.stopPlayback()
        binding.videoView.clearFocus()
        binding.videoView.visibility = View.GONE
        this.finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MtkVideoPlayerViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.videoPlayerProgressCircular.visibility = View.VISIBLE
        val uriString = intent.getStringExtra("uriString")
        val mediaController = MediaController(this)
        mediaController.setAnchorView(binding.videoView)
        // The extra is expected to be present, because its value is parsed directly into the video
        // URI.
        val videoUri: Uri = Uri.parse(uriString)
        binding.videoView.setMediaController(mediaController)
        binding.videoView.setVideoURI(videoUri)
        binding.videoView.requestFocus()
        binding.videoView.start()
        binding.videoView.setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                binding.videoPlayerProgressCircular.visibility = View.GONE
            }
            false
        }

        // The controller's view attaches when the controls appear and detaches when they hide,
        // which drives the two callbacks below.
        mediaController.addOnAttachStateChangeListener(this)

        binding.closeButton.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        binding.closeButton.visibility = View.VISIBLE
    }

    override fun onViewDetachedFromWindow(v: View) {
        binding.closeButton.visibility = View.GONE
    }
}
