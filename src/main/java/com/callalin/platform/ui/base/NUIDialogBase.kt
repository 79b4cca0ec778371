package com.callalin.platform.ui.base

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kr.co.callalin.mdev.android.view.dialog.NXPDialogFragment

/**
 * Base of the platform UI's dialogs. The view from createView becomes the dialog's content; the
 * theme and back handling come from NXPDialogFragment.
 */
abstract class NUIDialogBase : NXPDialogFragment() {
    /**
     * The application context of the activity the dialog is shown over.
     */
    val applicationContext: Context
        get() = activity.applicationContext

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?): View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // DialogFragment sets the returned view as the dialog's content.
        return createView(inflater, container)
    }

    /**
     * The platform dialogs' theme for the given activity: dark over an activity in night mode,
     * light otherwise.
     */
    fun getToyDefaultTheme(activity: Activity): Int {
        val nightMode = activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            android.R.style.Theme_DeviceDefault_Dialog_NoActionBar
        } else {
            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar
        }
    }
}
