/*
 * Draws a rounded button in code: a FrameLayout stacks a centered title over a spinner that starts
 * hidden. showLoadingSpinner and hideLoadingSpinner swap which of the two shows and switch
 * clickability, while setEnabled dims the whole view.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.lorralor.sharedmodule.R

/**
 * A rounded button showing mtk_button_title. While loading, a spinner replaces the title and the
 * button takes no clicks; disabled, it is dimmed.
 */
class MTKConfirmButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val titleView = TextView(context)
    private val spinner = ProgressBar(context)

    init {
        // Sizes are given in dp and multiplied by density to get pixels. At density 2.0 the corner
        // radius is 16 px, the minimum height 96 px, the padding 24 px and the spinner 56 px
        // square.
        val density = resources.displayMetrics.density
        val a = context.obtainStyledAttributes(attrs, R.styleable.MTKConfirmButton)
        titleView.text = a.getString(R.styleable.MTKConfirmButton_mtk_button_title)
        a.recycle()

        background = GradientDrawable().apply {
            cornerRadius = 8 * density
            setColor(ContextCompat.getColor(context, R.color.mtk_widget_primary))
        }
        minimumHeight = (48 * density).toInt()
        val onPrimary = ContextCompat.getColor(context, R.color.mtk_widget_on_primary)
        titleView.setTextColor(onPrimary)
        titleView.setTypeface(titleView.typeface, Typeface.BOLD)
        titleView.gravity = Gravity.CENTER
        val padding = (12 * density).toInt()
        titleView.setPadding(padding, padding, padding, padding)
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        val spinnerSize = (28 * density).toInt()
        // The spinner is tinted with the same on-primary color as the title, so it stands out from
        // the button's fill the same way.
        spinner.indeterminateTintList = ColorStateList.valueOf(onPrimary)
        spinner.visibility = View.GONE
        addView(spinner, LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER))
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Alpha is 0.4 while disabled and goes back to 1 when enabled again; super still keeps the
        // enabled state.
        alpha = if (enabled) 1f else 0.4f
    }

    fun showLoadingSpinner() {
        // INVISIBLE rather than GONE keeps the title's space, so the button keeps its size while
        // the spinner shows.
        titleView.visibility = View.INVISIBLE
        spinner.visibility = View.VISIBLE
        isClickable = false
    }

    fun hideLoadingSpinner() {
        spinner.visibility = View.GONE
        titleView.visibility = View.VISIBLE
        // This sets clickable to true whatever it was before showLoadingSpinner.
        isClickable = true
    }
}
