package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import io.lorralor.sharedmodule.R

/**
 * A FrameLayout drawn as a rounded box (fill, border, corner radius, optionally top corners only),
 * with an optional touch ripple and an optional spinner (mtk_add_loading) that replaces the content.
 */
class MTKRoundCornerLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val shape = GradientDrawable()
    private val borderWidth: Int
    private val loadingIndicator: ProgressBar?
    /**
     * Children hidden by showLoadingIndicator, shown again by hideLoadingIndicator.
     */
    private val hiddenChildren = mutableListOf<View>()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MTKRoundCornerLayout)
        val radius = a.getDimension(R.styleable.MTKRoundCornerLayout_mtk_corner_radius, 0f)
        // Radii go clockwise from the top left, two values (x, y) a corner.
        shape.cornerRadii = if (a.getBoolean(R.styleable.MTKRoundCornerLayout_mtk_only_top_round, false))
            floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        else
            FloatArray(8) { radius }
        shape.setColor(a.getColor(R.styleable.MTKRoundCornerLayout_mtk_background_color, Color.TRANSPARENT))
        borderWidth = a.getDimensionPixelSize(R.styleable.MTKRoundCornerLayout_mtk_border_width, 0)
        shape.setStroke(borderWidth, a.getColor(R.styleable.MTKRoundCornerLayout_mtk_border_color, Color.TRANSPARENT))
        val addRipple = a.getBoolean(R.styleable.MTKRoundCornerLayout_mtk_add_ripple, false)
        val addLoading = a.getBoolean(R.styleable.MTKRoundCornerLayout_mtk_add_loading, false)
        a.recycle()

        // With no mask the ripple is bounded by the shape's corners.
        background = if (addRipple)
            RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.mtk_widget_ripple)), shape, null)
        else
            shape
        // Children are clipped to the rounded outline where the platform can clip it.
        clipToOutline = true

        loadingIndicator = if (addLoading) ProgressBar(context).also {
            it.visibility = View.GONE
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        } else null
    }

    fun changeBGColorTo(color: Int) {
        shape.setColor(color)
    }

    fun changeBorderColorTo(color: Int) {
        shape.setStroke(borderWidth, color)
    }

    /**
     * Without mtk_add_loading there is no spinner and this does nothing. Otherwise the visible
     * children are hidden, the spinner shown and the layout disabled, so taps do nothing.
     */
    fun showLoadingIndicator() {
        val spinner = loadingIndicator ?: return
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child != spinner && child.visibility == View.VISIBLE) {
                child.visibility = View.INVISIBLE
                hiddenChildren.add(child)
            }
        }
        spinner.visibility = View.VISIBLE
        spinner.bringToFront()
        isEnabled = false
    }

    fun hideLoadingIndicator() {
        val spinner = loadingIndicator ?: return
        hiddenChildren.forEach { it.visibility = View.VISIBLE }
        hiddenChildren.clear()
        spinner.visibility = View.GONE
        isEnabled = true
    }
}
