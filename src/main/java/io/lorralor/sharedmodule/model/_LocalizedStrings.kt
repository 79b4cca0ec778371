/*
 * Holds one text per locale and chooses the one to show: the user's locale first, else the first
 * entry in the map. The custom Serializer reads and writes it as a bare JSON object of strings,
 * not as a wrapper with a strings field.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * One text in several languages, by locale: {"en": "Hello", "ko": "..."}.
 */
@Serializable(with = _LocalizedStrings.Serializer::class)
data class _LocalizedStrings(val strings: Map<String, String>) {
    // The text in the user's locale
    val currentLocaleString: String?
        get() = strings[KmmThinkerDataManager.myLocale]

    // The first text given, whatever its locale
    val firstLocalizedString: String?
        get() = strings.values.firstOrNull()

    /**
     * Null only when the map is empty; e.g. {"en": "Hi"} with the user's locale "ko" gives "Hi".
     */
    fun getLocalizedString(): String? = currentLocaleString ?: firstLocalizedString

    /**
     * A blank entry for the user's locale counts as missing here, though getLocalizedString would
     * still return it.
     */
    fun hasMyLocaleLocalization(): Boolean = !currentLocaleString.isNullOrBlank()

    object Serializer : KSerializer<_LocalizedStrings> {
        private val map = MapSerializer(String.serializer(), String.serializer())
        override val descriptor = map.descriptor
        override fun serialize(encoder: Encoder, value: _LocalizedStrings) = map.serialize(encoder, value.strings)
        override fun deserialize(decoder: Decoder) = _LocalizedStrings(map.deserialize(decoder))
    }
}
