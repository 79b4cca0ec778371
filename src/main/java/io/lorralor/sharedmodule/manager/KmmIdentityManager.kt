package io.lorralor.sharedmodule.manager

import android.content.Context
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmConstants

/**
 * Who uses the SDK and where its back end is. Callers read the fields both as properties and
 * through their functions, so the fields are plain JVM fields (no getters to clash with).
 */
object KmmIdentityManager {
    @JvmField var serverUrlStr: String = KmmConstants.appTestServerURLStr()
    @JvmField var systemType: KmmSystemType = KmmSystemType.APP

    // The game user's ids, from NexonGSMTKManager.toyInitialize
    var nexon_guid: String? = null
    var nexon_np_token: String? = null
    var nexon_service_id: String? = null

    // From the latest login
    @JvmField var participant: KmmCampaignParticipant? = null
    @JvmField var campaignId: String? = null
    @JvmField var userId: String? = null

    // Inside a game (toyInitialize), the SDK speaks for the game's maker
    val isNexon: Boolean
        @JvmName("isNexonSdk") get() = systemType == KmmSystemType.TOY_SDK

    fun isNexon(): Boolean = isNexon

    fun getParticipant(): KmmCampaignParticipant? = participant

    fun getCampaignId(): String? = campaignId

    fun setParticipant(participant: KmmCampaignParticipant?) {
        this.participant = participant
        campaignId = participant?.campaign?.objectId
    }

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    // The signed-in user, from the login or the participant's user
    fun getMyUserId(): String? = userId ?: participant?.user?.objectId

    // The code that identifies the signed-in participant's test sessions
    fun getAppTestUserCode(context: Context?): String? = participant?.testUserCode
}
