/*
 * Builds typed log-in settings from a JSON object, decoding every field once in init through three
 * private helpers. A missing key or a null object gives a default, so a null object yields false
 * flags, zero counts and build numbers, a stream length of 120, null strings and objects, and
 * empty lists. Two flags can be overridden from KmmRemoteAppTestDataManager. Construction also
 * passes the decoded participant and user id to KmmIdentityManager, so creating an instance has
 * side effects.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestDataManager
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Only data is a constructor property, so equals, hashCode and copy consider just the raw JSON;
 * copy runs init again and repeats the identity-manager calls.
 */
data class LogInData(val data: JsonObject?) {

    var quickFeedbacks: List<Feedback> = emptyList()
    var isInternalTester: Boolean
    var hideHoverButton: Boolean
    var isScreenCaptureAllowed: Boolean
    var isScreenStreamAllowed: Boolean
    var isMicrophoneAllowed: Boolean
    var isCameraStreamAllowed: Boolean
    var forceBlockScreenRecording: Boolean
    var allowUserToDeclineRecording: Boolean
    var blockEmulator: Boolean
    var isTouchpointAllowed: Boolean
    var sessionCount: Long
    var defaultStreamLengthMin: Long
    var totalSessionTime: Long

    var iOSMinimumTestBuildNumber: Int
    var androidMinimumTestBuildNumber: Int

    var mobileUX: KmmMobileUX?
    var mobileUXCompletion: KmmMobileUXTaskComplete?
    var updatedParticipant: KmmCampaignParticipant?
    var gateType: String?
    var sessionBasedSurveyPacks: List<KmmSurveyPack>?
    var timeBasedSurveyPacks: List<KmmSurveyPack>?
    var permissions: List<String>?
    var participantId: String?
    var userId: String?
    var campaignId: String?
    var taskDeepLink: String?
    var announcementDeepLink: String?
    var screenName: String?
    var campaignName: String?
    var statusResult: _StatusResult?

    init {
        isInternalTester = decodeValueOrDefault(data, "isInternalTester", false)
        // Any non-null override wins, including false; only a null override falls back to the JSON
        // value.
        hideHoverButton = KmmRemoteAppTestDataManager.forceHideHover ?: decodeValueOrDefault(data, "hideHoverButton", false)
        isScreenCaptureAllowed = decodeValueOrDefault(data, "isScreenCaptureAllowed", false)
        isScreenStreamAllowed = KmmRemoteAppTestDataManager.forceStream ?: decodeValueOrDefault(data, "isScreenStreamAllowed", false)
        isMicrophoneAllowed = decodeValueOrDefault(data, "isMicrophoneAllowed", false)
        isCameraStreamAllowed = decodeValueOrDefault(data, "isCameraStreamAllowed", false)
        forceBlockScreenRecording = decodeValueOrDefault(data, "forceBlockScreenRecording", false)
        allowUserToDeclineRecording = decodeValueOrDefault(data, "allowUserToDeclineRecording", false)
        blockEmulator = decodeValueOrDefault(data, "blockEmulator", false)
        isTouchpointAllowed = decodeValueOrDefault(data, "isTouchpointAllowed", false)
        sessionCount = decodeValueOrDefault(data, "sessionCount", 0L)
        defaultStreamLengthMin = decodeValueOrDefault(data, "defaultStreamLengthMin", 120L)
        totalSessionTime = decodeValueOrDefault(data, "totalSessionTime", 0L)

        // Build numbers come as a per-platform map, e.g. {"ios": n, "android": m}
        val buildNumberMap: Map<String, Int>? = decodeValue<Map<String, Int>>(data, "minimumTestBuildNumber")
        // A map that lacks one platform still fills the other, e.g. {"ios": 5} gives iOS 5 and
        // Android 0.
        if (buildNumberMap != null) {
            iOSMinimumTestBuildNumber = buildNumberMap["ios"] ?: 0
            androidMinimumTestBuildNumber = buildNumberMap["android"] ?: 0
        } else {
            iOSMinimumTestBuildNumber = 0
            androidMinimumTestBuildNumber = 0
        }

        mobileUX = decodeValue<KmmMobileUX>(data, "mobileUX")
        mobileUXCompletion = decodeValue<KmmMobileUXTaskComplete>(data, "mobileUXCompletion")
        updatedParticipant = decodeValue<KmmCampaignParticipant>(data, "updatedParticipant")
        gateType = decodeValue<String>(data, "gateType")
        // Runs on every construction, passing null whenever updatedParticipant is absent from the
        // response.
        KmmIdentityManager.setParticipant(updatedParticipant)
        sessionBasedSurveyPacks = decodeList<KmmSurveyPack>(data, "sessionBasedSurveyPacks")
        timeBasedSurveyPacks = decodeList<KmmSurveyPack>(data, "timeBasedSurveyPacks")
        permissions = decodeList<String>(data, "permissions")
        participantId = decodeValue<String>(data, "participantId")
        userId = decodeValue<String>(data, "userId")
        // Like the participant above, this passes whatever was decoded, null included.
        KmmIdentityManager.setUserId(userId)
        campaignId = decodeValue<String>(data, "campaignId")
        taskDeepLink = decodeValue<String>(data, "taskDeepLink")
        announcementDeepLink = decodeValue<String>(data, "announcementDeepLink")
        screenName = decodeValue<String>(data, "screenName")
        campaignName = decodeValue<String>(data, "campaignName")
        statusResult = decodeValue<_StatusResult>(data, "statusResult")
        // Overwrites the empty initial value; decodeList never returns null, so the list is empty
        // when the key is missing.
        quickFeedbacks = decodeList<Feedback>(data, "quickFeedbacks")
    }

    /**
     * Computed on each read, so it follows any later reassignment of quickFeedbacks.
     */
    val isShowQuickFeedback: Boolean
        get() = quickFeedbacks.isNotEmpty()

    /**
     * Only a missing key or a null object gives null; a present value that fails to decode as T,
     * such as a JSON null for a non-null T, throws a serialization exception out of init.
     */
    private inline fun <reified T> decodeValue(obj: JsonObject?, key: String): T? {
        val element = obj?.get(key) ?: return null
        return KmmNetworkManager.json.decodeFromJsonElement<T>(element)
    }

    /**
     * Decoding as T? makes an explicit JSON null fall back to the default, e.g. "sessionCount":
     * null gives 0; a value of the wrong type still throws.
     */
    private inline fun <reified T> decodeValueOrDefault(obj: JsonObject?, key: String, default: T): T {
        val element = obj?.get(key) ?: return default
        return KmmNetworkManager.json.decodeFromJsonElement<T?>(element) ?: default
    }

    private inline fun <reified T> decodeList(obj: JsonObject?, key: String): List<T> {
        // A present key whose value is not an array, such as an object, yields an empty list
        // instead of throwing; array elements are decoded in order and one bad element throws.
        val array = obj?.get(key) as? JsonArray ?: return emptyList()
        return array.mapNotNull { KmmNetworkManager.json.decodeFromJsonElement<T>(it) }
    }
}
