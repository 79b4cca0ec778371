package io.lorralor.sharedmodule.media

import android.content.Context
import android.graphics.Bitmap

object MediaUtil {
    /**
     * The bitmap scaled to widthDp x heightDp on this screen, e.g. 100 x 50 dp at density 3 gives
     * 300 x 150 px. Each side is at least 1 px.
     */
    fun resizeBitmapWithDP(context: Context, bitmap: Bitmap, widthDp: Int, heightDp: Int): Bitmap {
        val density = context.resources.displayMetrics.density
        val width = (widthDp * density).toInt().coerceAtLeast(1)
        val height = (heightDp * density).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }
}
