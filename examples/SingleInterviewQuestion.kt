/*
 * Drives MTKSectionSurveyActivity in Robolectric through one interview question. It sets the
 * identity, logs in against AppTestServer and waits for the callback before building the intent,
 * because the participant id comes from that login. The main looper is paused, so idle and
 * idleUntil advance it after each click, and texts flattens the visible view tree into printable
 * strings. The run completes the page once unanswered, then selects the third choice, completes
 * again, and reads the result intent once the activity is finishing.
 */
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import apptestserver.AppTestServer
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sdk.sectionsurvey.widget.MTKMultipleChoiceBox
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmTOYManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The interview's single question (README: ./run example SingleInterviewQuestion). With the
 * identity and the back end's URL set as NexonGSMTKManager.toyInitialize sets them and a login, it
 * opens the seed's interview question with the intent MTKSectionSurveyActivity.getIntent builds
 * (pack type "interview", one question a page), completes it unanswered (refused), answers it
 * through its cell and completes it, then prints the result the interview screen gets back and what
 * the stand-in received.
 */
@RunWith(RobolectricTestRunner::class)
class SingleInterviewQuestion {
    /**
     * Advances the paused main looper's clock by 50 ms, running the tasks that come due. Posted
     * work does not run otherwise.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Polls for up to 20 seconds of wall-clock time. Each round idles the looper and sleeps 20 ms
     * so work off the main thread can progress. A final idle runs what the last step posted.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            // Throws IllegalStateException naming the awaited step once the deadline passes.
            check(System.currentTimeMillis() < end) { "never happened: $what" }
            idle()
            Thread.sleep(20)
        }
        idle()
    }

    // The visible texts below view, a checked button as [x] and an unchecked one as [ ]
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // CompoundButton is tested before TextView because it is one. A checked "Yes" gives
        // ["[x]", "Yes"].
        view is CompoundButton -> listOf(if (view.isChecked) "[x]" else "[ ]") + listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        // Recurses in child order. Because visibility is checked first, a hidden group drops its
        // whole subtree.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun run() {
        val server = AppTestServer.start()
        val app = RuntimeEnvironment.getApplication()
        KmmIdentityManager.apply {
            nexon_guid = "guid-0001"
            nexon_np_token = "np-token-0001"
            nexon_service_id = "fo4m-service"
            systemType = KmmSystemType.TOY_SDK
            serverUrlStr = server.url()
        }
        // Signed in as NexonGSMTKManager.toyInitialize does it
        val signedIn = CountDownLatch(1)
        // The login callback releases the latch. The wait is capped at 10 seconds.
        KmmTOYManager.login { _, _ -> signedIn.countDown() }
        signedIn.await(10, TimeUnit.SECONDS)
        val participantId = KmmIdentityManager.getParticipant()?.objectId
        println("logged in: participant $participantId, user ${KmmIdentityManager.getMyUserId()}")

        val intent = MTKSectionSurveyActivity.getIntent(app, "interview", participantId, "spck000004",
            surveyQuestionIdForQuestionInterview = "sqst000030")
        // setup() takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(MTKSectionSurveyActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        val buttons = activity.findViewById<View>(R.id.page_navigation_buttons)
        // The pages arrive asynchronously, so this waits until the adapter reports at least one.
        idleUntil("the question") { (pager.adapter?.itemCount ?: 0) > 0 }
        // Looked up on each call because the view holder can be rebound. ViewPager2's first child
        // is its internal RecyclerView, and the `!!` fails if position 0 is not laid out.
        val page = { (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView }
        println("== The question, one a page")
        println("list shown ${activity.findViewById<View>(R.id.rv_cell_list).visibility == View.VISIBLE}, pages ${pager.adapter!!.itemCount}, " +
            "title shown ${activity.supportActionBar?.displayOptions?.and(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_TITLE) != 0}")
        println("page: ${texts(page())}")
        println("buttons: ${texts(buttons)}")

        println("== Complete, unanswered")
        // Completing with no answer should keep the activity open. The check is whether the guide
        // text turned the red colour.
        activity.findViewById<View>(R.id.complete_button).performClick()
        idle()
        val guide = page().findViewById<TextView>(R.id.tv_question_guide_description)
        println("still open ${!activity.isFinishing}, guide red ${guide.currentTextColor == activity.getColor(R.color.mtk_common_baseRedColor)}")

        println("== Answered, completed")
        val choices = page().findViewById<ViewGroup>(R.id.multiple_choice_container)
        (choices.getChildAt(2) as MTKMultipleChoiceBox).binding.root.performClick()
        idle()
        println("page: ${texts(page())}")
        activity.findViewById<View>(R.id.complete_button).performClick()
        // Waits for the activity to finish before reading the result it set.
        idleUntil("the result") { activity.isFinishing }
        val result = shadowOf(activity).resultIntent
        println("finished: result ${shadowOf(activity).resultCode == Activity.RESULT_OK}, " +
            "interview_result_type ${result.getStringExtra("interview_result_type")}, " +
            "interview_result_answer ${result.getSerializableExtra("interview_result_answer")}")

        println("== The stand-in received")
        server.received().forEach { println(it) }
        server.stop()
    }
}
