/*
 * Serializable job record; no field has a default, so decoding needs all three.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class KmmJob(
    val commandID: String,
    val isOneTimeTrigger: Boolean,
    val action: KmmCommandAction
)
