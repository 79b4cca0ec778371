package io.lorralor.sdk.common.util

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

/**
 * A list item's margin with its bullet or number text. The item spans of a nested list lie inside
 * the span of the item that holds them, so each span adds one gap: an item at nesting level n is
 * indented by (n + 1) gaps. Layout hands the spans their x in the order they were set, which is
 * innermost first, so the text is placed from the indentation instead: at n gaps from the
 * layout's start edge.
 */
class TextLeadingMarginSpan(private val gapWidth: Int, private val indentation: Int, private val text: String) : LeadingMarginSpan {

    override fun getLeadingMargin(first: Boolean): Int = gapWidth

    override fun drawLeadingMargin(canvas: Canvas, paint: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
                                   lineText: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?) {
        // Only on the item's own first line, not on the lines of lists nested in it.
        if (!first || (lineText as? Spanned)?.getSpanStart(this) != start) {
            return
        }
        val offset = gapWidth * indentation
        val left = if (dir < 0 && layout != null) {
            layout.width - offset - paint.measureText(text)
        } else {
            offset.toFloat()
        }
        canvas.drawText(text, left, baseline.toFloat(), paint)
    }
}
