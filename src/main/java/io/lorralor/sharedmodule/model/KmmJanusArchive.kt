/*
 * Bundles an optional interview session, request and status into one serializable record.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding skip absent keys.
 */
@Serializable
data class KmmJanusArchive(
    val interviewSession: KmmInterviewSession? = null,
    val interviewRequest: KmmInterviewRequest? = null,
    val status: String? = null
): KmmParseObject()
