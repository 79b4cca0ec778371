/*
 * Drives the section survey screen in Robolectric against a local AppTestServer. Identity is set
 * and login completed by hand, then the activity opens a three-section pack in the vertical
 * layout. Each question type is answered through the views of its RecyclerView cell: helpers find
 * a question's cell by id through the adapter, scroll it into view and act on its child views, and
 * answersOf reads back the stored answer. Uploads, recordings and section loads finish off the
 * main thread, so idleUntil steps the looper 50 ms at a time until a condition holds. Each answer
 * function assumes the section that the last confirm moved to.
 */
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import apptestserver.AppTestServer
import io.lorralor.sdk.common.custom.widget.MTKBoxedTextField
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sdk.sectionsurvey.ui.adapter.SectionCellAdapter
import io.lorralor.sdk.sectionsurvey.ui.dialog.video.VideoDialogView
import io.lorralor.sdk.sectionsurvey.ui.grid.MtkGridQuestionScrollActivity
import io.lorralor.sdk.sectionsurvey.widget.MTKMultipleChoiceBox
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmTOYManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The section survey (README: ./run example SectionSurvey). As NexonGSMTKManager.toyInitialize
 * does for the engine, it sets the identity and the back end's URL (its stand-in's), logs in, and
 * opens the seed's three-section pack with the intent MTKSectionSurveyActivity.getIntent builds,
 * in the vertical layout. Then it plays the participant: it answers every question type through
 * the cells (confirming once with a required answer left empty, which stops and scrolls to it),
 * confirms each section, goes back once, and prints each screen and what the stand-in received.
 */
@RunWith(RobolectricTestRunner::class)
class SectionSurvey {
    /**
     * Assigned in run before any helper is used; every helper reads these fields.
     */
    private lateinit var activity: MTKSectionSurveyActivity
    private lateinit var list: RecyclerView
    private lateinit var app: Application

    /**
     * Each call moves the main looper clock 50 ms, so delayed posts such as countdowns advance in
     * small steps.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Throws an IllegalStateException naming the awaited step once 20 s of wall-clock time pass.
     * The sleep gives upload and recording threads real time, and the final idle runs what the
     * last step posted.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "never happened: $what" }
            idle()
            Thread.sleep(20)
        }
        idle()
    }

    // The visible texts below view, a checked button as [x] and an unchecked one as [ ]
    private fun texts(view: View): List<String> = when {
        // Branch order matters: CompoundButton and EditText are both TextViews, so they are tested
        // first. An empty EditText shows its hint, and a selected leaf view of no listed type
        // shows as (selected).
        view.visibility != View.VISIBLE -> emptyList()
        view is CompoundButton -> listOf(if (view.isChecked) "[x]" else "[ ]") + listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is EditText -> listOf("<${view.text.ifEmpty { view.hint ?: "" }}>")
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        // Indexes displayedValues by value directly, which gives the shown label when the picker's
        // minimum is 0 and displayedValues is set.
        view is NumberPicker -> listOf("wheel: ${view.displayedValues[view.value]}")
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view.isSelected -> listOf("(selected)")
        else -> emptyList()
    }

    private fun cell(position: Int): View {
        // RecyclerView binds only positions near the viewport, so the position is scrolled to and
        // laid out first; the !! throws if it still has no holder.
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun screen(title: String) {
        val toolbar = activity.findViewById<MTKNavigationBarLayout>(R.id.toolbar_layout).toolbar!!
        println("-- $title: \"${toolbar.title}\", section ${KmmSurveyDataManager.section?.objectId}")
        // Every position goes through cell, so the list ends up scrolled to its last cell.
        for (i in 0 until list.adapter!!.itemCount) {
            println("  $i: ${texts(cell(i)).joinToString(" | ")}")
        }
        val bottom = activity.findViewById<View>(R.id.bottom_button_container)
        println("  buttons: ${texts(bottom).joinToString(" | ")}, confirm enabled ${activity.findViewById<View>(R.id.confirm_button).isEnabled}")
    }

    // The cell showing the question
    private fun question(id: String): View {
        // Compares ids position by position. first throws if no item has the id, and the cast
        // needs each item checked before the match to be a SurveyItem.
        val index = (0 until list.adapter!!.itemCount).first { i ->
            ((list.adapter as SectionCellAdapter).getItemAtIndex(i) as SectionCellAdapter.SurveyItem).id == id
        }
        return cell(index)
    }

    /**
     * Every child of the container must be a multiple-choice box, or the cast throws.
     */
    private fun boxes(container: ViewGroup) = (0 until container.childCount).map { container.getChildAt(it) as MTKMultipleChoiceBox }

    private fun tap(box: MTKMultipleChoiceBox) = box.binding.root.performClick()

    private fun confirm() {
        activity.findViewById<View>(R.id.confirm_button).performClick()
        idle()
    }

    private fun guideIsRed(cell: View) =
        cell.findViewById<TextView>(R.id.tv_question_guide_description).currentTextColor == activity.getColor(R.color.mtk_common_baseRedColor)

    /**
     * Grid questions keep their answers in gridAnswers, the others in answers; the result is null
     * when the id is unknown or both are null.
     */
    private fun answersOf(id: String) = KmmSurveyDataManager.getSurveyQuestionWithId(id)?.let { it.gridAnswers ?: it.answers }

    // Types text as the keyboard would: focus, the text, then the done key
    private fun type(field: EditText, text: String) {
        field.requestFocus()
        field.setText(text)
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Clearing focus after the done key means a field that commits on focus loss also sees the
        // text.
        field.clearFocus()
        idle()
    }

    private fun answerAboutYou(show: Boolean) {
        val say = { line: String -> if (show) println(line) }
        val position = boxes(question("sqst000011").findViewById(R.id.multiple_choice_container))
        tap(position[1])
        say("radio: Midfielder -> ${answersOf("sqst000011")}")
        tap(position[4])
        type(position[4].binding.lastTextEntry, "Sweeper")
        say("typed other: Sweeper -> ${answersOf("sqst000011")}")

        // Fetched again before each tap, because a tap can rebind the cell and a list kept from
        // earlier could point at a recycled view.
        val modes = { boxes(question("sqst000012").findViewById(R.id.multiple_choice_container)) }
        // Versus and Co-op come first, then Tournament as a third against a limit of two. The
        // print shows both the stored answer and that box's drawn state.
        tap(modes()[1]); tap(modes()[3])
        say("checkboxes: Versus, Co-op -> ${answersOf("sqst000012")}")
        tap(modes()[2])
        say("Tournament as a third, up to 2 -> ${answersOf("sqst000012")}, shown ${texts(modes()[2])}")
        tap(modes()[4])
        say("none of these -> ${answersOf("sqst000012")}")
        // Picking the none option after the others and then Versus and Co-op again traces how each
        // choice changes the stored answer.
        tap(modes()[1]); tap(modes()[3])
        say("Versus, Co-op again -> ${answersOf("sqst000012")}")

        // setValue moves the wheel without notifying its value-change listener. The private
        // setValueInternal with true notifies it as a user's scroll would, so value 5 reaches the
        // survey's listener.
        val wheel = question("sqst000013").findViewById<LinearLayout>(R.id.ll_wheel).getChildAt(0) as NumberPicker
        // The user turns the wheel to K League 1 (NumberPicker's own step, as a fling ends)
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(wheel, 5, true)
        say("wheel -> ${answersOf("sqst000013")}")

        val players = question("sqst000015").findViewById<LinearLayout>(R.id.short_form_container).getChildAt(0) as MTKBoxedTextField
        val autocomplete = players.getAutoCompleteTextField()
        // Types the adapter's second suggestion, index 1, so the answer is one the field itself
        // offered.
        type(autocomplete, autocomplete.adapter.getItem(1) as String)
        say("short form, a suggestion picked -> ${answersOf("sqst000015")}")
    }

    private fun answerOpinions(show: Boolean) {
        // The trace prints only when show is true, so the second pass through section 2 repeats
        // the taps quietly.
        val say = { line: String -> if (show) println(line) }
        val rank = { boxes(question("sqst000016").findViewById(R.id.rank_order_container)) }
        // The order is Controls (1), Rewards (3), Graphics (0). Graphics is then tapped again as
        // the latest pick and Controls as an earlier one, and each print shows the stored order
        // after the change.
        tap(rank()[1]); tap(rank()[3]); tap(rank()[0])
        say("ranked Controls, Rewards, Graphics -> ${answersOf("sqst000016")}")
        tap(rank()[0])
        say("Graphics again (the last pick) -> ${answersOf("sqst000016")}")
        tap(rank()[1])
        say("Controls again (not the last) -> ${answersOf("sqst000016")}")
        tap(rank()[4])
        type(rank()[4].binding.lastTextEntry, "Sound")
        say("typed other: Sound -> ${answersOf("sqst000016")}; ${texts(question("sqst000016").findViewById(R.id.rank_order_container))}")

        (question("sqst000017").findViewById<LinearLayout>(R.id.radio_group).getChildAt(8) as LinearLayout).getChildAt(1).performClick()
        say("range 0-9: 8 -> ${answersOf("sqst000017")}")
        (question("sqst000018").findViewById<LinearLayout>(R.id.radio_button_container_five).getChildAt(3) as ViewGroup).getChildAt(0).performClick()
        say("likert 5: 4th -> ${answersOf("sqst000018")}")
        tap(boxes(question("sqst000019").findViewById(R.id.likert_container_seven))[3])
        say("likert 7: 4th -> ${answersOf("sqst000019")}")
        question("sqst000020").findViewById<LinearLayout>(R.id.smiley_container).getChildAt(1).performClick()
        say("smiley 3: 2nd -> ${answersOf("sqst000020")}")
        question("sqst000021").findViewById<LinearLayout>(R.id.smiley_container).getChildAt(4).performClick()
        say("smiley 5: 5th -> ${answersOf("sqst000021")}")

        // The grid opens its own screen, started for result; the request is popped here and its
        // intent builds that screen.
        question("sqst000022").findViewById<View>(R.id.btn_open_grid_answer).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The grid's first row is its labels
        val grid = Robolectric.buildActivity(MtkGridQuestionScrollActivity::class.java, started.intent).setup().get()
        val submit = grid.findViewById<View>(R.id.btn_submit)
        val rows = grid.findViewById<LinearLayout>(R.id.ll_main_container)
        say("grid screen (request ${started.requestCode}): ${texts(grid.findViewById(R.id.ll_column_container))}, rows ${(1 until rows.childCount).map { texts(rows.getChildAt(it)) }}, submit shown ${submit.visibility == View.VISIBLE}")
        // Each pair is a zero-based answer row and a child index within that row; the row index is
        // shifted by one past the label row. Submit's visibility is printed after each click.
        for ((row, column) in listOf(0 to 3, 1 to 4, 2 to 2)) {
            ((rows.getChildAt(row + 1) as ViewGroup).getChildAt(column) as ViewGroup).getChildAt(0).performClick()
            say("row ${row + 1}, column $column: submit shown ${submit.visibility == View.VISIBLE}")
        }
        submit.performClick()
        // The grid activity's result code and intent go back to the survey activity under the
        // original request, as Android returns a finished activity's result.
        shadowOf(activity).receiveResult(started.intent, shadowOf(grid).resultCode, shadowOf(grid).resultIntent)
        idle()
        say("grid -> ${answersOf("sqst000022")}; the cell: ${texts(question("sqst000022"))}")
    }

    private fun answerShowUs(show: Boolean) {
        val say = { line: String -> if (show) println(line) }
        val points = { i: Int -> (question("sqst000023").findViewById<LinearLayout>(R.id.constant_sum_container).getChildAt(i)).findViewById<EditText>(R.id.ev_number) }
        // 60 + 50 + 10 = 120. Changing 50 to 30 gives 60 + 30 + 10 = 100. Each print shows the
        // total and whether it is drawn in the red color.
        type(points(0), "60"); type(points(1), "50"); type(points(2), "10")
        val total = { question("sqst000023").findViewById<TextView>(R.id.tv_totalNumber) }
        say("constant sum 60 + 50 + 10: ${total().text}, red ${total().currentTextColor == activity.getColor(R.color.mtk_common_baseRedColor)}")
        type(points(1), "30")
        say("50 -> 30: ${total().text}, red ${total().currentTextColor == activity.getColor(R.color.mtk_common_baseRedColor)} -> ${answersOf("sqst000023")}")
        val hours = { i: Int -> (question("sqst000024").findViewById<LinearLayout>(R.id.constant_sum_container).getChildAt(i)).findViewById<EditText>(R.id.ev_number) }
        // 1.256 has three decimal places; the print shows what the stored answer and the field
        // keep of it.
        type(hours(0), "1.256"); type(hours(1), "3.5")
        say("decimals 1.256 and 3.5 -> ${answersOf("sqst000024")}, shown ${hours(0).text}")

        // The picker: the participant picks a screenshot from the gallery
        question("sqst000025").findViewById<View>(R.id.upload_button).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // A real 120 by 80 PNG written to the cache directory and returned as a file URI, so the
        // upload has image bytes to read.
        val screenshot = File(activity.cacheDir, "squad.png").apply {
            outputStream().use { Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(screenshot)))
        // The upload runs off the main thread; the answer appears once the server has replied.
        idleUntil("the image upload") { answersOf("sqst000025") != null }
        say("picker asked for ${pick.intent.action} ${pick.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.toList()}; uploaded -> ${answersOf("sqst000025")}, " +
            "thumbnails ${question("sqst000025").findViewById<LinearLayout>(R.id.ll_image_list).childCount}")

        question("sqst000026").findViewById<View>(R.id.iv_record_btn_video).performClick()
        // Runs only if the activity asked for permissions. They are granted on the application and
        // the answer is passed straight to onRequestPermissionsResult, where an IntArray of zeros
        // means PERMISSION_GRANTED for each.
        shadowOf(activity).lastRequestedPermission?.let { request ->
            say("video asks for ${request.requestedPermissions.toList()} (request ${request.requestCode}); granted")
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        }
        idle()
        // The video recorder is a support fragment found by its tag; requireView throws if it has
        // no view yet.
        val video = (activity.supportFragmentManager.findFragmentByTag(VideoDialogView.TAG) as VideoDialogView).requireView()
        val status = video.findViewById<TextView>(R.id.tv_record_status)
        say("video dialog: ${texts(video)}")
        video.findViewById<View>(R.id.iv_record_btn).performClick()
        say("countdown: ${status.text}, ${video.findViewById<TextView>(R.id.tv_record_sec).text}")
        // The record button starts a countdown first; the wait runs until the status text becomes
        // the recording string.
        idleUntil("the video recording") { status.text == activity.getString(R.string.common_text_video_recording) }
        // Half a second of real time lets the recorder produce data before it is stopped.
        Thread.sleep(500)
        video.findViewById<View>(R.id.iv_stop_record).performClick()
        // Submit is enabled once the recorded file is ready, so the wait ends there.
        idleUntil("the video file") { video.findViewById<View>(R.id.tv_submit).isEnabled }
        say("stopped: ${texts(video)}")
        video.findViewById<View>(R.id.tv_submit).performClick()
        idleUntil("the video upload") { answersOf("sqst000026") != null }
        say("video -> ${answersOf("sqst000026")}; the cell: ${texts(question("sqst000026"))}")

        question("sqst000027").findViewById<View>(R.id.iv_record_btn_voice).performClick()
        idle()
        // The voice recorder is a plain Dialog rather than a fragment, so it is taken as the
        // latest dialog shown.
        val voice = ShadowDialog.getLatestDialog()
        say("voice dialog: ${texts(voice.window!!.decorView)}")
        voice.findViewById<View>(R.id.iv_record_btn).performClick()
        idleUntil("the voice recording") { voice.findViewById<TextView>(R.id.tv_status).text == activity.getString(R.string.common_text_audio_recording) }
        Thread.sleep(500)
        voice.findViewById<View>(R.id.iv_stop_record).performClick()
        idleUntil("the voice file") { voice.findViewById<View>(R.id.tv_submit).isEnabled }
        voice.findViewById<View>(R.id.tv_submit).performClick()
        idleUntil("the voice upload") { answersOf("sqst000027") != null }
        say("voice -> ${answersOf("sqst000027")}; the cell: ${texts(question("sqst000027"))}")
    }

    private fun answerLongText() {
        // The expanding field's inner EditText receives the typed text.
        val text = question("sqst000014").findViewById<MTKExpandingEditText>(R.id.expanding_edit_text).editText
        type(text, "The passing and the crowd")
    }

    @Test
    fun run() {
        val server = AppTestServer.start()
        app = RuntimeEnvironment.getApplication()
        // The same identity fields the SDK's initialization sets, with the server URL pointing
        // every request at the local server.
        KmmIdentityManager.apply {
            nexon_guid = "guid-0001"
            nexon_np_token = "np-token-0001"
            nexon_service_id = "fo4m-service"
            systemType = KmmSystemType.TOY_SDK
            serverUrlStr = server.url()
        }
        // Signed in as NexonGSMTKManager.toyInitialize does it
        val signedIn = CountDownLatch(1)
        // Login reports through a callback, and the latch blocks run for up to 10 s. The await
        // result is not checked, so a slow login leaves the participant id null.
        KmmTOYManager.login { _, _ -> signedIn.countDown() }
        signedIn.await(10, TimeUnit.SECONDS)
        val participantId = KmmIdentityManager.getParticipant()?.objectId
        println("logged in: participant $participantId")

        println("== Open the pack, vertical layout: the section, its asset and its questions")
        val intent = MTKSectionSurveyActivity.getIntent(app, "survey", participantId, "spck000003", scrollType = KmmSurveyScrollType.VERTICAL_SCROLL)
        activity = Robolectric.buildActivity(MTKSectionSurveyActivity::class.java, intent).setup().get()
        list = activity.findViewById(R.id.rv_cell_list)
        // The section arrives from the server after setup, so the adapter is empty until it lands.
        idleUntil("the first section") { (list.adapter?.itemCount ?: 0) > 0 }
        screen("section 1")

        println("== Answers: multiple choice (radio and typed other; up to 2 and none of the above), wheel, short-form open end")
        answerAboutYou(true)
        println("== Confirm with the required open end left empty")
        // The wait below checks that the list scrolled until position 6 is the first visible one
        // and that the section id did not change.
        confirm()
        idleUntil("the scroll") { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 6 }
        println("confirm stopped at position ${(list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()}, " +
            "its guide red ${guideIsRed(question("sqst000014"))}, section still ${KmmSurveyDataManager.section?.objectId}")
        answerLongText()
        println("long text -> ${answersOf("sqst000014")}, guide red ${guideIsRed(question("sqst000014"))}")
        screen("section 1 answered")
        confirm()
        // Both the id and the item count of 8 are checked, so the wait ends only once the new
        // section's cells are in the adapter.
        idleUntil("section 2") { KmmSurveyDataManager.section?.objectId == "ssec000005" && list.adapter!!.itemCount == 8 }
        screen("section 2")

        println("== Answers: rank order, range, Likert 5 and 7, smiley 3 and 5, grid")
        answerOpinions(true)
        screen("section 2 answered")
        confirm()
        idleUntil("section 3") { KmmSurveyDataManager.section?.objectId == "ssec000006" && list.adapter!!.itemCount == 7 }
        screen("section 3")

        println("== Back to the previous section (then section 2 is answered again)")
        // The button asks for confirmation first; the alert's positive button starts the move
        // back.
        activity.findViewById<View>(R.id.prev_section_button).performClick()
        val popup = ShadowAlertDialog.getLatestAlertDialog()
        println("popup: ${shadowOf(popup).message}")
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("section 2 again") { KmmSurveyDataManager.section?.objectId == "ssec000005" && list.adapter!!.itemCount == 8 }
        screen("section 2 again")
        answerOpinions(false)
        confirm()
        idleUntil("section 3 again") { KmmSurveyDataManager.section?.objectId == "ssec000006" && list.adapter!!.itemCount == 7 }

        println("== Answers: constant sum, fill-in, image, video, voice")
        // The device: a 4.2 s video, and a microphone giving 10 ms of 16 kHz 16-bit silence a read
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(4200, 0) }
        // Each read sleeps 10 ms and reports at most 320 bytes: 16000 samples/s × 2 bytes × 0.01 s
        // = 320, so reads arrive at real-time pace.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(10)
                return minOf(sizeInBytes, 320)
            }
        })
        answerShowUs(true)
        screen("section 3 answered")
        confirm()
        // After the last section's confirm the activity finishes itself; the print reads the
        // result code and the sorted extras it set.
        idleUntil("the end") { activity.isFinishing }
        println("finished: result ${shadowOf(activity).resultCode == Activity.RESULT_OK}, " +
            "${shadowOf(activity).resultIntent.extras?.let { e -> e.keySet().sorted().map { "$it=${e.get(it)}" } }}")

        println("== The stand-in received")
        server.received().forEach { println(it) }
        server.stop()
    }
}
