package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.manager.KmmNetworkManager
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * One log line of the game: a JSON object whose "type" names the event, e.g.
 * {"type": "MatchEnd", "result": "win"}. Every value is kept as text.
 */
class KmmNXLogModel(val type: String?, val fields: Map<String, String>) {
    companion object {
        // Null when the line is not a JSON object
        fun parse(nxLog: String): KmmNXLogModel? {
            val obj = try {
                KmmNetworkManager.json.parseToJsonElement(nxLog).jsonObject
            } catch (e: IllegalArgumentException) {
                return null
            }
            val fields = obj.mapValues { (_, value) -> (value as? JsonPrimitive)?.content ?: value.toString() }
            return KmmNXLogModel(fields["type"], fields)
        }
    }
}
