/*
 * Serializable campaign record whose constructor defaults let missing fields decode to nulls,
 * false or true flags. Its helper methods turn the raw fields into display and state values:
 * expiry measured against the system clock, pinning from feature tags, and localized text that
 * falls back to plain fields.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.datetime.Clock
import kotlinx.serialization.Serializable

@Serializable
public data class KmmCampaign(
    val isActive: Boolean = true,
    val isDeleted: Boolean = false,
    val creator: KmmUser? = null,
    val campaignNote: String? = null,
    val campaignName: String? = null,
    val startDate: KmmParseDate? = null,
    val endDate: KmmParseDate? = null,
    val members: List<String>? = null,
    val admins: List<String>? = null,
    val teamMembers: List<String>? = null,
    val payoutType: String? = null,
    val NDAType: String? = null,
    val NDAUrl: String? = null,
    val tasks: _CampaignTask? = null,
    val compensationDetail: _CompensationDetail? = null,
    val additionalFeature: List<String>? = null,
    val localizedName: _LocalizedStrings? = null,
    val localizedDescription: _LocalizedStrings? = null,
    val gateType: String? = null,
    val needInterviewConsent: Boolean = false,
    val bucketName: String? = null,
    val skipPhoneVerification: Boolean = false,
    val requiredProfilePacks: List<String>? = null,
    val applicationProfileCheck: Boolean = true,
) : KmmParseObject() {
    // A campaign without an end date is treated as expired.
    public fun isExpired(): Boolean {
        // The result is true once now reaches the end, so an end equal to now (1000 - 1000 = 0)
        // already counts as expired. endDate.epoch must be in seconds to match epochSeconds.
        return Clock.System.now().epochSeconds - (endDate?.epoch ?: 0L) >= 0
    }

    public fun isPinned(): Boolean {
        // A null list gives false, and the match is exact and case-sensitive.
        return additionalFeature?.contains("Pinned") ?: false
    }

    public fun getLocalizedDescription(): String? {
        // Falls back from the current locale, to the first localized string, to campaignNote, and
        // is null only when all three are absent.
        return localizedDescription?.currentLocaleString ?: localizedDescription?.firstLocalizedString ?: campaignNote
    }

    public fun getLocalizedName(): String? {
        // Same fallback chain as the description, ending with campaignName.
        return localizedName?.currentLocaleString ?: localizedName?.firstLocalizedString ?: campaignName
    }

    /**
     * Recomputed on every read rather than stored.
     */
    val localizedName_2: String?
        get() = getLocalizedName()

    public fun getRequiredProfilePackList(): List<String> {
        // Turns null into an empty list so callers can iterate without a null check.
        return requiredProfilePacks ?: emptyList()
    }
}
