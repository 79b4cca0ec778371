/*
 * Shows a rating question as a row of smiley icons in equal-width cells, highlights the stored
 * answer and records a new one on tap. The answer is a single string holding the cell index i for
 * zero-based scales, or i + 1 otherwise. onBind sets the header and compact layout, then rebuilds
 * the row. Each tap moves the highlight, writes the answer, saves it through KmmSurveyDataManager
 * and calls the callback.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import io.lorralor.sdk.common.util.Util
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.ItemSmileyViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class SmileyViewHolder(private val binding: ItemSmileyViewHolderBinding): BaseScrollSurveyViewHolder(binding.root) {

    companion object {
        fun from(parent: ViewGroup) =
            SmileyViewHolder(
                ItemSmileyViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    private fun setCompactModeUI() {
        // Hides the number and guide labels, removes the scroll padding and sets a 12dp top
        // margin. It only acts when compactMode is true.
        if(compactMode) {
            questionNumLabel.visibility = View.GONE
            guidelabel.visibility = View.GONE

            binding.scrollView.setPadding(0,0,0,0)

            mainContainer?.let {
                val params = it.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = 0
                params.topMargin = Util.convertDpToPixel(it.context, 12.0f).toInt()
                it.layoutParams = params
                it.setPadding(0, 0, 0, 0)
            }
        }
    }

    private fun setupSmileyViews(context: Context,
                                 question: KmmSurveyQuestion,
                                 callback: (KmmSurveyQuestion) -> Unit) {
        // Without question data, the old row is cleared and nothing is drawn.
        question.question ?: run { binding.smileyContainer.removeAllViews(); return }

        val scale = question.question?.rangeRule?.scale ?: 3
        val isZeroScale = question.question?.rangeRule?.isZeroScale ?: false
        // The stored answer is read back as an integer from the first answer string.
        val result: Int? = (question.answers?.firstOrNull() as? String)?.toInt()

        // A scale of 5 gives five icons, and any other value gives three.
        val smileyImages = when(scale) {
            5 -> { listOf(
                R.drawable.ic_smiley_1_icon, R.drawable.ic_smiley_2_icon, R.drawable.ic_smiley_3_icon,
                R.drawable.ic_smiley_4_icon, R.drawable.ic_smiley_5_icon) }
            else -> { listOf(
                R.drawable.ic_smiley_1_icon, R.drawable.ic_smiley_3_icon, R.drawable.ic_smiley_5_icon) }
        }

        // init
        Util.setDivider(binding.smileyContainer, isVertical = false, size = 0)
        binding.smileyContainer.removeAllViews()

        // set smiley
        smileyImages.forEachIndexed { i, img ->
            val smileyRelativeLayout = RelativeLayout(context, null)
            smileyRelativeLayout.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                // Each cell gets the same share of the row width.
                weight = 1.0f / smileyImages.size
                setMargins(0,4,0,4)
            }
            smileyRelativeLayout.tag = i

            val smileyBg = android.view.View(context).apply {
                background = context.getDrawable(R.drawable.smiley_icon_bg)
                layoutParams = RelativeLayout.LayoutParams(
                    Util.convertDpToPixel(context, 54.0f).toInt(),
                    Util.convertDpToPixel(context, 54.0f).toInt()
                ).apply {
                    this.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                }
            }
            smileyRelativeLayout.addView(smileyBg)
            // updateSmilies uses this tag to find the highlight view in each cell.
            smileyBg.tag = "bg"
            result?.let {
                // On a zero-based scale, answer "0" selects the first cell; otherwise "1" does.
                if(it == (if(isZeroScale) i else i + 1))
                    smileyBg.isSelected = true
            }

            val iconView = ImageView(context).apply {
                setImageResource(img)
                layoutParams = RelativeLayout.LayoutParams(
                    Util.convertDpToPixel(context, 44.0f).toInt(),
                    Util.convertDpToPixel(context, 44.0f).toInt()
                ).apply {
                    setMargins(0, 0, 1, 0) // 오른쪽 마진 1px 추가
                    this.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                }
            }

            smileyRelativeLayout.addView(iconView)

            binding.smileyContainer.addView(smileyRelativeLayout)

            smileyRelativeLayout.setOnClickListener {
                Util.addHaptic(it)
                updateSmilies(i)
                // A tap on the second cell stores "1" on a zero-based scale and "2" otherwise,
                // matching the read-back check above.
                question.answers = listOf("${if(isZeroScale) i else i+1}")
                KmmSurveyDataManager.updateSurveyQuestionWith(question)
                callback(question)
            }
        }

    }

    /**
     * Selects the background of cell i and clears the others. It relies on the background being
     * the first child of each cell.
     */
    private fun updateSmilies(i: Int) {
        for( j in 0 until binding.smileyContainer.childCount) {
            val relativeLayout = binding.smileyContainer.getChildAt(j) as? RelativeLayout
            val wrappedView =  relativeLayout?.getChildAt(0)
            if(wrappedView?.tag == "bg") {
                wrappedView?.isSelected = if(j == i) true else false
            }
        }
    }

    fun onBind(context: Context,
               question: KmmSurveyQuestion,
               callback: (KmmSurveyQuestion) -> Unit) {

        setHeaderArea(question)
        setAttachmentInteractions()
        setQuestionNumberAndGuideText(context, question)
        // Compact layout is applied before the row is built.
        setCompactModeUI()
        setupSmileyViews(context, question, callback)

    }
}
