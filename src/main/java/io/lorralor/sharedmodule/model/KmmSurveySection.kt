package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * One section of a survey pack: its header (title, description, attached media) and its place in
 * the pack (sectionSequence, from 1).
 */
@Serializable
data class KmmSurveySection(
    val title: String? = null,
    val desc: String? = null,
    val localizedTitle: _LocalizedStrings? = null,
    val localizedDesc: _LocalizedStrings? = null,
    val sectionSequence: Int? = null,
    val attachedImageURL: String? = null,
    val attachedVideoURL: String? = null,
    val attachedVideoThumbnailURL: String? = null
) : KmmParseObject() {
    val localizedTitle_2: String?
        get() = localizedTitle?.getLocalizedString() ?: title
    val localizedDesc_2: String?
        get() = localizedDesc?.getLocalizedString() ?: desc
}
