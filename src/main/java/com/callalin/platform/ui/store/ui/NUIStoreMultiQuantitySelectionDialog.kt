/*
 * Lets the user pick a purchase quantity in a localized dialog and passes it to a purchase
 * callback, or signals cancel. newInstance stores the theme and a requested maximum in the
 * arguments; createView builds a NUIStoreMultiQuantitySelectionView, fills its localized texts and
 * applies the maximum only when it lies in range. One click listener routes cancel and purchase by
 * view id, and back is treated as cancel. A configuration change rebuilds the view from the same
 * arguments.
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
import com.callalin.platform.ui.store.ui.view.NUIStoreMultiQuantitySelectionView
import com.callalin.platform.ui.util.NUILocaleManager

class NUIStoreMultiQuantitySelectionDialog : NUIDialogBase() {
    /**
     * Set by every createView call; the purchase click reads the quantity from whichever view was
     * built last.
     */
    private lateinit var selectionView: NUIStoreMultiQuantitySelectionView
    private var purchaseButtonCallback: ((quantity: Int) -> Unit)? = null
    private var cancelButtonCallback: (() -> Unit)? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return createView(inflater.context)
    }

    private fun createView(context: Context): View {
        val view = NUIStoreMultiQuantitySelectionView(context).apply {
            val headerDescriptionCommon = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_store_multi_quantity_common_header_description)
            val headerDescriptionSelection = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_store_multi_quantity_selection_header_description)
            setHeaderDescription(String.format("%s\n%s", headerDescriptionCommon, headerDescriptionSelection))
            val quantityLabel = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_store_common_quantity_label)
            setQuantityLabel(quantityLabel)
            val cancelButtonText = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_cancel)
            setCancelButtonText(cancelButtonText)
            val purchaseButtonText = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_store_common_purchase)
            setPurchaseButtonText(purchaseButtonText)

            setOnClickListener(onSwallowClickListener)

            // Only a max quantity from 1 to 9 overrides the view's default
            val maxQuantity = arguments!!.getInt(KEY_MAX_QUANTITY)
            // For example 9 calls setMaxQuantity(9), while 12 or 0 skip it.
            if (1 <= maxQuantity && maxQuantity < 10) {
                setMaxQuantity(maxQuantity)
            }
        }

        selectionView = view

        return view
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val dialog = dialog
        val context = supportLayoutInflater.context
        // The rebuilt view re-reads the strings and maxQuantity, and selectionView now refers to
        // it.
        dialog?.setContentView(createView(context))
    }

    override fun onBackPressed() {
        // Back behaves like cancel: the callback runs before the base class handles the key.
        cancelButtonCallback?.invoke()

        super.onBackPressed()
    }

    fun setPurchaseButtonCallback(callback: (quantity: Int) -> Unit) {
        purchaseButtonCallback = callback
    }

    fun setCancelButtonCallback(callback: () -> Unit) {
        cancelButtonCallback = callback
    }

    companion object {
        private const val KEY_MAX_QUANTITY = "maxQuantity"

        const val TAG = "NXPStoreMultiQuantitySelectionDialog"

        fun newInstance(activity: Activity, maxQuantity: Int): NUIStoreMultiQuantitySelectionDialog {
            return NUIStoreMultiQuantitySelectionDialog().apply {
                arguments = Bundle().apply {
                    putInt("android:theme", getToyDefaultTheme(activity))
                    // Stored unchecked; the range test happens later in createView.
                    putInt(KEY_MAX_QUANTITY,  maxQuantity)
                }
            }
        }
    }

    private val onSwallowClickListener = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            if (view.id == R.id.cancelButton) {
                cancelButtonCallback?.invoke()

                dismiss()
            } else if (view.id == R.id.purchaseButton) {
                // The quantity passed is the one selectionView reports at click time; the callback
                // runs before dismiss, and other ids are ignored.
                purchaseButtonCallback?.invoke(selectionView.getQuantity())

                dismiss()
            }
        }
    }
}
