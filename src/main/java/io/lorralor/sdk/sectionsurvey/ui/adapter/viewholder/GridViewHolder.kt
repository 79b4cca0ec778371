/*
 * Draws a read-only preview of a grid question and a button that opens the full answering screen.
 * The preview has a header row of numbered column bullets, then one row per grid question led by a
 * letter bullet. Each row holds one checkbox or radio icon per column, marked from the saved
 * gridAnswers. onBind rebuilds the preview on every bind and styles the button and the completed
 * indicator according to whether gridAnswers exists. Button taps are forwarded to
 * OnCellListener.startGridAnswers with the holder's current adapter position.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.content.res.AppCompatResources

import io.lorralor.sdk.common.custom.widget.MTKRoundBullet
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.ItemGridViewHolderBinding
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class GridViewHolder(val binding: ItemGridViewHolderBinding) : BaseScrollSurveyViewHolder(binding.root) {

  fun onBind(context: Context, listener: OnCellListener?, question: KmmSurveyQuestion, index: Int) {
    setHeaderArea(question)
    setAttachmentInteractions()
    setQuestionNumberAndGuideText(context, question)

    val gridQuestions = question.gridQuestions
    // Without grid questions, the method returns before the container and button are touched.
    if (gridQuestions == null) {
      return
    }
    binding.gridsContainer.removeAllViews()
    Util.setDivider(binding.gridsContainer, true, Util.convertDpToPixel(context, 4f).toInt())
    buildGridViews(context, question)

    // A non-null gridAnswers, even an empty one, counts as answered and shows the completed
    // indicator with the "answer again" text.
    if (question.gridAnswers != null) {
      binding.btnOpenGridAnswer.background = AppCompatResources.getDrawable(context, R.drawable.bg_stroke_bluey_grey_two_radius_28)
      binding.btnOpenGridAnswer.setTextColor(getColor(R.color.mtk_common_base2TextColor, context))
      binding.btnOpenGridAnswer.setText(R.string.common_text_tap_to_answer_again)
      binding.llCompletedContainer.visibility = View.VISIBLE
    } else {
      binding.btnOpenGridAnswer.background = AppCompatResources.getDrawable(context, R.drawable.bg_clear_blue_radius_28)
      binding.btnOpenGridAnswer.setTextColor(getColor(R.color.mtk_common_lightTextColor, context))
      binding.btnOpenGridAnswer.setText(R.string.common_text_tap_to_answer)
      binding.llCompletedContainer.visibility = View.GONE
    }
    binding.btnOpenGridAnswer.setOnClickListener {
      Util.addHaptic(it)
      // adapterPosition is read at tap time, so the position reflects any moves since the bind.
      listener?.startGridAnswers(question, adapterPosition)
    }
  }
  
  private fun buildGridViews(context: Context, question: KmmSurveyQuestion) {
    // Missing labels or questions count as zero columns or rows.
    val columns = question.gridRule?.labels?.size ?: 0
    val rows = question.gridQuestions?.size ?: 0
    val isMultipleSelection = question.gridRule?.allowMultipleSelection ?: false
  
    val cellSize = Util.convertDpToPixel(context, 24f).toInt()
    val layoutParams = LinearLayout.LayoutParams(cellSize, cellSize)
    layoutParams.gravity = Gravity.CENTER
    
    // The inclusive range adds a header row: row 0 holds the column labels, and row r shows
    // gridQuestions[r - 1]. With 3 questions and 4 labels, this builds 4 rows of 5 cells.
    for (row in 0..rows) {
      val rowLayout = LinearLayout(context)
      Util.setDivider(rowLayout, false, Util.convertDpToPixel(context, 4f).toInt())
      val rowLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
      rowLayoutParams.gravity = Gravity.CENTER
      rowLayout.layoutParams = rowLayoutParams
      binding.gridsContainer.addView(rowLayout)
      
      if (row == 0) {
        for (column in 0..columns) {
          if (column == 0) {
            // This blank top-left cell keeps the column bullets aligned above the icon columns.
            val emptyCell = View(context)
            emptyCell.layoutParams = layoutParams
            rowLayout.addView(emptyCell)
          } else {
            val labelCell = MTKRoundBullet(context, null)
            // Columns are labelled by their 1-based number, not by the label text.
            labelCell.setBullet(cellSize, getColor(R.color.mtk_common_primaryColor, context), "$column")
            labelCell.layoutParams = layoutParams
            rowLayout.addView(labelCell)
          }
        }
      } else {
        for (column in 0..columns) {
          if (column == 0) {
            val rowLabelCell = MTKRoundBullet(context, null)
            // Row 1 maps to index 0 and shows "A".
            val alphabet = getAlphabetCharForIndex(row - 1)
            rowLabelCell.setBullet(cellSize, getColor(R.color.mtk_common_base3GrayColor, context), alphabet)
            rowLayout.addView(rowLabelCell)
          } else {
            val gridAnswerQuestion = question.gridAnswers?.let {
              // Answers are keyed by the grid question's objectId, and each value holds the labels
              // chosen for that row.
              it[question.gridQuestions?.get(row - 1)?.objectId]
            }
            if (gridAnswerQuestion != null) {
              // A cell is selected when the row's answer contains the label of that column.
              val isSelected = gridAnswerQuestion.contains<Any?>(question.gridRule?.labels?.get(column - 1))
              val iconView = context.iconImageView(isMultipleSelection, isSelected, cellSize)
              iconView.layoutParams = layoutParams
              rowLayout.addView(iconView)
            } else {
              // Rows without an answer show every icon unselected.
              val iconView = context.iconImageView(isMultipleSelection, false, cellSize)
              iconView.layoutParams = layoutParams
              rowLayout.addView(iconView)
            }
          }
        }
      }
    }
  }
  
  private fun getAlphabetCharForIndex(index: Int): String {
    // Letters wrap every 52 rows: 0–25 give A–Z and 26–51 give a–z, so 27 gives "b" and 52 gives
    // "A" again.
    val normalizedIndex = index % 52
    return if (normalizedIndex < 26) {
      "${'A' + normalizedIndex}"
    } else {
      "${'a' + (normalizedIndex - 26)}"
    }
  }
  
  private fun getColor(color: Int, context: Context): Int {
    // The color is resolved against the context's theme.
    return context.resources.getColor(color, context.theme)
  }
  
  /**
   * Callers pass cellSize, which is already converted to pixels. The icon is 2 pixels smaller than
   * the cell and is centered in its wrapper.
   */
  private fun Context.iconImageView(isMultipleSelection: Boolean, isSelected: Boolean, sizeInDp: Int): RelativeLayout {
    val parentView = RelativeLayout(this)
    val imageView = ImageView(this)
    val layoutParams = RelativeLayout.LayoutParams(
            sizeInDp - 2, // Width in pixels
            sizeInDp - 2  // Height in pixels
    ).apply {
      addRule(RelativeLayout.CENTER_IN_PARENT)
    }
    imageView.layoutParams = layoutParams
    parentView.addView(imageView)
  
    // Multiple selection uses checkbox drawables; single selection uses radio-style drawables.
    if (isMultipleSelection) {
      if (isSelected) {
        imageView.setImageResource(R.drawable.btn_checkbox_choice_selected)
      } else {
        imageView.setImageResource(R.drawable.btn_checkbox_choice_normal)
      }
    } else {
      if (isSelected) {
        imageView.setImageResource(R.drawable.btn_single_choice_selected)
      } else {
        imageView.setImageResource(R.drawable.btn_single_choice_normal)
      }
    }
    return parentView
  }

  companion object {
    fun from(parent: ViewGroup): GridViewHolder {
      val binding = ItemGridViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
      return GridViewHolder(binding)
    }
  }
}
