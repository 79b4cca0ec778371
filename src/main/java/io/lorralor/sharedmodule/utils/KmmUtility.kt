package io.lorralor.sharedmodule.utils

import io.lorralor.sharedmodule.model.KmmParseDate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object KmmUtility {
    // The date in the device's time zone and language, e.g. "Thu, Dec 17" for "EEE, MMM dd"
    fun getFormattedTimeStringFromKmmDate(pattern: String, date: KmmParseDate?): String? {
        if (date?.iso == null) return null
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(date.epoch * 1000))
    }
}
