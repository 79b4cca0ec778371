package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * The participant's completion of a pack, as a section's completion answers it: isFinished once
 * the pack has no section left, nextSectionId the section to show otherwise.
 */
@Serializable
data class KmmSurveyCompletion(val isFinished: Boolean = false, val nextSectionId: String? = null) : KmmParseObject()
