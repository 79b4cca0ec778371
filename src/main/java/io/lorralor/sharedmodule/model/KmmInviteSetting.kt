package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * Every constructor property has a default, so a decoder accepts input missing any field and the
 * class can be built with no arguments.
 */
@Serializable
data class KmmInviteSetting (
    val interviewRequest: KmmInterviewRequest? = null,
    val campaign: KmmCampaign? = null,
    val invitedParticipant: KmmCampaignParticipant? = null,
    val creator: KmmUser? = null,
    val invitedUserName: String? = null,
    val nexonConsented: Boolean = false,
    val moderators: List<String>? = null,

    val information: KmmInviteSettingInformation? = null,
    val deviceType: String? = null,
): KmmParseObject() {

    // Serialized, but kept out of equals, hashCode, toString and copy
    var slots: List<_ScheduleSlot>? = null

    /**
     * Replaces slots wholesale; because slots lives outside the constructor, copy() of this object
     * starts with slots null again.
     */
    fun setScheduleSlots(slots: List<_ScheduleSlot>?) {
        this.slots = slots
    }
}
