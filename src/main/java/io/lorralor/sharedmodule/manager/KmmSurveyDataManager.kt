package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmRecording
import io.lorralor.sharedmodule.model.KmmSurveyPack
import io.lorralor.sharedmodule.model.KmmUserImageUpload
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.suspendCoroutine

/**
 * The survey being answered.
 */
object KmmSurveyDataManager {
    var currentSurveyPack: KmmSurveyPack? = null

    // Uploads a recorded answer, then makes its recording object
    suspend fun makeRecordingObject(questionId: String?, type: String?, path: String?, duration: Double, platform: String, correlationId: String?, userCode: String?, progress: (Long, Long) -> Unit): KmmRecording? {
        path ?: return null
        val file = KmmRemoteAppTestNetwork.uploadFile(path, progress)
        val recording = create("CreateRecording", mapOf("questionId" to questionId, "type" to type, "file" to file, "duration" to duration,
            "platform" to platform, "correlationId" to correlationId, "userCode" to userCode, "participantId" to KmmIdentityManager.participant?.objectId))
        return suspendCoroutine { RecordingObjectDecoder(it, recording)() }
    }

    // Uploads an image answer, then makes its upload object
    suspend fun makeUserUploadImage(questionId: String?, type: String, path: String, size: Long, exif: String?, imageIndex: Int, uploadProgressCallback: (Long, Long) -> Unit): KmmUserImageUpload? {
        val file = KmmRemoteAppTestNetwork.uploadFile(path, uploadProgressCallback)
        val upload = create("CreateUserImageUpload", mapOf("questionId" to questionId, "type" to type, "file" to file, "size" to size,
            "exif" to exif, "imageIndex" to imageIndex, "participantId" to KmmIdentityManager.participant?.objectId))
        return suspendCoroutine { UserUploadImageDecoder(it, upload)() }
    }

    private suspend fun create(function: String, params: Map<String, Any?>): JsonObject =
        KmmNetworkManager.json.parseToJsonElement(KmmRemoteAppTestNetwork.sendHttpRequest(function, KmmParseCloud.notNullParams(params)) as String) as JsonObject
}
