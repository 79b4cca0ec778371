/*
 * Holds one interview session's times, request, room and id for kotlinx serialization.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so input lacking any field still decodes.
 */
@Serializable
data class KmmInterviewSession (
    val startTime: KmmParseDate? = null,
    val endTime: KmmParseDate? = null,
    val interviewRequest: KmmInterviewRequest? = null,
    val janusRoom: KmmJanusRoom? = null,
    val sessionId: String? = null
): KmmParseObject()
