/*
 * Provides the screen for writing a forum comment, a reply to a comment, or an edit of the user's
 * own comment, with image and video attachments. onCreate reads section, post and comment ids from
 * the intent and looks each one up through KmmForumManager. It then fills the header with the
 * author of the replied comment or post and, when editing, loads the existing text and
 * attachments. Picked media goes from MediaPicker into setMedia, which extends attachedMedias and
 * refreshes the ImagesAdapter. saveComment turns the editor text into HTML, uploads only newly
 * picked local files, then updates or creates the comment on the main-thread scope, which
 * onDestroy cancels.
 */
package io.lorralor.sdk.forum.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.SpannedString
import android.view.Menu
import android.view.MenuItem
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.common.BaseAppCompatActivity
import io.lorralor.sdk.common.util.HtmlUtil
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.common.util.Util.addHaptic
import io.lorralor.sdk.forum.adapter.ImagesAdapter
import io.lorralor.sdk.forum.util.Util.profileIconResourceId
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.ForumCommentActivityBinding
import io.lorralor.sharedmodule.manager.KmmForumManager
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmUserCodeManager
import io.lorralor.sharedmodule.media.MediaFile
import io.lorralor.sharedmodule.media.MediaPicker
import io.lorralor.sharedmodule.model.ForumAttachedFile
import io.lorralor.sharedmodule.model.KmmForumComment
import io.lorralor.sharedmodule.model.KmmForumPost
import io.lorralor.sharedmodule.model.KmmForumSection
import io.lorralor.sharedmodule.model._AttachedMedia
import io.lorralor.sharedmodule.utils.KmmStrings
import io.lorralor.sharedmodule.utils.showErrorSnackBar
import io.lorralor.sharedmodule.utils.showSnackBar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ForumCommentCreateActivity: BaseAppCompatActivity() {

    companion object {
        /**
         * onActivityResult matches this code to the return from ForumProfileCreateActivity, and on
         * RESULT_OK it reloads the header icon and nickname from the current participant.
         */
        private const val REQUEST_CODE_PROFILE_UPDATE = 4997
    }

    private lateinit var binding: ForumCommentActivityBinding

    /**
     * Filled in onCreate from intent ids. A non-null selfComment switches saveComment into update
     * mode; toComment is the comment being replied to.
     */
    var section: KmmForumSection? = null
    var post: KmmForumPost? = null
    private var toComment: KmmForumComment? = null
    var selfComment: KmmForumComment? = null

    private var imageLayoutManager: RecyclerView.LayoutManager? = null
    private var imagesAdapter: ImagesAdapter? = null

    /**
     * The Main dispatcher lets the coroutine bodies touch views and call finish directly.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * Each change assigns a new list. Entries built from an edited comment's existing medias carry
     * that media's objectId. Entries picked in this session get null there, which is how
     * saveComment tells them apart.
     */
    var attachedMedias: List<ImagesAdapter.Companion.RawImageDic> = listOf()

    /**
     * Receives the activity's result and permission callbacks, which are forwarded in
     * onActivityResult and onRequestPermissionsResult.
     */
    private val mediaPicker = MediaPicker(this)

    /**
     * Runs on every editor change and once in onCreate. Text of only spaces or newlines, such as "
     * \n", keeps Save disabled.
     */
    private fun enableConfirmButtonIfNeeded() {
        val text = binding.commentDescEditor.text
        binding.saveNewComment.isEnabled = !text.isBlank()
    }

    /**
     * The snackbar's retry action calls this again, so a retry re-reads the editor and the
     * attachment list as they are at that moment.
     */
    private fun saveComment() {
        binding.saveNewComment.addHaptic()
        val saveText = binding.commentDescEditor.text
        if(saveText.isBlank()) {
            showSnackBar(this, KmmStrings.get(this, "forum_no_comment"), KmmStrings.ok(this), null)
            return
        }
        binding.saveNewComment.showLoadingSpinner()

        // Only newly picked local media gets uploaded
        val medias = attachedMedias.filter{ media -> media.url != null && media.parseObjectId == null}
        // mapNotNull silently drops any picked item whose URI cannot be resolved to a file path.
        // Videos have no bitmap, so their dimens are null, while a 1080×720 image gives [1080,
        // 720].
        val attachedFiles = medias.mapNotNull {
            Util.getMediaPath(this, Uri.parse(it.url!!))?.let { path ->
                ForumAttachedFile(
                    path = path,
                    dimens = it.bitmap?.let { bitmap -> listOf(bitmap.width, bitmap.height)}
                )
            }
        }

        // The text is trimmed so leading and trailing blank lines are not sent.
        val encodingText = binding.commentDescEditor.text.trim().toString()
        // With this flag, each line of text becomes its own paragraph ending in "</p>\n". The
        // replace turns every such ending into "</p><br>\n", so two lines "a" and "b" get a line
        // break after each paragraph.
        val htmlVersion = HtmlCompat.toHtml(SpannedString(encodingText), HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
            .replace("</p>\n", "</p><br>\n")

        scope.launch {
            try {
                val testUserCode = KmmIdentityManager.getAppTestUserCode(this@ForumCommentCreateActivity)
                // The encrypted user code is fetched on every save and passed to whichever manager
                // call runs.
                val userCode = KmmUserCodeManager.getEncryptedUserCode(testUserCode)

                // Edit mode keeps the same comment id and does not pass toComment, so the reply
                // target stays as it was.
                if(selfComment != null) {
                    KmmForumManager.updateForumCommentWithImages(selfComment?.objectId, htmlVersion,
                        KmmIdentityManager.participant?.objectId, post?.objectId, section?.objectId, attachedFiles, userCode) {
                            sent, tot -> Util.showUploadProgress(this@ForumCommentCreateActivity, sent, tot)
                    }
                    // Reached only after the upload call returns, so the progress display stays up
                    // for the whole upload.
                    Util.hideUploadProgress(this@ForumCommentCreateActivity)
                    setResult(RESULT_OK)
                } else {
                    val newComment = KmmForumManager.createForumCommentWithImages(htmlVersion, KmmIdentityManager.participant?.objectId, post?.objectId,
                        toComment?.objectId, section?.objectId, attachedFiles, userCode) {
                            sent, tot -> Util.showUploadProgress(this@ForumCommentCreateActivity, sent, tot)
                    }
                    Util.hideUploadProgress(this@ForumCommentCreateActivity)

                    // The list is re-read after creation so that the new comment's position can be
                    // checked.
                    val comments = KmmForumManager.sortedCommentInOrders(section, post)
                    val isLastComment = (comments?.lastOrNull()?.objectId == newComment.objectId)
                    val data = Intent()
                    // A top-level comment always asks the caller to scroll to the bottom. A reply
                    // asks only when it sorts last, for example a reply to the final thread.
                    if(toComment == null || isLastComment)
                        data.putExtra("scrollToBottom", true)
                    setResult(RESULT_OK, data)
                }
                binding.saveNewComment.hideLoadingSpinner()
                finish()
            } catch (err: Throwable) {
                // Rethrowing keeps the scope cancelled in onDestroy from being shown as a save
                // error.
                if (err is CancellationException) throw err
                Util.hideUploadProgress(this@ForumCommentCreateActivity)
                binding.saveNewComment.hideLoadingSpinner()
                showErrorSnackBar(this@ForumCommentCreateActivity, err, true) { saveComment() }
            }
        }
    }

    /**
     * Runs on the main scope, so the list and the adapter are updated on the UI thread.
     */
    private fun setMedia(file: MediaFile) = scope.launch {
        val uriString = file.uri.toString()
        val media = when(file.type) {
            MediaFile.Type.VIDEO ->
                ImagesAdapter.Companion.RawImageDic(uriString, null, null, null,
                    _AttachedMedia(filename = uriString, type = "video"))
            else -> {
                val bitmap: Bitmap? = file.bitmap
                // An image for which MediaPicker gives no bitmap is dropped without any message.
                bitmap ?: return@launch
                ImagesAdapter.Companion.RawImageDic(uriString, bitmap, null, null,
                    _AttachedMedia(filename = uriString, type = "image"))
            }
        }
        attachedMedias = attachedMedias.plus(media)
        setupAttachedImages()
    }

    /**
     * The adapter is built once with a removal callback; later calls only resubmit the current
     * list.
     */
    internal fun setupAttachedImages() {
        if(imagesAdapter == null) {
            imagesAdapter = ImagesAdapter(this) { rawImage ->
                attachedMedias = attachedMedias.filter{ it.url != rawImage?.url}
                imagesAdapter?.addDataAndSubmit(attachedMedias)

                // Already uploaded attachments of an edited comment are removed on the server too
                if(rawImage!=null && rawImage.remoteUrl !=null && selfComment != null) {
                    scope.launch {
                        try {
                            val testUserCode = KmmIdentityManager.getAppTestUserCode(this@ForumCommentCreateActivity)
                            val userCode = KmmUserCodeManager.getEncryptedUserCode(testUserCode)
                            // The returned comment replaces selfComment, so later saves use the
                            // server's updated copy.
                            selfComment = KmmForumManager.deleteForumCommentAttachment(rawImage.parseObjectId, section?.objectId, post?.objectId,
                                selfComment?.objectId, KmmIdentityManager.participant?.objectId, userCode)
                        } catch (err: Throwable) {
                            if (err is CancellationException) throw err
                            showErrorSnackBar(this@ForumCommentCreateActivity, err, true, null)
                        }
                    }
                }
            }
            binding.imageAttachingPanel.setAdapter(imagesAdapter)
            imagesAdapter?.addDataAndSubmit(attachedMedias)
        } else {
            imagesAdapter?.addDataAndSubmit(attachedMedias)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mediaPicker.onActivityResult(requestCode, resultCode, data)

        // forum profile
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_PROFILE_UPDATE) {
            binding.writerProfileIcon.setImageResource(profileIconResourceId(this, KmmIdentityManager.participant))
            binding.writerNickname.text = KmmIdentityManager.participant?.forumNickName
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ForumCommentActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        imageLayoutManager = LinearLayoutManager(this)
        binding.imageAttachingPanel.layoutManager = imageLayoutManager

        // The section is looked up first because the post and comment lookups take its objectId.
        val sectionId = intent.getStringExtra("sectionId")
        if(sectionId != null) {
            section = KmmForumManager.getForumSection(sectionId)
        }

        val postId = intent.getStringExtra("postId")
        if(postId != null) {
            post = KmmForumManager.getForumPost(section?.objectId, postId)
        }

        val toCommentId = intent.getStringExtra("toCommentId")
        if(toCommentId != null) {
            toComment = KmmForumManager.getForumComment(section?.objectId, post?.objectId, toCommentId)
        }

        val selfCommentId = intent.getStringExtra("selfCommentId")
        if(selfCommentId != null) {
            // In edit mode, the comment's existing medias preload the attachment list, and
            // toComment comes from the edited comment, overriding any toCommentId extra.
            selfComment = KmmForumManager.getForumComment(section?.objectId, post?.objectId, selfCommentId)
            selfComment?.medias?.let {
                attachedMedias = it.map{mf ->
                    ImagesAdapter.Companion.RawImageDic(mf.url, null,
                        mf.url, mf.objectId, mf) }
            }
            toComment = selfComment?.toComment
        }

        setSupportActionBar(binding.toolbarLayout.toolbar)

        binding.toolbarLayout.toolbar?.setNavigationOnClickListener { finish() }

        binding.saveNewComment.setOnClickListener { saveComment() }
        // The header shows the author of the comment being replied to. When there is none, it
        // falls back to the post's author.
        toComment?.let { commentObj ->
            binding.writerProfileIcon.setImageResource(profileIconResourceId(this, commentObj.participant))
            binding.writerNickname.text = commentObj.participantDisplayName(this)
        } ?: run {
            post?.let { postObj ->
                binding.writerProfileIcon.setImageResource(profileIconResourceId(this, postObj.participant))
                binding.writerNickname.text = postObj.participantDisplayName(this)
            }
        }
        if(toComment != null)
            HtmlUtil.setHTMLString(binding.originalPost, toComment?.getCommentText(this))
        else if(post != null)
            HtmlUtil.setHTMLString(binding.originalPost, post?.postText)
        // Edit mode starts with the existing comment text, and each change re-checks whether Save
        // can be enabled.
        binding.commentDescEditor.setupTextEdit(selfComment?.commentText, resources.getString(R.string.common_text_comment)) { _ ->
            enableConfirmButtonIfNeeded()
        }
        binding.commentDescEditor.requestFocus()

        // Sets the Save button state for the preloaded text before any typing.
        enableConfirmButtonIfNeeded()
        // Shows any attachments preloaded from an edited comment.
        setupAttachedImages()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.image_add_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.action_add_photo -> {
                window.decorView.rootView.addHaptic()
                mediaPicker.show(MediaPicker.PickType.ALL, true) { file ->
                    file?.let { setMedia(it) }
                }
            }
            R.id.action_edit_profile -> {
                window.decorView.rootView.addHaptic()
                val profileCreateIntent = Intent(this@ForumCommentCreateActivity, ForumProfileCreateActivity::class.java)
                startActivityForResult(profileCreateIntent, REQUEST_CODE_PROFILE_UPDATE)
            }
        }
        // Every item, handled here or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStop() {
        super.onStop()
        // Only the spinner is reset here; a save already in progress keeps running until the scope
        // is cancelled.
        binding.saveNewComment.hideLoadingSpinner()
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops any pending save or attachment deletion from
        // touching views after the activity is gone.
        scope.cancel()
        super.onDestroy()
    }
}
