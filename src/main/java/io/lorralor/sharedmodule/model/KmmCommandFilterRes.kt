package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * The log lines a command reacts to: those of one type whose fields hold every condition's value.
 */
@Serializable
data class KmmCommandFilterRes(
    val type: String,
    val conditions: Map<String, String>? = null
) {
    // A quick look at the raw line, before it is parsed
    fun isTypeInNXLog(nxLog: String): Boolean = nxLog.contains(type)

    fun isSatisfied(model: KmmNXLogModel): Boolean =
        model.type == type && conditions.orEmpty().all { (key, value) -> model.fields[key] == value }
}
