/*
 * Stands in for an image loader without loading anything: the callback form reports start and then
 * failure at once, so onComplete is never called.
 */
package io.lorralor.sdk.common.util.imageLoader

import android.content.Context
import android.widget.ImageView
import io.lorralor.sdk.common.util.ImageLoader

class DummyLoader constructor(private val context: Context) : ImageLoader {

    override fun load(url: String?, view: ImageView) {
        super.load(url, view)
    }

    override fun load(url: String?, imageView: ImageView, onStarted: () -> Unit, onComplete: () -> Unit, onFailed: () -> Unit) {
        onStarted()
        onFailed()
    }
}
