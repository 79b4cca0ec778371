package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmCampaign
import io.lorralor.sharedmodule.model.KmmChatSession
import java.util.Locale

/**
 * What the SDK keeps of the user's data: their language and the chat sessions it has seen.
 */
object KmmThinkerDataManager {
    // The user's language, e.g. "en"; texts are written in English first
    var myLocale: String = Locale.getDefault().language

    val chatSessions = mutableListOf<KmmChatSession>()

    fun isMyLocaleLocalized(): Boolean = myLocale != "en"

    // The participant's campaign, or one of the chat sessions'
    fun getCampaign(id: String?): KmmCampaign? {
        id ?: return null
        val campaigns = listOfNotNull(KmmIdentityManager.participant?.campaign) + chatSessions.mapNotNull { it.campaign }
        return campaigns.firstOrNull { it.objectId == id }
    }

    // The campaign of the signed-in participant, when that is the participant given
    fun getCampaignObject(participantId: String): KmmCampaign? =
        KmmIdentityManager.participant?.takeIf { it.objectId == participantId }?.campaign

    // Replaces the kept session with the same objectId, or adds it
    fun updateChatSessionsWithNewObject(session: KmmChatSession) {
        val index = chatSessions.indexOfFirst { it.objectId == session.objectId }
        if (index >= 0) chatSessions[index] = session else chatSessions.add(session)
    }
}
