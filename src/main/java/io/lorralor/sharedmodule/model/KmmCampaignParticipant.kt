/*
 * Holds one user's participation in a campaign as a serializable value, with nullable or defaulted
 * fields so that decoding tolerates absent keys, and derives a suspension flag from the raw status
 * string.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * Every constructor parameter has a default, so kotlinx.serialization fills missing keys with
 * these values instead of failing.
 */
@Serializable
data class KmmCampaignParticipant (
    val user: KmmUser? = null,
    val screenName: String? = null,
    val campaign: KmmCampaign? = null,
    val status: String? = null,
    val canSeeProject: Boolean = true,
    val announcementChecked: List<String>? = null,
    val surveyCompleted: List<String>? = null,
    val testUserCode: String? = null,
    val isValid: Boolean = true,
    val isPaid: Boolean = false,
    val isInternalTester: Boolean = false,
    val removedFromCampaign: Boolean = false,
    val features: List<String>? = null,
    val tags: List<String>? = null,
    val forumNickName: String? = null,
    val forumEmoji: String? = null,
    val signature: KmmSignature? = null,
    val janusRoomMobileUx: KmmJanusRoom? = null,
    val completedOptionalTasks: List<_CompletedTask>? = null,
    val completedRequiredTasks: List<_CompletedTask>? = null,
    val pin: String? = null
): KmmParseObject() {
    /**
     * Computed on each read with no backing field, so it is never serialized. Only an exact,
     * case-sensitive "suspended" gives true; null, "Suspended" or any other status gives false.
     */
    val isSuspended: Boolean
        get() = when(status) {
            "suspended" -> true
            else -> false
        }
}
