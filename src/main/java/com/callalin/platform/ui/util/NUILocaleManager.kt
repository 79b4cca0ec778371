package com.callalin.platform.ui.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The platform UI's texts follow the SDK's locale, which is the process default locale
 * (Locale.getDefault()): a game may set it apart from the device's language.
 */
object NUILocaleManager {
    /**
     * A context whose resources answer in the SDK's locale.
     */
    fun localizedContext(context: Context): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale.getDefault())
        return context.createConfigurationContext(configuration)
    }
}
