/*
 * Serializable schedule slot holding a time window, interview length and break, with a display
 * date derived from its start when constructed.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.utils.KmmUtility
import kotlinx.serialization.Serializable

@Serializable
data class _ScheduleSlot(
    val from: KmmParseDate? = null,
    val to: KmmParseDate? = null,
    val endDate: KmmParseDate? = null,
    val interviewDuration: Int = 30,
    val breakInterval: Int = 0,
    val status: String? = null
) {
    var localizedDateString: String? = null
    var isSelected = false

    init {
        // Computed once at construction, so it is formatted from the start date only.
        localizedDateString = KmmUtility.getFormattedTimeStringFromKmmDate("EEE, MMM dd", from)
    }
}
