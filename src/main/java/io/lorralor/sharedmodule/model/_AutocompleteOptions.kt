package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

// The suggestions of an open-end answer: each key with the strings that lead to it
@Serializable
data class _AutocompleteOptions(
    val options: List<_AutocompleteOption>? = null,
    val allowOther: Boolean = false
)

@Serializable
data class _AutocompleteOption(
    val key: String,
    val related: List<String> = emptyList()
)
