package io.lorralor.sharedmodule.manager

import android.content.Context
import io.lorralor.sharedmodule.enum_.KmmEnvironmentType
import io.lorralor.sharedmodule.enum_.KmmOSType
import io.lorralor.sharedmodule.enum_.KmmPlatformType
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
    var platform: KmmPlatformType? = null
    var nexon_os_type: KmmOSType? = null
    var environment: KmmEnvironmentType? = null

    // What the game allows, from toyInitialize; the login payload must allow it too
    var nexon_streaming_enabled = false
    var nexon_in_app_survey_enabled = false
    var nexon_continuous_screen_capture_enabled = false

    private var debugLogger: ((String?) -> Unit)? = null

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

    // A forum profile is a nickname and an emoji
    fun hasForumProfile(): Boolean = !participant?.forumNickName.isNullOrBlank() && !participant?.forumEmoji.isNullOrBlank()

    fun setParticipant(participant: KmmCampaignParticipant?) {
        this.participant = participant
        campaignId = participant?.campaign?.objectId
    }

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    fun setDebugLoggerCallback(callback: (String?) -> Unit) {
        debugLogger = callback
    }

    // A line for the game's debug console, when it gave one
    fun debugLog(message: String?) {
        debugLogger?.invoke(message)
    }

    // Signed in: the latest login gave a participant
    fun hasAuth(): Boolean = KmmRemoteAppTestDataManager.logInData?.participantId != null

    fun isToyEnabledStreaming(): Boolean =
        nexon_streaming_enabled && KmmRemoteAppTestDataManager.logInData?.isScreenStreamAllowed == true

    fun isToyEnabledContinuousScreenCapture(): Boolean =
        nexon_continuous_screen_capture_enabled && KmmRemoteAppTestDataManager.logInData?.isScreenCaptureAllowed == true

    // The signed-in user, from the login or the participant's user
    fun getMyUserId(): String? = userId ?: participant?.user?.objectId

    // The code that identifies the signed-in participant's test sessions
    fun getAppTestUserCode(context: Context?): String? = participant?.testUserCode
}
