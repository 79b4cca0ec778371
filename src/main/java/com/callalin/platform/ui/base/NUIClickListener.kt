package com.callalin.platform.ui.base

import android.os.SystemClock
import android.view.View

/**
 * Click listener that swallows rapid repeats: a click within MIN_CLICK_INTERVAL_MS of the last
 * click that got through is dropped, so a double tap runs onSwallowClick once.
 */
abstract class NUIClickListener : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return
        }
        lastClickTime = now

        onSwallowClick(view)
    }

    abstract fun onSwallowClick(view: View)

    companion object {
        private const val MIN_CLICK_INTERVAL_MS = 500L
    }
}
