/*
 * Chooses an image-loading backend once, by whether the Glide class can be loaded at runtime, and
 * then hands out a GlideLoader or a DummyLoader to match.
 */
package io.lorralor.sdk.common.util

import android.content.Context
import android.widget.ImageView
import io.lorralor.sdk.common.util.imageLoader.DummyLoader
import io.lorralor.sdk.common.util.imageLoader.GlideLoader

interface ImageLoader {
    private enum class LoaderType {
        GLIDE, NONE
    }

    companion object {
        /**
         * Evaluated once when the companion is initialised. Catching Throwable means that both a
         * missing class and a failure while loading it select NONE.
         */
        private val loaderType: LoaderType = when (isClassAvailable("com.bumptech.glide.Glide")) {
            true -> LoaderType.GLIDE
            else -> LoaderType.NONE
        }

        private fun isClassAvailable(className: String): Boolean {
            return try {
                Class.forName(className)
                true
            } catch (e: Throwable) {
                false
            }
        }

        /**
         * Builds a new loader on every call and is invoked as ImageLoader[context].
         */
        operator fun get(context: Context): ImageLoader {
            return when (loaderType) {
                LoaderType.GLIDE -> {
                    GlideLoader(context)
                }
                LoaderType.NONE -> {
                    DummyLoader(context)
                }
            }
        }
    }

    /**
     * Shortcut that passes three no-op callbacks to the full overload.
     */
    fun load(url: String?, imageView: ImageView) {
        load(url, imageView, {}, {}, {})
    }

    fun load(url: String?, imageView: ImageView, onStarted: () -> Unit={}, onComplete: () -> Unit={}, onFailed: () -> Unit={})
}
