/*
 * Renders a constant-sum question as one numeric field per prefix and shows a running total
 * against the rule's target. onBind first removes the keyboard listeners from the previous bind.
 * It then rebuilds the container and seeds tempAnswers from the saved answers, or with zeros if
 * there are none. Finally it wires each field's editor-action, focus and keyboard listeners. A
 * value is committed only when its field loses focus: the focus listener updates tempAnswers,
 * recomputes the total, copies the list into question.answers, saves it through
 * KmmSurveyDataManager and invokes the callback. Closing the keyboard clears focus, which triggers
 * that commit.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout

import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.custom.MTKKeyboardAppearance
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.ItemConstantSumCellBinding
import io.lorralor.sharedmodule.databinding.ItemConstantSumViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class ConstantSumViewHolder(private val binding: ItemConstantSumViewHolderBinding) : BaseScrollSurveyViewHolder(binding.root) {
  /**
   * One map per prefix with "prefix" and "value" keys; cells read and write it by position, so it
   * is expected to hold an entry for each prefix.
   */
  var tempAnswers: MutableList<Map<String, Any>> = ArrayList()
  /**
   * When true, values are Float, the hint is "0.00" and input is rounded to two decimals;
   * otherwise values are Int.
   */
  var isDecimal = false
  /** The keyboard listeners of the current bind; the next bind removes them. */
  private val keyboardListeners = mutableListOf<(Boolean) -> Unit>()

  @Suppress("UNCHECKED_CAST")
  fun onBind(context: Context, question: KmmSurveyQuestion, callback: ((question: KmmSurveyQuestion) -> Unit)) {
    // A recycled holder would otherwise keep listeners that clear focus on fields from an earlier
    // bind.
    keyboardListeners.forEach { MTKKeyboardAppearance.removeListener(it) }
    keyboardListeners.clear()
    setHeaderArea(question)
    setAttachmentInteractions()
    setQuestionNumberAndGuideText(context, question)

    if (question.question == null) {
      // Without a question body, cells from an earlier bind are cleared and nothing else is built.
      binding.constantSumContainer.removeAllViews()
      return
    }
    
    val prefixes = question.question?.fillBlankRule?.localizedPrefixes_2
    val suffixes = question.question?.fillBlankRule?.localizedSuffixes_2
    val total = question.question?.fillBlankRule?.totalNumber?.toFloat()
    val answerType = question.question?.fillBlankRule?.answerType ?: "number"
    isDecimal = answerType == "decimal"
  
    val answers = question.answers
    if (answers != null) {
      // The saved answers are copied, so edits reach question.answers only when a field loses
      // focus.
      tempAnswers = answers.toMutableList() as MutableList<Map<String, Any>>
    } else {
      tempAnswers.clear()
      prefixes?.forEach {
        if (isDecimal) {
          tempAnswers.add(mapOf("prefix" to it, "value" to 0.0f))
        } else {
          tempAnswers.add(mapOf("prefix" to it, "value" to 0))
        }
      }
    }
    binding.constantSumContainer.removeAllViews()
    Util.setDivider(binding.constantSumContainer, true, 36)
    prefixes?.forEachIndexed { index, prefix ->
      val cellView = ItemConstantSumCellBinding.inflate(LayoutInflater.from(context))
      cellView.root.layoutParams = LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT)
      cellView.root.tag = index
      cellView.evNumber.tag = index
      binding.constantSumContainer.addView(cellView.root)
      
      cellView.tvPrefix.text = prefix
      cellView.tvSuffix.text = suffixes?.get(index)
      // Only positive values are written into the field, so a stored 0 leaves it empty; the hint
      // is set only when the entry has no value at all.
      val answer = tempAnswers[index]["value"]
      if (answer != null) {
        if (answer is Float && answer > 0) {
          cellView.evNumber.setText(answer.toString())
        } else if (answer is Int && answer > 0) {
          cellView.evNumber.setText(answer.toString())
        }
      } else {
        cellView.evNumber.hint = if (isDecimal) "0.00" else "0"
      }
      // Each call sums the whole list, so the call for the last cell shows the final total.
      updateProgress(context, total)
      
      if (index < prefixes.size - 1) {
        cellView.evNumber.imeOptions = EditorInfo.IME_ACTION_NEXT
      } else {
        cellView.evNumber.imeOptions = EditorInfo.IME_ACTION_DONE
      }
      cellView.evNumber.setOnEditorActionListener { v, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
          v?.clearFocus()
          // Moves focus to the child at index + 1, which is the next field.
          for (i in 0 until binding.constantSumContainer.childCount) {
            if (i == index + 1) {
              binding.constantSumContainer.getChildAt(i).findViewById<EditText>(R.id.ev_number).requestFocus()
              break
            }
          }
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
          v?.clearFocus()
          Util.hideKeyBoard(context, v)
        }
        // Returning true consumes the action, so the IME's default handling does not run.
        true
      }
      
      cellView.evNumber.setOnFocusChangeListener { _, hasFocus ->
        if (!hasFocus) {
          val value = cellView.evNumber.text.toString()
          // A cleared field stores zero of the active type.
          if (value.isBlank()) {
            if (isDecimal) {
              tempAnswers[index] = mapOf("prefix" to prefix, "value" to 0f)
            } else {
              tempAnswers[index] = mapOf("prefix" to prefix, "value" to 0)
            }
          } else {
            if (isDecimal) {
              // Text that does not parse leaves the stored value unchanged.
              value.toFloatOrNull()?.let {
                // Round to two decimal places
                val roundedValue = Math.rint((it * 100f).toDouble()).toFloat() / 100f
                // For 3.456, 345.6 rounds to 346, giving 3.46. Math.rint rounds ties to even, so
                // 0.125 becomes 0.12. The field is rewritten with the rounded value.
                tempAnswers[index] = mapOf("prefix" to prefix, "value" to roundedValue)
                cellView.evNumber.setText(roundedValue.toString())
              }
            } else {
              value.toIntOrNull()?.let {
                tempAnswers[index] = mapOf("prefix" to prefix, "value" to it)
              }
            }
          }
          updateProgress(context, total)
          // The published list is a copy, so later edits to tempAnswers do not change it until the
          // next commit.
          question.answers = tempAnswers.toList()
          KmmSurveyDataManager.updateSurveyQuestionWith(question)
          callback.invoke(question)
          println(tempAnswers)
        }
      }
      addKeyboardShowListener(cellView.evNumber)
    }
  }

  /**
   * Only Float and Int values are summed; other types are skipped. With a null total, the label is
   * made visible but its text is left unchanged.
   */
  fun updateProgress(context: Context, total: Float?) {
    binding.tvTotalNumber.visibility = View.VISIBLE
    total?.let { totalValue ->
      var rawSum = 0.0
      tempAnswers.forEach {
        when (val v = it["value"]) {
          is Float -> rawSum += v
          is Int -> rawSum += v.toFloat()
        }
      }
      // Rounds the sum to two decimals; for example, 0.1f + 0.2f, summed as doubles, becomes 0.3.
      rawSum = Math.rint(rawSum * 100) / 100.0

      Util.runOnMainThread {
        if (isDecimal) {
          binding.tvTotalNumber.text = "$rawSum  / $totalValue"
        } else {
          // In integer mode both numbers are truncated by toInt.
          binding.tvTotalNumber.text = "${rawSum.toInt()} / ${totalValue.toInt()}"
        }
        // A sum above the target turns the label red; a sum equal to or below it uses the base
        // text color.
        if (rawSum > totalValue) {
          binding.tvTotalNumber.setTextColor(context.getColor(R.color.mtk_common_baseRedColor))
        } else {
          binding.tvTotalNumber.setTextColor(context.getColor(R.color.mtk_common_baseTextColor))
        }
      }
    }
  }

  private fun addKeyboardShowListener(view: View) {
    // The returned listener is kept so the next onBind can remove it.
    keyboardListeners += MTKKeyboardAppearance.addListener { isOpen ->
      if (!isOpen && view.hasFocus()) {
        view.clearFocus()
      }
    }
  }

  companion object {
    /**
     * The binding is inflated with attachToRoot false, leaving the RecyclerView to attach the row.
     */
    fun from(parent: ViewGroup): ConstantSumViewHolder {
      val binding = ItemConstantSumViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
      return ConstantSumViewHolder(binding)
    }
  }
}
