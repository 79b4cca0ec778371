/*
 * Checks the forum's rules against the back end ForumHost starts. The pure rules are called on
 * KmmForumManager directly with built models: who is excluded from the forum, and for which system
 * type the campaign is checked. The comment order, likes and attachment removal go through the
 * seeded data after a login and fetch, and are read back from KmmForumManager's cache and the
 * server's call counts.
 */
package io.lorralor.sdk.forum

import android.view.View
import io.lorralor.sdk.forum.activity.ForumPostCreateActivity
import io.lorralor.sdk.forum.activity.ForumSectionListActivity
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmForumManager
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.model.ForumAttachedFile
import io.lorralor.sharedmodule.model.KmmCampaign
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Who may see the forum, the order of comments, likes and attachments
@RunWith(RobolectricTestRunner::class)
class ForumRulesTest {
    /**
     * One ForumHost per test, so each test has its own server and login.
     */
    private val host = ForumHost()

    @After
    fun stopBackEnd() {
        host.server.stop()
    }

    @Test
    fun suspendedOrRemovedPlayersAndInactiveOrDeletedCampaignsHaveNoForum() {
        val active = KmmCampaignParticipant(status = "active")
        // A participant is excluded when suspended, removed from the campaign or null.
        assertFalse(KmmForumManager.excludedFromForum(active))
        assertTrue(KmmForumManager.excludedFromForum(KmmCampaignParticipant(status = "suspended")))
        assertTrue(KmmForumManager.excludedFromForum(KmmCampaignParticipant(removedFromCampaign = true)))
        assertTrue(KmmForumManager.excludedFromForum(null))
        // The two-argument form also excludes a campaign that is inactive, deleted or null; a
        // default KmmCampaign passes.
        assertFalse(KmmForumManager.excludedFromForum(KmmCampaign(), active))
        assertTrue(KmmForumManager.excludedFromForum(KmmCampaign(isActive = false), active))
        assertTrue(KmmForumManager.excludedFromForum(KmmCampaign(isDeleted = true), active))
        assertTrue(KmmForumManager.excludedFromForum(null, active))
    }

    @Test
    fun theAppChecksTheCampaignAndTheGameOnlyThePlayer() {
        host.login("guid-0001")
        val player = KmmIdentityManager.participant!!
        // The copy keeps the player's objectId, and only the campaign changes to an inactive one.
        KmmIdentityManager.participant = player.copy(campaign = KmmCampaign(isActive = false)).apply { objectId = player.objectId }
        KmmIdentityManager.systemType = KmmSystemType.APP
        val app = Robolectric.buildActivity(ForumSectionListActivity::class.java).setup().get()
        // For the APP system type the inactive campaign shows the empty view before any section is
        // requested.
        assertEquals(View.VISIBLE, app.binding.emptyChatContainer.visibility)
        assertEquals(0, host.calls("GetForumSections"))
        KmmIdentityManager.systemType = KmmSystemType.TOY_SDK
        val game = Robolectric.buildActivity(ForumSectionListActivity::class.java).setup().get()
        // For TOY_SDK the same inactive campaign does not block the sections.
        host.idleUntil { host.count(game, R.id.section_recycler_view) == 3 }
    }

    @Test
    fun repliesFollowTheCommentTheyAnswerInTheOrderWritten() = runBlocking {
        host.login("guid-0001")
        host.fetch("fsec000001")
        val post = KmmForumManager.getForumPost("fsec000001", "fpst000002")!!
        // The seed places fcmt000003 right after fcmt000001, ahead of the earlier fcmt000002.
        assertEquals(listOf("fcmt000001", "fcmt000003", "fcmt000002"), KmmForumManager.getForumComments(null, post, null)!!.map { it.objectId })
        val participantId = KmmIdentityManager.participant?.objectId
        val replyToReply = KmmForumManager.createForumCommentWithImages("<p>Me too</p>", participantId, "fpst000002", "fcmt000003", "fsec000001", emptyList(), null) { _, _ -> }
        val last = KmmForumManager.createForumCommentWithImages("<p>Later</p>", participantId, "fpst000002", null, "fsec000001", emptyList(), null) { _, _ -> }
        // A reply to fcmt000003 goes after it, before the next top-level comment; a comment with
        // no target goes last.
        assertEquals(listOf("fcmt000001", "fcmt000003", replyToReply.objectId, "fcmt000002", last.objectId),
            KmmForumManager.sortedCommentInOrders(null, post)!!.map { it.objectId })
        assertEquals(4, post.commentCount)
    }

    @Test
    fun aLikeIsAddedAndTakenBack() = runBlocking {
        host.login("guid-0100")
        host.fetch("fsec000001")
        var post = KmmForumManager.likeForumPost(KmmForumManager.getForumPost("fsec000001", "fpst000001")!!, true, null)
        // The new player's userId is appended after the seed's liker, and unliking removes only
        // it.
        assertEquals(listOf("user000001", KmmIdentityManager.userId), post.likedUsers)
        post = KmmForumManager.likeForumPost(post, false, null)
        assertEquals(listOf("user000001"), post.likedUsers)
        // The returned post is the very object in the cache, not a copy.
        assertSame(post, KmmForumManager.getForumPost("fsec000001", "fpst000001"))
    }

    @Test
    fun anAttachmentRemovedInTheEditorLeavesThePost() {
        host.login("guid-0001")
        host.fetch("fsec000001")
        val files = listOf(ForumAttachedFile(host.picture(), listOf(40, 30)), ForumAttachedFile(host.picture(), listOf(40, 30)))
        val created = runBlocking {
            KmmForumManager.createForumPostWithImages(files, "cmpn000001", KmmIdentityManager.participant?.objectId, null, "Two angles", "<p>Both.</p>", "fsec000001", null) { _, _ -> }
        }
        val editor = host.start(ForumPostCreateActivity::class.java, "sectionId" to "fsec000001", "postId" to created.objectId!!)
        // The editor lists both uploaded pictures once it has loaded the post.
        host.idleUntil { host.count(editor, R.id.post_image_attaching_panel) == 2 }
        host.row(editor, R.id.post_image_attaching_panel, 0).findViewById<View>(R.id.image_remove).performClick()
        host.idleUntil { host.count(editor, R.id.post_image_attaching_panel) == 1 }
        val post = KmmForumManager.getForumPost("fsec000001", created.objectId!!)!!
        // Removing the first picture leaves only the second of the created post's medias.
        assertEquals(listOf(created.medias!![1]), post.medias)
        // A picture not uploaded yet goes without a call
        shadowOf(editor).clickMenuItem(R.id.action_add_photo)
        host.pickPicture(editor)
        host.idleUntil { host.count(editor, R.id.post_image_attaching_panel) == 2 }
        host.row(editor, R.id.post_image_attaching_panel, 1).findViewById<View>(R.id.image_remove).performClick()
        host.idleUntil { host.count(editor, R.id.post_image_attaching_panel) == 1 }
        // The picture added in the editor and then removed needs no call, so only the first
        // removal reached the server.
        assertEquals(1, host.calls("DeleteForumPostAttachment"))
    }
}
