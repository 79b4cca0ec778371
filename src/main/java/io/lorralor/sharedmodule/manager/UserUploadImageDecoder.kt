/*
 * Decodes a JSON object into a KmmUserImageUpload with the network manager's shared Json, then
 * resumes the suspended caller.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmUserImageUpload
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.reflect.typeOf
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal class UserUploadImageDecoder(
    private val continuation: Continuation<KmmUserImageUpload>,
    private val jsonObject: JsonObject
) : () -> Unit {
    override fun invoke() {
        // The serializer is looked up by reified type in the shared module, and any decode
        // exception propagates before resume runs.
        val uploadImage = KmmNetworkManager.json.decodeFromJsonElement(
            KmmNetworkManager.json.serializersModule.serializer(typeOf<KmmUserImageUpload>()),
            jsonObject
        ) as KmmUserImageUpload
        continuation.resume(uploadImage)
    }
}
