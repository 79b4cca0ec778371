package io.lorralor.sharedmodule.model

/**
 * A recorded answer kept on the device: its length in seconds and its local file path.
 */
data class KmmLocalRecording(val duration: Int?, val url: String)
