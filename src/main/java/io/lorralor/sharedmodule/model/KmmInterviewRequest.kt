/*
 * Holds the data of one interview request as a serializable value. It carries the session, the
 * start, end and deadline times, the business and customer users, the rates, the participant and
 * role lists, and the call settings, as nested model types or as plain strings, lists and maps.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * Every constructor parameter has a default, so kotlinx.serialization treats each key as optional
 * when decoding. Each nullable property defaults to null and each flag to false, except viaJanus,
 * which is true. Numbers default to zero, except interviewDuration, which is 30. Only
 * interviewSessionStatus is a var, so it alone can change after construction.
 */
@Serializable
data class KmmInterviewRequest(
    val interviewSession: KmmInterviewSession? = null,
    val startTime: KmmParseDate? = null,
    val endTime: KmmParseDate? = null,
    val business: KmmUser? = null,
    val customer: KmmUser? = null,
    var interviewSessionStatus: String? = null,
    val payRate: Float = 0f,
    val customerRate: Float = 0f,
    val businessChatCheck: KmmParseDate? = null,
    val customerChatCheck: KmmParseDate? = null,
    val isArchived: Boolean = false,
    val status: String? = null,
    val interviewType: String? = null,
    val customerIsRated: Boolean = false,
    val businessIsRated: Boolean = false,
    val instruction: String? = null,
    val campaign: KmmCampaign? = null,
    val focusGroupName: String? = null,
    val participantsGivenRating: List<String>? = null,
    val participants: List<String>? = null,
    val participantsStatus: Map<String, String>? = null,
    val customers: List<String>? = null,
    val businesses: List<String>? = null,
    val focusGroupLength: Int = 0,
    val memo: String? = null,
    val ratedParticipants: List<String>? = null,
    val inviteSetting: KmmInviteSetting? = null,
    val campaignParticipant: KmmCampaignParticipant? = null,
    val isManualSchedule: Boolean = false,
    val viaJanus: Boolean = true,
    val tags: List<String>? = null,
    val compensationDetail: _InterviewCompensation? = null,
    val interviewDuration: Int = 30,
    val appScreenOrientation: String? = null,
    val noShowUserIds: List<String>? = null,
    val janusArchive: KmmJanusArchive? = null,
    val useExtensionForWebSharing: Boolean = false,
    val moderators: List<String>? = null,
    val observers: List<String>? = null,
    val interpreters: List<String>? = null,
    val actionBy: String? = null,
    val deviceType: String? = null,
    val screenShareType: String? = null,
    val consentedParticipants: List<String>? = null,
    val acceptDeadline: KmmParseDate? = null,
    val enableAcceptDeadline: Boolean = false,
    val isPrescreen: Boolean = false
) : KmmParseObject() {
}
