/*
 * Renders a ranked-choice question as a column of choice boxes, whose rank numbers follow the
 * order of a working list of selected texts. Taps add to the end of that list or remove from it,
 * within an optional partial-rank cap. Each accepted change copies the list into question.answers,
 * saves it through KmmSurveyDataManager and calls the callback. A reset button clears the answer,
 * and an optional trailing free-text box adds one custom entry. Every onBind rebuilds all boxes
 * and the list from the question's stored answers.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.widget.MTKMultipleChoiceBox
import io.lorralor.sdk.sectionsurvey.widget.MTKMultipleChoiceBox.Companion.BoxType
import io.lorralor.sharedmodule.databinding.ItemRankOrderViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmChoice
import io.lorralor.sharedmodule.model.KmmRule
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class RankOrderViewHolder(val binding: ItemRankOrderViewHolderBinding):
    BaseScrollSurveyViewHolder(binding.root) {

    // Rank 타입은 부분 순위 매기기 기능이 있음
    // 선택 했다는 것을 나타내려면 result 여야 하지만, 선택하다가 취소를 할 수 있다는 것을 고려하면 임시 result 가 필요안
    var tempAnswers: MutableList<String> = mutableListOf()

    // true 인 동안에는 선택지 탭이 셀 갱신만 함
    var lastTextEntryInProgress = false

    companion object {
        fun from(parent: ViewGroup) =
            RankOrderViewHolder(ItemRankOrderViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * Set from the rule on each bind; when true, the free-text box is added after the listed
     * choices.
     */
    var hasLastTextEntry = false
    // 부분 순위 설정 작업 (allowPartialRank) 일 때만, partialRankMax 접근, 나머지 경우는 무조건 선택 가능
    private fun canSelect(rule: KmmRule?) =
        when {
            rule?.allowPartialRank != true -> true
            // With a cap of 3 and three texts already held, 3 < 3 is false, so a fourth selection
            // is refused.
            rule.partialRankMax != null -> tempAnswers.size < rule.partialRankMax!!.toInt()
            else -> true
        }

    /**
     * Redraws every child: held texts show their 1-based position in tempAnswers, and the others
     * show the next free rank. With two held texts, every unselected box shows 3. The cast
     * requires every child of the container to be a MTKMultipleChoiceBox.
     */
    private fun updateChoiceCells() {
        for (i in 0 until binding.rankOrderContainer.childCount) {
            val box = binding.rankOrderContainer.getChildAt(i) as MTKMultipleChoiceBox
            if(tempAnswers.contains(box.textString)) {
                box.setRankChoiceBox(true, tempAnswers.indexOf(box.textString) + 1)
            } else {
                box.setRankChoiceBox(false, tempAnswers.size + 1)
            }
        }
    }

    fun onBind(context: Context, question: KmmSurveyQuestion?, callback: (KmmSurveyQuestion) -> Unit) {
        setHeaderArea(question)
        setAttachmentInteractions()
        setQuestionNumberAndGuideText(context, question)

        question ?: return

        Util.setDivider(binding.rankOrderContainer, true, 32)
        // The holder is rebound, so views and the working list from the previous question are
        // dropped first.
        binding.rankOrderContainer.removeAllViews()
        tempAnswers.clear()

        hasLastTextEntry = question.question?.rankOrderRule?.allowLastTextEntry ?: false
        // Shuffled order wins when present. With no choices at all, the rest is skipped and the
        // reset button no longer acts for the previous question.
        val choices = question.question?.shuffledChoices ?: question.question?.choices ?: run { binding.resetButton.setOnClickListener(null); return }

        (question.answers as? List<String>)?.let { answers ->
            tempAnswers = answers.toMutableList()
        } ?: tempAnswers.clear()
        // Reset can only be pressed while at least one ranked answer exists.
        binding.resetButton.isEnabled = tempAnswers.size > 0

        choices.forEachIndexed {
                i, choice ->
            choice as KmmChoice
            val multipleChoiceBox = MTKMultipleChoiceBox(context, null)
            multipleChoiceBox.tag = i

            // A pre-selected rank is the position in question.answers, which matches tempAnswers
            // because the list was just copied from the answers.
            val isPreSelected = question.answers?.contains<Any?>(choice.localizedChoiceText) == true
            val rank: Int
            val isSelect: Boolean
            if(isPreSelected) {
                rank = question.answers!!.indexOf<Any?>(choice.localizedChoiceText) + 1
                isSelect = true
            } else {
                // Unselected boxes all start with the next rank that would be given.
                rank = tempAnswers.size + 1
                isSelect = false
            }

            multipleChoiceBox.setRankBox(
                choice = choice,
                rankInt = rank,
                userSelected = isSelect) {
                val isSelected = it as Boolean
                // While the free-text entry is being edited, taps change nothing and only redraw
                // the boxes from the list.
                if(lastTextEntryInProgress) {
                    // 마지막 기타의견 Work In Progress
                    updateChoiceCells()
                } else {
                    if (isSelected) { // Select
                        // At the cap the tap is dropped without a callback, and the redraw undoes
                        // the box's own visual toggle.
                        if (!canSelect(question.question?.rankOrderRule)) {
                            // 선택할 수 없는 경우의 콜백은 따로 없음 ..
                            updateChoiceCells()
                            return@setRankBox
                        }
                        tempAnswers.add(multipleChoiceBox.textString!!)
                    } else {
                        // Only the last-ranked item can be removed, so ranks stay contiguous. With
                        // [A, B, C], tapping B leaves the list unchanged, and tapping C leaves [A,
                        // B].
                        if (tempAnswers.last() != multipleChoiceBox.textString) { // reset 을 위해 마지막만 삭제 가능
                            updateChoiceCells()
                            return@setRankBox
                        }
                        tempAnswers.remove(multipleChoiceBox.textString!!)
                    }
                    updateChoiceCells()
                    // A copy is stored, so later changes to tempAnswers do not alter the saved
                    // answers.
                    question.answers = tempAnswers.toList()

                    KmmSurveyDataManager.updateSurveyQuestionWith(question)
                    callback(question)
                    binding.resetButton.isEnabled = tempAnswers.size > 0
                }
            }
            binding.rankOrderContainer.addView(multipleChoiceBox)
        }

        // Clears the working list and the stored answer, then redraws every box unranked with rank
        // 1.
        binding.resetButton.setOnClickListener {
            tempAnswers.clear()
            KmmSurveyDataManager.removeAnswer(question)
            callback(question)
            updateChoiceCells()
            binding.resetButton.isEnabled = false
        }

        // last text entry
        if(this.hasLastTextEntry) {
            val multipleChoiceBox = MTKMultipleChoiceBox(context, null)
            // The custom entry is the first held answer that is not one of the question's choice
            // texts.
            var lastTempAnswer = tempAnswers.firstOrNull {
                !question.question!!.choiceTextArray!!.contains(it)
            }
            multipleChoiceBox.setAsLastTextEntry(context,
                question.question?.rankOrderRule?.localizedUserInputPlaceHolder_2,
                lastTempAnswer,
                null,
                BoxType.rank, {
                    val isSelected = it as Boolean // 여기의 isSelect 는 EditText Selection 을 얘기함
                    // Focus is refused once the cap is reached, so no extra entry can be typed.
                    if(!canSelect(question.question?.rankOrderRule)) {
                        multipleChoiceBox.lastTextEntryFocus(false)
                        return@setAsLastTextEntry
                    }

                    multipleChoiceBox.lastTextEntryFocus(true)
                }, { isSelected, etResult ->
                if(isSelected == true) {
                    if(etResult?.isNullOrBlank() == true) {
                    }
                }
            },{
                etResult ->
                if(!etResult.isNullOrBlank()) {
                    // Any earlier custom entry is removed and the new text is added last. The list
                    // therefore holds at most one custom entry, ranked after the choices.
                    tempAnswers = tempAnswers.filter {
                        question.question!!.choiceTextArray!!.contains(it)
                    }.toMutableList()
                    tempAnswers.add(etResult)
                    updateChoiceCells()
                    question.answers = tempAnswers.toList()
                    KmmSurveyDataManager.updateSurveyQuestionWith(question)
                    callback(question)
                }
            })
            binding.rankOrderContainer.addView(multipleChoiceBox)
        }

    }
}
