/*
 * Walks the forum screens in a Robolectric test against a local AppTestServer, printing what each
 * screen shows and which requests arrived. Two fields are shared by the helpers: server, set at
 * the start of run, and printed, a count of requests already echoed, so sent shows only new ones.
 * A screen is opened by taking the intent its parent started for a result and building that
 * activity with Robolectric; back later hands its result to the parent. Because network calls run
 * off the main thread, most steps poll with idleUntil before reading views.
 */
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import apptestserver.AppTestServer
import io.lorralor.sdk.common.custom.widget.MTKBoxedTextField
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText
import io.lorralor.sdk.forum.activity.ForumSectionListActivity
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestNetwork
import io.lorralor.sharedmodule.manager.KmmTOYManager
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The test & survey SDK's forum (README: ./run example Forum). It starts the back end's stand-in,
 * sets the identity and server URL as NexonGSMTKManager.toyInitialize does for a new player, logs
 * in, and walks the forum as the player would: the section list, a section, creating a forum
 * profile, a new post (first with no title, which is refused, then with a title and a picture),
 * the post, a comment, a reply, likes, and editing and deleting the comment, back to the section
 * list. It prints each screen's texts and what the stand-in was sent, then what it holds.
 */
@RunWith(RobolectricTestRunner::class)
class Forum {
    /**
     * Assigned in run before any call to sent or holds; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var server: AppTestServer
    /**
     * How many entries of server.received() are already printed; sent drops that many, so it
     * relies on the received list only growing.
     */
    private var printed = 0

    /**
     * Runs the main looper's tasks that are due now without moving its clock, which is why step 3
     * calls idleFor separately for delayed work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Runs the main looper while the back end's calls go on off it
    private fun idleUntil(done: () -> Boolean) {
        // The deadline is wall-clock time, so a condition never met ends after about 10 seconds of
        // turns.
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            // Sleeping between turns gives background threads time to finish and post their
            // results to the looper.
            Thread.sleep(20)
        }
        // done is checked once more, so a condition met on the last turn still passes; otherwise
        // the test fails with IllegalStateException.
        check(done()) { "timed out" }
    }

    // Lays the screen out as a phone would, so lists make their rows
    private fun layout(activity: Activity) {
        idle()
        val root = activity.window.decorView
        // Exact 1080 by 1920 specs give the RecyclerViews a real size; without this pass no rows
        // are bound and every view has height 0, which texts skips.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    // The texts shown below view, in order; an empty field shows its hint in brackets
    private fun texts(view: View): List<String> = when {
        // A hidden or unlaid view is skipped with all its children, so layout must run before
        // this.
        view.visibility != View.VISIBLE || view.height == 0 -> emptyList()
        // EditText is tested before TextView because it is a subclass; an empty field whose hint
        // is Title prints [Title], one with no hint prints [].
        view is EditText -> listOf(view.text.toString().ifEmpty { "[${view.hint ?: ""}]" })
        // Text is trimmed and blank labels are dropped rather than printed as empty entries.
        view is TextView -> listOf(view.text.toString().trim()).filter { it.isNotEmpty() }
        // Children are visited depth first in child order, which gives the top to bottom order of
        // the printed line.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screen(name: String, activity: Activity) {
        layout(activity)
        println("-- $name: ${texts(activity.window.decorView).joinToString(" | ")}")
    }

    // What reached the stand-in since the last print
    private fun sent() {
        // A request longer than 150 characters prints its first 150 and an ellipsis; a 200
        // character body loses its last 50.
        server.received().drop(printed).forEach { println("   stand-in got: ${if (it.length > 150) it.take(150) + "…" else it}") }
        printed = server.received().size
    }

    // The screen that activity started, created and shown
    private fun opened(activity: Activity): Pair<Activity, Intent> {
        // Takes the next intent the activity started for a result from its shadow; each call
        // consumes one, so the tap just before must have started exactly that screen.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
        // The intent is kept because back needs it to deliver the result and the final step reads
        // postId from the post screen's intent.
        return screen to started
    }

    // Hands the finished screen's result to the one that started it
    private fun back(from: Pair<Activity, Intent>, to: Activity) {
        // Waits for the screen to finish itself, which for the save buttons happens only after
        // their request returns.
        idleUntil { from.first.isFinishing }
        // The finished screen's result code and data reach the parent's onActivityResult, matched
        // through the intent that started it.
        shadowOf(to).receiveResult(from.second, shadowOf(from.first).resultCode, shadowOf(from.first).resultIntent)
        // Lists are redrawn after a diff off the main thread
        repeat(10) {
            idle()
            Thread.sleep(20)
        }
    }

    /**
     * Lays out first so view holders exist; the !! throws if the row at that position is not
     * bound.
     */
    private fun row(activity: Activity, list: Int, position: Int): View {
        layout(activity)
        return activity.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun type(field: EditText, text: String) {
        // Focus comes before the text, as a user would tap the field and then type.
        field.requestFocus()
        field.setText(text)
    }

    // One line an object of the function's answer: the writer's nickname and the keys' values
    private suspend fun holds(function: String, params: Map<String, Any>, vararg keys: String) {
        println("$function:")
        (KmmNetworkManager.json.parseToJsonElement(KmmRemoteAppTestNetwork.sendHttpRequest(function, params) as String) as JsonArray).forEach {
            // An element without a participant object is labelled (staff).
            val writer = (it.jsonObject["participant"] as? JsonObject)?.get("forumNickName") ?: "(staff)"
            // Each value prints as JSON text cut at 60 characters; a missing key prints null.
            println("   $writer: " + keys.joinToString(", ") { key -> "$key ${it.jsonObject[key]?.toString()?.let { v -> if (v.length > 60) v.take(60) + "…" else v }}" })
        }
    }

    @Test
    fun run() {
        // A phone is used by touch, so taps give no view the focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        // Started first because its URL is written into serverUrlStr below.
        server = AppTestServer.start()
        // The identity is set before login so its requests carry these values.
        KmmIdentityManager.apply {
            nexon_guid = "guid-0002"
            nexon_np_token = "np-token-0002"
            nexon_service_id = "fo4m-service"
            systemType = KmmSystemType.TOY_SDK
            serverUrlStr = server.url()
        }
        // Signed in as NexonGSMTKManager.toyInitialize does it
        val signedIn = CountDownLatch(1)
        KmmTOYManager.login { _, _ -> signedIn.countDown() }
        // Waits at most 10 seconds for the login callback before going on.
        signedIn.await(10, TimeUnit.SECONDS)
        println("== Logged in as ${KmmIdentityManager.participant?.screenName} (${KmmIdentityManager.participant?.objectId}), forum profile: ${KmmIdentityManager.hasForumProfile()}")
        sent()

        println("== 1. The section list")
        val sections = Robolectric.buildActivity(ForumSectionListActivity::class.java).setup().get()
        // The section list loads from the server, so the screen is read only once its adapter has
        // rows.
        idleUntil { (sections.findViewById<RecyclerView>(R.id.section_recycler_view).adapter?.itemCount ?: 0) > 0 }
        screen("sections", sections)
        sent()

        println("== 2. A section and its posts")
        // Taps the first section row, which the next screen print calls Free talk.
        row(sections, R.id.section_recycler_view, 0).performClick()
        val posts = opened(sections)
        idleUntil { (posts.first.findViewById<RecyclerView>(R.id.post_recycler_view).adapter?.itemCount ?: 0) > 0 }
        screen("Free talk", posts.first)
        sent()

        println("== Creating a forum profile (there is none yet)")
        // With no forum profile yet, the create button is expected to open the profile screen, and
        // opened takes whichever screen it started.
        posts.first.findViewById<View>(R.id.post_create).performClick()
        val profile = opened(posts.first)
        screen("profile", profile.first)
        val grid = profile.first.findViewById<GridLayout>(R.id.profile_grid)
        // Picks the third cell of the emoji grid; the print below finds the first activated child,
        // and first throws if none is.
        grid.getChildAt(2).performClick()
        type(profile.first.findViewById<MTKBoxedTextField>(R.id.new_nickname).textField, "striker_09")
        println("chosen emoji: ${(0 until grid.childCount).map { grid.getChildAt(it) }.first { it.isActivated }.tag}")
        profile.first.findViewById<View>(R.id.save_new_profile).performClick()
        back(profile, posts.first)
        println("profile read back: ${KmmIdentityManager.participant?.forumNickName}, ${KmmIdentityManager.participant?.forumEmoji}; has a profile: ${KmmIdentityManager.hasForumProfile()}")
        sent()

        println("== 3. A new post")
        posts.first.findViewById<View>(R.id.post_create).performClick()
        val create = opened(posts.first)
        screen("new post", create.first)
        type(create.first.findViewById<MTKExpandingEditText>(R.id.desc_editor).editText, "Scored from the halfway line in my second match.")
        val save = create.first.findViewById<View>(R.id.save_new_post)
        println("with no title: save enabled ${save.isEnabled}")
        // Save is tapped even if disabled, to show the refusal toast and that the screen stays
        // open.
        save.performClick()
        idle()
        println("tapped anyway: the screen says '${ShadowToast.getTextOfLatestToast()}', still open ${!create.first.isFinishing}")
        sent()
        type(create.first.findViewById<MTKBoxedTextField>(R.id.title_editor).textField, "Halfway line goal")
        println("with a title: save enabled ${save.isEnabled}")
        // A 64 by 48 PNG is written to a temp file so the picker result has a real image to
        // attach.
        val picture = File.createTempFile("goal", ".png").apply { deleteOnExit() }
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture)
        // The photo menu item starts a picker for a result, answered here with the file's URI as
        // data.
        shadowOf(create.first).clickMenuItem(R.id.action_add_photo)
        val pick = shadowOf(create.first).nextStartedActivityForResult.intent
        shadowOf(create.first).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        screen("new post with a picture", create.first)
        println("attached: ${create.first.findViewById<RecyclerView>(R.id.post_image_attaching_panel).adapter?.itemCount}")
        save.performClick()
        back(create, posts.first)
        // Moves the looper clock a second ahead so delayed tasks on the post list run before it is
        // printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen("Free talk", posts.first)
        sent()

        println("== The post")
        // Taps the row at adapter position 1 of the post list.
        row(posts.first, R.id.post_recycler_view, 1).performClick()
        val detail = opened(posts.first)
        val comments = detail.first.findViewById<RecyclerView>(R.id.comments_panel)
        // The post screen is read once its comments request is the latest one received.
        idleUntil { server.received().last().contains("GetForumComments") }
        screen("post", detail.first)
        println("images: ${detail.first.findViewById<RecyclerView>(R.id.images_panel).adapter?.itemCount}")
        val tile = row(detail.first, R.id.images_panel, 0).findViewById<ImageView>(R.id.post_image)
        // The picture loads asynchronously, so the tile is polled until it has a drawable.
        idleUntil { tile.drawable != null }
        println("picture shown: ${tile.drawable.javaClass.simpleName} ${tile.drawable.intrinsicWidth}x${tile.drawable.intrinsicHeight}")
        sent()

        println("== 4. A comment, then a reply to it")
        detail.first.findViewById<View>(R.id.add_comment).performClick()
        val comment = opened(detail.first)
        type(comment.first.findViewById<MTKExpandingEditText>(R.id.comment_desc_editor).editText, "Replay is in my clips.")
        comment.first.findViewById<View>(R.id.save_new_comment).performClick()
        back(comment, detail.first)
        // Reads the scrollToBottom flag from the comment screen's result, false when the extra is
        // absent.
        println("back with scrollToBottom ${comment.first.let { shadowOf(it).resultIntent?.getBooleanExtra("scrollToBottom", false) }}")
        idleUntil { comments.adapter?.itemCount == 1 }
        // The reply button on the first comment opens the same comment editor, which the screen
        // print shows in reply form.
        row(detail.first, R.id.comments_panel, 0).findViewById<View>(R.id.comment_reply).performClick()
        val reply = opened(detail.first)
        screen("reply", reply.first)
        type(reply.first.findViewById<MTKExpandingEditText>(R.id.comment_desc_editor).editText, "Link it here next time!")
        reply.first.findViewById<View>(R.id.save_new_comment).performClick()
        back(reply, detail.first)
        idleUntil { comments.adapter?.itemCount == 2 }
        screen("post", detail.first)
        sent()

        println("== Likes")
        detail.first.findViewById<View>(R.id.post_like).performClick()
        row(detail.first, R.id.comments_panel, 0).findViewById<View>(R.id.comment_like).performClick()
        // Two like requests are expected, one for the post and one for the comment, before the
        // count is checked.
        idleUntil { server.received().count { it.contains("/Like") } == 2 }
        idleUntil { detail.first.findViewById<TextView>(R.id.like_count).text == "1" }
        screen("post", detail.first)
        sent()

        println("== Editing and deleting the comment")
        row(detail.first, R.id.comments_panel, 0).findViewById<View>(R.id.comment_edit).performClick()
        // The edit button shows a popup menu; its listener is called directly with the chosen item
        // instead of a tap.
        var menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.comment_edit))
        val edit = opened(detail.first)
        screen("edit comment", edit.first)
        type(edit.first.findViewById<MTKExpandingEditText>(R.id.comment_desc_editor).editText, "Replay is in my clips, 2nd match.")
        edit.first.findViewById<View>(R.id.save_new_comment).performClick()
        back(edit, detail.first)
        screen("post", detail.first)
        row(detail.first, R.id.comments_panel, 0).findViewById<View>(R.id.comment_edit).performClick()
        menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.comment_delete))
        // Deleting is confirmed by the last request naming DeleteForumComment rather than by a
        // finished screen.
        idleUntil { server.received().last().contains("DeleteForumComment") }
        screen("post", detail.first)
        sent()

        println("== Back to the section list")
        // Each screen is finished by hand and its result handed back, so the lists behind it
        // redraw before being printed.
        detail.first.finish()
        back(detail, posts.first)
        screen("Free talk", posts.first)
        posts.first.finish()
        back(posts, sections)
        screen("sections", sections)

        println("== The stand-in holds")
        runBlocking {
            // The !! throws if login left no participant.
            val me = KmmIdentityManager.participant?.objectId!!
            holds("GetForumPosts", mapOf("sectionId" to "fsec000001", "participantId" to me), "postTitle", "commentCount", "likedUsers", "medias")
            // The post's id comes from the intent that opened the post screen.
            holds("GetForumComments", mapOf("postId" to detail.second.getStringExtra("postId")!!, "participantId" to me), "commentText", "toComment", "likedUsers", "isDeleted")
        }
        // Stopped last, after holds has read the posts and comments back.
        server.stop()
    }
}
