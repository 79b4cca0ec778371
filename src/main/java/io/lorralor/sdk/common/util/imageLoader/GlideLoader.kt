/*
 * Loads images into an ImageView with Glide, calling onStarted before the request and passing
 * onComplete and onFailed to an ImageRequestListener attached to it.
 */
package io.lorralor.sdk.common.util.imageLoader

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import io.lorralor.sdk.common.util.ImageLoader

class GlideLoader constructor(private val context: Context) : ImageLoader {


    override fun load(url: String?, imageView: ImageView) {
        super.load(url, imageView)
    }

    /**
     * onStarted runs synchronously on the caller's thread, before Glide has begun the request.
     */
    override fun load(url: String?, imageView: ImageView, onStarted: () -> Unit, onComplete: () -> Unit, onFailed: () -> Unit) {
        onStarted()
        Glide.with(context)
            .load(url)
            .listener(ImageRequestListener(onComplete, onFailed))
            .into(imageView)
    }
}
