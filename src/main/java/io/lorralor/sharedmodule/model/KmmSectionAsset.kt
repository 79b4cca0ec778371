package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * A text or media block shown between a section's questions; it takes no answer.
 */
@Serializable
data class KmmSectionAsset(
    val desc: String? = null,
    val localizedDesc: _LocalizedStrings? = null,
    val attachedImageURL: String? = null,
    val attachedVideoURL: String? = null,
    val attachedVideoThumbnailURL: String? = null
) : KmmParseObject() {
    val localizedDesc_2: String?
        get() = localizedDesc?.getLocalizedString() ?: desc
}
