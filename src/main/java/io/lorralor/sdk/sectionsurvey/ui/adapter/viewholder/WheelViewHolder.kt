/*
 * Binds a choice question to a row that shows a NumberPicker wheel of the choice texts and a label
 * with the chosen answer. Each bind rebuilds the wheel and preselects the saved answer or the
 * middle choice. On each wheel change, the chosen text is stored as the question's only answer
 * through KmmSurveyDataManager and reported through the callback.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.NumberPicker
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.ItemWheelViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class WheelViewHolder(val binding: ItemWheelViewHolderBinding): BaseScrollSurveyViewHolder(binding.root) {

    /**
     * True once a saved answer is shown or the user has turned the wheel; reset on each bind.
     */
    var userInteracted = false

    fun onBind(context: Context, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit) {
        setHeaderArea(question)
        setAttachmentInteractions()
        setQuestionNumberAndGuideText(context, question)

        // The old picker is removed so that rebinding does not stack a second wheel, nor leave
        // the previous question's wheel on a question without its definition.
        binding.llWheel.removeAllViews()
        // A reused holder drops the previous question's answer too; a saved answer is shown again
        // below.
        userInteracted = false
        binding.tvAnswer.text = ""
        if (question.question == null) return

        val wheelView = NumberPicker(context)

        val choices = question.question?.choices
        // Texts longer than 20 characters are shortened with an ellipsis
        val longTexts = choices?.map {
            // For example, a 25-character text shows as its first 20 characters plus "...", while
            // a null text stays null.
            it.text?.takeIf { text -> text.length > 20 }?.substring(0, 20)?.plus("...") ?: it.text
        }
        // With no choices, the picker keeps its default range and no displayed values.
        longTexts?.let {
            wheelView.minValue = 0
            wheelView.maxValue = it.size - 1
            wheelView.displayedValues = it.toTypedArray()
            wheelView.wrapSelectorWheel = true
        }

        // Default selection is the middle index: 5 choices give 2, and 4 choices also give 2.
        var indexToSelect = (choices?.size ?: 0) / 2

        val answerStr = question.answers?.firstOrNull() as? String
        if (answerStr != null) {
            userInteracted = true
            // The saved answer is matched against the full choice text, not the shortened one;
            // when nothing matches, the middle index is kept.
            indexToSelect = choices?.indexOfFirst { it.text == answerStr }?.takeIf { it >= 0 } ?: indexToSelect
            binding.tvAnswer.text = answerStr
            binding.tvAnswer.setTextColor(context.getColor(R.color.mtk_common_primaryColor))
        }

        // The value is set before the listener is attached, so the preselection does not save an
        // answer.
        wheelView.value = indexToSelect
        wheelView.setOnValueChangedListener { _, _, newVal ->
            userInteracted = true
            // newVal indexes the original choices, so the stored answer is the full text even when
            // the wheel shows it shortened.
            choices?.get(newVal)?.takeIf { choiceText ->
                choiceText.text != null
            }?.let { choiceText ->
                binding.tvAnswer.text = choiceText.text
                binding.tvAnswer.setTextColor(context.getColor(R.color.mtk_common_primaryColor))
                question.answers = listOfNotNull(choiceText.text)
                KmmSurveyDataManager.updateSurveyQuestionWith(question)
                callback(question)
            }
        }
        binding.llWheel.addView(wheelView)
    }

    companion object {
        fun from(parent: ViewGroup): WheelViewHolder {

            val binding = ItemWheelViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return WheelViewHolder(binding)
        }
    }
}
