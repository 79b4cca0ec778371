/*
 * Shows one multiple-choice survey question as a column of choice boxes and keeps the question's
 * answers in step with every tap and text edit. onBind rebuilds the boxes from the question's
 * choices, then may append a none-of-above box and a free-text entry box. Each box's callback
 * edits the shared tempAnswers list and then calls updateChoiceCells, which redraws every box's
 * selected state from that list. The result is then copied into question.answers, saved through
 * KmmSurveyDataManager and passed to the caller's callback. canSelect checks tempAnswers against
 * the question's selection limit, so its answer depends on the edits made since the latest bind.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.widget.MTKMultipleChoiceBox
import io.lorralor.sharedmodule.databinding.ItemMultipleChoiceViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmChoice
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/**
 * Created through from(); every box goes into the binding's multipleChoiceContainer, which is the
 * only view updateChoiceCells scans.
 */
class MultipleChoiceViewHolder(
    val binding: ItemMultipleChoiceViewHolderBinding
): BaseScrollSurveyViewHolder(binding.root) {
    /**
     * 헤더와 안내 문구를 설정하고, 질문의 선택지(없음 항목, 직접 입력 항목 포함)를 그려
     * 저장된 답안을 선택 상태로 표시합니다.
     */
    fun onBind(
        context: Context,
        question: KmmSurveyQuestion?,
        callback: (KmmSurveyQuestion) -> Unit
    ) {

        setHeaderArea(question)
        setAttachmentInteractions()
        setQuestionNumberAndGuideText(context, question)

        // The holder is reused, so the previous question's answers and edit flag are dropped
        // before the null check; with a null question the state is empty but the container keeps
        // its old boxes.
        tempAnswers.clear()
        lastTextEntryInProgress = false

        question ?: return

        val containerLayout = binding.multipleChoiceContainer
        Util.setDivider(containerLayout, true, 32)
        // Without this, boxes from the previous bind of this reused holder would stay above the
        // new ones.
        containerLayout.removeAllViews()

        // shuffledChoices가 없으면 원래 choices를 사용
        val choices = question?.question?.shuffledChoices ?: question?.question?.choices

        // 복수 선택 허용 여부에 따라 checkbox/radio 결정
        isCheckmarkType = (question?.question?.multipleChoiceRule?.allowMultipleSelection ?: false)
        boxType = if(isCheckmarkType) MTKMultipleChoiceBox.Companion.BoxType.checkBox else MTKMultipleChoiceBox.Companion.BoxType.radioButton

        hasLastTextEntry = question?.question?.multipleChoiceRule?.allowLastTextEntry ?: false

        noneOfAnove = question?.question?.multipleChoiceRule?.getLocalizedNoneOfAbove()
        // toMutableList makes a copy, so question.answers changes only where it is reassigned
        // after each edit.
        if(!question.answers.isNullOrEmpty()) {
            tempAnswers = (question.answers as List<String>).toMutableList()
        }

        // Read once per bind and captured by every callback below.
        var selectionRule = question?.question?.multipleChoiceRule?.selectionRule

        // 일단 선택지 하나씩 처리
        choices?.forEachIndexed { index, choice ->
            val isContain = tempAnswers.contains(choice.localizedChoiceText)
            val box = MTKMultipleChoiceBox(context, null)
            // The tag is the choice's position in the displayed order, which may be the shuffled
            // one.
            box.tag = index

            val localizedChoiceText = choice.localizedChoiceText
            box.setMultipleChoiceBox(choice, boxType, isContain) { isNoneOfAboveClicked ->
                if(lastTextEntryInProgress) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        lastTextEntryInProgress = false
                        lastTextEntryBox?.lastTextEntryFocus(false)
                    }
                    updateChoiceCells(tempAnswers.toList())
                    return@setMultipleChoiceBox
                }
                // Tapping a selected choice removes it in both modes, so a radio question can
                // return to no answer.
                if(tempAnswers.contains(localizedChoiceText)) {
                    tempAnswers = tempAnswers.filterNot { it == localizedChoiceText }.toMutableList()
                } else {
                    if(isCheckmarkType) {
                        // Example: with an "up to" of 2 and answers [A, B], tapping C fails
                        // canSelect, so the redraw below shows C unselected again and nothing is
                        // saved.
                        if(canSelect(selectionRule)) {
                            tempAnswers.add(localizedChoiceText!!)
                            // When the box passes true, the none-of-above text is removed from the
                            // answers after this choice is added.
                            if(isNoneOfAboveClicked) {
                                noneOfAnove?.let { tempAnswers.remove(it) }
                            }
                        } else {
                            updateChoiceCells(tempAnswers.toList())
                            return@setMultipleChoiceBox
                        }
                    } else {
                        // In radio mode the tapped choice replaces every other answer, including
                        // custom text and none-of-above.
                        tempAnswers.clear()
                        tempAnswers.add(localizedChoiceText!!)
                    }
                }
                updateChoiceCells(tempAnswers.toList())

                // Each handler uses the same order: redraw the boxes, copy the answers into the
                // question, save it, then notify the caller.
                question.answers = tempAnswers.toList()
                KmmSurveyDataManager.updateSurveyQuestionWith(question)
                callback(question)
            }
            containerLayout.addView(box)
        }

        // noneOfAnove를 선택지 맨 끝에 추가
        noneOfAnove?.ifBlank { null }?.let { noneOfAboveText ->
            val box = MTKMultipleChoiceBox(context, null)
            val choice = KmmChoice(noneOfAboveText)
            val isContain = tempAnswers.contains(noneOfAboveText)
            box.setMultipleChoiceBox(choice, boxType, isContain) { isSelected ->
                if(isSelected) {
                    tempAnswers.clear()
                    tempAnswers.add(noneOfAboveText)
                } else {
                    tempAnswers.remove(noneOfAboveText)
                }
                updateChoiceCells(tempAnswers)
                question.answers = tempAnswers.toList()
                KmmSurveyDataManager.updateSurveyQuestionWith(question)
                callback(question)
            }
            containerLayout.addView(box)
        }

        hasLastTextEntry.let { hasLastEntry ->
            if(hasLastEntry) {
                // A limit of zero or less leaves the maximum length unset here.
                lastTextEntryBox = MTKMultipleChoiceBox(context, null)
                // Text Entry의 max 글자수 설정
                question?.question?.multipleChoiceRule?.othersTextLimit?.takeIf { it.toInt() > 0 }?.let {
                    lastTextEntryBox?.setMaxTextLengthForLastTextEntry(it.toInt())
                }

                // Text Entry의 defaultText 설정
                val defaultLastTextEntryText = tempAnswers.firstNotNullOfOrNull { answer ->
                    if(question?.question?.choiceTextArray!!.contains(answer)) {
                        return@firstNotNullOfOrNull null // continue와 비슷하게 동작합니다.
                    } else {
                        return@firstNotNullOfOrNull answer
                    }
                }

                lastTextEntryBox?.setAsLastTextEntry(
                    context = context,
                    lastTextHint = question?.question?.multipleChoiceRule?.localizedUserInputPlaceHolder_2,
                    savedLastText = defaultLastTextEntryText,
                    rankInt = null,
                    boxType = boxType!!,
                    tappedCallback = { isSelected ->
                        if(isSelected) {
                            // Selecting the entry in radio mode at once clears the chosen choices
                            // and saves an empty list; the typed text is added only later, by
                            // lastTextCallback. At the limit, focus is refused and the redraw
                            // undoes the toggle.
                            if(canSelect(selectionRule)) {
                                if(!isCheckmarkType) {
                                    tempAnswers.clear()
                                    updateChoiceCells(tempAnswers)
                                    question.answers = tempAnswers.toList()
                                    KmmSurveyDataManager.updateSurveyQuestionWith(question)
                                    callback(question)
                                }
                                lastTextEntryBox?.lastTextEntryFocus(true)
                            } else {
                                lastTextEntryBox?.lastTextEntryFocus(false)
                                updateChoiceCells(tempAnswers)
                            }
                        } else {
                            // Deselecting clears the typed text and its answer only in checkbox
                            // mode; in radio mode it changes nothing here.
                            if(isCheckmarkType) {
                                lastTextEntryBox?.clearLastTextEntryInput()
                                tempAnswers = KmmSurveyDataManager.removeCustomAnswerFromTempAnswers(tempAnswers, question)
                                updateChoiceCells(tempAnswers)
                                question.answers = tempAnswers.toList()
                                KmmSurveyDataManager.updateSurveyQuestionWith(question)
                                callback(question)
                            }
                        }
                    },
                    lastTextTappedCallback = { isInProgress, text ->
                        if(isInProgress && !canSelect(selectionRule) && text?.isBlank() == true) {
                            // Select 불가능한 상태에서 빈 텍스트로 입력을 시작하면 입력 불가능
                            lastTextEntryBox?.lastTextEntryFocus(false)
                        } else {
                            // The choice callback reads this flag to decide whether a tap only
                            // ends the edit.
                            lastTextEntryInProgress = isInProgress
                        }
                        if(!isInProgress) {
                            // 선택지 텍스트 입력이 완료되었고 정답이 선택지 텍스트와 일치한다면, 취소된 것으로 간주하고 Text Entry를 비움.
                            if(question?.question?.choiceTextArray?.contains(text) == true) {
                                lastTextEntryBox?.clearLastTextEntryInput()
                            }
                            // Typed text equal to a choice text is added a second time by
                            // lastTextCallback. For example, [A] plus typed "A" gives [A, A], and
                            // distinct turns it back into [A].
                            tempAnswers = tempAnswers.distinct().toMutableList()

                            updateChoiceCells(tempAnswers)

                            question.answers = tempAnswers.toList()
                            KmmSurveyDataManager.updateSurveyQuestionWith(question)
                            callback(question)
                        }
                    },
                    lastTextCallback = {
                        it?.ifBlank { null}?.let { customAnswer ->
                            // 선택지에 있는 답만 남기고 기존 직접 입력 답은 제거
                            tempAnswers = tempAnswers.filter { tempAnswer ->
                                if(question?.question?.choiceTextArray?.contains(tempAnswer) == true) {
                                    true
                                } else {
                                    false
                                }
                            }.toMutableList()
                            // Checkbox mode keeps the chosen choices beside the custom text; radio
                            // mode makes the custom text the only answer.
                            if(isCheckmarkType) {
                                tempAnswers.add(customAnswer)
                            } else {
                                tempAnswers.clear()
                                tempAnswers.add(customAnswer)
                            }

                            updateChoiceCells(tempAnswers)

                            question.answers = tempAnswers.toList()
                            KmmSurveyDataManager.updateSurveyQuestionWith(question)
                            callback(question)
                            // Returning here means the removal path below runs only for null or
                            // blank text, which deletes the custom answer and saves.
                            return@setAsLastTextEntry
                        }
                        tempAnswers = KmmSurveyDataManager.removeCustomAnswerFromTempAnswers(tempAnswers, question)
                        updateChoiceCells(tempAnswers)
                        question.answers = tempAnswers.toList()
                        KmmSurveyDataManager.updateSurveyQuestionWith(question)
                        callback(question)
                    }
                )
                containerLayout.addView(lastTextEntryBox)
            } else {
                lastTextEntryBox = null
            }
        }
    }

    /**
     * The working answer list shared by every callback. Handlers often replace it with a new list,
     * so the callbacks read the field rather than hold on to a list.
     */
    var tempAnswers: MutableList<String> = mutableListOf()
    var isCheckmarkType: Boolean = false
    /**
     * Stays null until a bind with a non-null question. The text entry setup uses !! on it, which
     * holds because it is set earlier in the same bind.
     */
    var boxType: MTKMultipleChoiceBox.Companion.BoxType? = null
    var hasLastTextEntry: Boolean = false
    /**
     * Created anew on each bind that allows text entry and set to null otherwise, so the choice
     * callback's focus call does nothing when there is no entry box.
     */
    var lastTextEntryBox: MTKMultipleChoiceBox? = null
    /**
     * The localized none-of-above text, possibly null or blank. A blank value adds no box, but
     * choice callbacks still remove it from the answers.
     */
    var noneOfAnove: String? = null
    var lastTextEntryInProgress = false


    /**
     * A child whose textString is in the list is selected. Every other child is unselected and its
     * text entry input is cleared. A null list unselects every box, and children that are not
     * choice boxes are skipped by the safe cast.
     */
    private fun updateChoiceCells(_tempAnswers: List<String>?) {
        val count = binding.multipleChoiceContainer.childCount
        for(i in 0 until count) {
            val child = binding.multipleChoiceContainer.getChildAt(i)
            val box = (child as? MTKMultipleChoiceBox)
            if(_tempAnswers?.contains(box?.textString) == true) {
                box?.setMultipleChoiceBox(true)
            } else {
                box?.setMultipleChoiceBox(false)
                box?.clearLastTextEntryInput()
            }
        }
    }

    /**
     * Returns true when there is no rule. Otherwise it compares the current answer count,
     * including none-of-above and custom text, with "up to": a limit of 3 allows a tap at 2
     * answers and refuses it at 3. A rule without that key gives 0, so it refuses every tap.
     */
    fun canSelect(selectionRule: Map<String, Int>?): Boolean {
        return selectionRule?.let {
            val upTo = it["up to"] ?: 0
            return tempAnswers.size < upTo
        } ?: true
    }

    companion object {
        fun from(parent: ViewGroup): MultipleChoiceViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Inflated without attaching to the parent, because the list adds the row view itself.
            val binding = ItemMultipleChoiceViewHolderBinding.inflate(inflater, parent, false)
            return MultipleChoiceViewHolder(binding)
        }
    }
}
