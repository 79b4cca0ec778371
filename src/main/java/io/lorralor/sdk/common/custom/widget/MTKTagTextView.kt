/*
 * Gives the text view, in its constructor, a filled rounded background and fixed padding, both in
 * pixels from the screen density, so XML needs only the two tag attributes.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import io.lorralor.sharedmodule.R

/**
 * A tag: text on a rounded box of colour mtk_tag_tv_background_color and radius
 * mtk_tag_tv_corner_radius.
 */
class MTKTagTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        val density = resources.displayMetrics.density
        val a = context.obtainStyledAttributes(attrs, R.styleable.MTKTagTextView)
        background = GradientDrawable().apply {
            // Without the attribute, the colour comes from the mtk_widget_tag_background resource.
            setColor(a.getColor(R.styleable.MTKTagTextView_mtk_tag_tv_background_color, ContextCompat.getColor(context, R.color.mtk_widget_tag_background)))
            // The default radius is 4dp, e.g. 12px at density 3.0.
            cornerRadius = a.getDimension(R.styleable.MTKTagTextView_mtk_tag_tv_corner_radius, 4 * density)
        }
        a.recycle()
        // 6dp left and right, 2dp top and bottom. This runs after the superclass constructor, so
        // it replaces any padding set in XML.
        setPadding((6 * density).toInt(), (2 * density).toInt(), (6 * density).toInt(), (2 * density).toInt())
    }
}
