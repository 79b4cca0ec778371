/*
 * Rounds the image by giving the view an outline and clipping to it, not by reshaping the bitmap,
 * so every drawable and scale type is cut the same way.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider

import androidx.appcompat.widget.AppCompatImageView

import io.lorralor.sharedmodule.R

/**
 * An ImageView clipped, background included, to a rounded rectangle of radius cornerRadius.
 */
class RoundedImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private val radius: Float

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView)
        // The radius is in pixels; the default 0 gives square corners.
        radius = a.getDimension(R.styleable.RoundedImageView_cornerRadius, 0f)
        a.recycle()

        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The rectangle uses the view's size at the moment the outline is computed.
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        clipToOutline = true
    }
}
