package io.lorralor.sharedmodule.utils

import android.content.Context
import io.lorralor.sharedmodule.R

object KmmStrings {
    // The string resource of that name; the name itself without a context or such a string
    fun get(context: Any?, key: String): String {
        if (context !is Context) return key
        val id = try {
            R.string::class.java.getField(key).getInt(null)
        } catch (e: NoSuchFieldException) {
            return key
        }
        return context.getString(id)
    }

    // The string of that name with its %1$s, %2$s... filled from args in order (null as "")
    fun format(context: Any?, key: String, args: List<String?>): String =
        String.format(get(context, key), *args.map { it ?: "" }.toTypedArray())

    fun ok(context: Any?): String = get(context, "common_text_ok")

    fun cancel(context: Any?): String = get(context, "common_text_cancel")
}
