/*
 * Renders ordered and unordered lists for Html.fromHtml, which passes tags it does not handle
 * itself to handleTag. getFormattedHTML first renames ol, ul and li to custom tag names and p to
 * div, dropping their attributes. A stack tracks the open lists. Opening an item drops a
 * zero-length mark at the end of the text, and closing it replaces that mark with a
 * TextLeadingMarginSpan covering the item, indented by how deeply the list is nested. The stack
 * and counters are instance state, and HtmlUtil creates a new handler for each parse.
 */
package io.lorralor.sdk.common.util

import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import org.xml.sax.XMLReader
import java.util.Stack

class TagHandler: Html.TagHandler {
    private val lists = Stack<ListTag>()

    companion object {
        private const val OL_TAG = "ordered"
        private const val UL_TAG = "unordered"
        private const val LI_TAG = "list"
        private const val GAP_WIDTH = 80
        // Starts each item on its own line without stacking blank lines: nothing is added to empty
        // text or to text already ending in a newline.
        private fun appendNewLine(editable: Editable) {
            if (editable.isNotEmpty() && editable.last() != '\n') {
                editable.append("\n")
            }
        }

        private inline fun <reified T : Mark> Spanned.getLast(): T? {
            return getSpans(0, length, T::class.java).lastOrNull()
        }

        // Covers the span from the mark's position to the current end. If nothing was appended
        // since the mark (start equals length), the mark is just removed, so an empty item gets no
        // number or bullet.
        private fun Spannable.setSpanFromMark(mark: Mark, span: Any) {
            val start = getSpanStart(mark)
            removeSpan(mark)

            if (start != length) {
                setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // A zero-length SPAN_MARK_MARK placed at the end keeps the position where the item began
        // while text is appended after it.
        private fun Spannable.start(mark: Mark) {
            val len = length
            setSpan(mark, len, len, Spanned.SPAN_MARK_MARK)
        }

        // Matching is case-insensitive and attributes are discarded, so "<LI class=x>" becomes
        // "<list>" and "<P>" becomes "<div>".
        fun getFormattedHTML(originalHTML: String?): String? {
            return originalHTML?.let {
                it
                    .replace("(?i)<p[^>]*>".toRegex(), "<div>")
                    .replace("(?i)</p>".toRegex(), "</div>")
                    .replace("(?i)<ul[^>]*>".toRegex(), "<$UL_TAG>")
                    .replace("(?i)</ul>".toRegex(), "</$UL_TAG>")
                    .replace("(?i)<ol[^>]*>".toRegex(), "<$OL_TAG>")
                    .replace("(?i)</ol>".toRegex(), "</$OL_TAG>")
                    .replace("(?i)<li[^>]*>".toRegex(), "<$LI_TAG>")
                    .replace("(?i)</li>".toRegex(), "</$LI_TAG>")
            }
        }
    }

    private interface ListTag {
        fun openItem(text: Editable)

        fun closeItem(text: Editable, indentation: Int)
    }

    /**
     * Ordered List (<ol></ol>)
     */
    private class Ol : ListTag {
        /**
         * Kept per list, so each ol, including a nested one, numbers its items from 1.
         */
        private var index = 1

        override fun openItem(text: Editable) {
            appendNewLine(text)
            // The mark records the number at open time; the counter is bumped afterwards, so the
            // first item is 1.
            text.start(NumberListItem(index))
            index++
        }

        override fun closeItem(text: Editable, indentation: Int) {
            appendNewLine(text)
            // Closed marks are removed in setSpanFromMark, so the last NumberListItem left is
            // taken as this item's mark. If there is none, nothing is styled.
            val number = text
                .getSpans(0, text.length, NumberListItem::class.java)
                .lastOrNull() ?: return

            text.setSpanFromMark(
                number, TextLeadingMarginSpan(GAP_WIDTH, indentation, "${number.number}.")
            )
        }
    }

    /**
     * Unordered List (<ul></ul>)
     */
    private class Ul : ListTag {
        override fun openItem(text: Editable) {
            appendNewLine(text)
            text.start(BulletListItem())
        }

        override fun closeItem(text: Editable, indentation: Int) {
            appendNewLine(text)

            val item = text
                .getSpans(0, text.length, BulletListItem::class.java)
                .lastOrNull() ?: return

            text.setSpanFromMark(
                item, TextLeadingMarginSpan(GAP_WIDTH, indentation, "\u2022")
            )
        }
    }

    /**
     * Unmatched closing list tags and items outside any list are ignored rather than throwing.
     */
    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        when (tag) {
            OL_TAG -> {
                if (opening) {
                    lists.push(Ol())
                } else {
                    if (lists.isNotEmpty()) {
                        lists.pop()
                    }
                }
            }
            UL_TAG -> {
                if (opening) {
                    lists.push(Ul())
                } else {
                    if (lists.isNotEmpty()) {
                        lists.pop()
                    }
                }
            }
            LI_TAG -> {
                if (opening) {
                    if (lists.isNotEmpty()) {
                        lists.peek().openItem(output)
                    }
                } else {
                    if (lists.isNotEmpty()) {
                        // Depth comes from the stack: items of a top-level list get indentation 0,
                        // and those of a list nested one level deeper get 1.
                        lists.peek().closeItem(output, lists.size - 1)
                    }
                }
            }
        }
    }
}
