/*
 * Lets a participant write a new forum post or edit an existing one, with a title, a rich-text
 * description and attached images or videos. onCreate reads the section and optional post from
 * intent extras, fills the editors and builds the attachment list. The menu adds media through
 * MediaPicker or opens the profile editor. attachedMedias is the shared list: setMedia appends to
 * it, the adapter's remove callback filters it, and saveNewPost uploads only its local entries
 * before returning RESULT_OK with forceUpdate.
 */
package io.lorralor.sdk.forum.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.SpannedString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.lorralor.sdk.common.BaseAppCompatActivity
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.forum.adapter.ImagesAdapter
import io.lorralor.sdk.forum.util.Util as ForumUtil
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.ForumPostCreateBinding
import io.lorralor.sharedmodule.manager.KmmForumManager
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmUserCodeManager
import io.lorralor.sharedmodule.media.MediaFile
import io.lorralor.sharedmodule.media.MediaPicker
import io.lorralor.sharedmodule.model.ForumAttachedFile
import io.lorralor.sharedmodule.model.KmmForumPost
import io.lorralor.sharedmodule.model.KmmForumSection
import io.lorralor.sharedmodule.model._AttachedMedia
import io.lorralor.sharedmodule.utils.showErrorSnackBar
import io.lorralor.sharedmodule.utils.showSnackBar

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ForumPostCreateActivity: BaseAppCompatActivity() {
    lateinit var binding: ForumPostCreateBinding
    private var imageLayoutManager: RecyclerView.LayoutManager? = null
    var imagesAdapter: ImagesAdapter? = null

    /**
     * Non-null means edit mode. It is set from the "postId" extra, and replaced by the post the
     * server returns after an attachment is deleted.
     */
    var postInEdit: KmmForumPost? = null
    private var section: KmmForumSection? = null

    /**
     * Main dispatcher, so UI calls inside launched blocks run on the main thread. It is cancelled
     * in onDestroy, which stops pending saves and deletions.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * The spinner is hidden again in the failure branch of saveNewPost and in onStop.
     */
    private val saveOnClickListener = View.OnClickListener {
        Util.addHaptic(it)
        binding.saveNewPost.showLoadingSpinner()
        saveNewPost()
    }

    /**
     * Both fields need non-whitespace text, so a title of "  " keeps Save disabled. Both editors'
     * change listeners call this.
     */
    private fun enableSaveButtonIfneeded() {
        binding.saveNewPost.isEnabled = !binding.titleEditor.text.isNullOrBlank() && !binding.descEditor.text.isNullOrBlank()
    }

    /**
     * Replaced as a whole on every change and then resubmitted to the adapter. Entries from an
     * existing post carry parseObjectId, while freshly picked ones have null.
     */
    var attachedMedias: List<ImagesAdapter.Companion.RawImageDic> = emptyList()
    /**
     * Only works if this activity forwards onActivityResult and onRequestPermissionsResult to it,
     * as done below.
     */
    private val mediaPicker = MediaPicker(this)

    /**
     * Validates again because the error snackbar's retry calls this directly, bypassing the button
     * state.
     */
    private fun saveNewPost() {
        if (binding.titleEditor.text.isNullOrBlank()) {
            Toast.makeText(this, R.string.forum_no_title, Toast.LENGTH_LONG).show()
            return
        }
        if (binding.descEditor.text.isNullOrBlank()) {
            Toast.makeText(this, R.string.forum_no_description, Toast.LENGTH_LONG).show()
            return
        }

        // Only newly attached local media need uploading
        val imageFiles = attachedMedias.filter { it.url != null && it.parseObjectId == null}.mapNotNull {
            val mediaPath = Util.getMediaPath(this, Uri.parse(it.url))
            if (mediaPath != null) {
                ForumAttachedFile(mediaPath, it.bitmap?.let { bitmap -> listOf(bitmap.width, bitmap.height) })
            } else {
                null
            }
        }

        scope.launch {
            try {
                val userCode = KmmUserCodeManager.getEncryptedUserCode(KmmIdentityManager.getAppTestUserCode(this@ForumPostCreateActivity))
                // The description is sent as HTML with a <br> after each closing paragraph tag
                // followed by a newline. For example, "<p>a</p>\n<p>b</p>\n" becomes
                // "<p>a</p><br>\n<p>b</p><br>\n".
                val desc = HtmlCompat.toHtml(SpannedString(binding.descEditor.text), 0).replace("</p>\n", "</p><br>\n")

                // Both branches pass the same arguments. In the create branch postInEdit?.objectId
                // is always null.
                if (postInEdit != null) {
                    // The progress callback updates the upload indicator while files upload. The
                    // indicator is hidden once the call returns.
                    KmmForumManager.updateForumPostWithImages(
                        imageFiles,
                        KmmIdentityManager.getCampaignId(), KmmIdentityManager.getParticipant()?.objectId, postInEdit?.objectId,
                        binding.titleEditor.text.trim().toString(), desc,
                        section?.objectId,
                        userCode
                    ) { progress, percentage ->
                        Util.showUploadProgress(this@ForumPostCreateActivity, progress, percentage)
                    }

                    Util.hideUploadProgress(this@ForumPostCreateActivity)

                    showSnackBar(this@ForumPostCreateActivity, resources.getString(R.string.common_text_successfully_updated), null, null)

                    // forceUpdate is put in the result so the caller can tell a post was saved.
                    setResult(RESULT_OK, Intent().apply { putExtra("forceUpdate", true) })
                    finish()
                } else {
                    KmmForumManager.createForumPostWithImages(
                        imageFiles,
                        KmmIdentityManager.getCampaignId(), KmmIdentityManager.getParticipant()?.objectId, postInEdit?.objectId,
                        binding.titleEditor.text.trim().toString(), desc,
                        section?.objectId,
                        userCode
                    ) { progress, percentage ->
                        Util.showUploadProgress(this@ForumPostCreateActivity, progress, percentage)
                    }

                    Util.hideUploadProgress(this@ForumPostCreateActivity)

                    showSnackBar(this@ForumPostCreateActivity, resources.getString(R.string.common_text_successfully_created), null, null)

                    setResult(RESULT_OK, Intent().apply { putExtra("forceUpdate", true) })
                    finish()
                }
            } catch (error: Throwable) {
                // Rethrown so that cancellation from onDestroy is not reported to the user as an
                // error.
                if (error is CancellationException) throw error
                binding.saveNewPost.hideLoadingSpinner()
                Util.hideUploadProgress(this@ForumPostCreateActivity)
                // Retry runs the whole save again, including validation and rebuilding the file
                // list.
                showErrorSnackBar(this@ForumPostCreateActivity, error, true) {
                    saveNewPost()
                }
            }
        }
    }

    /**
     * A video entry has no bitmap. For an image with a null bitmap, the `?: return` leaves
     * setMedia, so nothing is added.
     */
    private fun setMedia(file: MediaFile) {
        val rawImageDic = file.uri.toString().let {
            if (file.type == MediaFile.Type.VIDEO) {
                ImagesAdapter.Companion.RawImageDic(
                    it,
                    null,
                    null,
                    null,
                    _AttachedMedia(null, it, null, "video")
                )
            } else {
                ImagesAdapter.Companion.RawImageDic(
                    it,
                    file.bitmap ?: return,
                    null,
                    null,
                    _AttachedMedia(null, it, null, "image")
                )
            }
        }
        attachedMedias = attachedMedias.plus(rawImageDic)
        setupAttachedImagesAdapterIfNeeded()
    }

    /**
     * The adapter is created only once. Later calls just resubmit the current list.
     */
    private fun setupAttachedImagesAdapterIfNeeded() {
        if (imagesAdapter == null) {
            imagesAdapter = ImagesAdapter(this) {
                // Remote attachments of an existing post are deleted on the server
                if (postInEdit != null && it?.remoteUrl != null) {
                    scope.launch {
                        binding.toolbarLayout.showLoadingOnNavigationBar()

                        try {
                            val userCode = KmmUserCodeManager.getEncryptedUserCode(KmmIdentityManager.getAppTestUserCode(this@ForumPostCreateActivity))
                            // The post is replaced by the returned one so later saves use its
                            // current state.
                            postInEdit = KmmForumManager.deleteForumPostAttachment(it.parseObjectId, postInEdit?.objectId, KmmIdentityManager.getParticipant()?.objectId, userCode)

                            // Removal matches by url, so every entry with the same url is dropped.
                            attachedMedias = attachedMedias.filter { img -> img.url != it.url }
                            imagesAdapter?.addDataAndSubmit(attachedMedias)
                        } catch (error: Throwable) {
                            if (error is CancellationException) throw error
                            showErrorSnackBar(this@ForumPostCreateActivity, error, true, null)
                        }

                        // Runs after both success and handled failure, so the toolbar spinner does
                        // not stay visible.
                        binding.toolbarLayout.hideLoadingOnNavigationBar()
                    }
                } else {
                    // Entries picked in this session, or any entry of a new post, are only removed
                    // locally.
                    attachedMedias = attachedMedias.filter { img -> img.url != it?.url }
                    imagesAdapter?.addDataAndSubmit(attachedMedias)
                }
            }
            binding.postImageAttachingPanel.setAdapter(imagesAdapter)
            imagesAdapter?.addDataAndSubmit(attachedMedias)
        } else {
            imagesAdapter?.addDataAndSubmit(attachedMedias)
        }
    }

    /**
     * The picker gets the result first so a picked file reaches its callback. The profile refresh
     * only happens for a successful profile edit.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        mediaPicker.onActivityResult(requestCode, resultCode, data)

        when {
            resultCode == RESULT_OK && requestCode == REQUEST_CODE_PROFILE_UPDATE -> {
                // Re-reads the participant, since the profile screen may have changed the icon or
                // nickname.
                binding.postWriterProfileIcon.setImageResource(ForumUtil.profileIconResourceId(this, KmmIdentityManager.getParticipant())); binding.postWriterNickname.text = KmmIdentityManager.getParticipant()?.forumNickName
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ForumPostCreateBinding.inflate(layoutInflater)
        setContentView(binding.root)

        imageLayoutManager = LinearLayoutManager(this)

        // Setup Toolbar
        setSupportActionBar(binding.toolbarLayout.toolbar)
        binding.toolbarLayout.toolbar?.setNavigationOnClickListener { finish() }
        binding.postImageAttachingPanel.layoutManager = imageLayoutManager

        // The section is loaded first because the post lookup takes the section's objectId.
        // Without "sectionId", null is passed.
        intent.getStringExtra("sectionId")?.let { section = KmmForumManager.getForumSection(it) }
        intent.getStringExtra("postId")?.let { postInEdit = KmmForumManager.getForumPost(section?.objectId, it) }

        binding.postWriterProfileIcon.setImageResource(ForumUtil.profileIconResourceId(this, KmmIdentityManager.getParticipant()))
        binding.postWriterNickname.text = KmmIdentityManager.getParticipant()?.forumNickName
        // In edit mode the editor is prefilled with the existing post text.
        binding.descEditor.setupTextEdit(postInEdit?.postText, resources.getString(R.string.common_text_description)) {
            enableSaveButtonIfneeded()
        }
        binding.descEditor.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        binding.titleEditor.setHintText(resources.getString(R.string.common_text_title))
        binding.titleEditor.addTextChangeListener(null, null) {
            enableSaveButtonIfneeded()
        }
        binding.titleEditor.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        binding.saveNewPost.setOnClickListener(saveOnClickListener)
        // Disabled until the listeners see both fields filled.
        binding.saveNewPost.isEnabled = false

        if (postInEdit != null) {
            binding.titleEditor.textField.setText(postInEdit?.postTitle)
            binding.toolbarLayout.setTitleText(resources.getString(R.string.common_text_edit_post))
        } else {
            binding.toolbarLayout.setTitleText(resources.getString(R.string.common_text_new_post))
        }
        // Remote media use url both as url and remoteUrl and keep their objectId. Because of this
        // they are skipped by the upload filter, and removing one deletes it on the server.
        postInEdit?.medias?.let { attachedMedias = it.map { ImagesAdapter.Companion.RawImageDic(it.url, null, it.url, it.objectId, it) } }

        setupAttachedImagesAdapterIfNeeded()

        binding.titleEditor.requestFocus()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.image_add_menu, menu)
        return true
    }

    /**
     * Falls through to super for every item, so its return value is what the menu reports.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_add_photo -> {
                Util.addHaptic(window.decorView.rootView)
                // A null pick, as when the picker is dismissed, is ignored.
                mediaPicker.show(MediaPicker.PickType.ALL, true) {
                    it?.let { setMedia(it) }
                }
            }
            R.id.action_edit_profile -> {
                Util.addHaptic(window.decorView.rootView)
                // The result is matched by REQUEST_CODE_PROFILE_UPDATE in onActivityResult.
                startActivityForResult(
                    Intent(this, ForumProfileCreateActivity::class.java),
                    REQUEST_CODE_PROFILE_UPDATE
                )
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStop() {
        super.onStop()
        // Clears the spinner so it is not left showing when the user returns to the screen.
        binding.saveNewPost.hideLoadingSpinner()
    }

    override fun onDestroy() {
        // Cancelled before super so no launched block touches the binding after destruction.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_CODE_PROFILE_UPDATE = 4997
    }
}
