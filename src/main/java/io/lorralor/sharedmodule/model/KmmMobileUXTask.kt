package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.enum_.KmmMobileUXTaskStatus
import kotlinx.serialization.Serializable

@Serializable
data class KmmMobileUXTask(
    val mobileUx: KmmMobileUX? = null,
    /** taskDescription: String */
    val taskDescription: String? = null,
    /** isDeleted: Boolean */
    val isDeleted: Boolean = false,
    /** sequence: Int */
    val sequence: Int = 0

): KmmParseObject() {
    /**
     * Declared in the body, not the constructor, so equals(), hashCode() and copy() ignore it, and
     * it can change after creation.
     */
    var status: KmmMobileUXTaskStatus? = null

    // Every new or deserialized task starts as AVAILABLE, whatever status was decoded.
    init {
        status = KmmMobileUXTaskStatus.AVAILABLE
    }
}
