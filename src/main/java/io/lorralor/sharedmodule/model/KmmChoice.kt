/*
 * A serializable choice whose localized getters return its text and image URL unchanged.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class KmmChoice(val text: String? = null, val imageUrl: String? = null) {
    val localizedChoiceText: String?
        get() = text
    val localizedImageUrl_2: String?
        get() = imageUrl
}
