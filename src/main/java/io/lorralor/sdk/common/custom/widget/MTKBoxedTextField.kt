package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout

import androidx.core.view.isVisible

import com.google.android.material.textfield.TextInputLayout

import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.MtkTextInputLayoutBinding

/**
 * A customised text field using the Material Text Field Box layout with support for auto complete option selection via
 * built-in auto complete drop-down list and input field.
 */
class MTKBoxedTextField(context: Context, set: AttributeSet?) : LinearLayout(context, set), android.text.TextWatcher {
    /**
     * View binding instance of R.layout.mtk_text_input_layout for inflating the layout with resource IDs.
     */
    val binding: MtkTextInputLayoutBinding = MtkTextInputLayoutBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Delegate for text change.
     */
    private var textChangeCallback: ((String) -> Unit)? = null
    /**
     * List of suggestion items which are displayed in auto complete view.
     */
    private var suggestions = listOf<String>()

    //region TextWatcher interface implementation
    /**
     * [TextWatcher] listener after text changed method
     */
    override fun afterTextChanged(s: Editable?) {
        // A null Editable reaches the callback as whatever text toString() gives for null, not as
        // an empty string.
        textChangeCallback?.invoke(s.toString())
    }
    /**
     * [TextWatcher] listener before text changed method
     */
    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * [TextWatcher] listener on text changed method
     */
    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        // Controller text changed listener for auto complete view
        if(binding.baseLayoutInternalAutocomplete.visibility == View.VISIBLE){
            // Load up the clear press button
            val clearDrawable = resources.getDrawable(R.drawable.ic_textview_clear, null)
            // setCompoundDrawables draws each drawable at its own bounds, so the icon gets its
            // intrinsic size in the else branch. With empty text the right drawable is removed,
            // which also turns off the touch-to-clear handler, since that handler only acts when a
            // right drawable exists.
            if(sequence.isNullOrEmpty()) {
                // Clear the clear press button because the text is empty
                binding.textFieldInternalAutocomplete.setCompoundDrawables(null, null, null, null)
            }
            else {
                // Set the bounds (0, 0) with the height and width of the drawable icon
                clearDrawable.setBounds(0, 0, clearDrawable.intrinsicWidth, clearDrawable.intrinsicHeight)
                // Display clear press button in the right bound side of the text bar
                binding.textFieldInternalAutocomplete.setCompoundDrawables(null, null, clearDrawable, null)
            }
        }
    }
    //endregion

    //region Internal Methods
    private fun setValidationListeners() {
        // Focus out listener to validate text entered in auto complete text view
        binding.textFieldInternalAutocomplete.setOnFocusChangeListener { _, hasFocus ->
            if(!hasFocus) {
                // Only an exact, case-sensitive match of a suggestion survives losing focus. Other
                // non-blank text is cleared and flagged. Blank text only loses its error.
                validateInput()
                // clear press button
                binding.textFieldInternalAutocomplete.setCompoundDrawables(null, null, null, null)
            }
        }
        // IME action listener to trigger validation
        binding.textFieldInternalAutocomplete.setOnEditorActionListener { _, i, _ ->
            if(i == EditorInfo.IME_ACTION_DONE) {
                validateInput()
            }
            // Returning false leaves the action unconsumed, so the view's default done handling
            // still runs after validation.
            false
        }
    }
    /**
     * Input validation performed when user lost focus from the autocomplete text field
     */
    private fun validateInput() {
        // Auto complete text input (current pressed)
        val input = binding.textFieldInternalAutocomplete.text.toString()
        // Check if the entered text is blank i.e. (whitespaces, etc.)
        if(input.isBlank()) {
            // Remove any error from the message
            binding.textFieldInternalAutocomplete.error = null
        }
        // Entered input is not contained in suggestions list
        else if(!suggestions.contains(input)) {
            // Clear input field
            binding.textFieldInternalAutocomplete.setText("")
            // Show error prompt message
            binding.textFieldInternalAutocomplete.error = context.getString(R.string.common_msg_auto_complete_error)
            // Call back to inform input field has changed
            textChangeCallback?.invoke("")
        }
    }
    //endregion

    //region Public Methods
    /**
     * Add a text change listener to the underlying text field.
     * @param before a function to perform as a call back, before text change.
     * @param on a function to perform as a call back, on text change.
     * @param after a function to perform as a call back, after text change.
     */
    fun addTextChangeListener(before:((CharSequence?, Int, Int, Int) -> Unit)?, on:((CharSequence?, Int, Int, Int) -> Unit)?, after:((Editable?) -> Unit)?) {
        // This attaches only to the plain field, never the auto complete field. Each call adds
        // another watcher, and null callbacks are skipped.
        binding.textFieldInternal.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p: Editable?) {
                after?.invoke(p)
            }
            override fun beforeTextChanged(s: CharSequence?, a: Int, b: Int, c: Int){
                before?.invoke(s, a, b, c)
            }
            override fun onTextChanged(s: CharSequence?, a: Int, b: Int, c: Int){
                on?.invoke(s, a, b, c)
            }
        })
    }
    /**
     * Disable and change emojis to empty string.
     */
    fun disableEmoji() {
        // Retrieve input filters from the text field
        val filters = binding.textFieldInternal.filters.toMutableList()
        // Clear a pre-existing emojis filter
        filters.removeAll { it is EmojiExcludeFilter }
        // Add a new EmojiExcludeFilter
        filters.add(EmojiExcludeFilter())
        // Set filters to convert possible emojis to empty strings
        binding.textFieldInternal.filters = filters.toTypedArray()
    }
    /**
     * Retrieve instance of auto complete option text field.
     */
    fun getAutoCompleteTextField(): AutoCompleteTextView = binding.textFieldInternalAutocomplete
    /**
     * Retrieve underlying field's text.
     */
    val text: String get() = binding.textFieldInternal.text.toString()
    /**
     * Retrieve underlying text field.
     */
    val textField: MTKTextInputEditText get() = binding.textFieldInternal
    /**
     * Set the layout to a single line text field
     */
    fun setAsSingleLine() {
        // The target depends on which layout is visible at call time. Calling this before
        // setAutocompleteSuggestions affects the plain field, not the auto complete one.
        if(binding.baseLayoutInternalAutocomplete.isVisible) {
            binding.baseLayoutInternalAutocomplete.editText?.setSingleLine(true)
        }
        else {
            binding.baseLayoutInternal.editText?.setSingleLine(true)
        }
    }
    /**
     * Set auto complete drop-down suggestions.
     * @param suggestions list of strings shown as drop-down suggestions.
     * @param isDone whether the entered input is validated against the suggestions.
     */
    fun setAutocompleteSuggestions(suggestions: List<String>, isDone: Boolean) {
        // Set the suggestions
        this.suggestions = suggestions
        // Hide base layout
        binding.baseLayoutInternal.visibility = View.GONE
        // Display autocomplete layout
        binding.baseLayoutInternalAutocomplete.visibility = View.VISIBLE
        // Set an array adapter to the internal auto complete text field
        binding.textFieldInternalAutocomplete.setAdapter(
            /* adapter = */ ArrayAdapter(
                /* context = */ context,
                /* resource = */ android.R.layout.simple_dropdown_item_1line,
                /* objects = */ suggestions
            )
        )
        // Set IME done action
        binding.textFieldInternalAutocomplete.imeOptions = EditorInfo.IME_ACTION_DONE
        // Auto Complete IME done action listener to trigger callback with auto complete input as parameter
        binding.textFieldInternalAutocomplete.setOnEditorActionListener { view, i, _ ->
            // Only call the call back function for a done action
            if(i == EditorInfo.IME_ACTION_DONE) {
                // Call back on text change
                textChangeCallback?.invoke(view.text.toString())
            }
            // Every editor action is consumed, not only done, so the view's default handling never
            // runs for this field.
            true
        }
        // Set number of required character to trigger drop-down suggestion
        binding.textFieldInternalAutocomplete.threshold = 1
        // If validation is required, perform it by setting listeners
        if (isDone) {
            // A TextView holds one editor action listener, so this call replaces the one set
            // above. With isDone, the done key validates the input instead of passing the raw text
            // to the callback.
            setValidationListeners()
        }
        // Set clear button press
        binding.textFieldInternalAutocomplete.setOnTouchListener { _, motionEvent ->
            // Retrieve the right compound drawable
            val icon = binding.textFieldInternalAutocomplete.compoundDrawables[2]
            // Touch did not end on the clear button
            if (motionEvent.action != MotionEvent.ACTION_UP || icon == null || motionEvent.x < binding.textFieldInternalAutocomplete.width - icon.bounds.width()) {
                // Do not consume event
                false
            }
            else {
                // Clear the input
                binding.textFieldInternalAutocomplete.setText("")
                // Call back on text change
                textChangeCallback?.invoke("")
                // Consume event
                true
            }
        }
    }
    /**
     * Set focus change listener on text field.
     * @param callback method which takes 2 arguments: Android View and boolean has focus.
     */
    fun setFocusChangeListener(callback: (View, Boolean) -> Unit) {
        // Only the plain field reports focus. The auto complete field's focus listener is set
        // separately when validation is enabled.
        binding.textFieldInternal.setOnFocusChangeListener { view, b ->
            callback(view, b)
        }
    }
    /**
     * Set this view to have focus in touch mode
     */
    fun setFocusInTouchMode() {
        // Like the other visibility checks, this applies to whichever layout is visible when
        // called.
        if(binding.baseLayoutInternalAutocomplete.isVisible) {
            binding.baseLayoutInternalAutocomplete.editText?.isFocusableInTouchMode = true
        }
        else {
            binding.baseLayoutInternal.editText?.isFocusableInTouchMode = true
        }
    }
    /**
     * Set the hint text of the underlying text field.
     */
    fun setHintText(hint: String) {
        // The hint goes on the layout visible at call time. Switching to auto complete afterwards
        // leaves the new layout without it.
        if(binding.baseLayoutInternalAutocomplete.isVisible) {
            binding.baseLayoutInternalAutocomplete.hint = hint
        }
        else {
            binding.baseLayoutInternal.hint = hint
        }
    }
    /**
     * Set IME done action.
     */
    fun setImeDoneActionCallBack(callback: (String) -> Unit) {
        // This resets the input type to plain text, overwriting any earlier setInputType or
        // password setting. Apply those after this call.
        binding.textFieldInternal.maxLines = 1
        setInputType(InputType.TYPE_CLASS_TEXT)
        // Set the IME options
        binding.textFieldInternal.imeOptions = EditorInfo.IME_ACTION_DONE
        // Set on editor listener
        binding.textFieldInternal.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                callback(view.text.toString())
            }
            // All editor actions are consumed, so the done key never falls through to default
            // handling.
            true
        }
    }
    /**
     * Set input type of underlying text field.
     */
    fun setInputType(inputType: Int) {
        binding.textFieldInternal.inputType = inputType
    }
    /**
     * Set maximum character length of underlying text field.
     * @param maxLength an integer to indicate maximum string length allowed.
     */
    fun setMaxLength(maxLength: Int) {
        // Retrieve input filters
        val filters = binding.textFieldInternal.filters.toMutableList()
        // Remove any previous instance of length filter
        filters.removeAll { it is InputFilter.LengthFilter }
        // Add a new length filter with the maximum string length
        filters.add(InputFilter.LengthFilter(maxLength))
        // Set filters array back to the view
        binding.textFieldInternal.filters = filters.toTypedArray()
    }
    /**
     * Add tet change call back with a call back function
     * @param callback call back function which takes a string parameter
     */
    fun setOnTextChangedCallBack(callback: (String) -> Unit) {
        // The listener goes on whichever field is visible now. Call this after
        // setAutocompleteSuggestions to target the auto complete field. Each call registers this
        // watcher again, so repeated calls make the callback fire once per registration on every
        // change.
        if(binding.baseLayoutInternalAutocomplete.isVisible) {
            binding.textFieldInternalAutocomplete.addTextChangedListener(this)
        }
        else {
            binding.textFieldInternal.addTextChangedListener(this)
        }
        // All registrations share this one callback, so a later call replaces it for every earlier
        // registration too.
        this.textChangeCallback = callback
    }
    /**
     * Set on password toggle visibility icon.
     * @param visible flag to indicate if the password toggle icon should be visible.
     */
    fun setPasswordToggle(visible: Boolean) {
        if(visible) {
            binding.baseLayoutInternal.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
            // The class and variation are combined, e.g. TYPE_CLASS_TEXT (0x1) or
            // TYPE_TEXT_VARIATION_PASSWORD (0x80) gives 0x81. Without the class bits the variation
            // has no effect.
            setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
        }
        else {
            // The input type is left as it is here, so a password type set earlier stays.
            binding.baseLayoutInternal.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        }
    }
    /**
     * Set a default previous answer to the underlying text field.
     */
    fun setPrevAnswerText(prevAnswer: String) {
        // setText fires any registered text watchers, so a previous answer also reaches the text
        // change callback once one is set.
        if(binding.baseLayoutInternalAutocomplete.isVisible) {
            binding.textFieldInternalAutocomplete.setText(prevAnswer)
        }
        else {
            binding.textFieldInternal.setText(prevAnswer)
        }
    }
    /**
     * Set on the rights side of the text field container a drawable which is an indictor e.g. dropdown select icon with a custom on click event listener.
     * @param resourceId for a drawable image to be inserted into the trailing end (default right icon space) of the text field holding container.
     * @param listener click listener instance to be attached to the right icon.
     */
    fun setRightDrawble(resourceId: Int, listener: View.OnClickListener) {
        // Reference the base layout of the underlying
        val layout = binding.baseLayoutInternal
        // Only the plain layout gets the end icon. The auto complete layout is unaffected.
        layout.setEndIconDrawable(resourceId)
        layout.isEndIconVisible = true
        layout.endIconDrawable?.setBounds(5,5,5,5)
        layout.setEndIconOnClickListener { v ->
            listener.onClick(v)
        }
    }
    //endregion

    //region Utility EmojiExcludeFilter class
    /**
     * Emoji exclusion filter which filters out any emojis characters which exist in the text field.
     */
    private class EmojiExcludeFilter : InputFilter {
        /**
         * Emoji filter method which determined if an input character is in an emoji class/type or not.
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            // The check runs per UTF-16 unit. Any surrogate half (any character outside the BMP)
            // or OTHER_SYMBOL unit rejects the whole inserted chunk, e.g. pasting "hi 😀" inserts
            // nothing, not "hi ". Returning null keeps the source as typed.
            for (index in start until end) {
                // Retrieve the type of the character
                val type = Character.getType(source[index])
                // Match if the type falls under the emoji surrogate / emoji other categories, which excludes characters such as Chinese, Thai, Korean etc.
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    // Return an empty string
                    return ""
                }
            }
            // Return null to indicate no changes
            return null
        }
    }
    //endregion
}
