/*
 * Binds one open-ended survey question in a recycled list row. Depending on the question's
 * open-end rule, it shows either a stack of single-line boxed fields (short form) or one expanding
 * text editor (long form). Each bind rebuilds the input views and restores saved answers into
 * them. Text changes write the answer list back onto the question, push it to KmmSurveyDataManager
 * and invoke the caller's callback. Keyboard-visibility listeners are registered per bind and kept
 * so the next bind can unregister them.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import io.lorralor.sdk.common.custom.widget.MTKBoxedTextField
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.custom.MTKKeyboardAppearance
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.ItemOpenendViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmQuestion
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class OpenEndViewHolder(
    private val binding: ItemOpenendViewHolderBinding
): BaseScrollSurveyViewHolder(binding.root) {

    /**
     * Working copy of the short-form answers, with one slot per field indexed by the field's tag;
     * it is reset on each short-form bind and copied into the question on every edit.
     */
    var tempShortFormAnswers = mutableListOf<String>()

    companion object {
        fun from(parent: ViewGroup): OpenEndViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = ItemOpenendViewHolderBinding.inflate(inflater, parent, false)
            return OpenEndViewHolder(binding)
        }
    }

    /** The keyboard listeners of the current bind; the next bind removes them. */
    private val keyboardListeners = mutableListOf<(Boolean) -> Unit>()

    // Drops focus from the view once the keyboard is hidden
    private fun addKeyboardShowListener(view: View) {
        // The handle returned by addListener is stored so the next bind can pass it back to
        // removeListener.
        keyboardListeners += MTKKeyboardAppearance.addListener { isVisible ->
            if (!isVisible) {
                if (view.hasFocus()) {
                    view.clearFocus()
                }
            }
        }
    }

    /**
     * A null rule, a null keyboard type or any unlisted string falls back to plain text input.
     */
    private fun getKeyboardType(question: KmmQuestion?) = when(question?.openEndRule?.keyboardType) {
        "decimal" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        "number" -> InputType.TYPE_CLASS_NUMBER
        else -> InputType.TYPE_CLASS_TEXT
    }

    fun onBind(context: Context, surveyQuestion: KmmSurveyQuestion?, callback: (question: KmmSurveyQuestion) -> Unit) {
        // A null question returns before anything is touched, leaving the row as the previous bind
        // left it.
        surveyQuestion ?: return
        // The previous bind's listeners go first; otherwise a recycled holder would pile up
        // listeners tied to views about to be discarded.
        keyboardListeners.forEach { MTKKeyboardAppearance.removeListener(it) }
        keyboardListeners.clear()
        setHeaderArea(surveyQuestion)
        setAttachmentInteractions()
        setQuestionNumberAndGuideText(context, surveyQuestion)

        binding.expandingEditText.contentDescription = surveyQuestion.question?.localizedText_2
        // Both input areas are hidden and only the current form's one is shown below, since a
        // recycled row may have shown the other form.
        binding.expandingEditText.visibility = GONE
        binding.shortFormContainer.visibility = GONE
        // open ended - short form question
        if(surveyQuestion.question?.openEndRule?.isShortForm == true) {
            binding.shortFormContainer.visibility = VISIBLE
            Util.setDivider(binding.shortFormContainer, true, 0)

            binding.shortFormContainer.removeAllViews()
            // Missing counts default to one field; a max of zero yields no fields at all.
            val minEntries = surveyQuestion.question?.openEndRule?.minShortFormCount ?: 1
            val maxEntries = surveyQuestion.question?.openEndRule?.maxShortFormCount ?: 1
            // The list is padded to exactly maxEntries empty strings, so every field index has a
            // slot even with no saved answer.
            tempShortFormAnswers.clear()
            for(i in 0 until maxEntries) {
                tempShortFormAnswers.add("")
            }

            // Saved answers overwrite slots by position, and any beyond maxEntries are dropped.
            // For example, max 3 with saved ["a","b"] gives ["a","b",""], and a fourth saved
            // answer would be ignored. The cast requires every saved answer to be a String.
            surveyQuestion.answers?.takeIf { it.isNotEmpty() }?.forEachIndexed { index, any ->
                if(index < maxEntries) {
                    tempShortFormAnswers.removeAt(index)
                    tempShortFormAnswers.add(index, any as String)
                }
            }

            for (i in 0 until maxEntries) {
                val field = MTKBoxedTextField(context, null)

                // With autocomplete, the field gets the dropdown list and the negation of
                // allowOther; the text limit is applied only in the other branch.
                if(surveyQuestion.question?.openEndRule?.autoCompleteOpt != null) {
                    field.setAutocompleteSuggestions(surveyQuestion.question?.getAllAutoCompleteDropdownList() ?: listOf(),
                        !surveyQuestion.question?.openEndRule?.autoCompleteOpt!!.allowOther)
                } else {
                    surveyQuestion.question?.openEndRule?.textLimit?.let {
                        if (it > 0) {
                            field.setMaxLength(it)
                        }
                    }
                }

                // The tag holds the field's index: the text callback uses it to find its answer
                // slot, and the Next action uses it to find the following field.
                field.tag = i
                field.contentDescription = "$i field"
                field.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(36, 8, 52, 0)
                }

                // The first minEntries fields get a hint marked as required; for example, min 1
                // and max 3 marks only field 0.
                if (i < minEntries) {
                    field.setHintText(context.resources.getString(R.string.common_text_answer) +
                            " (${context.resources.getString(R.string.common_text_required)})")
                } else {
                    field.setHintText(context.resources.getString(R.string.common_text_answer))
                }

                addKeyboardShowListener(field)
                binding.shortFormContainer.addView(field)

                field.setInputType(getKeyboardType(surveyQuestion.question))
                field.setAsSingleLine()
                // The saved text is set before the change callback is registered, so restoring it
                // does not pass through that callback.
                field.setPrevAnswerText(tempShortFormAnswers[i])
                field.setFocusInTouchMode()
                // Each edit replaces this field's slot, then publishes a copy of the whole list,
                // empty slots included, as the question's answers.
                field.setOnTextChangedCallBack { s ->
                    if(s != null) {
                        tempShortFormAnswers.removeAt(field.tag as Int)
                        tempShortFormAnswers.add(field.tag as Int, s)
                        surveyQuestion.answers = tempShortFormAnswers.toList()
                        KmmSurveyDataManager.updateSurveyQuestionWith(surveyQuestion)
                        callback(surveyQuestion)
                    }
                }

                if (field.tag == maxEntries - 1) {
                    field.textField.imeOptions = EditorInfo.IME_ACTION_DONE
                } else {
                    field.textField.imeOptions = EditorInfo.IME_ACTION_NEXT
                }

                field.textField.setOnEditorActionListener { _, actionId, _ ->
                    when (actionId) {
                        EditorInfo.IME_ACTION_NEXT -> {
                            field.textField.clearFocus()
                            // Focus moves to the child at tag + 1 when one exists, which relies on
                            // fields being added in index order.
                            if (binding.shortFormContainer.childCount > (field.tag as Int) + 1) {
                                (binding.shortFormContainer.getChildAt((field.tag as Int) + 1) as? MTKBoxedTextField)?.textField?.requestFocus()
                            }
                        }
                        EditorInfo.IME_ACTION_DONE -> {
                            field.textField.clearFocus()
                            Util.hideKeyBoard(context, field.textField)
                        }
                    }
                    // Returning true marks the action as handled, so the editor's default handling
                    // does not also run.
                    true
                }
            }
        } else {
            // open ended - long form question
            binding.expandingEditText.visibility = VISIBLE
            binding.expandingEditText.clearTextEdit()
            binding.expandingEditText.setInputType(getKeyboardType(surveyQuestion.question))
            // Other filters are kept; any earlier length filter is removed so at most one
            // limit applies.
            val currentFilters = binding.expandingEditText.editText.filters.toMutableList()
            // For example, [X, LengthFilter(50)] with limit 100 becomes [X, LengthFilter(100)];
            // with no positive limit it becomes just [X].
            currentFilters.removeAll { filter -> filter is InputFilter.LengthFilter }
            surveyQuestion.question?.openEndRule?.textLimit?.takeIf { it > 0 }?.let {
                currentFilters.add(InputFilter.LengthFilter(it))
            }
            binding.expandingEditText.editText.filters = currentFilters.toTypedArray()
            // The editor is prefilled with the first saved answer when it is a String; any other
            // value leaves the editor empty.
            binding.expandingEditText.setupTextEdit(
                surveyQuestion.answers?.firstOrNull() as? String,
                hint = surveyQuestion.question?.openEndRule?.localizedUserInputPlaceHolder_2,
                callBack = { answerText ->
                    val text = answerText?.trim()
                    if(!text.isNullOrBlank()) {
                        // Only trimmed, non-blank text is saved, as a one-element list;
                        // whitespace-only input counts as empty.
                        surveyQuestion.answers = listOf(text)
                        KmmSurveyDataManager.updateSurveyQuestionWith(surveyQuestion)
                        callback(surveyQuestion)
                    } else {
                        // Emptying the text removes the stored answer, and the callback still
                        // fires so the caller sees the null answers.
                        surveyQuestion.answers = null
                        KmmSurveyDataManager.removeAnswer(surveyQuestion)
                        callback(surveyQuestion)
                    }
                }
            )
            addKeyboardShowListener(binding.expandingEditText)
        }
    }

}
