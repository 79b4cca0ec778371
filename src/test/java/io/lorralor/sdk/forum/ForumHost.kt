package io.lorralor.sdk.forum

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import apptestserver.AppTestServer
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmForumManager
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmTOYManager
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/**
 * The forum tests' side: the back end's stand-in, a player logged in as NexonGSMTKManager does it,
 * and the hand-offs between screens that Android makes (starting one, its result, a picked file).
 */
internal class ForumHost {
    val server: AppTestServer = AppTestServer.start()

    init {
        // Taps give no view the focus, as on a phone
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        KmmIdentityManager.serverUrlStr = server.url()
        KmmIdentityManager.systemType = KmmSystemType.TOY_SDK
    }

    // guid-0001 is the seed's participant, who has a forum profile; another guid is a new player
    fun login(guid: String) {
        KmmIdentityManager.apply {
            nexon_service_id = "fo4m-service"
            nexon_guid = guid
            nexon_np_token = "token"
        }
        val signedIn = CountDownLatch(1)
        var ok = false
        KmmTOYManager.login { result, _ -> ok = result; signedIn.countDown() }
        check(signedIn.await(10, TimeUnit.SECONDS) && ok) { "not signed in" }
    }

    // The sections as the section list fetches them, and the section's posts as the post list does
    fun fetch(sectionId: String?) = runBlocking {
        KmmForumManager.getForumSections("cmpn000001", KmmIdentityManager.participant?.objectId, null) { it?.let { e -> throw e } }
        sectionId?.let { KmmForumManager.getForumPosts(KmmForumManager.getForumSection(it), "cmpn000001", null) { e -> e?.let { throw e } } }
    }

    fun calls(function: String): Int = server.received().count { it.startsWith("POST /functions/$function ") }

    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        check(done()) { "timed out" }
    }

    fun <T : Activity> start(activity: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = Intent(InstrumentationRegistry.getInstrumentation().targetContext, activity)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(activity, intent).setup().get()
    }

    // The list's row at position, laid out on a phone-sized screen
    fun row(activity: Activity, list: Int, position: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        return activity.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun count(activity: Activity, list: Int): Int = activity.findViewById<RecyclerView>(list).adapter?.itemCount ?: 0

    // Answers the media picker that activity opened with a new picture
    fun pickPicture(activity: Activity) {
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(picture()))))
    }

    // A picture file as a screen hands it to KmmForumManager
    fun picture(): String {
        val picture = File.createTempFile("picture", ".png").apply { deleteOnExit() }
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture)
        return picture.path
    }
}
