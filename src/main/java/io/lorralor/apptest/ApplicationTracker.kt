package io.lorralor.apptest

import android.app.Activity

// The activity on top, as MTKApplicationTracker tracks it
object ApplicationTracker {
    private var topActivityGetter: (() -> Activity?)? = null

    val topActivity: Activity?
        get() = topActivityGetter?.invoke()

    fun setTopActivityGetter(getter: () -> Activity?) {
        topActivityGetter = getter
    }
}
