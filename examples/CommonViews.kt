/*
 * Drives the shared UI module's widgets, dialogs and utilities in one themed activity and prints
 * what each shows or returns. The single test first inflates every generated view binding it finds
 * among the compiled classes. It then builds a vertical screen of custom widgets and lays it out
 * at phone size, and shows dialogs through the activity's fragment manager and clicks their
 * buttons. When a call starts another activity, the test takes the intent the shadow activity
 * recorded and builds that activity by hand. Main-looper work runs only when idle() or idleUntil()
 * pumps it.
 */
import android.Manifest
import android.net.Uri
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import io.lorralor.sdk.common.custom.widget.MTKAppTestStatus
import io.lorralor.sdk.common.custom.widget.MTKBoxedTextField
import io.lorralor.sdk.common.custom.widget.MTKConfirmButton
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout
import io.lorralor.sdk.common.custom.widget.MTKSimpleDialogTextInput2
import io.lorralor.sdk.common.custom.widget.MTKSimpleDialogThereeButtons
import io.lorralor.sdk.common.custom.widget.MTKVideoThumbnailView
import io.lorralor.sdk.common.manager.PreferenceManager
import io.lorralor.sdk.common.util.EncryptionUtil
import io.lorralor.sdk.common.util.HtmlUtil
import io.lorralor.sdk.common.util.ImageLoader
import io.lorralor.sdk.common.util.MTKImageActivity
import io.lorralor.sdk.common.util.MTKVideoPlayerActivity
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.rtc.MTKScreenSharingPermUtil
import io.lorralor.sdk.speech.VoicePlayer
import io.lorralor.sdk.speech.VoiceRecorder
import io.lorralor.sharedmodule.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.lang.reflect.Modifier
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/**
 * The test & survey SDK's views and common utilities (README: ./run example CommonViews). As the
 * screens that use them would, it inflates every binding in an AppCompat activity, shows each
 * widget and dialog and works them, renders HTML with lists, loads images through Glide (and one
 * that fails), opens the photo viewer and the video player, records a voice file and plays it, and
 * runs the preference store's limit, the AES helper and the screen-sharing permission check. It
 * prints what each shows or returns.
 */
@RunWith(RobolectricTestRunner::class)
class CommonViews {
    /**
     * The theme is set on the not-yet-created activity before setup() runs onCreate, so the
     * AppCompat activity and everything inflated in it resolve the module's theme; every section
     * below shares this one activity.
     */
    private val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.AppThemeCommon) }.setup().get()

    /**
     * Robolectric's main looper is paused, so posted work such as fragment transactions and view
     * callbacks runs only when this drains the tasks already due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls done, pumping the looper and sleeping 20 ms between checks, for at most 10,000 ms; on
     * timeout it returns without failing, so the caller prints whatever state was reached.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
    }

    // The texts on screen below view, in order
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Sections share state in order: screen becomes the content view in Widgets and later also
     * holds the thumbnail, and the PNG written in Images is reused by the photo viewer and Video.
     */
    @Test
    fun run() {
        println("== Bindings")
        val parent = FrameLayout(activity)
        // Bindings are found by listing compiled class files under target/classes, so the run
        // needs a compiled module as its working directory; list() gives null for a missing folder
        // and !! then fails the test.
        for (dir in listOf("io/lorralor/sharedmodule/databinding", "io/lorralor/sdk/common/databinding")) {
            File("target/classes/$dir").list()!!.filter { it.endsWith("Binding.class") }.sorted().forEach {
                val binding = Class.forName(dir.replace('/', '.') + "." + it.removeSuffix(".class"))
                // Every generated binding has a static inflate(LayoutInflater, ViewGroup,
                // boolean); with attachToParent false the parent only supplies layout params, so
                // parent stays empty however many bindings are inflated.
                val bound = binding.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                    .invoke(null, activity.layoutInflater, parent, false) as ViewBinding
                // Static fields are left out; the count of non-null instance fields shows how many
                // of the binding's views this inflation found.
                val fields = binding.fields.filter { f -> !Modifier.isStatic(f.modifiers) }
                println("${binding.simpleName}: ${bound.root.javaClass.simpleName} root, ${fields.count { f -> f.get(bound) != null }} of ${fields.size} views bound")
            }
        }

        println("== Widgets")
        val screen = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(screen)
        val navigation = MTKNavigationBarLayout(activity, null).also { screen.addView(it) }
        navigation.setTitleText("Closed beta")
        navigation.setProgressIndicatorProgress(40)
        val boxed = MTKBoxedTextField(activity, null).also { screen.addView(it) }
        // disableEmoji is called before the text is set, so the print shows what the field kept of
        // the emoji.
        boxed.disableEmoji()
        boxed.textField.setText("nickname 😀")
        println("boxed field after typing an emoji: '${boxed.text}'")
        // Each setText is wrapped in focus gain and loss, so the prints compare a value outside
        // the suggestions ('Tokyo') with one inside ('Busan') as the field leaves focus.
        boxed.setAutocompleteSuggestions(listOf("Seoul", "Busan"), true)
        val city = boxed.getAutoCompleteTextField()
        city.requestFocus(); city.setText("Tokyo"); city.clearFocus()
        println("autocomplete 'Tokyo' -> '${city.text}', error: ${city.error}")
        city.requestFocus(); city.setText("Busan"); city.clearFocus()
        println("autocomplete 'Busan' -> '${city.text}', error: ${city.error}")
        val expanding = MTKExpandingEditText(activity, null).also { screen.addView(it) }
        expanding.setupTextEdit("<b>My first answer</b>", null) { println("expanding field reports: $it") }
        expanding.editText.requestFocus()
        expanding.editText.setText("My second answer")
        val status = MTKAppTestStatus(activity).also { screen.addView(it) }
        // The start time lies 26 hours back: 26 × 3600 × 1000 = 93,600,000 ms, with the L suffix
        // keeping the product a Long. 0xFF00AA00 exceeds Int's range as a literal, hence toInt().
        status.set(System.currentTimeMillis() - 26 * 3600 * 1000L, 0xFF00AA00.toInt(), "Play three ranked matches", "40 min", "3 h", "1 h", true)
        val confirm = MTKConfirmButton(activity, null).also { screen.addView(it) }
        confirm.showLoadingSpinner()
        println("confirm button clickable while loading: ${confirm.isClickable}")
        confirm.hideLoadingSpinner()
        // Width is exactly 1080 px and height at most 1920 px; layout then uses the measured
        // height, so the widgets are measured and placed before their texts are read.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        screen.layout(0, 0, 1080, screen.measuredHeight)
        println("on screen: ${texts(screen)}")

        println("== Dialogs")
        MTKSimpleDialogThereeButtons("Leave the survey?", "Your answers are kept.", "Leave", null, "Stay", null, "Later", null,
            { println("three buttons: positive") }, { println("three buttons: negative") }, { println("three buttons: neutral") },
            { println("three buttons: dismissed") }).show(activity.supportFragmentManager, "three")
        // show() only commits a fragment transaction; the dialog exists once idle() runs it, so
        // getLatestDialog would find nothing earlier.
        idle()
        val three = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        println("shows: ${texts(three.window!!.decorView)}")
        three.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The confirm lambda receives the two fields' texts, printed as where and what once the
        // button is clicked.
        val input = MTKSimpleDialogTextInput2("Report a bug", "Where and what?", "Send", null, "Screen", "What happened", "Cancel", null,
            { where, what -> println("two fields confirmed: '$where', '$what'") }, null, null)
        input.show(activity.supportFragmentManager, "input")
        idle()
        // editText1 and editText2 are set only after idle() has created the dialog, hence !!.
        input.editText1!!.setText("Lobby")
        input.editText2!!.setText("The match button does nothing")
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        println("== HTML with lists")
        val html = TextView(activity)
        HtmlUtil.setHTMLString(html, "<p>Tasks:</p><ul><li>Play<ol><li>a ranked match</li><li>a friendly</li></ol></li><li>Answer the survey</li></ul>")
        // Newlines become ' | ' so the rendered list items and their nesting print on one line.
        println(html.text.toString().trim().replace("\n", " | "))

        println("== Images")
        // Image type 1 is BufferedImage.TYPE_INT_RGB; an 8×6 PNG in the cache dir gives a real
        // local file to load.
        val picture = File(activity.cacheDir, "picture.png").also { ImageIO.write(java.awt.image.BufferedImage(8, 6, 1), "png", it) }
        for (url in listOf(Uri.fromFile(picture).toString(), "file:///no/such/picture.png")) {
            val events = mutableListOf<String>()
            // Fixed 100×100 params give the view a size although it is never attached or laid out.
            val view = ImageView(activity).apply { layoutParams = ViewGroup.LayoutParams(100, 100) }
            ImageLoader[activity].load(url, view, onStarted = { events.add("started") }, onComplete = { events.add("complete") }, onFailed = { events.add("failed") })
            // Waits for two events, started plus complete or failed; if fewer arrive within ten
            // seconds the printed list shows what came.
            idleUntil { events.size >= 2 }
            println("$url: $events, drawable ${view.drawable != null}")
        }
        Util.showPhoto(activity, Uri.fromFile(picture).toString())
        // The intent showPhoto started is only recorded, so the viewer is built from it here.
        val photo = Robolectric.buildActivity(MTKImageActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        println("photo viewer shows ${(photo.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0).javaClass.simpleName}")

        println("== Video")
        val thumbnail = MTKVideoThumbnailView(activity, null).also { screen.addView(it) }
        thumbnail.loadThumbnailFrom(Uri.fromFile(picture).toString(), "file:///sdcard/clip.mp4")
        // The play click records a started activity; building the player from that same intent
        // gives it the same extras.
        thumbnail.binding.videoPlayButton.performClick()
        val play = shadowOf(activity).nextStartedActivity
        val player = Robolectric.buildActivity(MTKVideoPlayerActivity::class.java, play).setup().get()
        println("${play.component!!.shortClassName} plays ${shadowOf(player.binding.videoView).videoURIString}")
        player.binding.closeButton.performClick()
        println("player closed: ${player.isFinishing}")

        println("== Voice")
        // AudioRecord under Robolectric reads from this source; each read sleeps 10 ms and reports
        // the full size, so recording yields paced data without a microphone.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(10)
                return sizeInBytes
            }
        })
        val voice = File(activity.cacheDir, "answer.wav")
        val recorder = VoiceRecorder(voice.path)
        recorder.start()
        // About 300 ms of recording; the byte count and duration printed depend on how many reads
        // finished in that time.
        Thread.sleep(300)
        recorder.stop()
        println("recorded ${voice.length()} bytes, ${recorder.duration} s")
        val ended = CountDownLatch(1)
        // The completion callback counts the latch down; await gives up after five seconds and
        // prints false.
        VoicePlayer(voice.path) { ended.countDown() }.start()
        println("played to the end: ${ended.await(5, TimeUnit.SECONDS)}")

        println("== Preferences, AES, screen sharing")
        val preferences = PreferenceManager.getInstance(activity)
        // The same gig id is applied six times in a row, so the list of six results shows where
        // the call starts refusing.
        println("applications to one gig within 30 min: ${(1..6).map { preferences.setApplicationTimeIfPossible("gig-42") }}")
        // Both calls get the same two 16-character strings, so decrypting the output should give
        // back the input.
        val secret = EncryptionUtil.aesEncryptString("user code 1234", "0123456789abcdef", "fedcba9876543210")
        println("AES: $secret -> ${EncryptionUtil.aesDecryptString(secret, "0123456789abcdef", "fedcba9876543210")}")
        // The print pairs the check's answer with the permissions the activity last requested, or
        // null when none were.
        println("screen sharing allowed: ${MTKScreenSharingPermUtil.checkPermissions(activity, 7)}, asked for ${shadowOf(activity).lastRequestedPermission?.requestedPermissions?.toList()}")
        shadowOf(activity.application).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION)
        println("after the grant: ${MTKScreenSharingPermUtil.checkPermissions(activity, 7)}")
    }
}
