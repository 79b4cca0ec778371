package io.lorralor.sdk.common.custom.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import io.lorralor.sharedmodule.R

/**
 * A navigation bar: a Toolbar (titled mtk_nav_title, with the navigation icon that
 * mtk_nav_icon_type / mtk_nav_type_home choose), a spinner at its end and, under it, a 0-100
 * progress bar that appears on the first setProgressIndicatorProgress.
 */
class MTKNavigationBarLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val bar = Toolbar(context)
    private val loadingSpinner = ProgressBar(context)
    private val progressIndicator = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    /**
     * Callers hand it to setSupportActionBar and set its navigation icon and listener.
     */
    val toolbar: Toolbar? get() = bar

    init {
        orientation = VERTICAL
        val density = resources.displayMetrics.density
        val a = context.obtainStyledAttributes(attrs, R.styleable.MTKNavigationBarLayout)
        bar.title = a.getString(R.styleable.MTKNavigationBarLayout_mtk_nav_title)
        val iconType = if (a.getBoolean(R.styleable.MTKNavigationBarLayout_mtk_nav_type_home, false))
            ICON_CLOSE
        else
            a.getInt(R.styleable.MTKNavigationBarLayout_mtk_nav_icon_type, ICON_BACK)
        a.recycle()

        when (iconType) {
            ICON_BACK -> bar.navigationIcon = AppCompatResources.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            ICON_CLOSE -> bar.navigationIcon = AppCompatResources.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_clear_material)
        }
        bar.setBackgroundColor(ContextCompat.getColor(context, R.color.mtk_widget_nav_background))
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, (56 * density).toInt()))

        val spinnerSize = (24 * density).toInt()
        loadingSpinner.visibility = View.GONE
        bar.addView(loadingSpinner, Toolbar.LayoutParams(spinnerSize, spinnerSize, Gravity.END or Gravity.CENTER_VERTICAL))

        progressIndicator.max = 100
        progressIndicator.visibility = View.GONE
        addView(progressIndicator, LayoutParams(LayoutParams.MATCH_PARENT, (4 * density).toInt()))
    }

    fun setTitleText(title: String?) {
        bar.title = title
        // As the activity's action bar, the bar shows the activity's title
        (context as? Activity)?.title = title
    }

    fun showLoadingOnNavigationBar() {
        loadingSpinner.visibility = View.VISIBLE
    }

    fun hideLoadingOnNavigationBar() {
        loadingSpinner.visibility = View.GONE
    }

    /**
     * progress is a percentage; values outside 0-100 are clamped by the bar.
     */
    fun setProgressIndicatorProgress(progress: Int) {
        progressIndicator.visibility = View.VISIBLE
        progressIndicator.progress = progress
    }

    private companion object {
        // The values of mtk_nav_icon_type's enum.
        const val ICON_BACK = 0
        const val ICON_CLOSE = 1
    }
}
