/*
 * Turns an HTML string into styled text for a TextView. Tags are first rewritten through
 * TagHandler.getFormattedHTML, then parsed with a fresh TagHandler, and setHTMLString also makes
 * links tappable.
 */
package io.lorralor.sdk.common.util

import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView

object HtmlUtil {
    fun setHTMLString(view: TextView?, strHTML: String?, linkColor: Int? = null) {
        if (view != null) {
            view.movementMethod = LinkMovementMethod.getInstance()
            view.linksClickable = true
            view.text = getHTMLTextFromText(strHTML)
            linkColor?.let {
                view.setLinkTextColor(it)
            }
        }
    }

    /**
     * Null input gives null.
     */
    fun getHTMLTextFromText(strHTML: String?): Spanned? {
        return strHTML?.let {
            Html.fromHtml(TagHandler.getFormattedHTML(it), Html.FROM_HTML_MODE_COMPACT, null, TagHandler())
        }
    }
}
