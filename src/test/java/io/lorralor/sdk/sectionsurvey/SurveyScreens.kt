/*
 * Sets up what the section survey UI tests share: an AppTestServer per test instance, a signed-in
 * KmmIdentityManager pointed at it, and helpers that open the activity and operate its cells.
 * Subclasses call open, which waits until the section's items are bound. They then find cells with
 * cell, act through boxes, tap and type, and read results through answers and the requests the
 * server records. All waiting polls the main looper through idle and idleUntil, because loads and
 * uploads finish asynchronously.
 */
package io.lorralor.sdk.sectionsurvey

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import apptestserver.AppTestServer
import io.lorralor.sdk.sectionsurvey.custom.MTKKeyboardAppearance
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sdk.sectionsurvey.ui.adapter.SectionCellAdapter
import io.lorralor.sdk.sectionsurvey.widget.MTKMultipleChoiceBox
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

// The survey screens over the back end's stand-in, signed in as the seed's participant
abstract class SurveyScreens {
    /**
     * JUnit creates a new instance for every test method, so each test gets its own server, which
     * stopBackEnd stops afterwards.
     */
    protected val server: AppTestServer = AppTestServer.start()

    @Before
    fun signIn() {
        KmmIdentityManager.serverUrlStr = server.url()
        KmmIdentityManager.participant = KmmCampaignParticipant().apply { objectId = "prtc000001" }
        KmmIdentityManager.userId = "user000001"
        KmmSurveyDataManager.resetCompletionClass()
    }

    @After
    fun stopBackEnd() = server.stop()

    /**
     * Runs the main-looper tasks that fall due within the next 50 ms of looper time.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Polls for up to 15 seconds of wall-clock time, running the looper and then sleeping 20 ms
     * each round so work on other threads, such as server replies, can progress; the final idle
     * and assert make a timeout fail the test instead of returning quietly.
     */
    protected fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        idle()
        assertTrue(done())
    }

    protected fun open(packType: String = "survey", packId: String = "spck000003", scrollType: KmmSurveyScrollType = KmmSurveyScrollType.VERTICAL_SCROLL,
                       sectionId: String? = null, questionId: String? = null, required: Boolean = false): ActivityController<MTKSectionSurveyActivity> {
        // The participant id passed here matches the one set in signIn.
        val intent = MTKSectionSurveyActivity.getIntent(RuntimeEnvironment.getApplication(), packType, "prtc000001", packId, sectionId, questionId, scrollType, required)
        // setup takes the activity through create, start, resume and visible before the wait
        // begins.
        val controller = Robolectric.buildActivity(MTKSectionSurveyActivity::class.java, intent).setup()
        // Ready means the data manager holds data objects and the adapter in use, list or pager,
        // has items.
        idleUntil { KmmSurveyDataManager.dataObjects != null && (items(controller.get())?.itemCount ?: 0) > 0 }
        return controller
    }

    /**
     * The vertical list's adapter when it has one, otherwise the pager's; null when neither has an
     * adapter.
     */
    protected fun items(activity: MTKSectionSurveyActivity): RecyclerView.Adapter<*>? =
        activity.findViewById<RecyclerView>(R.id.rv_cell_list).adapter ?: activity.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager).adapter

    // The list's cell for the question (or the section header, by its id), scrolled into view
    protected fun cell(activity: MTKSectionSurveyActivity, id: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.rv_cell_list)
        val adapter = list.adapter as SectionCellAdapter
        // first throws NoSuchElementException when no item has the id; the scroll and one idle let
        // the list lay out that position so a view holder exists for it.
        val position = (0 until adapter.itemCount).first { (adapter.getItemAtIndex(it) as SectionCellAdapter.SurveyItem).id == id }
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Every child of the container must be an MTKMultipleChoiceBox, or the cast throws.
     */
    protected fun boxes(cell: View, container: Int): List<MTKMultipleChoiceBox> =
        cell.findViewById<android.view.ViewGroup>(container).let { group -> (0 until group.childCount).map { group.getChildAt(it) as MTKMultipleChoiceBox } }

    protected fun tap(box: MTKMultipleChoiceBox) = box.binding.root.performClick()

    // Focus, text, then focus leaves, as the keyboard's user does
    protected fun type(field: EditText, text: String) {
        field.requestFocus()
        field.setText(text)
        field.clearFocus()
        idle()
    }

    // The keyboard listeners held after each of three rebinds of the shown cells; a rebound cell
    // leaves none of its old fields' listeners behind
    protected fun keyboardListenersOverRebinds(activity: MTKSectionSurveyActivity) = (1..3).map {
        // Each round rebinds every shown cell, then reads the static listeners list of
        // MTKKeyboardAppearance by reflection and records its size.
        items(activity)!!.notifyDataSetChanged()
        idle()
        (MTKKeyboardAppearance::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(null) as List<*>).size
    }

    /**
     * Grid questions keep their answers in gridAnswers, so that map is preferred over the plain
     * answer list; the result is null for an unknown id.
     */
    protected fun answers(id: String): Any? = KmmSurveyDataManager.getSurveyQuestionWithId(id)?.let { it.gridAnswers ?: it.answers }

    /**
     * Counts the section completions posted so far, matched by their request line prefix.
     */
    protected fun completions() = server.received().count { it.startsWith("POST /functions/SurveySectionCompletion") }
}
