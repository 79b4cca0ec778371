/*
 * Checks KmmSurveyValidationManager.validateOnSurveyQuestion one question type at a time, using
 * questions built in memory with no server. valid wraps a KmmQuestion in a KmmSurveyQuestion, sets
 * its answers and returns the validator's verdict. choice builds a multiple-choice question over
 * the same four choices with a given rule. Each test pairs answers that keep a rule with answers
 * that break it, so changing a rule flips at least one assertion.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmChoice
import io.lorralor.sharedmodule.model.KmmQuestion
import io.lorralor.sharedmodule.model.KmmRule
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model._AutocompleteOption
import io.lorralor.sharedmodule.model._AutocompleteOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

// The rules a section's answers must keep before it is sent, by question type
class SurveyValidationTest {
    private val choices = listOf("Forward", "Midfielder", "Defender", "Goalkeeper").map { KmmChoice(it) }

    /**
     * Giving no answers sets the list to null rather than to an empty list, and required defaults
     * to true.
     */
    private fun valid(question: KmmQuestion, vararg answers: Any, required: Boolean = true): Boolean? =
        KmmSurveyValidationManager.validateOnSurveyQuestion(KmmSurveyQuestion(question, isRequired = required).apply {
            this.answers = answers.toList().ifEmpty { null }
        })

    private fun choice(rule: KmmRule) = KmmQuestion(questionType = "multipleChoice", choices = choices, multipleChoiceRule = rule)

    @Test
    fun anUnansweredQuestionPassesOnlyWhenOptional() {
        // A required range question fails with no answer, and passes when it is optional or
        // answered. An info question passes with nothing, and a null question gives null instead
        // of a verdict.
        val question = KmmQuestion(questionType = "range", rangeRule = KmmRule(scale = 5))
        assertFalse(valid(question)!!)
        assertTrue(valid(question, required = false)!!)
        assertTrue(valid(question, "3")!!)
        assertTrue(valid(KmmQuestion(questionType = "info"))!!)
        assertNull(KmmSurveyValidationManager.validateOnSurveyQuestion(null))
    }

    @Test
    fun multipleChoiceKeepsOneAnswerUpToNAndNoneOfTheAboveAlone() {
        val radio = choice(KmmRule())
        assertTrue(valid(radio, "Forward")!!)
        // The default KmmRule allows a single selection only, so two answers fail.
        assertFalse(valid(radio, "Forward", "Defender")!!)
        val upTo2 = choice(KmmRule(allowMultipleSelection = true, selectionRule = mapOf("up to" to 2), noneOfAbove = "None of these"))
        assertTrue(valid(upTo2, "Forward", "Defender")!!)
        assertFalse(valid(upTo2, "Forward", "Defender", "Goalkeeper")!!)
        // The none-of-the-above text passes as the only answer but fails next to any other choice.
        assertTrue(valid(upTo2, "None of these")!!)
        assertFalse(valid(upTo2, "None of these", "Forward")!!)
        // Typed text only with a text entry, within its limit
        assertFalse(valid(upTo2, "Forward", "Striker")!!)
        val other = choice(KmmRule(allowLastTextEntry = true, othersTextLimit = 10))
        // With allowLastTextEntry on, text that is not among the choices is taken as the typed
        // answer. othersTextLimit 10 accepts the 7-character entry and rejects the 25-character
        // one.
        assertTrue(valid(other, "Striker")!!)
        assertFalse(valid(other, "A very long position name")!!)
    }

    @Test
    fun theTypedOtherAnswerIsDroppedFromTheTempAnswers() {
        val question = KmmSurveyQuestion(choice(KmmRule(allowLastTextEntry = true, noneOfAbove = "None of these")))
        // The typed entry is not among the choices, so it is removed, while real choices and the
        // none-of-the-above text stay in their original order.
        val kept = KmmSurveyDataManager.removeCustomAnswerFromTempAnswers(mutableListOf("Forward", "Striker", "None of these"), question)
        assertEquals(listOf("Forward", "None of these"), kept)
    }

    @Test
    fun openEndKeepsItsTextLimitShortFormCountsAndSuggestions() {
        val long = KmmQuestion(questionType = "openEnd", openEndRule = KmmRule(textLimit = 10))
        // textLimit 10 accepts the 9-character answer and rejects the 22-character one.
        // Whitespace-only text counts as no answer.
        assertTrue(valid(long, "Fine game")!!)
        assertFalse(valid(long, "Far too long an answer")!!)
        assertFalse(valid(long, "  ")!!)
        val short = KmmQuestion(questionType = "openEnd", openEndRule = KmmRule(isShortForm = true, minShortFormCount = 2, maxShortFormCount = 3))
        // Short form counts the non-empty entries: one filled entry out of three misses the
        // minimum of 2, and two filled entries pass.
        assertFalse(valid(short, "Son", "", "")!!)
        assertTrue(valid(short, "Son", "Kane", "")!!)
        val suggested = KmmQuestion(questionType = "openEnd", openEndRule = KmmRule(isShortForm = true,
            autoCompleteOpt = _AutocompleteOptions(listOf(_AutocompleteOption("Harry Kane", listOf("Harry Kane", "HK"))), allowOther = false)))
        assertTrue(valid(suggested, "HK (Harry Kane)")!!)
        assertFalse(valid(suggested, "Someone else")!!)
    }

    @Test
    fun rankOrderRanksAllOrBetweenThePartialMinAndMax() {
        val full = KmmQuestion(questionType = "rankOrder", choices = choices)
        // Without a partial-rank rule every choice must be ranked, so two of four fail and all
        // four pass.
        assertFalse(valid(full, "Forward", "Defender")!!)
        assertTrue(valid(full, "Forward", "Defender", "Goalkeeper", "Midfielder")!!)
        val partial = KmmQuestion(questionType = "rankOrder", choices = choices, rankOrderRule = KmmRule(allowPartialRank = true, partialRankMin = 2, partialRankMax = 3))
        // Partial ranking accepts 2 to 3 ranked choices, both ends included, so 1 and 4 fail.
        assertFalse(valid(partial, "Forward")!!)
        assertTrue(valid(partial, "Forward", "Defender")!!)
        assertFalse(valid(partial, "Forward", "Defender", "Goalkeeper", "Midfielder")!!)
    }

    @Test
    fun aConstantSumMustReachItsTotal() {
        val sum = KmmQuestion(questionType = "fillBlank", fillBlankRule = KmmRule(totalNumber = "100", prefixes = listOf("a", "b", "c")))
        // Builds one prefix/value map per value, naming the blanks a, b and c in order.
        fun values(vararg values: Number) = values.mapIndexed { i, v -> mapOf("prefix" to "abc"[i].toString(), "value" to v) }.toTypedArray()
        assertTrue(valid(sum, *values(60, 30, 10))!!)
        // With a total of 100, 60 + 30 + 0 makes 90 and 60 + 30 + 20 makes 110, so both fail.
        // Float parts that add up to 100 pass.
        assertFalse(valid(sum, *values(60, 30, 0))!!)
        assertFalse(valid(sum, *values(60, 30, 20))!!)
        assertTrue(valid(sum, *values(33.33f, 33.33f, 33.34f))!!)
        // All zero is no answer at all
        assertFalse(valid(sum, *values(0, 0, 0))!!)
        assertTrue(valid(sum, *values(0, 0, 0), required = false)!!)
        // Without totalNumber the blanks are plain numeric fill-ins, so a zero next to a non-zero
        // value passes.
        val fillIn = KmmQuestion(questionType = "fillBlank", fillBlankRule = KmmRule(prefixes = listOf("a", "b")))
        assertTrue(valid(fillIn, *values(1.5f, 0f))!!)
    }

    @Test
    fun aGridNeedsEveryRowAndMediaTheirUploads() {
        val rows = listOf("r1", "r2").map { id -> KmmQuestion(questionType = "grid").apply { objectId = id } }
        // Rows are matched to gridAnswers keys by objectId. One of the two rows left unanswered
        // fails the whole grid.
        val grid = KmmSurveyQuestion(KmmQuestion(questionType = "grid", gridRule = KmmRule(scale = 3)), gridQuestions = rows)
        grid.gridAnswers = mapOf("r1" to listOf("Good"))
        assertFalse(KmmSurveyValidationManager.validateOnSurveyQuestion(grid)!!)
        grid.gridAnswers = mapOf("r1" to listOf("Good"), "r2" to listOf("Poor"))
        assertTrue(KmmSurveyValidationManager.validateOnSurveyQuestion(grid)!!)
        val voice = KmmQuestion(questionType = "voice")
        // A voice answer needs a non-empty recording id in the second position; the transcript
        // text and the number alone do not pass.
        assertTrue(valid(voice, "NO TRANSCRIPTION AVAILABLE", "rec0000001", 3.0)!!)
        assertFalse(valid(voice, "NO TRANSCRIPTION AVAILABLE", "", 3.0)!!)
        assertTrue(valid(KmmQuestion(questionType = "imageUpload"), "img0000001")!!)
    }
}
