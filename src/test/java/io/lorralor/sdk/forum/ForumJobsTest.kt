/*
 * Drives each forum screen through one user job against the back end started by ForumHost, logging
 * in a seeded player first. Screens are started with intent extras, idled until the server's
 * answer shows in their lists, then clicked, and the outcome is read back from the activity
 * result, the view contents, KmmForumManager's cache or the server's call counts. The seeded
 * participant guid-0001 has a forum profile and guid-0100 does not. KmmForumManager's cache is
 * shared across screens within a test, so one test's fetch feeds the screens it later starts.
 */
package io.lorralor.sdk.forum

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.lorralor.sdk.common.custom.widget.MTKBoxedTextField
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText
import io.lorralor.sdk.forum.activity.ForumCommentCreateActivity
import io.lorralor.sdk.forum.activity.ForumPostCreateActivity
import io.lorralor.sdk.forum.activity.ForumPostDetailActivity
import io.lorralor.sdk.forum.activity.ForumPostListActivity
import io.lorralor.sdk.forum.activity.ForumProfileCreateActivity
import io.lorralor.sdk.forum.activity.ForumSectionListActivity
import io.lorralor.sdk.forum.util.Util
import io.lorralor.sdk.forum.viewHolder.CommentViewHolder
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.manager.KmmForumManager
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmForumComment
import io.lorralor.sharedmodule.model._AttachedMedia
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Instant

// One test a job of the forum's screens, against the back end's stand-in
@RunWith(RobolectricTestRunner::class)
class ForumJobsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and its own
     * login.
     */
    private val host = ForumHost()

    @After
    fun stopBackEnd() {
        // Stops the server started by this instance's ForumHost.
        host.server.stop()
    }

    private fun write(activity: Activity, editor: Int, text: String) {
        val field = activity.findViewById<MTKExpandingEditText>(editor).editText
        // Focus first, because the expanding field reports its text to the screen only while
        // focused.
        field.requestFocus()
        field.setText(text)
    }

    @Test
    fun theSectionListShowsTheCampaignsSectionsAndOpensOne() {
        host.login("guid-0001")
        val list = Robolectric.buildActivity(ForumSectionListActivity::class.java).setup().get()
        // The seed's campaign has three sections; the list fills only after the fetch returns on
        // the main looper.
        host.idleUntil { host.count(list, R.id.section_recycler_view) == 3 }
        assertEquals("2", host.row(list, R.id.section_recycler_view, 0).findViewById<TextView>(R.id.section_post_count).text)
        // The third section shows "Private" where the others show their post count.
        assertEquals("Private", host.row(list, R.id.section_recycler_view, 2).findViewById<TextView>(R.id.section_post_count).text)
        host.row(list, R.id.section_recycler_view, 1).performClick()
        // Opening a section passes its id as the "sectionId" extra of an activity started for
        // result.
        assertEquals("fsec000002", shadowOf(list).nextStartedActivityForResult.intent.getStringExtra("sectionId"))
    }

    @Test
    fun thePostListFetchesOnceAndAsksANewPlayerForAProfileFirst() {
        host.login("guid-0100")
        // Loads the sections only, which the post list needs before it fetches the posts of a
        // section.
        host.fetch(null)
        val list = host.start(ForumPostListActivity::class.java, "sectionId" to "fsec000002")
        host.idleUntil { host.count(list, R.id.post_recycler_view) == 1 }
        host.start(ForumPostListActivity::class.java, "sectionId" to "fsec000002")
        // The second list reuses the posts the first one fetched, so the server sees a single
        // GetForumPosts call.
        assertEquals(1, host.calls("GetForumPosts"))
        list.findViewById<View>(R.id.post_create).performClick()
        // A player without a forum profile is sent to the profile screen instead of the post
        // editor.
        assertEquals(ForumProfileCreateActivity::class.java.name, shadowOf(list).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun thePostDetailShowsThePostWithItsCommentsTakesALikeAndDeletesItsWritersPost() {
        host.login("guid-0001")
        host.fetch("fsec000001")
        val detail = host.start(ForumPostDetailActivity::class.java, "sectionId" to "fsec000001", "postId" to "fpst000002")
        // The post has three comments in the seed.
        host.idleUntil { host.count(detail, R.id.comments_panel) == 3 }
        assertEquals("Ranked matchmaking is fast", detail.findViewById<TextView>(R.id.post_detail_title).text)
        assertEquals("minjun_fo4m", detail.findViewById<TextView>(R.id.writer_name).text)
        detail.findViewById<View>(R.id.post_like).performClick()
        host.idleUntil { detail.findViewById<TextView>(R.id.like_count).text == "1" }
        // The like button is activated and the count goes from 0 to 1 once the server answers.
        assertTrue(detail.findViewById<View>(R.id.post_like).isActivated)
        shadowOf(detail).clickMenuItem(R.id.post_edit)
        // The edit menu opens a dialog whose delete action removes the post.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.post_delete).performClick()
        host.idleUntil { detail.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        // The deleted post is also gone from KmmForumManager's cache.
        assertNull(KmmForumManager.getForumPost("fsec000001", "fpst000002"))
    }

    @Test
    fun aPostNeedsATitleAndIsWrittenWithItsPicture() {
        host.login("guid-0001")
        host.fetch("fsec000001")
        val create = host.start(ForumPostCreateActivity::class.java, "sectionId" to "fsec000001")
        write(create, R.id.desc_editor, "The keeper came out too early.")
        // Without a title the save button stays disabled; performClick still runs its listener,
        // whose own check shows the toast.
        assertFalse(create.findViewById<View>(R.id.save_new_post).isEnabled)
        create.findViewById<View>(R.id.save_new_post).performClick()
        assertEquals("Please enter a title.", ShadowToast.getTextOfLatestToast())
        create.findViewById<MTKBoxedTextField>(R.id.title_editor).textField.setText("Keeper AI")
        // The photo menu opens the media picker, which pickPicture answers with a new 40 by 30
        // picture.
        shadowOf(create).clickMenuItem(R.id.action_add_photo)
        host.pickPicture(create)
        create.findViewById<View>(R.id.save_new_post).performClick()
        host.idleUntil { create.isFinishing }
        // forceUpdate tells the caller to reload its list.
        assertTrue(shadowOf(create).resultIntent.getBooleanExtra("forceUpdate", false))
        val post = KmmForumManager.sortedForumPosts(KmmForumManager.getForumSection("fsec000001"))!!.single { it.postTitle == "Keeper AI" }
        assertEquals("image", post.medias!!.single().type)
        assertEquals(1, host.calls("CreateForumPost"))
        // The section's post count rises by one.
        assertEquals(3, KmmForumManager.getForumSection("fsec000001")!!.postCount)
        // The post's detail shows the picture, loaded from the back end
        val detail = host.start(ForumPostDetailActivity::class.java, "sectionId" to "fsec000001", "postId" to post.objectId!!)
        val tile = host.row(detail, R.id.images_panel, 0).findViewById<ImageView>(R.id.post_image)
        host.idleUntil { tile.drawable != null }
        // 40 is the width of the picture pickPicture wrote, so the image came back whole.
        assertEquals(40, tile.drawable.intrinsicWidth)
    }

    @Test
    fun onlyACommentThatEndsTheListScrollsTheDetailDown() {
        host.login("guid-0001")
        host.fetch("fsec000001")
        // The comments must be cached so the reply screen can show the target comment's writer.
        runBlocking { KmmForumManager.getForumComments(null, KmmForumManager.getForumPost("fsec000001", "fpst000002"), null) }
        val reply = host.start(ForumCommentCreateActivity::class.java, "sectionId" to "fsec000001", "postId" to "fpst000002", "toCommentId" to "fcmt000001")
        assertEquals("Manager", reply.findViewById<TextView>(R.id.writer_nickname).text)
        write(reply, R.id.comment_desc_editor, "Ranked, mostly.")
        reply.findViewById<View>(R.id.save_new_comment).performClick()
        host.idleUntil { reply.isFinishing }
        // A reply to the first comment lands inside the list, so the detail is not asked to
        // scroll.
        assertFalse(shadowOf(reply).resultIntent.getBooleanExtra("scrollToBottom", false))
        val comment = host.start(ForumCommentCreateActivity::class.java, "sectionId" to "fsec000001", "postId" to "fpst000002")
        write(comment, R.id.comment_desc_editor, "Friendlies too.")
        comment.findViewById<View>(R.id.save_new_comment).performClick()
        host.idleUntil { comment.isFinishing }
        // A plain comment is appended last, so the detail is asked to scroll to the bottom.
        assertTrue(shadowOf(comment).resultIntent.getBooleanExtra("scrollToBottom", false))
        // Three seeded comments plus the two written here.
        assertEquals(5, KmmForumManager.sortedCommentInOrders(null, KmmForumManager.getForumPost("fsec000001", "fpst000002"))!!.size)
    }

    @Test
    fun aCommentRowShowsOnlyTheCommentItIsBoundTo() {
        host.login("guid-0001")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppThemeCommon) }.setup().get()
        // One holder is bound several times, as a recycled row would be, so each bind must undo
        // what the last one set.
        val row = CommentViewHolder.from(FrameLayout(activity))
        val question = KmmForumComment(commentText = "<p>Which mode?</p>").apply { objectId = "c1" }
        val reply = KmmForumComment(commentText = "<p>Ranked</p>", toComment = question, participant = KmmCampaignParticipant(forumNickName = "minjun"),
            medias = listOf(_AttachedMedia(objectId = "m1", url = "http://127.0.0.1/a.png", type = "image")))
        val likes = mutableListOf<Boolean>()
        // A deleted target comment shows in yellow; the next row's visible target does not
        val targetColor = row.binding.tocommentText.currentTextColor
        // Arguments after the activity are the comment, the comment it answers and the row's
        // callbacks; the first callback receives the like state.
        row.onBind(activity, reply, KmmForumComment(isDeleted = true), { _, _ -> }, {}, { _, _ -> })
        row.onBind(activity, reply, question, { liked, _ -> likes.add(liked) }, {}, { _, _ -> })
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.binding.tocommentPanel.layoutParams.height)
        assertEquals(targetColor, row.binding.tocommentText.currentTextColor)
        row.onBind(activity, KmmForumComment(commentText = "<p>Gone</p>", isDeleted = true), null, { _, _ -> }, {}, { _, _ -> })
        // With no target the target panel collapses to zero height.
        assertEquals(0, row.binding.tocommentPanel.layoutParams.height)
        // A deleted comment's medias are not shown, the reply action is hidden and its text is
        // replaced.
        assertNull(row.binding.commentImagesPanel.adapter)
        assertEquals(View.GONE, row.binding.commentReply.visibility)
        assertEquals("[Deleted]", row.binding.commentDesc.text.toString())
        row.onBind(activity, question, null, { liked, _ -> likes.add(liked) }, {}, { _, _ -> })
        assertEquals(View.VISIBLE, row.binding.commentReply.visibility)
        assertEquals(View.VISIBLE, row.binding.commentLikeCount.visibility)
        row.binding.commentLike.performClick()
        row.binding.commentLike.performClick()
        // Two taps toggle the like on then off, and the count returns to "0".
        assertEquals(listOf(true, false), likes)
        assertEquals("0", row.binding.commentLikeCount.text)
    }

    @Test
    fun theForumHelpersGiveTheEmojiIconsAndRelativeTimes() {
        val context = RuntimeEnvironment.getApplication()
        // The emoji name maps to the drawable of the same name with the ic_ prefix and _icon
        // suffix.
        assertEquals(R.drawable.ic_smiley_2_icon, Util.getForumImageId(context, "smiley_2"))
        // No participant gives the logo icon; a participant without an emoji gives the first
        // smiley.
        assertEquals(R.drawable.img_logoprofile, Util.profileIconResourceId(context, null))
        assertEquals(R.drawable.ic_smiley_1_icon, Util.profileIconResourceId(context, KmmCampaignParticipant()))
        // 150 seconds is 2.5 minutes, shown as "2 minutes ago".
        assertEquals("2 minutes ago", Util.relativeTimeString(Instant.now().minusSeconds(150).toString()))
    }

    @Test
    fun aProfileIsSavedAndReadBackByTheCallers() {
        host.login("guid-0100")
        assertFalse(KmmIdentityManager.hasForumProfile())
        val profile = host.start(ForumProfileCreateActivity::class.java)
        profile.findViewById<MTKBoxedTextField>(R.id.new_nickname).textField.setText(" ")
        profile.findViewById<View>(R.id.save_new_profile).performClick()
        // A blank nickname is refused on the device, so no profile call is made.
        assertEquals(0, host.calls("UpdateForumProfile"))
        profile.findViewById<MTKBoxedTextField>(R.id.new_nickname).textField.setText("keeper_1")
        // The fifth icon in the grid, index 4, is saved as "smiley_5".
        profile.findViewById<GridLayout>(R.id.profile_grid).getChildAt(4).performClick()
        profile.findViewById<View>(R.id.save_new_profile).performClick()
        host.idleUntil { profile.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(profile).resultCode)
        assertEquals("keeper_1", KmmIdentityManager.participant?.forumNickName)
        assertEquals("smiley_5", KmmIdentityManager.participant?.forumEmoji)
        // Saving updates KmmIdentityManager's participant, so hasForumProfile turns true without a
        // new login.
        assertTrue(KmmIdentityManager.hasForumProfile())
    }
}
