package io.lorralor.apptest.utility

import java.util.UUID

/**
 * The play session: it goes on while the game is in front, and past SESSION_TIMEOUT_MS in the
 * background it has expired, so the next foreground starts a new one.
 */
object SessionManager {
    const val SESSION_TIMEOUT_MS = 5 * 60 * 1000L

    var sessionId: String? = null
        private set
    // When the game was last seen in front
    var endTime = 0L
        private set
    private var backgroundSince: Long? = null

    fun onForeground() {
        if (sessionId == null || isSessionTimeExpired()) {
            sessionId = UUID.randomUUID().toString()
        }
        backgroundSince = null
        updateEndTime()
    }

    fun onBackground() {
        updateEndTime()
        backgroundSince = System.currentTimeMillis()
    }

    fun isSessionTimeExpired(): Boolean =
        backgroundSince?.let { System.currentTimeMillis() - it > SESSION_TIMEOUT_MS } ?: false

    fun updateEndTime() {
        endTime = System.currentTimeMillis()
    }
}
