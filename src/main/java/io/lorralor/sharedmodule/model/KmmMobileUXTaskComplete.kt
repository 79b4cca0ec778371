/*
 * Serializable record of a completed mobile UX task, holding transcriptions, completed task ids,
 * per-task status flags and the participant.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts missing keys.
 */
@Serializable
data class KmmMobileUXTaskComplete(
    val transcriptions: List<_MobileUXTranscription>? = null,
    val mobileUx: KmmMobileUX? = null,
    val completedTaskIds: List<String>? = null,
    val isMobileUxEnd : Boolean = false, //default false
    val participant: KmmCampaignParticipant? = null,
    val taskStatus: Map<String,Boolean>? = null
): KmmParseObject()
