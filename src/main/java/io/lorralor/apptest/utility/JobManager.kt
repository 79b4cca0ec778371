package io.lorralor.apptest.utility

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// The SDK's background work: one-off jobs and repeating timers by key
object JobManager {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val timers = mutableMapOf<String, Job>()

    fun runSuspendFun(block: suspend () -> Unit) {
        scope.launch { block() }
    }

    // Runs block every period ms after initialDelay; a running timer of that key is left as it is
    fun runTimer(key: String, initialDelay: Long, period: Long, block: () -> Unit) {
        synchronized(timers) {
            if (timers[key]?.isActive == true) return
            timers[key] = scope.launch {
                delay(initialDelay)
                while (isActive) {
                    block()
                    delay(period)
                }
            }
        }
    }

    fun cancelTimer(key: String) {
        synchronized(timers) { timers.remove(key)?.cancel() }
    }

    fun isTimerRunning(key: String): Boolean = synchronized(timers) { timers[key]?.isActive == true }
}
