package io.lorralor.sharedmodule.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.material.snackbar.Snackbar
import io.lorralor.sharedmodule.R

/**
 * Shows the message in a snackbar over the activity's content, with an action button when action
 * is given (the button runs onAction, if any, and closes the snackbar). Callers may be on any
 * thread: it is posted to the main thread.
 */
fun showSnackBar(activity: Activity, message: String, action: String?, onAction: (() -> Unit)?) {
    Handler(Looper.getMainLooper()).post {
        val content = activity.findViewById<View>(android.R.id.content) ?: return@post
        val snackBar = Snackbar.make(content, message, Snackbar.LENGTH_LONG)
        if (action != null) {
            snackBar.setAction(action) { onAction?.invoke() }
        }
        snackBar.show()
    }
}

/**
 * Shows the error's message; with retry and a retryAction, a Retry button runs it.
 */
fun showErrorSnackBar(activity: Activity, error: Throwable, retry: Boolean, retryAction: (() -> Unit)?) {
    val message = error.message ?: activity.getString(R.string.common_util_msg_unknown_error)
    val action = if (retry && retryAction != null) activity.getString(R.string.common_util_text_retry) else null
    showSnackBar(activity, message, action, retryAction)
}
