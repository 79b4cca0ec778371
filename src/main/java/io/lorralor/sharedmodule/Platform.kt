package io.lorralor.sharedmodule

/**
 * The platform this build runs on: Android.
 */
object Platform {
    fun isAndroid(): Boolean = true

    // Android's copy of a localization key, e.g. "text_starts_in" -> "android_text_starts_in"
    fun getOSPrefix(key: String): String = "android_$key"
}
