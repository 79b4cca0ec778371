package com.callalin.platform.ui.store.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.platform.ui.R

/**
 * Content of the quantity selection dialog: a header, a quantity stepper from 1 to the maximum
 * (10 unless set) starting at 1, and a cancel and a purchase button.
 */
class NUIStoreMultiQuantitySelectionView(context: Context) : LinearLayout(context) {
    private val headerDescription: TextView
    private val quantityLabel: TextView
    private val quantityText: TextView
    private val decreaseButton: Button
    private val increaseButton: Button
    private val cancelButton: Button
    private val purchaseButton: Button

    private var maxQuantity = DEFAULT_MAX_QUANTITY
    private var quantity = 1

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.nui_store_multi_quantity_selection_view, this, true)
        headerDescription = findViewById(R.id.headerDescription)
        quantityLabel = findViewById(R.id.quantityLabel)
        quantityText = findViewById(R.id.quantityText)
        decreaseButton = findViewById(R.id.decreaseButton)
        increaseButton = findViewById(R.id.increaseButton)
        cancelButton = findViewById(R.id.cancelButton)
        purchaseButton = findViewById(R.id.purchaseButton)

        decreaseButton.setOnClickListener { showQuantity(quantity - 1) }
        increaseButton.setOnClickListener { showQuantity(quantity + 1) }
        showQuantity(quantity)
    }

    fun setHeaderDescription(text: String) {
        headerDescription.text = text
    }

    fun setQuantityLabel(text: String) {
        quantityLabel.text = text
    }

    fun setCancelButtonText(text: String) {
        cancelButton.text = text
    }

    fun setPurchaseButtonText(text: String) {
        purchaseButton.text = text
    }

    /**
     * A chosen quantity above the new maximum comes down to it.
     */
    fun setMaxQuantity(maxQuantity: Int) {
        this.maxQuantity = maxQuantity
        showQuantity(quantity)
    }

    fun getQuantity(): Int {
        return quantity
    }

    /**
     * The listener hears the cancel and purchase buttons (ids R.id.cancelButton and
     * R.id.purchaseButton); the stepper keeps its own.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        cancelButton.setOnClickListener(l)
        purchaseButton.setOnClickListener(l)
    }

    private fun showQuantity(value: Int) {
        quantity = value.coerceIn(1, maxQuantity)
        quantityText.text = quantity.toString()
        decreaseButton.isEnabled = quantity > 1
        increaseButton.isEnabled = quantity < maxQuantity
    }

    companion object {
        private const val DEFAULT_MAX_QUANTITY = 10
    }
}
