package io.lorralor.sharedmodule.utils

object KmmCommonUtil {
    /**
     * The media URL in a form that loads: surrounding blanks dropped and inner spaces encoded as
     * %20. Null stays null and a blank URL becomes empty.
     */
    fun safeURLForNEXONMedia(url: String?): String? = url?.trim()?.replace(" ", "%20")
}
