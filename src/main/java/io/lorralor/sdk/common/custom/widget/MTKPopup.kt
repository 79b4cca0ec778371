package io.lorralor.sdk.common.custom.widget

import android.app.AlertDialog
import android.content.Context

/**
 * A confirm popup built fluently: an optional title and body, an OK button that runs the confirm
 * block and, when addCancelButtonText was called, a cancel button that only closes it.
 */
class MTKPopup {
    private var title: String? = null
    private var body: String? = null
    private var cancelText: String? = null
    private var confirmBlock: (() -> Unit)? = null

    fun setTitleText(title: String) = apply { this.title = title }

    fun setBodyText(body: String) = apply { this.body = body }

    fun addCancelButtonText(text: String) = apply { cancelText = text }

    fun setConfirmBlock(block: () -> Unit) = apply { confirmBlock = block }

    fun showWithContext(context: Context) {
        val builder = AlertDialog.Builder(context)
        title?.let { builder.setTitle(it) }
        body?.let { builder.setMessage(it) }
        builder.setPositiveButton(context.getString(android.R.string.ok)) { _, _ ->
            confirmBlock?.invoke()
        }
        cancelText?.let { builder.setNegativeButton(it, null) }
        builder.show()
    }
}
