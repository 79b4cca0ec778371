/*
 * Lets the participant set a forum nickname and pick an emoji, then sends both to the back end.
 * onCreate fills the nickname field from the current participant and builds one emoji button per
 * entry of forum_emoji_image_name. Each tap stores that name in emoji and re-runs showChosenEmoji,
 * which finds the chosen button by its tag. save checks the trimmed nickname, then runs the
 * network calls in scope, which runs on the main thread. onDestroy cancels scope, so a save still
 * running ends with the screen.
 */
package io.lorralor.sdk.forum.activity

import android.os.Bundle
import android.text.InputType
import android.widget.ImageView
import io.lorralor.sdk.common.BaseAppCompatActivity
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.forum.util.Util as ForumUtil
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.ForumProfileCreateBinding
import io.lorralor.sharedmodule.manager.KmmForumManager
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmUserCodeManager
import io.lorralor.sharedmodule.utils.showErrorSnackBar
import io.lorralor.sharedmodule.utils.showSnackBar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The participant's forum profile: a nickname and one of the forum emoji. Returns RESULT_OK once
 * the back end has saved it; the callers read it back from KmmIdentityManager.participant.
 */
class ForumProfileCreateActivity: BaseAppCompatActivity() {
    /**
     * Set in onCreate before any other member reads it, so nothing may touch it earlier.
     */
    private lateinit var binding: ForumProfileCreateBinding
    /**
     * Main means code after each suspension resumes on the UI thread, so the coroutine can touch
     * views, set the result and finish.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    // The chosen name of forum_emoji_image_name
    private var emoji: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ForumProfileCreateBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbarLayout.toolbar)
        binding.toolbarLayout.toolbar?.setNavigationOnClickListener { finish() }
        binding.toolbarLayout.setTitleText(getString(R.string.common_text_create_forum_profile))

        val participant = KmmIdentityManager.participant
        binding.newNickname.setHintText(getString(R.string.forum_nickname))
        binding.newNickname.setInputType(InputType.TYPE_CLASS_TEXT)
        binding.newNickname.textField.setText(participant?.forumNickName)

        // One button an emoji, in the arrays' order; the participant's emoji is chosen, or the first
        val names = resources.getStringArray(R.array.forum_emoji_image_name)
        // If the stored emoji is no longer in the array, it falls back to the first name. The
        // array must not be empty, since names[0] would throw.
        emoji = participant?.forumEmoji?.takeIf { it in names } ?: names[0]
        // One column per name keeps every button in a single row, for example six names give six
        // columns.
        binding.profileGrid.columnCount = names.size
        for (name in names) {
            val button = ImageView(this)
            button.setImageResource(ForumUtil.getForumImageId(this, name))
            // The tag is the only link showChosenEmoji uses between a button and the name in
            // emoji.
            button.tag = name
            button.setOnClickListener {
                Util.addHaptic(it)
                emoji = name
                showChosenEmoji()
            }
            binding.profileGrid.addView(button)
        }
        // Runs once after all buttons are added, so the starting choice is highlighted before any
        // tap.
        showChosenEmoji()

        binding.saveNewProfile.setOnClickListener {
            Util.addHaptic(it)
            save()
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    // The chosen emoji is activated, the others dimmed
    private fun showChosenEmoji() {
        for (i in 0 until binding.profileGrid.childCount) {
            val button = binding.profileGrid.getChildAt(i)
            // Compares the tag string with emoji by value. Exactly one button matches, because
            // emoji always holds a name from the array.
            button.isActivated = button.tag == emoji
            button.alpha = if (button.isActivated) 1f else 0.4f
        }
    }

    private fun save() {
        // Trimming means " Ann " is sent as "Ann", and a name made only of spaces counts as empty.
        val nickname = binding.newNickname.text.trim()
        if (nickname.isEmpty()) {
            showSnackBar(this, getString(R.string.forum_no_nickname), null, null)
            return
        }
        // The spinner stays until this screen finishes or the catch block hides it.
        binding.saveNewProfile.showLoadingSpinner()
        scope.launch {
            try {
                // The user code is encrypted before it goes to updateForumProfile with the
                // nickname and emoji.
                val userCode = KmmUserCodeManager.getEncryptedUserCode(KmmIdentityManager.getAppTestUserCode(this@ForumProfileCreateActivity))
                KmmForumManager.updateForumProfile(nickname, emoji, userCode)
                // RESULT_OK is set only after updateForumProfile returns without throwing.
                setResult(RESULT_OK)
                finish()
            } catch (error: Throwable) {
                // Cancellation from onDestroy is rethrown, so a screen that is going away gets no
                // error snackbar.
                if (error is CancellationException) throw error
                binding.saveNewProfile.hideLoadingSpinner()
                // The retry action calls save again, which re-reads and re-checks the nickname
                // field as it is at that moment.
                showErrorSnackBar(this@ForumProfileCreateActivity, error, true) { save() }
            }
        }
    }
}
