/*
 * Holds a list of texts per locale and reads and writes it as a bare JSON object that maps each
 * locale to a string array.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A list of texts in several languages, by locale: {"en": ["Low", "High"], "ko": [...]}.
 */
@Serializable(with = _LocalizedStringsArray.Serializer::class)
data class _LocalizedStringsArray(val strings: Map<String, List<String>>) {

    /**
     * Delegating to the map serializer and reusing its descriptor keeps the JSON shape identical
     * to a plain map, with no wrapping object.
     */
    object Serializer : KSerializer<_LocalizedStringsArray> {
        private val map = MapSerializer(String.serializer(), ListSerializer(String.serializer()))
        override val descriptor = map.descriptor
        override fun serialize(encoder: Encoder, value: _LocalizedStringsArray) = map.serialize(encoder, value.strings)
        override fun deserialize(decoder: Decoder) = _LocalizedStringsArray(map.deserialize(decoder))
    }
}
