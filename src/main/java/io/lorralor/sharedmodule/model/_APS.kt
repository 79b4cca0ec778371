/*
 * Serializable alert, badge, category and sound values; missing fields decode as null, and badge
 * as 0.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class _APS(
    val alert: String? = null,
    val badge: Int = 0,
    val category: String? = null,
    val sound: String? = null
)
