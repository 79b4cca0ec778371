/*
 * Turns a JSON object into a KmmRecording with the network manager's shared Json and resumes the
 * waiting coroutine with it.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmRecording
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.reflect.typeOf
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal class RecordingObjectDecoder(
    private val continuation: Continuation<KmmRecording>,
    private val jsonObject: JsonObject
) : () -> Unit {
    override fun invoke() {
        // The serializer is taken from that Json's serializers module by type, and a decode
        // exception leaves the continuation unresumed.
        val recording = KmmNetworkManager.json.decodeFromJsonElement(
            KmmNetworkManager.json.serializersModule.serializer(typeOf<KmmRecording>()),
            jsonObject
        ) as KmmRecording

        continuation.resume(recording)
    }
}
