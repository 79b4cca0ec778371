package io.lorralor.sharedmodule.utils

object KmmCommonUtil {
    /**
     * The media URL in a form that loads: surrounding blanks dropped, inner spaces encoded as %20
     * and http turned into https, since Android refuses cleartext HTTP by default (API 28 and up).
     * Null stays null and a blank URL becomes empty.
     */
    fun safeURLForNEXONMedia(url: String?): String? {
        val safe = url?.trim()?.replace(" ", "%20") ?: return null
        return if (safe.startsWith("http://", ignoreCase = true)) "https://" + safe.substring(7) else safe
    }
}
