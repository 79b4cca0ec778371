/*
 * Reads the section and the post from the manager by the intent's ids, draws the post at once and
 * fetches its comments. Every back-end action goes through call, which gets the user's code, shows
 * the toolbar spinner and reports errors. On success, a redraw uses the manager's data and sets
 * RESULT_OK. New comments, replies, comment edits and post edits run in other activities started
 * for a result, and onActivityResult rereads the post or comments when one returns OK.
 */
package io.lorralor.sdk.forum.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import io.lorralor.sdk.common.BaseAppCompatActivity
import io.lorralor.sdk.common.util.HtmlUtil
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.forum.adapter.CommentAdapter
import io.lorralor.sdk.forum.adapter.ImagesAdapter
import io.lorralor.sdk.forum.util.Util as ForumUtil
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.ForumPostDetailBinding
import io.lorralor.sharedmodule.databinding.PostEditDialogBinding
import io.lorralor.sharedmodule.manager.KmmForumManager
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmUserCodeManager
import io.lorralor.sharedmodule.model.KmmForumPost
import io.lorralor.sharedmodule.model.KmmForumSection
import io.lorralor.sharedmodule.utils.showErrorSnackBar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * One post: its writer, text, images and likes, and its comments with their replies. The writer of
 * the post edits or deletes it through the edit dialog (a toolbar button), and a comment's writer
 * through the row's menu. Returns RESULT_OK once anything changed, so the post list redraws.
 */
class ForumPostDetailActivity: BaseAppCompatActivity() {
    private lateinit var binding: ForumPostDetailBinding
    /**
     * Main dispatcher, so each block in call can update views between its suspending calls.
     * onDestroy cancels the scope.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * Both stay null if an id is missing from the intent or the manager has no match. showPost
     * then draws nothing and no edit button is added.
     */
    private var section: KmmForumSection? = null
    private var post: KmmForumPost? = null

    private lateinit var imagesAdapter: ImagesAdapter
    private lateinit var commentAdapter: CommentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ForumPostDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbarLayout.toolbar)
        binding.toolbarLayout.toolbar?.setNavigationOnClickListener { finish() }

        intent.getStringExtra("sectionId")?.let { section = KmmForumManager.getForumSection(it) }
        // Looked up after the section because the post is found by the section's id. With no
        // section, that id is null.
        intent.getStringExtra("postId")?.let { post = KmmForumManager.getForumPost(section?.objectId, it) }
        binding.toolbarLayout.setTitleText(section?.sectionName)

        imagesAdapter = ImagesAdapter(this, null)
        binding.imagesPanel.layoutManager = LinearLayoutManager(this)
        binding.imagesPanel.adapter = imagesAdapter

        // The row has already shown its like; the back end keeps it
        commentAdapter = CommentAdapter(this, { liked, comment ->
            call { KmmForumManager.likeForumComment(comment, liked, it) }
        }, { comment ->
            openComment("toCommentId", comment.objectId)
        }, { comment, action ->
            if (action == "edit") {
                openComment("selfCommentId", comment.objectId)
            } else {
                // After the delete, the list is redrawn from the manager's sorted comments rather
                // than fetched again.
                call {
                    KmmForumManager.deleteForumComment(comment, it)
                    commentAdapter.addDataAndSubmit(KmmForumManager.sortedCommentInOrders(section, post))
                    setResult(RESULT_OK)
                }
            }
        })
        binding.commentsPanel.layoutManager = LinearLayoutManager(this)
        binding.commentsPanel.adapter = commentAdapter

        binding.postLike.setOnClickListener { view ->
            Util.addHaptic(view)
            post?.let { liked ->
                call {
                    // This toggles the like. The post is liked when the user's id is not in
                    // likedUsers, a null list included, and unliked otherwise. The returned post
                    // replaces the field before showPost redraws.
                    post = KmmForumManager.likeForumPost(liked, liked.likedUsers?.contains(KmmIdentityManager.userId) != true, it)
                    showPost()
                    setResult(RESULT_OK)
                }
            }
        }
        binding.addComment.setOnClickListener {
            Util.addHaptic(it)
            openComment(null, null)
        }
        binding.swipeLayout.setOnRefreshListener { loadComments() }

        // The post is drawn from the manager's copy at once, while the comments are fetched from
        // the back end.
        showPost()
        loadComments()
    }

    private fun showPost() {
        val post = post ?: return
        binding.writerProfile.setImageResource(ForumUtil.profileIconResourceId(this, post.participant))
        binding.writerName.text = post.participantDisplayName(this)
        binding.forunPostCreatedTime.text = ForumUtil.relativeTimeString(post.createdAt)
        binding.postDetailTitle.text = post.postTitle
        HtmlUtil.setHTMLString(binding.postDetailDesc, post.postText)
        // Each media's url fills both the first and the third field. The image list is rebuilt on
        // every showPost.
        imagesAdapter.addDataAndSubmit(post.medias.orEmpty().map { ImagesAdapter.Companion.RawImageDic(it.url, null, it.url, it.objectId, it) })
        // isActivated gives the button its liked look. A null likedUsers counts as not liked and
        // as 0 likes.
        binding.postLike.isActivated = post.likedUsers?.contains(KmmIdentityManager.userId) == true
        binding.likeCount.text = (post.likedUsers?.size ?: 0).toString()
    }

    private fun loadComments() {
        // Also the swipe-to-refresh action; call clears the refreshing flag when it ends.
        call { commentAdapter.addDataAndSubmit(KmmForumManager.getForumComments(section, post, it)) }
    }

    // Runs a back-end call with the user's code; a failure shows its error
    private fun call(block: suspend (code: String?) -> Unit) {
        scope.launch {
            binding.toolbarLayout.showLoadingOnNavigationBar()
            try {
                // The user's code is fetched again for every call and handed to block as it.
                block(KmmUserCodeManager.getEncryptedUserCode(KmmIdentityManager.getAppTestUserCode(this@ForumPostDetailActivity)))
            } catch (error: Throwable) {
                // Cancellation is rethrown, so when onDestroy cancels the scope no error snackbar
                // appears, and the two lines below do not run.
                if (error is CancellationException) throw error
                showErrorSnackBar(this@ForumPostDetailActivity, error, false, null)
            }
            // Runs after a success or a reported error, so both the spinner and the refresh
            // indicator stop.
            binding.toolbarLayout.hideLoadingOnNavigationBar()
            binding.swipeLayout.isRefreshing = false
        }
    }

    // A new comment, or with key "toCommentId" a reply, or with "selfCommentId" an edit
    private fun openComment(key: String?, commentId: String?) {
        val intent = Intent(this, ForumCommentCreateActivity::class.java)
        intent.putExtra("sectionId", section?.objectId)
        intent.putExtra("postId", post?.objectId)
        // With no key, the comment screen gets only the section and post ids and creates a new
        // comment.
        key?.let { intent.putExtra(it, commentId) }
        startActivityForResult(intent, REQUEST_CODE_COMMENT)
    }

    private fun showEditDialog() {
        val dialogBinding = PostEditDialogBinding.inflate(layoutInflater)
        // show returns the dialog, so each button can dismiss it before acting.
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).show()
        dialogBinding.postEdit.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(this, ForumPostCreateActivity::class.java)
            intent.putExtra("sectionId", section?.objectId)
            intent.putExtra("postId", post?.objectId)
            startActivityForResult(intent, REQUEST_CODE_EDIT_POST)
        }
        dialogBinding.postDelete.setOnClickListener {
            dialog.dismiss()
            post?.let { deleted ->
                call {
                    // The screen closes only after the delete succeeds. A failure leaves it open
                    // with the error shown.
                    KmmForumManager.deleteForumPost(deleted, it)
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled child screen changes nothing. Any OK result marks this screen as changed
        // too.
        if (resultCode != RESULT_OK) return
        setResult(RESULT_OK)
        if (requestCode == REQUEST_CODE_EDIT_POST) {
            // The post is reread from the manager by its id, so the edit made in the other screen
            // is shown.
            post = post?.objectId?.let { KmmForumManager.getForumPost(section?.objectId, it) }
            showPost()
        } else {
            commentAdapter.addDataAndSubmit(KmmForumManager.sortedCommentInOrders(section, post))
            // Once the list has been redrawn
            if (data?.getBooleanExtra("scrollToBottom", false) == true) {
                // 0.5 seconds becomes 500 ms in runAfterDelay, enough for the redraw before
                // scrolling to the end.
                Util.runAfterDelay(0.5f) { binding.scrollView.fullScroll(View.FOCUS_DOWN) }
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The edit button is added only for the user's own post. The menu is never invalidated, so
        // it reflects the post as it was at start.
        if (post?.let { KmmForumManager.isMy(it) } == true) {
            menu.add(Menu.NONE, R.id.post_edit, Menu.NONE, R.string.common_text_edit)
                .setIcon(R.drawable.mtk_common_ic_baseline_edit_24)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.post_edit) {
            showEditDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * The two codes let onActivityResult tell a post edit apart. Any other code counts as a
         * comment result.
         */
        private const val REQUEST_CODE_COMMENT = 4996
        private const val REQUEST_CODE_EDIT_POST = 4998
    }
}
