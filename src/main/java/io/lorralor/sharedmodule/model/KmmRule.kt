/*
 * Holds one question's serializable rule settings: selection, ranking, short-form, numeric, label,
 * prefix, suffix, placeholder and text-limit options. Every field has a default of false, null or
 * zero. The getLocalized functions return the plain fields, and the _2 properties reach those same
 * values by calling the functions.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * The generated serializer fills any field missing from the input with its declared default, so
 * sparse rule data still decodes.
 */
@Serializable
data class KmmRule(
    val allowMultipleSelection: Boolean = false,
    val allowLastTextEntry: Boolean = false,
    val shuffleOrder: Boolean = false,
    val partialRankMin: Int? = null,
    val partialRankMax: Int? = null,
    val allowPartialRank: Boolean = false,

    val selectionRule: Map<String, Int>? = null,
    val keyboardType: String? = null,
    val isShortForm: Boolean = false,
    val shortFormCount: Int? = null,
    val allowDuplicate: Boolean = false,
    val autoCompleteOpt: _AutocompleteOptions? = null,
    val minShortFormCount: Int? = null,
    val maxShortFormCount: Int? = null,

    val numericMax : Int? = null,
    val numericMin : Int? = null,
    val scale: Int? = null,
    val length: Int? = null,
    val isZeroScale: Boolean = false,
    val hideNumber: Boolean = false,
    val wheelType: Boolean = false,
    val allowEmptyAnswer: Boolean = false,
    val totalNumber: String? = null,
    val labels: List<String>? = null,
    val localizedLabels: _LocalizedStringsArray? = null,
    val prefixes: List<String>? = null,
    val localizedPrefixes: _LocalizedStringsArray? = null,
    val suffixes: List<String>? = null,
    val localizedSuffixes: _LocalizedStringsArray? = null,
    val locale: String? = null,
    val userInputPlaceHolder: String? = null,
    val localizedUserInputPlaceHolder: _LocalizedStrings? = null,
    val noneOfAbove: String? = null,
    val localizedNoneOfAbove: _LocalizedStrings? = null,
    val answerType: String? = null,

    val spellCheck: List<KmmSpellCheck>? = null,
    val textLimit: Int = 0,
    val othersTextLimit: Int = 0

) {
    // These return the plain (non-localized) values of the matching fields.
    fun getLocalizedLabels(): List<String>? {
        // Reads labels, so the localizedLabels field has no effect on this result.
        return labels
    }

    // Gives null whenever noneOfAbove was absent from the input.
    fun getLocalizedNoneOfAbove(): String? {
        return noneOfAbove
    }

    fun getLocalizedPrefixes(): List<String>? {
        return prefixes
    }

    fun getLocalizedSuffixes(): List<String>? {
        return suffixes
    }

    fun getLocalizedUserInputPlaceHolder(): String? {
        return userInputPlaceHolder
    }

    // Each _2 property delegates to its matching function, so a change to what a function returns
    // also changes the property.
    val localizedLabels_2: List<String>?
        get() = getLocalizedLabels()
    val localizedPrefixes_2: List<String>?
        get() = getLocalizedPrefixes()
    val localizedSuffixes_2: List<String>?
        get() = getLocalizedSuffixes()
    val localizedUserInputPlaceHolder_2: String?
        get() = getLocalizedUserInputPlaceHolder()
}
