package com.callalin.platform.ui.store.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.platform.ui.R

/**
 * Content of the payment caution dialog: header, caution and footer texts over a cancel and a
 * purchase button.
 */
class NUIStoreMultiQuantityPaymentCautionView(context: Context) : LinearLayout(context) {
    private val headerDescription: TextView
    private val cautionDescription: TextView
    private val footerDescription: TextView
    private val cancelButton: Button
    private val purchaseButton: Button

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.nui_store_multi_quantity_payment_caution_view, this, true)
        headerDescription = findViewById(R.id.headerDescription)
        cautionDescription = findViewById(R.id.cautionDescription)
        footerDescription = findViewById(R.id.footerDescription)
        cancelButton = findViewById(R.id.cancelButton)
        purchaseButton = findViewById(R.id.purchaseButton)
    }

    fun setHeaderDescription(text: String) {
        headerDescription.text = text
    }

    fun setCautionDescription(text: String) {
        cautionDescription.text = text
    }

    fun setFooterDescription(text: String) {
        footerDescription.text = text
    }

    fun setCancelButtonText(text: String) {
        cancelButton.text = text
    }

    fun setPurchaseButtonText(text: String) {
        purchaseButton.text = text
    }

    /**
     * The listener hears the two buttons (ids R.id.cancelButton and R.id.purchaseButton); a click
     * elsewhere in the view reaches nobody.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        cancelButton.setOnClickListener(l)
        purchaseButton.setOnClickListener(l)
    }
}
