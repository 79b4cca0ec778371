package io.lorralor.sharedmodule.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class KmmCommandActionType {
    @SerialName("screenCapture") SCREEN_CAPTURE,
    @SerialName("recording") RECORDING,
    @SerialName("alwaysOnRecording") ALWAYS_ON_RECORDING,
    @SerialName("survey") SURVEY
}

// A survey is shown once; captures and recordings follow every matching log line
fun isOneTimeTriggerByDefault(type: KmmCommandActionType): Boolean = type == KmmCommandActionType.SURVEY
