package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

// What a command does when a log line matches its filter
@Serializable
data class KmmCommandAction(val type: KmmCommandActionType)
