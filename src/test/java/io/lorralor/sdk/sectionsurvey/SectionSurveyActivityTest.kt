/*
 * Drives the section survey activity under Robolectric: each test opens it through the shared open
 * helper against the test server, then checks views, the shared KmmSurveyDataManager state, saved
 * preferences and the requests the server received. The vertical list and the paged layout show
 * the same items, so tests read whichever adapter is in use. Answers are sometimes set on the data
 * manager directly and the adapter is made to rebind before views are checked. Section loads
 * arrive asynchronously, so every step that loads something is followed by idleUntil rather than a
 * single idle.
 */
package io.lorralor.sdk.sectionsurvey

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout
import io.lorralor.sdk.sectionsurvey.custom.MTKKeyboardAppearance
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

// The section survey screen: layouts, confirm, sections, leaving, recreation
@RunWith(RobolectricTestRunner::class)
class SectionSurveyActivityTest : SurveyScreens() {
    /**
     * Reads the toolbar title, shown as "n / total"; the non-null assertion fails the test if the
     * navigation bar has no toolbar.
     */
    private fun title(activity: Activity) = activity.findViewById<MTKNavigationBarLayout>(R.id.toolbar_layout).toolbar!!.title.toString()

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden.
     */
    private fun visible(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun aPackOpensItsFirstSectionInTheVerticalList() {
        val activity = open().get()
        assertTrue(visible(activity, R.id.rv_cell_list))
        assertFalse(visible(activity, R.id.view_pager))
        // The section's header, its asset, an info and five questions
        assertEquals(8, items(activity)!!.itemCount)
        assertEquals("1 / 17", title(activity))
        assertEquals("About you", cell(activity, "ssec000004").findViewById<TextView>(R.id.tv_question_title).text.toString())
        // The info cell at position 2 is labelled rather than numbered, while the real questions
        // are numbered 1 to 5, and the fifth carries its optional flag.
        assertEquals("Information", cell(activity, "sqst000010").findViewById<TextView>(R.id.tv_question_num).text.toString())
        assertEquals("Question 5 (Optional)", cell(activity, "sqst000015").findViewById<TextView>(R.id.tv_question_num).text.toString())
        // The request body is matched as raw JSON text, so the key and value must appear with no
        // space after the colon.
        assertTrue(server.received().any { it.startsWith("POST /functions/GetSurveySection") && "\"packId\":\"spck000003\"" in it })
    }

    @Test
    fun thePagedLayoutGoesPageByPageWithItsButtons() {
        // The paged layout puts the same eight items on pages of a ViewPager2 instead of the list.
        val activity = open(scrollType = KmmSurveyScrollType.HORIZONTAL_PAGING).get()
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        assertTrue(visible(activity, R.id.view_pager))
        assertFalse(visible(activity, R.id.rv_cell_list))
        assertEquals(8, pager.adapter!!.itemCount)
        // The section's page: no previous, no previous section in the first section
        assertFalse(visible(activity, R.id.prev_button_page_survey))
        assertFalse(visible(activity, R.id.prev_section_button_page_survey))
        // Seven Next taps move from page 0 to page 7, the last of eight, even though every
        // required question is still unanswered.
        repeat(7) { activity.findViewById<View>(R.id.next_button).performClick() }
        assertEquals(7, pager.currentItem)
        // The last page is optional and unanswered: skip, which completes
        assertTrue(visible(activity, R.id.skip_button))
        assertFalse(visible(activity, R.id.next_button))
        // One page back lands on page 6, the fourth question, since header, asset and info take
        // pages 0 to 2; hence the title 4 / 17, and Next returns because this is not the last
        // page.
        activity.findViewById<View>(R.id.prev_button_page_survey).performClick()
        assertEquals(6, pager.currentItem)
        assertTrue(visible(activity, R.id.next_button))
        assertEquals("4 / 17", title(activity))
    }

    @Test
    fun confirmStopsAtTheFirstInvalidAnswerThenSendsTheAnswersAndLoadsTheNextSection() {
        val activity = open().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_cell_list)
        // The first Confirm finds unanswered required questions: it scrolls the first invalid one,
        // sqst000011 at position 3, to the top, turns its guide text red and posts no completion.
        activity.findViewById<View>(R.id.confirm_button).performClick()
        idleUntil { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 3 }
        val guide = cell(activity, "sqst000011").findViewById<TextView>(R.id.tv_question_guide_description)
        assertEquals(activity.getColor(R.color.mtk_common_baseRedColor), guide.currentTextColor)
        assertEquals(0, completions())
        // Check mode stays on after the failed confirm, and the invalid list holds the four
        // required questions in order, leaving out the optional sqst000015.
        assertTrue(KmmSurveyDataManager.isInvalidQuestionCheckMode)
        assertEquals(listOf("sqst000011", "sqst000012", "sqst000013", "sqst000014"), KmmSurveyValidationManager.invalidQuestionObjects()!!.map { it.objectId })
        // Every required question answered, as the cells store the answers
        mapOf("sqst000011" to listOf("Goalkeeper"), "sqst000012" to listOf("Versus", "Co-op"), "sqst000013" to listOf("K League 1"),
            "sqst000014" to listOf("The passing")).forEach { (id, answers) -> KmmSurveyDataManager.getSurveyQuestionWithId(id)!!.answers = answers }
        // With the required answers stored, the second Confirm posts the section and loads
        // ssec000005; the wait also checks for its first question, so the assertions run only once
        // that question is available.
        activity.findViewById<View>(R.id.confirm_button).performClick()
        idleUntil { KmmSurveyDataManager.section?.objectId == "ssec000005" && KmmSurveyDataManager.getSurveyQuestionWithId("sqst000016") != null }
        // Numbering carries over between sections: five questions in the first section make the
        // next section's first question number 6.
        assertEquals("6", KmmSurveyDataManager.getSurveyQuestionWithId("sqst000016")!!.questionNumber)
        assertFalse(KmmSurveyDataManager.isInvalidQuestionCheckMode)
        // Multi-choice answers go out as JSON arrays in their chosen order, and the unanswered
        // optional question does not appear in the body at all.
        assertTrue(server.received().any { it.startsWith("POST /functions/SurveySectionCompletion") &&
            "\"sqst000012\":[\"Versus\",\"Co-op\"]" in it && "sqst000015" !in it })
    }

    @Test
    fun aSectionInProgressResumesAndGoesBackToThePreviousOne() {
        // Opening with an explicit section id starts in that section and saves it as the pack's
        // section in progress, in the KmmSurveyDataManager preferences under a key that ends with
        // the pack id.
        val activity = open(sectionId = "ssec000005").get()
        assertEquals("ssec000005", KmmSurveyDataManager.section?.objectId)
        val prefs = activity.getSharedPreferences("KmmSurveyDataManager", Context.MODE_PRIVATE)
        assertEquals("ssec000005", prefs.getString("sectionInProgress.spck000003", null))
        assertTrue(visible(activity, R.id.prev_section_button))
        // Stepping back a section shows a confirmation dialog; its positive button sends
        // GetPrevSection with the current section id.
        activity.findViewById<View>(R.id.prev_section_button).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waiting for eight items as well as the section id ensures the first section's cells are
        // bound before the checks run.
        idleUntil { KmmSurveyDataManager.section?.objectId == "ssec000004" && items(activity)!!.itemCount == 8 }
        assertTrue(server.received().any { it.startsWith("POST /functions/GetPrevSection") && "\"currentSectionId\":\"ssec000005\"" in it })
        assertEquals("ssec000004", prefs.getString("sectionInProgress.spck000003", null))
        // After the move, no question counts as engaged, and the previous-section button is hidden
        // again because this is the first section.
        assertFalse(KmmSurveyDataManager.didEngageAnyQuestions())
        assertFalse(visible(activity, R.id.prev_section_button))
    }

    @Test
    fun leavingIsRefusedWhenRequiredAndAskedOnceAnswered() {
        // A survey opened as required stays open on back, even with nothing answered.
        val required = open(required = true).get()
        required.onBackPressed()
        assertFalse(required.isFinishing)

        val free = open().get()
        // One tapped choice counts as engagement, so back shows a dialog instead of finishing; the
        // positive button ends the activity once the main looper has run.
        tap(boxes(cell(free, "sqst000011"), R.id.multiple_choice_container)[0])
        free.onBackPressed()
        assertFalse(free.isFinishing)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(free.isFinishing)
    }

    @Test
    fun leavingBeforeAnyAnswerNeedsNoConfirmation() {
        val activity = open().get()
        // With nothing answered, back finishes at once with no dialog step.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recreationKeepsTheSectionItsAnswersAndThePlace() {
        // Keeps the controller rather than the activity, because recreate replaces the activity
        // and each later get returns the new one.
        val controller = open()
        tap(boxes(cell(controller.get(), "sqst000012"), R.id.multiple_choice_container)[2])
        val list = controller.get().findViewById<RecyclerView>(R.id.rv_cell_list)
        // The smooth scroll is waited out to the idle state, with position 7 (the last question)
        // in view, so the state saved on recreation holds the final position.
        list.smoothScrollToPosition(7)
        idleUntil { list.scrollState == RecyclerView.SCROLL_STATE_IDLE && (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == 7 }
        // Counting requests before recreation shows that the new activity restores from saved
        // state without fetching the section again.
        val loads = server.received().size
        controller.recreate()
        val activity = controller.get()
        val restored = activity.findViewById<RecyclerView>(R.id.rv_cell_list)
        idleUntil { (restored.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == 7 }
        assertEquals(loads, server.received().size)
        assertEquals("2 / 17", title(activity))
        // The third choice of sqst000012, tapped before recreation, is still selected in the
        // rebound cell.
        assertTrue(boxes(cell(activity, "sqst000012"), R.id.multiple_choice_container)[2].isSelected)
    }

    @Test
    fun closingTheKeyboardTakesTheFocusFromAnOpenAnswer() {
        val activity = open().get()
        // Looked up once first so the cell is scrolled into view and bound before listeners are
        // counted.
        cell(activity, "sqst000014")
        // The listener count after the third rebind equals the count after the first, so rebinding
        // the shown cells does not pile up keyboard listeners.
        keyboardListenersOverRebinds(activity).let { assertEquals(it[0], it[2]) }
        val text = cell(activity, "sqst000014").findViewById<MTKExpandingEditText>(R.id.expanding_edit_text).editText
        text.requestFocus()
        text.setText("The crowd")
        assertTrue(text.hasFocus())
        // Reporting the keyboard as hidden clears focus from the long-form field, and the text
        // typed before it stays stored as a one-item answer list.
        MTKKeyboardAppearance.onShow(false)
        assertFalse(text.hasFocus())
        assertEquals(listOf("The crowd"), answers("sqst000014"))
    }

    @Test
    fun anInterviewAnswerReturnsAsAList() {
        // An interview pack opened for one question id loads only that question; in the paged
        // layout its page is read from the pager's inner RecyclerView at position 0.
        val activity = open(packType = "interview", packId = "spck000004", questionId = "sqst000030", scrollType = KmmSurveyScrollType.HORIZONTAL_PAGING).get()
        val page = (activity.findViewById<ViewPager2>(R.id.view_pager).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(listOf("sqst000030"), KmmSurveyDataManager.dataObjects!!.map { (it as KmmSurveyQuestion).objectId })
        assertEquals(1, KmmSurveyDataManager.allQuestionCount)
        tap(boxes(page, R.id.multiple_choice_container)[1])
        // The answer is stored as an ArrayList, which is Serializable and so can travel as an
        // intent extra.
        assertTrue(KmmSurveyDataManager.finalAnswersFromQuestionObjects.values.first() is ArrayList<*>)
        // Complete finishes the activity with a result intent carrying the answer list and the
        // result type.
        activity.findViewById<View>(R.id.complete_button).performClick()
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        assertEquals(arrayListOf("Afternoon"), result.getSerializableExtra("interview_result_answer"))
        assertEquals("surveyQuestion", result.getStringExtra("interview_result_type"))
        assertNotNull(server.received().firstOrNull { it.startsWith("POST /functions/GetSingleInterviewQuestion") })
    }
}
