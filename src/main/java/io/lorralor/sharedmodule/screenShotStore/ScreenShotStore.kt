package io.lorralor.sharedmodule.screenShotStore

/**
 * The latest screenshots (PNG bytes), oldest first; the oldest goes when there are MAX_COUNT.
 */
object ScreenShotStore {
    const val MAX_COUNT = 30

    private val screenShots = ArrayDeque<ByteArray>()

    val count: Int
        get() = synchronized(screenShots) { screenShots.size }

    fun add(screenShot: ByteArray) {
        synchronized(screenShots) {
            if (screenShots.size == MAX_COUNT) screenShots.removeFirst()
            screenShots.addLast(screenShot)
        }
    }

    fun clear() {
        synchronized(screenShots) { screenShots.clear() }
    }
}
