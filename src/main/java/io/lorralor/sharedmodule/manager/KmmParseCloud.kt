package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmMobileUXTaskComplete
import kotlinx.serialization.json.JsonObject

/**
 * The back end's cloud functions, called by name with their parameters.
 */
object KmmParseCloud {

    // Leaves out the parameters that have no value
    fun notNullParams(params: Map<String, Any?>): Map<String, Any> {
        val result = mutableMapOf<String, Any>()
        params.forEach { (key, value) -> if (value != null) result[key] = value }
        return result
    }

    suspend fun MobileUxCompletion(id: String?, participantId: String?, screenIdArr: List<String>?): KmmMobileUXTaskComplete =
        call("MobileUxCompletion", mapOf("mobileUxId" to id, "participantId" to participantId, "sIdArr" to screenIdArr))

    suspend fun MobileUxTaskCompletion(mobileUxId: String?, mobileUxTaskId: String?, participantId: String?, sId: String?, startTime: Long, endTime: Long, success: Boolean): KmmMobileUXTaskComplete =
        call("MobileUxTaskCompletion", mapOf(
            "mobileUxId" to mobileUxId,
            "mobileUxTaskId" to mobileUxTaskId,
            "participantId" to participantId,
            "sId" to sId,
            "startTime" to startTime,
            "endTime" to endTime,
            "isTaskCompletion" to success
        ))

    /**
     * Loads one interview question (params {id, objectId}) as the survey's only question; the
     * callback gets it, or the error.
     */
    suspend fun getSingleInterviewQuestion(params: Map<String, Any>, callback: (result: Any?, error: Throwable?) -> Unit) {
        val question = try {
            KmmSurveyDataManager.setSingleQuestion(call<JsonObject>("GetSingleInterviewQuestion", params))
        } catch (e: Exception) {
            callback(null, e)
            return
        }
        callback(question, null)
    }

    private suspend inline fun <reified T> call(function: String, params: Map<String, Any?>): T =
        KmmNetworkManager.json.decodeFromString(KmmRemoteAppTestNetwork.sendHttpRequest(function, notNullParams(params)) as String)
}
