package io.lorralor.sdk.rtc.util

// Streaming's lines for the game's debug console, when it gave one
object MTKRTCDebugLogger {
    private var logger: ((String) -> Unit)? = null

    fun setRTCDebugLogger(block: (String) -> Unit) {
        logger = block
    }

    fun log(message: String) {
        logger?.invoke(message)
    }
}
