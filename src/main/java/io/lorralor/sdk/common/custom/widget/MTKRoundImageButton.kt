/*
 * Builds the button in code: a FrameLayout with two centred children, the icon and a spinner, over
 * an oval background in the primary colour. showLoadingSpinner and hideLoadingSpinner swap which
 * child is visible and switch clickability, while setEnabled adds dimming on top of the platform's
 * enabled state.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import io.lorralor.sharedmodule.R

/**
 * A round button showing the icon mtk_src. While loading, a spinner replaces the icon and the
 * button takes no clicks; disabled, it is dimmed.
 */
class MTKRoundImageButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val iconView = ImageView(context)
    private val spinner = ProgressBar(context)

    init {
        val density = resources.displayMetrics.density
        val a = context.obtainStyledAttributes(attrs, R.styleable.MTKRoundImageButton)
        // A missing mtk_src gives a null drawable and an empty icon. The array is recycled just
        // after this line, so later attributes cannot be read from it.
        iconView.setImageDrawable(a.getDrawable(R.styleable.MTKRoundImageButton_mtk_src))
        a.recycle()

        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ContextCompat.getColor(context, R.color.mtk_widget_primary))
        }
        // Icon and spinner share the on-primary colour so they stand out against the oval's fill.
        val onPrimary = ContextCompat.getColor(context, R.color.mtk_widget_on_primary)
        iconView.imageTintList = ColorStateList.valueOf(onPrimary)
        // 12dp on every side, e.g. 36px at density 3.0.
        val padding = (12 * density).toInt()
        iconView.setPadding(padding, padding, padding, padding)
        addView(iconView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        spinner.indeterminateTintList = ColorStateList.valueOf(onPrimary)
        spinner.visibility = View.GONE
        val spinnerSize = (24 * density).toInt()
        addView(spinner, LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER))
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Alpha applies to the whole view, so the background, icon and spinner all drop to 40%
        // when disabled.
        alpha = if (enabled) 1f else 0.4f
    }

    fun showLoadingSpinner() {
        // INVISIBLE rather than GONE keeps the icon's space in the layout while the spinner shows.
        iconView.visibility = View.INVISIBLE
        spinner.visibility = View.VISIBLE
        // Only clickability changes here; the enabled state and its dimming stay as they were.
        // hideLoadingSpinner sets clickable back to true even if it was false before loading.
        isClickable = false
    }

    fun hideLoadingSpinner() {
        spinner.visibility = View.GONE
        iconView.visibility = View.VISIBLE
        isClickable = true
    }
}
