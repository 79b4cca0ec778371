/*
 * Serializable survey-pack record whose fields all have defaults, plus derived views of it.
 * scrollType turns the optional scrollType string into an enum, falling back on platform. The
 * localized title and description getters prefer _LocalizedStrings values over the plain fields.
 * shouldShowAsProfilePack reads locale state from KmmThinkerDataManager, so its answer can change
 * with the user's locale.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import kotlinx.serialization.Serializable

/**
 * Every constructor parameter has a default, so fields missing from the input decode to those
 * defaults. Note that availableForAll and isRequired default to true.
 */
@Serializable
data class KmmSurveyPack(val title: String? = null, val desc: String? = null,
                         val packType: String? = null, val toParticipants: List<String>? = null,
                         val availableForAll: Boolean = true, val startAvailable: KmmParseDate? = null,
                         val endDate: KmmParseDate? = null, val campaign: KmmCampaign? = null,
                         val blockRedo: Boolean = false, val isLive: Boolean = false,
                         val estTime: Int = 0, val questionCount: Int = 0,
                         val sectionCount: Int = 0, val unlockBySessionTime: Boolean = false,
                         val isDeleted: Boolean = false, val localizedTitle: _LocalizedStrings? = null,
                         val localizedDescription: _LocalizedStrings? = null, val profilePackType: String? = null,
                         val platform: String? = null, val defaultLocale: String? = null,
                         val localizedLocales: List<String>? = null,
                         val surveyScrollType: String? = null,
                         val triggerRule: _TriggerRule? = null, val isRequired: Boolean = true,
                         val ignoreSurveySequence: Boolean = false, val allowPrev: Boolean = false) : KmmParseObject() {

    // Without an explicit scroll type, the platform decides the default
    val scrollType: KmmSurveyScrollType get() {
        // A local copy is needed because the property is a val and the fallback below must
        // reassign it.
        var surveyScrollType = this.surveyScrollType
        // This is null when the data gives no scroll type, since the constructor default is
        // null. A platform other than "nexon" or "mtk" leaves it null.
        if(surveyScrollType == null) {
            if(this.platform == "nexon")
                surveyScrollType = "verticalScroll"
            else if(this.platform == "mtk")
                surveyScrollType = "horizontalPaging"
        }
        // For example, platform "mtk" with no scroll type gives "horizontalPaging" and so
        // HORIZONTAL_PAGING. Any unknown string, or null from another platform, also lands in else
        // as HORIZONTAL_PAGING.
        return when(surveyScrollType) {
            "horizontalPaging" -> KmmSurveyScrollType.HORIZONTAL_PAGING
            "single" -> KmmSurveyScrollType.SINGLE
            "verticalScroll" -> KmmSurveyScrollType.VERTICAL_SCROLL
            else -> KmmSurveyScrollType.HORIZONTAL_PAGING
        }
    }

    // Localized pack description, falling back to desc
    fun getLocalizedDescription(): String? {
        // Falls back to desc when localizedDescription is null or its lookup yields null. The
        // result is null only if both give nothing.
        return localizedDescription?.getLocalizedString() ?: desc
    }

    // Localized pack title, falling back to title
    fun getLocalizedTitle(): String? {
        return localizedTitle?.getLocalizedString() ?: title
    }

    /**
     * For a localized locale, the pack shows only when localizedTitle has a non-blank
     * current-locale string. A null title, null string or blank string returns false, and any
     * other locale returns true.
     */
    fun shouldShowAsProfilePack(): Boolean {
        if (KmmThinkerDataManager.isMyLocaleLocalized()) {
            localizedTitle?.currentLocaleString?.let {
                if (it.isNotBlank()) return true
            }
            return false
        } else {
            return true
        }
    }

    /**
     * Compile-time string constants naming pack kinds.
     */
    object Type {
        const val PROFILE = "profile"
        const val SURVEY = "survey"
        const val INAPP = "inapp"
        const val SCREENER = "screener"
        const val INTERVIEW = "interview"
        const val PRE_SURVEY = "preSurvey"
        const val POST_SURVEY = "postSurvey"
    }
}
