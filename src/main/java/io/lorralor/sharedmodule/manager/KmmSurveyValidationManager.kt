package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/**
 * Checks the loaded section's answers against their questions' rules.
 */
object KmmSurveyValidationManager {
    // Answered questions whose answer is valid, counting the numbered questions of the sections before
    fun validAnswerObjectCount(): Int = KmmSurveyDataManager.questionsBefore +
        KmmSurveyDataManager.questions().count { it.questionType != "info" && hasAnswer(it) && validateOnSurveyQuestion(it) == true }

    // The questions that stop a confirm, in display order; null when there are none. Finding some
    // turns the data manager's invalid-question check mode on.
    fun invalidQuestionObjects(): List<KmmSurveyQuestion>? {
        val invalid = KmmSurveyDataManager.questions().filter { validateOnSurveyQuestion(it) == false }
        if (invalid.isEmpty()) return null
        KmmSurveyDataManager.isInvalidQuestionCheckMode = true
        return invalid
    }

    /**
     * Whether the question may be sent as it is answered: an unanswered question only when it is
     * optional, an answered one only when the answer keeps its type's rules. Null without a question.
     */
    fun validateOnSurveyQuestion(question: KmmSurveyQuestion?): Boolean? {
        question ?: return null
        if (question.questionType == "info") return true
        if (!hasAnswer(question)) return !question.isRequired
        val q = question.question
        val answers = question.answers ?: listOf()
        val texts = answers.map { it.toString() }
        return when (question.questionType) {
            "multipleChoice" -> {
                val rule = q?.multipleChoiceRule
                val noneOfAbove = rule?.getLocalizedNoneOfAbove()
                val upTo = rule?.selectionRule?.get("up to")
                val typed = texts.filter { it !in (q?.choiceTextArray ?: listOf()) && it != noneOfAbove }
                (rule?.allowMultipleSelection == true || texts.size == 1) &&
                    (upTo == null || texts.size <= upTo) &&
                    (noneOfAbove == null || noneOfAbove !in texts || texts.size == 1) &&
                    typed.size <= (if (rule?.allowLastTextEntry == true) 1 else 0) &&
                    typed.all { it.isNotBlank() && (rule!!.othersTextLimit <= 0 || it.length <= rule.othersTextLimit) }
            }
            "openEnd" -> {
                val rule = q?.openEndRule
                val filled = texts.filter { it.isNotBlank() }
                val autoComplete = rule?.autoCompleteOpt
                // With suggestions there is no text limit, and without allowOther only a suggestion will do
                val textsOk = if (autoComplete != null) autoComplete.allowOther || filled.all { it in q.getAllAutoCompleteDropdownList() }
                    else rule == null || rule.textLimit <= 0 || filled.all { it.length <= rule.textLimit }
                if (rule?.isShortForm == true) {
                    textsOk && filled.size >= (rule.minShortFormCount ?: 1) && filled.size <= (rule.maxShortFormCount ?: filled.size)
                } else textsOk && filled.size == 1
            }
            "rankOrder" -> {
                val rule = q?.rankOrderRule
                val choiceCount = q?.choices?.size ?: 0
                texts.distinct().size == texts.size && if (rule?.allowPartialRank == true) {
                    texts.size >= (rule.partialRankMin ?: 1) && texts.size <= (rule.partialRankMax ?: choiceCount + 1)
                } else texts.size >= choiceCount
            }
            "fillBlank" -> {
                val total = q?.fillBlankRule?.totalNumber?.toDoubleOrNull()
                // The sum rounded to 2 places, as the cell shows it
                total == null || Math.rint(sum(answers) * 100) / 100.0 == total
            }
            "grid" -> question.gridQuestions?.all { row -> !question.gridAnswers?.get(row.objectId).isNullOrEmpty() } ?: false
            "imageUpload" -> question.localImages.isNotEmpty() || texts.isNotEmpty()
            // [transcript, recording id, seconds]
            "video", "voice" -> texts.size >= 2 && texts[1].isNotBlank()
            else -> texts.size == 1
        }
    }

    // Whether anything was answered: a grid row, a non-zero constant-sum value, a non-blank text
    internal fun hasAnswer(question: KmmSurveyQuestion): Boolean = when (question.questionType) {
        "grid" -> question.gridAnswers?.values?.any { it.isNotEmpty() } == true
        "fillBlank" -> question.answers?.any { value(it) != 0.0 } == true
        else -> question.answers?.any { it.toString().isNotBlank() } == true
    }

    private fun sum(answers: List<Any>): Double = answers.sumOf { value(it) }

    private fun value(answer: Any): Double = ((answer as? Map<*, *>)?.get("value") as? Number)?.toDouble() ?: 0.0
}
