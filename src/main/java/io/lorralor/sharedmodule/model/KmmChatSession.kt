/*
 * Represents a serializable chat session linking business and customer users to a campaign or
 * interview request. campaignName takes its name from the session's campaign first, then from the
 * interview request's campaign. Both update methods copy last-chat state from another session,
 * pass this instance to KmmThinkerDataManager, and return it.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import kotlinx.serialization.Serializable

@Serializable
data class KmmChatSession(
    val business : KmmUser? = null,
    val customer : KmmUser? = null,
    val campaign : KmmCampaign? = null,
    val businessLastCheck : KmmParseDate? = null,
    val customerLastCheck : KmmParseDate? = null,
    var lastChatDate : KmmParseDate? = null,
    var lastChatObject: KmmChatObject? = null,
    val focusGroup: KmmInterviewRequest? = null,
    var lastChatCheck: MutableMap<String, Long>? = null,
    val customers: List<String>? = null,
    val businesses: List<String>? = null,
    val type: String? = null,
    val interviewRequest: KmmInterviewRequest? = null
) : KmmParseObject() {
    val campaignName: String?
        get() {
            if (campaign != null) {
                // Prefers the embedded campaign's localizedName_2, then the manager's copy found
                // by objectId; a null result falls through to the interview request.
                val campaignName = campaign?.localizedName_2 ?: KmmThinkerDataManager.getCampaign(campaign?.objectId)?.localizedName_2
                if (campaignName != null)
                    return campaignName
            }
            if (interviewRequest != null) {
                // Without a campaign on the interview request there is no name to look up
                val campaignName = interviewRequest.campaign?.let { it.localizedName_2 ?: KmmThinkerDataManager.getCampaign(it.objectId)?.localizedName_2 }
                if (campaignName != null)
                    return campaignName
            }
            return null
        }
    fun updateLastChatCheckOnly(session: KmmChatSession?) : KmmChatSession {
        // Only a non-null lastChatCheck replaces the current map; the manager update still runs
        // when session is null.
        if (session?.lastChatCheck != null)
            lastChatCheck = session.lastChatCheck
        KmmThinkerDataManager.updateChatSessionsWithNewObject(this)
        return this
    }
    fun updateLastChatObject(session: KmmChatSession?) : KmmChatSession {
        // All three fields are copied as they are, so nulls in session clear this session's
        // values.
        if (session != null) {
            lastChatObject = session.lastChatObject
            lastChatDate = session.lastChatDate
            lastChatCheck = session.lastChatCheck
        }
        KmmThinkerDataManager.updateChatSessionsWithNewObject(this)
        return this
    }
}
