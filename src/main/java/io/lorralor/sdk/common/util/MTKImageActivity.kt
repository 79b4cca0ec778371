/*
 * Adds its one image view in code on top of the inflated layout, loads the url into it, and
 * finishes on a tap on either view.
 */
package io.lorralor.sdk.common.util

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import io.lorralor.sdk.common.BaseAppCompatActivity
import io.lorralor.sdk.common.databinding.MtkImageActivityBinding

/**
 * The photo viewer behind Util.showPhoto: shows the image at the "url" extra over the whole
 * screen, and closes on a tap.
 */
class MTKImageActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = MtkImageActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val imageView = ImageView(this).apply {
            // FIT_CENTER shows the whole image at the largest scale that fits, with empty bands on
            // the short axis.
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        // These layout params assume the binding's root is a RelativeLayout.
        binding.root.addView(imageView, RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // A missing extra hands null to the loader.
        ImageLoader[this].load(intent.getStringExtra(EXTRA_URL), imageView)

        binding.root.setOnClickListener { finish() }
        // The image covers the whole root, so it needs its own listener for a tap on it to close
        // the viewer.
        imageView.setOnClickListener { finish() }
    }

    companion object {
        const val EXTRA_URL = "url"
    }
}
