/*
 * Gives activities an edge-to-edge window and paints the status bar area with one shared
 * background color. onCreate turns off decor fitting of system windows, then applies the color: on
 * newer SDK levels by painting the decor view from an insets listener, on older ones through the
 * window's status bar color.
 */
package io.lorralor.sdk.common

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import io.lorralor.sharedmodule.R

open class BaseAppCompatActivity: AppCompatActivity() {

    ///////////////////////////////////////////////////////////////////////////
    // XXX. Status Bar
    ///////////////////////////////////////////////////////////////////////////

    private fun setStatusBar() {
        val statusBarColor = ContextCompat.getColor(this, R.color.mtk_common_base2BackgroundColor)

        // On this SDK level and above the color goes on the decor view background, set each time
        // insets are dispatched, instead of on the window's status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
                view.setBackgroundColor(statusBarColor)

                // Returning the insets unchanged leaves them for child views to handle.
                insets
            }
        } else {
            window.statusBarColor = statusBarColor
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // XXX. Overrided Functions
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setStatusBar()
    }
}
