package io.lorralor.sharedmodule.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A date field of the back end's objects: {"__type": "Date", "iso": "2026-12-17T19:54:25.123Z"}.
 */
@Serializable
data class KmmParseDate(
    @SerialName("__type") val type: String = "Date",
    val iso: String? = null
) {
    // Seconds since the epoch, computed from iso; 0 without it
    val epoch: Long
        get() = iso?.let { java.time.Instant.parse(it).epochSecond } ?: 0L
}
