package io.lorralor.sharedmodule.datetime

object Clock {
    object System {
        fun now(): Instant = Instant(java.lang.System.currentTimeMillis() / 1000)
    }
}

/**
 * A moment in whole seconds since the epoch.
 */
data class Instant(val epochSeconds: Long) : Comparable<Instant> {
    override fun compareTo(other: Instant): Int = epochSeconds.compareTo(other.epochSeconds)
}
