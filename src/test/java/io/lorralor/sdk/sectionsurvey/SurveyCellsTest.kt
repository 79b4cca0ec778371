/*
 * Checks each answer cell type by operating its views as a user would, through the SurveyScreens
 * helpers, and then reading the stored answer back from KmmSurveyDataManager. Cell and box lookups
 * are kept in lambdas that search again on every use, so each use sees the views currently bound
 * in case a tap rebinds the cell. The grid test builds the grid screen from the intent the cell
 * started and reads its answers from the data manager. The image test delivers a picked file back
 * to the survey activity with receiveResult and waits for the upload to set the answer.
 */
package io.lorralor.sdk.sectionsurvey

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sdk.sectionsurvey.ui.grid.MtkGridQuestionScrollActivity
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

// The answer cells and the grid screen, answered through their views
@RunWith(RobolectricTestRunner::class)
class SurveyCellsTest : SurveyScreens() {
    @Test
    fun checkboxesStopAtTheirLimitAndNoneOfTheAboveStandsAlone() {
        val activity = open().get()
        val modes = { boxes(cell(activity, "sqst000012"), R.id.multiple_choice_container) }
        // The third pick is refused once two are held, so this question stops at two and the
        // refused box stays unselected.
        tap(modes()[0]); tap(modes()[1]); tap(modes()[2])
        assertEquals(listOf("Manager Mode", "Versus"), answers("sqst000012"))
        assertFalse(modes()[2].isSelected)
        // The last box, None of these, clears the other picks, and picking another box afterwards
        // drops it in turn.
        tap(modes()[4])
        assertEquals(listOf("None of these"), answers("sqst000012"))
        tap(modes()[3])
        assertEquals(listOf("Co-op"), answers("sqst000012"))
    }

    @Test
    fun aTypedOtherAnswerReplacesTheRadioChoice() {
        val activity = open().get()
        val positions = { boxes(cell(activity, "sqst000011"), R.id.multiple_choice_container) }
        // The fifth radio box takes free text: typing Sweeper there makes the typed text the only
        // answer and deselects the first choice.
        tap(positions()[0])
        tap(positions()[4])
        type(positions()[4].binding.lastTextEntry, "Sweeper")
        assertEquals(listOf("Sweeper"), answers("sqst000011"))
        assertFalse(positions()[0].isSelected)
        // The other-entry field leaves no extra keyboard listener behind: the count after the
        // third rebind matches the first.
        keyboardListenersOverRebinds(activity).let { assertEquals(it[0], it[2]) }
    }

    @Test
    fun rankOrderUndoesOnlyTheLastPickAndRanksTheOtherEntry() {
        val activity = open(sectionId = "ssec000005").get()
        val ranks = { boxes(cell(activity, "sqst000016"), R.id.rank_order_container) }
        // Four listed options plus an other entry, the fifth box, whose text field shows a hint.
        assertEquals(5, ranks().size)
        assertEquals("Something else", ranks()[4].binding.lastTextEntry.hint.toString())
        // Picks 1 then 3; tapping 1 again changes nothing because it is not the latest pick, while
        // tapping 3, the latest, removes it, leaving only Controls.
        tap(ranks()[1]); tap(ranks()[3])
        tap(ranks()[1])
        assertEquals(listOf("Controls", "Rewards"), answers("sqst000016"))
        tap(ranks()[3])
        assertEquals(listOf("Controls"), answers("sqst000016"))
        // The other entry ranks like a listed choice: picked after Controls and filled with Sound,
        // it stores its text and shows rank 2.
        tap(ranks()[4])
        type(ranks()[4].binding.lastTextEntry, "Sound")
        assertEquals(listOf("Controls", "Sound"), answers("sqst000016"))
        assertEquals("2", ranks()[4].binding.rankNumber.text.toString())
    }

    @Test
    fun scaleCellsStoreTheChosenPointOrLabel() {
        val activity = open(sectionId = "ssec000005").get()
        (cell(activity, "sqst000017").findViewById<LinearLayout>(R.id.radio_group).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        (cell(activity, "sqst000018").findViewById<LinearLayout>(R.id.radio_button_container_five).getChildAt(4) as ViewGroup).getChildAt(0).performClick()
        // The fifth of five Likert points and the seventh of seven both store the same label,
        // Strongly agree, rather than a position.
        tap(boxes(cell(activity, "sqst000019"), R.id.likert_container_seven)[6])
        cell(activity, "sqst000020").findViewById<LinearLayout>(R.id.smiley_container).getChildAt(2).performClick()
        // Range 0-9 from 0; Likert by label; smiley 1-3 from 1
        assertEquals(listOf(listOf("0"), listOf("Strongly agree"), listOf("Strongly agree"), listOf("3")),
            listOf("sqst000017", "sqst000018", "sqst000019", "sqst000020").map { answers(it) })
    }

    @Test
    fun savedAnswersThatNoLongerFitBindAsNoAnswer() {
        val activity = open().get()
        // A wheel answer that is no longer a choice, and a long-form answer list left empty
        KmmSurveyDataManager.getSurveyQuestionWithId("sqst000013")!!.answers = listOf("Eredivisie")
        KmmSurveyDataManager.getSurveyQuestionWithId("sqst000014")!!.answers = listOf()
        items(activity)!!.notifyDataSetChanged()
        idle()
        val wheel = cell(activity, "sqst000013").findViewById<LinearLayout>(R.id.ll_wheel).getChildAt(0) as NumberPicker
        // A stored answer outside the wheel's choices still binds, leaving the picker at value 3,
        // and an empty answer list binds as empty text.
        assertEquals(3, wheel.value)
        assertEquals("", cell(activity, "sqst000014").findViewById<MTKExpandingEditText>(R.id.expanding_edit_text).editText.text.toString())
        // Rebound with no answer at all, the wheel no longer shows the one it had
        KmmSurveyDataManager.getSurveyQuestionWithId("sqst000013")!!.answers = null
        items(activity)!!.notifyDataSetChanged()
        idle()
        assertEquals("", cell(activity, "sqst000013").findViewById<TextView>(R.id.tv_answer).text.toString())
    }

    @Test
    fun theConstantSumShowsItsTotalRedWhenOver() {
        val activity = open(sectionId = "ssec000006").get()
        // Each entry's number field is the ev_number view inside one child of the constant-sum
        // container, found again on every call.
        val field = { i: Int -> cell(activity, "sqst000023").findViewById<LinearLayout>(R.id.constant_sum_container).getChildAt(i).findViewById<EditText>(R.id.ev_number) }
        val total = { cell(activity, "sqst000023").findViewById<TextView>(R.id.tv_totalNumber) }
        // Scrolls the cell into view so its fields are bound before listeners are counted.
        total()
        keyboardListenersOverRebinds(activity).let { assertEquals(it[0], it[2]) }
        // 70 plus 40 makes 110 against a target of 100, shown as 110 / 100 in red.
        type(field(0), "70"); type(field(1), "40")
        assertEquals("110 / 100", total().text.toString())
        assertEquals(activity.getColor(R.color.mtk_common_baseRedColor), total().currentTextColor)
        // Retyping the second field as 30 brings the total to 100, no longer over, and the text
        // returns to the base color.
        type(field(1), "30")
        assertEquals(activity.getColor(R.color.mtk_common_baseTextColor), total().currentTextColor)
        // Each entry is stored as a map of its prefix and integer value, in the container's order,
        // with the untouched entry stored as 0.
        assertEquals(listOf(mapOf("prefix" to "Matches", "value" to 70), mapOf("prefix" to "Transfers", "value" to 30), mapOf("prefix" to "Training", "value" to 0)),
            answers("sqst000023"))
    }

    /**
     * Clicks the cell's button, takes the intent it started for a result from the shadow and
     * builds a set-up grid activity from it; no result is handed back to the survey activity.
     */
    private fun openGrid(activity: MTKSectionSurveyActivity): MtkGridQuestionScrollActivity {
        cell(activity, "sqst000022").findViewById<View>(R.id.btn_open_grid_answer).performClick()
        return Robolectric.buildActivity(MtkGridQuestionScrollActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
    }

    @Test
    fun theGridScreenOffersSubmitOnlyOnceEveryRowIsAnswered() {
        val activity = open(sectionId = "ssec000005").get()
        var grid = openGrid(activity)
        // Row n is child n + 1 of the main container, and the clickable choice is the first child
        // of each column cell.
        val pick = { row: Int, column: Int ->
            ((grid.findViewById<LinearLayout>(R.id.ll_main_container).getChildAt(row + 1) as ViewGroup).getChildAt(column) as ViewGroup).getChildAt(0).performClick()
        }
        val submit = { grid.findViewById<View>(R.id.btn_submit) }
        // With two of the three rows answered Submit stays hidden; answering row 0 completes the
        // grid and shows it.
        pick(1, 1); pick(2, 2)
        assertEquals(View.GONE, submit().visibility)
        pick(0, 4)
        assertEquals(View.VISIBLE, submit().visibility)
        submit().performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(grid).resultCode)
        // The submitted answers are read from the data manager, keyed by row object id, each with
        // a one-item list holding the column label.
        assertEquals(mapOf("sgrd000001" to listOf("Great"), "sgrd000002" to listOf("Poor"), "sgrd000003" to listOf("Fair")), answers("sqst000022"))
        // Opened again, the answers it holds already allow Submit
        grid = openGrid(activity)
        assertEquals(View.VISIBLE, submit().visibility)
    }

    @Test
    fun aPickedImageIsUploadedShownAndRemoved() {
        val activity = open(sectionId = "ssec000006").get()
        // Upload starts an activity for a result; a real 40 by 30 PNG is written to the cache so
        // the picked file can be read and uploaded.
        cell(activity, "sqst000025").findViewById<View>(R.id.upload_button).performClick()
        val image = File(activity.cacheDir, "squad.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The pick is delivered as a file URI, and the wait lasts until the upload sets the
        // question's answer.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        idleUntil { answers("sqst000025") != null }
        assertTrue(server.received().any { it.startsWith("POST /functions/CreateUserImageUpload") && "\"questionId\":\"sqst000025\"" in it })
        // The upload adds one thumbnail; clicking its second child removes the image, leaving an
        // empty answer list rather than null, and no thumbnails.
        val thumbnails = cell(activity, "sqst000025").findViewById<LinearLayout>(R.id.ll_image_list)
        assertEquals(1, thumbnails.childCount)
        (thumbnails.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        idle()
        assertEquals(listOf<Any>(), answers("sqst000025"))
        assertEquals(0, thumbnails.childCount)
    }
}
