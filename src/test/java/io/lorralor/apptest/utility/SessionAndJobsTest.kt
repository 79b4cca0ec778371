/*
 * Plain JUnit tests of two singletons: SessionManager's session expiry and JobManager's keyed
 * timers. backgroundFor goes to the background and then moves the private backgroundSince field
 * back by reflection, which fakes the time spent there without waiting.
 */
package io.lorralor.apptest.utility

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class SessionAndJobsTest {
    // As if the game went to the background that long ago
    private fun backgroundFor(ms: Long) {
        SessionManager.onBackground()
        // Sets backgroundSince to now minus ms, so the expiry check sees that much time in the
        // background.
        SessionManager::class.java.getDeclaredField("backgroundSince").apply { isAccessible = true }
            .set(SessionManager, System.currentTimeMillis() - ms)
    }

    @Test
    fun aSessionExpiresAfterFiveMinutesInTheBackground() {
        SessionManager.onForeground()
        val first = SessionManager.sessionId
        // One minute, below SESSION_TIMEOUT_MS, so coming back keeps the same session id.
        backgroundFor(60 * 1000L)
        assertFalse(SessionManager.isSessionTimeExpired())
        SessionManager.onForeground()
        assertEquals(first, SessionManager.sessionId)
        // One second past the timeout expires the session; the next foreground starts a new id and
        // clears the expiry.
        backgroundFor(SessionManager.SESSION_TIMEOUT_MS + 1000)
        assertTrue(SessionManager.isSessionTimeExpired())
        SessionManager.onForeground()
        assertNotEquals(first, SessionManager.sessionId)
        assertFalse(SessionManager.isSessionTimeExpired())
    }

    @Test
    fun timersRunByKeyUntilCancelled() {
        val ticks = CountDownLatch(3)
        JobManager.runTimer("tick", 0, 10) { ticks.countDown() }
        var replaced = 0
        // A second timer under the same key while the first is running; its callback never runs,
        // so replaced stays 0 and the first timer keeps ticking.
        JobManager.runTimer("tick", 0, 10) { replaced++ }
        assertTrue(ticks.await(5, TimeUnit.SECONDS))
        assertEquals(0, replaced)
        assertTrue(JobManager.isTimerRunning("tick"))
        // Cancelling by key is what stops the timer.
        JobManager.cancelTimer("tick")
        assertFalse(JobManager.isTimerRunning("tick"))
    }
}
