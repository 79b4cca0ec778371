/*
 * Builds a one-row rating scale for a range question, with one numbered radio button per scale
 * step, and stores the picked value as the answer. Each button sits under its number in its own
 * vertical layout, so the click handler enforces single selection across the row by hand. On bind,
 * a saved answer is checked again and reported through the data manager and the callback.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import io.lorralor.sdk.common.util.Util
import io.lorralor.sharedmodule.databinding.ItemRangeViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class RangeViewHolder(
    private val binding: ItemRangeViewHolderBinding
): BaseScrollSurveyViewHolder(binding.root) {

    companion object {
        fun from(parent: ViewGroup): RangeViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = ItemRangeViewHolderBinding.inflate(inflater, parent, false)
            return RangeViewHolder(binding)
        }
    }

    fun onBind(context: Context, surveyQuestion: KmmSurveyQuestion, callback: (question: KmmSurveyQuestion) -> Unit) {
        setHeaderArea(surveyQuestion)
        setAttachmentInteractions()
        setQuestionNumberAndGuideText(context, surveyQuestion)

        val question = surveyQuestion.question
        // With no question, the header is still set, but the scale row is left as the previous
        // bind built it.
        if(question == null) return
        val isZeroScale = question.rangeRule?.isZeroScale ?: false

        binding.radioGroup?.removeAllViews()
        // The row is rebuilt on each bind; rangeRule and scale must be non-null, or the !! throws.
        for(n in 0 until question.rangeRule?.scale!!) {
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            layout.gravity = Gravity.CENTER
            layout.layoutParams = RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1f)
            val textView = TextView(context)
            textView.text = if(isZeroScale) n.toString() else (n + 1).toString()
            textView.textSize = 16f
            textView.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            textView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            val radioButton = RadioButton(context)
            // The id doubles as the answer value and matches the shown number: scale 5 gives ids
            // 1..5, or 0..4 on a zero scale.
            radioButton.id = if(isZeroScale) n else n + 1
            radioButton.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            // Buttons live in separate layouts, so only the clicked one is checked by hand
            radioButton.setOnClickListener {
                Util.addHaptic(radioButton)
                for(idx in 0 until binding.radioGroup?.childCount!!) {
                    // Child 1 of each wrapper is the button, because the number label was added
                    // first.
                    val otherButton = (binding.radioGroup?.getChildAt(idx) as LinearLayout).getChildAt(1) as RadioButton
                    otherButton.isChecked = otherButton == radioButton
                }
                surveyQuestion.answers = listOf(radioButton.id.toString())
                KmmSurveyDataManager.updateSurveyQuestionWith(surveyQuestion)
                callback(surveyQuestion)
                Log.i("RangeViewHolder", "selected radio button: ${radioButton.text}")
            }
            layout.addView(textView)
            layout.addView(radioButton)
            binding.radioGroup?.addView(layout)
        }

        var idx = 0
        // Only the first three labels are used, as low, middle and high; extra labels are ignored
        // and missing ones keep their old text.
        question.rangeRule?.localizedLabels_2?.forEach {
            when(idx) {
                0 -> binding.lowLabel?.text = it
                1 -> binding.middleLabel?.text = it
                2 -> binding.highLabel?.text = it
            }
            idx++
        }

        // -1 marks that no answer is saved; a non-numeric saved string makes toInt throw.
        val inputAnswerOrdinal = (surveyQuestion.answers?.firstOrNull() as? String)?.toInt() ?: -1
        if(inputAnswerOrdinal != -1) {
            // Converts the value back to a child index: "3" is child 2 on a 1-based scale and
            // child 3 on a zero scale.
            val inputIndexA = if(isZeroScale) inputAnswerOrdinal else inputAnswerOrdinal - 1
            ((binding.radioGroup?.getChildAt(inputIndexA) as LinearLayout).getChildAt(1) as RadioButton)
                .isChecked = true
            // The restored answer is written back and reported, so the caller is notified on every
            // bind that finds an answer.
            surveyQuestion.answers = listOf(inputAnswerOrdinal.toString())
            KmmSurveyDataManager.updateSurveyQuestionWith(surveyQuestion)
            callback(surveyQuestion)
        }
    }

}
