package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout

import io.lorralor.sdk.common.util.HtmlUtil
import io.lorralor.sdk.common.util.Util
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.MtkExpandingEditTextBinding

/**
 * A text input editor with callback as user input.
 */

class MTKExpandingEditText(context: Context, set: AttributeSet?) : ConstraintLayout(context, set), android.text.TextWatcher {
    companion object {
        enum class KeyBoardType {
            email, number, decimal, general
        }
        /**
         * This lives in the companion object, so one value is shared by every instance rather than
         * set per view.
         */
        var keyboardType: KeyBoardType = KeyBoardType.general
    }
    val binding: MtkExpandingEditTextBinding = MtkExpandingEditTextBinding.inflate(LayoutInflater.from(context), this, true)
    var callBack: ((String) -> Unit)? = null
    //region TextWatcher interface implementation
    /**
     * [TextWatcher] listener after text changed.
     */
    override fun afterTextChanged(s: Editable?) {
        // The callback runs only while the field has focus, so programmatic text changes on an
        // unfocused field are not reported.
        if(binding.editText.hasFocus()) {
            callBack?.invoke(s.toString())
        }
    }
    /**
     * [TextWatcher] listener before text changed, not used.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * [TextWatcher] listener on text changed, not used.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    //endregion

    //region Public Methods
    /**
     * Clear the text field
     */
    fun clearTextEdit() {
        // Clearing an unfocused field does not notify the callback, because of the focus check in
        // afterTextChanged.
        binding.editText.setText("")
    }
    /**
     * Retrieve instance of internal edit text.
     */
    val editText: EditText get() = binding.editText
    /**
     * Retrieve text from the input field.
     */
    val text: String get() = binding.editText.text.toString()
    /**
     * Initialise appearance and user actions of the text input field.
     */
    fun setupTextEdit(prevAnswer: String?, hint: String?, callBack:((String) -> Unit)?) {
        // Add text changed listener to itself for callback delegation
        binding.editText.addTextChangedListener(this)
        // Set focusable in touch mode
        binding.editText.isFocusableInTouchMode = true
        // Set callback for text changed
        this.callBack = callBack
        // Set previous answer if exists
        prevAnswer?.let {
            // This setText fires the watcher added above, but the callback stays silent unless the
            // field already has focus. Calling setupTextEdit again adds a second watcher.
            val text = HtmlUtil.getHTMLTextFromText(it)
            binding.editText.setText(text)
        }
        // Set the hint to be displayed
        if(hint != null){
            binding.editText.hint = hint
        }
        else {
            binding.editText.hint = context.resources.getString(R.string.common_text_write_your_answer)
        }
        // The whole container acts as a tap target. requestFocus can take effect because the field
        // was made focusable in touch mode above.
        binding.baseLayout.setOnClickListener {
            Util.addHaptic(it)
            binding.editText.requestFocus()
        }
    }
    /**
     * Input type changes are ignored by this view.
     */
    fun setInputType(inputType: Int) {}
    //endregion
}
