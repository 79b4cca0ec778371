package io.lorralor.sdk.common.util.imageLoader

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Reports a Glide request's outcome. Both callbacks return false, so Glide still sets the image
 * or the error placeholder itself.
 */
class ImageRequestListener(private val onComplete: () -> Unit, private val onFailed: () -> Unit) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        onFailed()
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        onComplete()
        return false
    }
}
