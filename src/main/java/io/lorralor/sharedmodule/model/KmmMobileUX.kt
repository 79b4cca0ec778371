package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so kotlinx.serialization can decode input missing any key:
 * allowRedo and downloadAvailable become false and every other field null. Those two Booleans are
 * the only non-nullable properties, so callers must null-check the rest.
 */
@Serializable
data class KmmMobileUX(
        val preSurvey: KmmSurveyPack? = null,
        val postSurvey: KmmSurveyPack? = null,
        val allowRedo: Boolean = false,
        val downloadAvailable: Boolean = false,
        val appIconURL: String? = null,
        val customName: String? = null,
        val originalName: String? = null,
        val tasks: List<String>? = null,
        val testAppSetting: _TestAppSettingOS? = null,
        val customURIScheme: Map<String, String>? = null,
        val appTypes: List<String>? = null,
        val installationFileURL: _InstallationFileURL? = null,
        val transcriptionLocale: String? = null,
        val creator: KmmUser? = null
) : KmmParseObject()
