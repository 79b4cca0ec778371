/*
 * Renders a Likert-scale survey question, choosing a five-point row of labels above radio buttons
 * or a seven-point list of choice boxes from the question's range rule. onBind first fills the
 * shared header, attachment and numbering areas, then clears and rebuilds the chosen layout. Each
 * pick stores the label as the only answer and syncs the checked state across sibling views. It
 * then pushes the question to KmmSurveyDataManager before calling the callback. The from factory
 * inflates the binding for a parent without attaching it.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.google.android.material.radiobutton.MaterialRadioButton

import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.widget.MTKMultipleChoiceBox
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.ItemLikertViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmChoice
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class LikertViewHolder(private val binding: ItemLikertViewHolderBinding)
    : BaseScrollSurveyViewHolder(binding.root)  {

    /**
     * The radio buttons sit in separate RelativeLayouts rather than one group, so exclusivity is
     * kept here by matching each container's tag (its label index) to selectedIndex. Unchecking
     * the others fires their listeners with isChecked false, which onBind's listener ignores.
     */
    private fun updateRadioButtons(selectedIndex: Int) {
        val count = binding.radioButtonContainerFive?.childCount ?: 0
        for (i in 0 until count) {
            val container = binding.radioButtonContainerFive?.getChildAt(i) as? RelativeLayout
            val radioButton = container?.getChildAt(0) as? MaterialRadioButton
            radioButton?.isChecked = (container?.tag == selectedIndex)
        }
    }

    /**
     * Matches by child position rather than tag, so it relies on cells being added in label order,
     * as onBind does.
     */
    private fun updateChoiceCells(selectedIndex: Int) {
        val count = binding.likertContainerSeven?.childCount ?: 0
        for (i in 0 until count) {
            val cell = binding.likertContainerSeven?.getChildAt(i) as? MTKMultipleChoiceBox
            cell?.setMultipleChoiceBox(i == selectedIndex)
        }
    }

    /**
     * Views are rebuilt on every bind because a holder can be reused for another question; the
     * removeAllViews calls keep old labels and buttons from piling up.
     */
    fun onBind(context: Context, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit) {
        setHeaderArea(question)
        setAttachmentInteractions()
        setQuestionNumberAndGuideText(context, question)

        if(question.question != null) {
            // A missing range rule or scale falls back to 5. A scale other than 5 or 7 matches no
            // branch, so no views are built and the visibility of both layouts is left as it was.
            val scale = question.question?.rangeRule?.scale ?: 5
            val labels = question.question?.rangeRule?.localizedLabels_2
            when(scale) {
                5 -> {
                    binding.fiveScaleLayout?.visibility = View.VISIBLE
                    binding.sevenScaleLayout?.visibility = View.GONE
                    binding.labelContainerFive?.let { Util.setDivider(it, false, 0) }
                    binding.radioButtonContainerFive?.let { Util.setDivider(it, false, 0) }
                    binding.labelContainerFive?.removeAllViews()
                    binding.radioButtonContainerFive?.removeAllViews()

                    // Only the first answer counts, and a non-String answer becomes null, so
                    // nothing is preselected.
                    val selectedAnswer = question.answers?.firstOrNull() as? String
                    labels?.forEachIndexed { index, label ->
                        val layout = RelativeLayout(context)
                        val textView = TextView(context).apply {
                            // breakStrategy 설정
                            breakStrategy = Layout.BREAK_STRATEGY_BALANCED

                            this.text = label
                            this.maxLines = 3
                            this.setTextColor(context.getColor(R.color.mtk_common_baseTextColor))
                            this.textAlignment = View.TEXT_ALIGNMENT_CENTER
                            val p = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            p.setMargins(2, 0, 2, 0)
                            p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                            this.layoutParams = p

                            // Text shrinks from 15dp down to 11dp in 1dp steps to fit the
                            // three-line limit in a narrow column.
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                this,
                                11,
                                15,
                                1,
                                android.util.TypedValue.COMPLEX_UNIT_DIP
                            )
                        }

                        var params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                        // Each column gets weight 1/scale, for example 0.2 when scale is 5, so
                        // label and button columns line up one-to-one.
                        params.weight = 1.0f / scale
                        layout.layoutParams = params
                        layout.addView(textView)
                        binding.labelContainerFive?.addView(layout)

                        val buttonRelativeLayout = RelativeLayout(context)
                        val radioButton = MaterialRadioButton(context).apply {
                            val p = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                            p.setMargins(0, 10, 0, 10)
                            this.layoutParams = p
                        }
                        params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                        params.weight = (1.0f / scale)
                        buttonRelativeLayout.layoutParams = params
                        buttonRelativeLayout.addView(radioButton)
                        // This tag is the index that updateRadioButtons compares against.
                        buttonRelativeLayout.tag = index
                        buttonRelativeLayout.contentDescription = "$index button"
                        // The saved answer is checked before the listener is attached, so
                        // restoring it does not resave the question or fire the callback.
                        if(label == selectedAnswer) radioButton.isChecked = true
                        binding.radioButtonContainerFive?.addView(buttonRelativeLayout)

                        // Only a transition to checked acts; the label string itself, not the
                        // index, becomes the stored answer.
                        radioButton.setOnCheckedChangeListener { buttonView, isChecked ->
                            if(isChecked) {
                                Util.addHaptic(buttonView)
                                question.answers = listOf(label)
                                updateRadioButtons(index)
                                question.answers = listOf(label)
                                KmmSurveyDataManager.updateSurveyQuestionWith(question)
                                callback(question)
                            }
                        }
                    }
                }
                7 -> {
                    binding.fiveScaleLayout?.visibility = View.GONE
                    binding.sevenScaleLayout?.visibility = View.VISIBLE
                    binding.likertContainerSeven?.removeAllViews()
                    binding.likertContainerSeven?.let {
                        Util.setDivider(it, true, 32)
                    }
                    // Preselection compares label text, so duplicate labels would all appear
                    // selected on rebind.
                    val selectedAnswer = question.answers?.firstOrNull() as? String
                    labels?.forEachIndexed { index, label ->
                        val curValue = selectedAnswer == label
                        val item = MTKMultipleChoiceBox(context, null).apply {
                            tag = index
                        }
                        // The trailing lambda runs on selection and clears the other cells by
                        // index before saving and calling back.
                        item.setMultipleChoiceBox(KmmChoice(label), MTKMultipleChoiceBox.Companion.BoxType.radioButton, curValue) {
                            question.answers = listOf(label)
                            updateChoiceCells(index)
                            KmmSurveyDataManager.updateSurveyQuestionWith(question)
                            callback(question)
                        }
                        binding.likertContainerSeven?.addView(item)
                    }
                }
            }

        }
    }

    companion object {
        /**
         * attachToRoot is false, so the parent only supplies layout params; adding the view is
         * left to the caller.
         */
        fun from(parent: ViewGroup) : LikertViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = ItemLikertViewHolderBinding.inflate(layoutInflater, parent, false)
            return LikertViewHolder(binding)
        }
    }
}
