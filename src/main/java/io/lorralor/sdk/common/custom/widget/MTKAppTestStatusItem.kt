/*
 * Builds a horizontal row of two TextViews in code: the inflating XML's styled attributes set the
 * title text, the detail text and the detail color, and the three setters change them afterwards.
 * The title always uses mtk_widget_text_secondary.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import io.lorralor.sharedmodule.R

/**
 * A row of the app test status: the title on the left, the detail (in mtk_status_color) on the
 * right.
 */
class MTKAppTestStatusItem(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val detailView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // A title or detail attribute that is not set gives null text; a missing color falls back
        // to mtk_widget_text.
        val a = context.obtainStyledAttributes(attrs, R.styleable.MTKAppTestStatusItem)
        titleView.text = a.getString(R.styleable.MTKAppTestStatusItem_mtk_status_title)
        detailView.text = a.getString(R.styleable.MTKAppTestStatusItem_mtk_status_detail)
        detailView.setTextColor(a.getColor(R.styleable.MTKAppTestStatusItem_mtk_status_color, ContextCompat.getColor(context, R.color.mtk_widget_text)))
        // The TypedArray is recycled only after all three reads, because it must not be used once
        // recycled.
        a.recycle()

        titleView.setTextColor(ContextCompat.getColor(context, R.color.mtk_widget_text_secondary))
        detailView.gravity = Gravity.END
        // A width of 0 with weight 1 gives the title all space the detail leaves, which pushes the
        // detail to the right end.
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(detailView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setDetail(detail: String) {
        detailView.text = detail
    }

    /**
     * This takes a color int, not a resource id.
     */
    fun setDetailColor(color: Int) {
        detailView.setTextColor(color)
    }
}
