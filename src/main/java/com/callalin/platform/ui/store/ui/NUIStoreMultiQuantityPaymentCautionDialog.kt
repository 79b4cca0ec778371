/*
 * Shows a localized caution dialog before a multi-quantity store purchase and reports the user's
 * choice through two optional callbacks. createView builds a
 * NUIStoreMultiQuantityPaymentCautionView in code, fills it with strings fetched through
 * NUILocaleManager and hands it one click listener that tells the buttons apart by id. Callers
 * obtain the dialog from newInstance and register callbacks with the setters; callbacks are read
 * only when a button or back is pressed.
 */
package com.callalin.platform.ui.store.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.store.ui.view.NUIStoreMultiQuantityPaymentCautionView
import com.callalin.platform.ui.util.NUILocaleManager

class NUIStoreMultiQuantityPaymentCautionDialog : NUIDialogBase() {
    private var cautionView: NUIStoreMultiQuantityPaymentCautionView? = null
    /**
     * Both callbacks may stay null; the buttons then just dismiss without notifying anyone.
     */
    private var purchaseButtonCallback: (() -> Unit)? = null
    private var cancelButtonCallback: (() -> Unit)? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return createView(inflater.context)
    }

    private fun createView(context: Context): View {
        val view = NUIStoreMultiQuantityPaymentCautionView(context).apply {
            val headerDescriptionCommon = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_store_multi_quantity_common_header_description)
            val headerDescriptionCaution = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_store_multi_quantity_caution_header_description)
            // The two header strings are joined by a newline, so "A" and "B" show as "A\nB" on two
            // lines.
            setHeaderDescription(String.format("%s\n%s", headerDescriptionCommon, headerDescriptionCaution))

            val cautionDescription = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_store_multi_quantity_caution_description)
            setCautionDescription(cautionDescription)

            val footerDescription = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_store_multi_quantity_caution_footer_description)
            setFooterDescription(footerDescription)

            val cancelButtonText = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_cancel)
            setCancelButtonText(cancelButtonText)

            val purchaseButtonText = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_store_common_purchase)
            setPurchaseButtonText(purchaseButtonText)

            // A single listener is given to the view; onSwallowClick below routes by view id.
            setOnClickListener(onSwallowClickListener)
        }
        cautionView = view

        return view
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Replaces the content with a freshly built view so every string is looked up again under
        // the new configuration; createView also repoints cautionView to it.
        val dialog = dialog
        val context = supportLayoutInflater.context
        dialog?.setContentView(createView(context))
    }

    override fun onBackPressed() {
        // Back counts as cancel: the cancel callback runs before the base class handles the key.
        cancelButtonCallback?.invoke()

        super.onBackPressed()
    }

    fun setPurchaseButtonCallback(callback: () -> Unit) {
        purchaseButtonCallback = callback
    }

    fun setCancelButtonCallback(callback: () -> Unit) {
        cancelButtonCallback = callback
    }

    companion object {
        const val TAG = "NXPStoreMultiQuantityPaymentCautionDialog"

        fun newInstance(activity: Activity): NUIStoreMultiQuantityPaymentCautionDialog {
            return NUIStoreMultiQuantityPaymentCautionDialog().apply {
                arguments = Bundle().apply {
                    // The theme that getToyDefaultTheme returns for this activity is carried in
                    // the arguments under the android:theme key.
                    putInt("android:theme", getToyDefaultTheme(activity))
                }
            }
        }
    }

    private val onSwallowClickListener = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            // Clicks on any other id are ignored and leave the dialog open; each button runs its
            // callback first and dismisses afterwards.
            if (view.id == R.id.cancelButton) {
                cancelButtonCallback?.invoke()

                dismiss()
            } else if (view.id == R.id.purchaseButton) {
                purchaseButtonCallback?.invoke()

                dismiss()
            }
        }
    }
}
