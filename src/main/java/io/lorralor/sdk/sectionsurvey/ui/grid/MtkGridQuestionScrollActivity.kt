/*
 * Shows a grid survey question as a table: a header of column labels, then one row per grid
 * question with one radio button or checkbox per column, depending on whether multiple selection
 * is allowed. onCreate loads the question by the id in the intent and seeds tempAnswers from its
 * saved grid answers. It then builds the rows, and each row keeps its picks in
 * currentRowAnswersList at the row's index, mirroring them into tempAnswers under the row's
 * objectId after every change. Submit writes tempAnswers back to the question, saves it through
 * KmmSurveyDataManager and returns the question id and position as the activity result.
 */
package io.lorralor.sdk.sectionsurvey.ui.grid

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.view.setPadding

import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.radiobutton.MaterialRadioButton

import io.lorralor.sdk.common.BaseAppCompatActivity
import io.lorralor.sdk.common.custom.widget.LorralorTextView
import io.lorralor.sdk.common.util.Util.addHaptic
import io.lorralor.sdk.common.util.Util.convertDpToPixel
import io.lorralor.sdk.common.util.Util.getImageColorFilter
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.ActivityGridQuestionBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class MtkGridQuestionScrollActivity : BaseAppCompatActivity() {
    
    private var mainContainerLl: LinearLayout? = null
    private var columnContainerLl: LinearLayout? = null

    private var submitBtn: Button? = null
    private var binding: ActivityGridQuestionBinding? = null
    private var question: KmmSurveyQuestion? = null
    /**
     * Number of answer columns, taken from gridRule.scale; it also picks the screen orientation
     * and sets each column's width.
     */
    private var scale = 0
    private var currentPosition: Int = 0

    /**
     * Keys are row objectIds and values are the selected label strings, so a row with an empty
     * list counts as unanswered.
     */
    private var tempAnswers: MutableMap<String, List<Any>> = mutableMapOf() // 선택된 보기를 temp로 가지고 있음.
    /**
     * Index equals row position because getDotRowView appends exactly one entry per call in row
     * order, so the rows must be built only once or the indices would no longer match.
     */
    private val currentRowAnswersList: MutableList<MutableList<Any>> = mutableListOf() // row별 선택된 보기의 list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGridQuestionBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        mainContainerLl = binding!!.llMainContainer
        columnContainerLl = binding!!.llColumnContainer
        submitBtn = binding?.btnSubmit

        submitBtn?.setOnClickListener {
            it.addHaptic()
            // toMap takes a snapshot, so later edits to tempAnswers do not reach the stored
            // question.
            question?.gridAnswers = tempAnswers.toMap()
            KmmSurveyDataManager.updateSurveyQuestionWith(question)

            /** result */
            Intent().let {
                it.putExtra("questionId", question?.objectId)
                it.putExtra("position", currentPosition)
                setResult(RESULT_OK, it)
                finish()
            }
        }

        /** Intent 검증 */
        val questionId = intent.getStringExtra("questionId")
        currentPosition = intent.getIntExtra("position", 0)
        question = KmmSurveyDataManager.getSurveyQuestionWithId(questionId)
        // finish() does not stop onCreate, so the code below still runs and relies on safe calls
        // while question is null.
        question ?: finish()

        /** temp Answers 처리 */
        question?.gridAnswers?.let { tempAnswers = it.toMutableMap() }
        scale = question?.gridRule?.scale ?: 0
        // With a scale of 0 there would be no answer columns, so the screen closes instead.
        if (scale == 0) finish()

        // For example, a scale of 3 stays in portrait, while 4 or more switches to landscape to
        // fit the wider grid.
        requestedOrientation =
            if(scale <= 3) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        /** 화면 그려주기 */
        setGridQuestionView()
        // Called once here so that preloaded answers that already cover every row show Submit
        // right away.
        showConfirmButtonIfNeeded()
    }

    private fun setGridQuestionView() {
        columnContainerLl?.addView(getLabelRowView())
        question?.gridQuestions?.let { gridQuestions ->
            for (i in gridQuestions.indices) {
                mainContainerLl?.addView(getDotRowView(i))
            }
        }
    }

    private fun getLabelRowView(): LinearLayout {

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels

        // Example: a 1080 px wide screen at density 3 loses 96 px, leaving 984; with a scale of 5
        // each of the 6 columns gets 984 / 6 = 164 px, and integer division drops any remainder.
        val containerWidth = screenWidth - applicationContext.convertDpToPixel(32f).toInt()
        val question1Width = containerWidth / (scale + 1)

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // This single params object is shared by the close button and every label, so all header
        // cells get the same width.
        val labelTextViewParams = LinearLayout.LayoutParams(
            question1Width,
            LinearLayout.LayoutParams.MATCH_PARENT,
        )
        labelTextViewParams.gravity = Gravity.CENTER
        val labelContainer = LinearLayout(this)
        labelContainer.orientation = LinearLayout.HORIZONTAL
        labelContainer.layoutParams = layoutParams

        // The first header cell holds a close button above the row-text column, and pressing it
        // leaves without setting a result.
        val backBtn = ImageView(this).apply {
            setImageResource(R.drawable.mtk_common_ic_baseline_close_24)
            setColorFilter(getImageColorFilter(R.color.mtk_common_base2TextColor))
            scaleType = ImageView.ScaleType.CENTER
            setPadding(context.convertDpToPixel(8f).toInt())
            setOnClickListener {
                finish()
            }
            this.layoutParams = labelTextViewParams
        }
        labelContainer.addView(backBtn)

        repeat(scale) {
            val labelTextView = LorralorTextView(this).apply {
                gravity = Gravity.CENTER
                text = question?.gridRule?.localizedLabels_2?.get(it)
                setTextColor(getColor(R.color.mtk_common_baseTextColor))
                textSize = 14f
                setPadding(context.convertDpToPixel(2f).toInt())
                setLineSpacing(context.convertDpToPixel(6f), 1f)

                // set LayoutParams
                this.layoutParams = labelTextViewParams
            }
            labelContainer.addView(labelTextView)
        }
        return labelContainer
    }


    private fun getDotRowView(position: Int): LinearLayout {

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels

        val containerWidth = screenWidth - applicationContext.convertDpToPixel(32f).toInt()
        val questionWidth = containerWidth / (scale + 1)

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val labelTextViewParams = LinearLayout.LayoutParams(
            questionWidth,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        )
        labelTextViewParams.gravity = Gravity.CENTER
        val container = LinearLayout(this)
        container.orientation = LinearLayout.HORIZONTAL
        container.layoutParams = layoutParams

        val row = question?.gridQuestions?.get(position)
        // Alternating backgrounds: even positions use the base color and odd positions use base3.
        if (position % 2 == 0) {
            container.setBackgroundColor(getColor(R.color.mtk_common_baseBackgroundColor))
        } else {
            container.setBackgroundColor(getColor(R.color.mtk_common_base3BackgroundColor))
        }

        val rowTextView = LorralorTextView(this).apply {
            gravity = Gravity.CENTER
            text = question?.gridQuestions?.get(position)?.rowText
            textSize = 14f
            this.layoutParams = labelTextViewParams
            setPadding(context.convertDpToPixel(4f).toInt())
            setTextColor(getColor(R.color.mtk_common_baseTextColor))
            setLineSpacing(context.convertDpToPixel(6f), 1f)
        }
        container.addView(rowTextView)
        val rule = question?.gridRule
        val labels = rule?.localizedLabels_2
        val allowsMultipleSelection = question?.gridRule?.allowMultipleSelection ?: false

        // The saved answers are copied into a new mutable list, so later toggles edit this row's
        // own list rather than the one held in tempAnswers.
        currentRowAnswersList.add(row?.objectId?.let { tempAnswers[it] }?.toMutableList() ?: mutableListOf())
        // Index 0 is the row-text column, so cells run from 1 to scale and cell i uses label i -
        // 1.
        repeat(scale + 1) {
            // skip first
            if (it == 0) return@repeat

            val cellLayout = RelativeLayout(this).also {
                // setMargins changes the shared params object that rowTextView also uses, so the
                // 24 px top and bottom margins apply to the row text as well.
                labelTextViewParams.setMargins(0,24,0,24)
                it.layoutParams = labelTextViewParams
                container.addView(it)
            }

            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // -1 is the value RelativeLayout uses for a true rule, which centers the button inside
            // its cell.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
            if (allowsMultipleSelection) {
                val checkbox = MaterialCheckBox(this).apply {
                    this.layoutParams = params
                    cellLayout.addView(this)
                }
                checkbox.tag = labels?.get(it - 1)
                // The checked state is restored by matching the cell's label tag against the row's
                // saved answers.
                checkbox.isChecked = currentRowAnswersList[position].contains(checkbox.tag as String)
                // The contains checks keep the list free of duplicates. Unchecking the last box
                // leaves an empty list, which hides Submit again.
                checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                    val value = checkbox.tag as String
                    if (isChecked) {
                        buttonView.addHaptic()
                        if (!currentRowAnswersList[position].contains(value)) {
                            currentRowAnswersList[position].add(value)
                        }
                    } else {
                        if (currentRowAnswersList[position].contains(value)) {
                            currentRowAnswersList[position].remove(value)
                        }
                    }
                    tempAnswers[row?.objectId!!] = currentRowAnswersList[position].toList()
                    showConfirmButtonIfNeeded()
                }
            } else {
                // Each radio button sits in its own RelativeLayout rather than a RadioGroup, so
                // keeping only one selected per row is handled by hand below.
                val radio = MaterialRadioButton(this).apply {
                    this.layoutParams = params
                    cellLayout.addView(this)
                }
                radio.tag = labels?.get(it - 1)
                radio.isChecked = currentRowAnswersList[position].contains(radio.tag as String)
                radio.setOnCheckedChangeListener { buttonView, isChecked ->
                    val value = radio.tag as String
                    if (isChecked) {
                        buttonView.addHaptic()
                        // 해당 로우의 이전 선택 데이터들 삭제
                        currentRowAnswersList[position].clear()

                        currentRowAnswersList[position].add(value)

                        // 해당 로우의 라디오 버튼 체크 상태 갱신
                        repeat(scale + 1) { cellIndex ->
                            if (cellIndex == 0) return@repeat
                            // Container children are the row text at index 0 followed by one cell
                            // per column, and each cell's only child is its radio button.
                            val prevCellLayout = container.getChildAt(cellIndex) as RelativeLayout
                            val prevRadio = prevCellLayout.getChildAt(0) as MaterialRadioButton
                            // Unchecking the other radios fires their listeners with isChecked
                            // false, which they ignore, so the row's list keeps only the new
                            // value.
                            prevRadio.isChecked = currentRowAnswersList[position].contains(prevRadio.tag as String)
                        }

                        tempAnswers[row?.objectId!!] = currentRowAnswersList[position].toList()
                        showConfirmButtonIfNeeded()
                    }
                }
            }
        }
        return container
    }


    // Submit shows once every row has an answer.
    fun showConfirmButtonIfNeeded() {
        // A row with a null objectId counts as unanswered. An empty question list passes all(),
        // while a null question or a null gridQuestions list yields false and hides the button.
        val allAnswered = question?.gridQuestions?.all { q -> !q.objectId?.let { tempAnswers[it] }.isNullOrEmpty() } == true
        binding?.btnSubmit?.visibility = if (allAnswered) View.VISIBLE else View.GONE
    }
}
