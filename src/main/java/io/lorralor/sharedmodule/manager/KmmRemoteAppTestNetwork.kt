package io.lorralor.sharedmodule.manager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The SDK's line to the back end at KmmIdentityManager.serverUrlStr. A function is called as
 * POST <server>/functions/<name> with the parameters as a JSON object, and answers {"result": ...}
 * or an error {"code": n, "error": "..."}. A file goes up as POST <server>/files/<name>.
 */
object KmmRemoteAppTestNetwork {

    // The function's result as JSON text; an error answer is thrown as KmmServerException
    suspend fun sendHttpRequest(function: String, params: Map<String, Any>): Any =
        post("functions/$function", toJsonElement(params).toString().toByteArray()) { _, _ -> }["result"]?.toString() ?: "null"

    // Queues the in-app survey pack that a command names; calls back (0, null) or (error code, message)
    suspend fun callGetSurveyPack(commandID: String, callback: (Int, String?) -> Unit) {
        try {
            val pack = sendHttpRequest("GetSurveyPackByCommand", KmmParseCloud.notNullParams(mapOf(
                "commandID" to commandID, "participantId" to KmmIdentityManager.participant?.objectId))) as String
            KmmRemoteAppTestDataManager.addInAppSurveyPackToQueue(KmmNetworkManager.json.decodeFromString(pack))
            callback(0, null)
        } catch (e: KmmServerException) {
            callback(e.code, e.message)
        } catch (e: java.io.IOException) {
            callback(-1, e.message)
        }
    }

    // Uploads the file at path and answers its {"name": ..., "url": ...}
    suspend fun uploadFile(path: String, progress: (Long, Long) -> Unit): JsonObject {
        val file = File(path)
        return post("files/" + URLEncoder.encode(file.name, "UTF-8"), file.readBytes(), progress)
    }

    private suspend fun post(path: String, body: ByteArray, progress: (Long, Long) -> Unit): JsonObject = withContext(Dispatchers.IO) {
        val connection = URL("${KmmIdentityManager.serverUrlStr}/$path").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setFixedLengthStreamingMode(body.size)
            connection.setRequestProperty("Content-Type", if (path.startsWith("files/")) "application/octet-stream" else "application/json; charset=utf-8")
            connection.outputStream.use { out ->
                // Reports each chunk sent, (bytes sent, total)
                var sent = 0
                while (sent < body.size) {
                    val count = minOf(CHUNK_SIZE, body.size - sent)
                    out.write(body, sent, count)
                    sent += count
                    progress(sent.toLong(), body.size.toLong())
                }
            }
            val ok = connection.responseCode in 200..299
            val text = (if (ok) connection.inputStream else connection.errorStream)?.bufferedReader()?.use { it.readText() }
            val answer = text?.let { runCatching { KmmNetworkManager.json.parseToJsonElement(it) }.getOrNull() as? JsonObject }
            if (!ok || answer == null) {
                throw KmmServerException(answer?.get("code")?.jsonPrimitive?.int ?: connection.responseCode,
                    answer?.get("error")?.jsonPrimitive?.contentOrNull ?: "HTTP ${connection.responseCode}")
            }
            answer
        } finally {
            connection.disconnect()
        }
    }

    private fun toJsonElement(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJsonElement(it.value) })
        is Iterable<*> -> JsonArray(value.map { toJsonElement(it) })
        is Array<*> -> JsonArray(value.map { toJsonElement(it) })
        else -> JsonPrimitive(value.toString())
    }

    private const val CHUNK_SIZE = 8192
}

// An error answer of the back end
class KmmServerException(val code: Int, message: String) : Exception(message)
