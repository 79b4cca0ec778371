/*
 * Reports mobile UX progress and checks whether all of it is done. Both suspend calls pick a
 * transport from KmmIdentityManager.systemType: APP calls KmmParseCloud directly, and any other
 * type sends a named function with a parameter map through KmmRemoteAppTestNetwork. That reply is
 * then decoded into KmmMobileUXTaskComplete with KmmNetworkManager.json.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.KmmMobileUX
import io.lorralor.sharedmodule.model.KmmMobileUXTaskComplete

object KmmMobileUXManager {

    /**
     * Compares counts only, not ids; with both arguments null, 0 equals 0 and the result is true.
     */
    fun didCompletedAllMobileUXTasks(mobileUX: KmmMobileUX?, mobileUXTaskComplete: KmmMobileUXTaskComplete?): Boolean {
        val totalTasks = mobileUX?.tasks?.size?: 0
        val completedTasks = mobileUXTaskComplete?.completedTaskIds?.size?: 0
        return (totalTasks == completedTasks)
    }

    suspend fun mobileUxCompletion(id: String?, participantId: String?, screenIdArr: List<String>?, sId: String?): KmmMobileUXTaskComplete {
        return if(KmmIdentityManager.systemType == KmmSystemType.APP) {
            KmmParseCloud.MobileUxCompletion(id, participantId, screenIdArr)
        } else {
            val json = KmmNetworkManager.json
            val params = mapOf("mobileUxId" to id, "participantId" to participantId, "sIdArr" to screenIdArr)
            // The reply must be a String; any other type fails the cast with ClassCastException
            // before decoding.
            val result = KmmRemoteAppTestNetwork.sendHttpRequest("MobileUxCompletion", KmmParseCloud.notNullParams(params)) as String
            return json.decodeFromString(result)
        }
    }

    suspend fun mobileUXTaskCompletion(
        mobileUxId: String?,
        mobileUxTaskId: String?,
        participantId: String?,
        sId: String?,
        uxStartTime: Long = 0L,
        uxEndTime: Long = 0L,
        uxSuccess: Boolean = false,
        error: String?
    ): KmmMobileUXTaskComplete {
        return if(KmmIdentityManager.systemType == KmmSystemType.APP) {
            KmmParseCloud.MobileUxTaskCompletion(mobileUxId, mobileUxTaskId, participantId, sId, uxStartTime, uxEndTime, uxSuccess)
        } else {
            val json = KmmNetworkManager.json
            // Keys differ from parameter names: the times go as startTime and endTime, and
            // uxSuccess as isTaskCompletion; defaults send 0 and false.
            val params = mapOf(
                "mobileUxId" to mobileUxId,
                "mobileUxTaskId" to mobileUxTaskId,
                "participantId" to participantId,
                "sId" to sId,
                "startTime" to uxStartTime,
                "endTime" to uxEndTime,
                "isTaskCompletion" to uxSuccess
            )
            val result = KmmRemoteAppTestNetwork.sendHttpRequest("MobileUxTaskCompletion", KmmParseCloud.notNullParams(params)) as String
            return json.decodeFromString(result)
        }
    }
}
