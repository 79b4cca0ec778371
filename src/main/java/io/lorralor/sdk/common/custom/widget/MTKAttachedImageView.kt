/*
 * Shows one remote image with a progress indicator and opens it in a photo viewer on tap once
 * loading ends. loadImageFrom makes the view visible and hands the URL to the image loader, whose
 * start, complete and failed callbacks drive the progress indicator. On completion the view can
 * size the image to the drawable's aspect ratio; after either completion or failure it attaches
 * the tap handler.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import io.lorralor.sdk.common.util.ImageLoader
import io.lorralor.sdk.common.util.Util
import io.lorralor.sharedmodule.databinding.MtkAttachedImageViewBinding

internal open class MTKAttachedImageView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

  private val binding = MtkAttachedImageViewBinding.inflate(LayoutInflater.from(context), this, true)
  private val imageLoader = ImageLoader.get(context)

  ///////////////////////////////////////////////////////////////////////////
  // MARK: Getter
  ///////////////////////////////////////////////////////////////////////////

  private val imageView get() = binding.imageView
  private val progressCircular get() = binding.progressCircular

  ///////////////////////////////////////////////////////////////////////////
  // MARK: Load
  ///////////////////////////////////////////////////////////////////////////

  fun loadImageFrom(imageUrl: String?, fixedRatio: Boolean) {
    // A null or blank URL leaves visibility and the image untouched, so the view keeps whatever
    // state it had before.
    if (!imageUrl.isNullOrBlank()) {
      visibility = View.VISIBLE
      imageLoader.load(
        imageUrl, imageView,
        onStarted = {
          onLoadingStarted()
        },
        onComplete = {
          onLoadingComplete(fixedRatio, imageUrl)
        },
        onFailed = {
          onLoadingFailed(imageUrl)
        }
      )
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // MARK: Interactions
  ///////////////////////////////////////////////////////////////////////////

  private fun addInteractions(imageUrl: String?) {
    imageUrl ?: return
    imageView.setOnClickListener {
      Util.addHaptic(it)
      Util.showPhoto(context, imageUrl)
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // MARK: Functions
  ///////////////////////////////////////////////////////////////////////////

  private fun onLoadingStarted() {
    // View changes are wrapped in runOnMainThread so the loader callbacks can update the progress
    // indicator whatever thread they run on.
    Util.runOnMainThread {
      progressCircular.visibility = View.VISIBLE
      progressCircular.show()
    }
  }

  private fun onLoadingComplete(fixedRatio: Boolean, imageUrl: String?) {
    Util.runOnMainThread {
      progressCircular.hide()

      if (fixedRatio) {
        imageView.drawable?.let {
          val ratio = "${it.intrinsicWidth}:${it.intrinsicHeight}"

          // Height 0 with a dimension ratio lets the ConstraintLayout derive the height from the
          // width: a 1200x800 drawable gives ratio 1200:800. The cast needs the image view's
          // layout params to be ConstraintLayout params.
          imageView.layoutParams = (imageView.layoutParams as LayoutParams).apply {
            height = 0
            dimensionRatio = ratio
          }
        }
      }
    }
    // The tap handler is added after success and also after failure, so a failed image can still
    // be opened in the photo viewer.
    addInteractions(imageUrl)
  }

  private fun onLoadingFailed(imageUrl: String?) {
    Util.runOnMainThread {
      progressCircular.hide()
    }
    addInteractions(imageUrl)
  }
}
