/*
 * Shows the forum's sections in a list, or an empty placeholder when the participant is excluded
 * from the forum, the fetch fails or no sections come back. onCreate sets up the list's layout
 * manager and then calls callGetForumSections. That method checks exclusion, then in a main-thread
 * coroutine gets the encrypted user code and asks KmmForumManager to load the sections, reading
 * them back from the manager in the callback. Tapping a section opens ForumPostListActivity for a
 * result, and a result carrying "force" redraws the rows; onDestroy cancels the coroutine scope.
 */
package io.lorralor.sdk.forum.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.common.BaseAppCompatActivity
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.forum.adapter.SectionAdapter
import io.lorralor.sharedmodule.databinding.ForumMainActivityBinding
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmForumManager
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmUserCodeManager
import io.lorralor.sharedmodule.utils.showErrorSnackBar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ForumSectionListActivity: BaseAppCompatActivity() {
    companion object {
        /**
         * Tags the post-list launch so onActivityResult reacts only to results coming back from
         * it.
         */
        const val REQUEST_CODE_VIEW_LIST = 4999
    }

    lateinit var binding: ForumMainActivityBinding
    /**
     * Replaced with a new instance on every successful load, and null until one succeeds, so a
     * refresh before that does nothing.
     */
    private var sectionAdapter: SectionAdapter? = null
    private var sectionLayoutManager: RecyclerView.LayoutManager? = null
    /**
     * Tied to this screen's lifetime: onDestroy cancels it, which is why the fetch callback
     * filters out CancellationException.
     */
    val scope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * Also the retry action of the error snackbar, so each retry runs the exclusion check again
     * and, on success, builds a new adapter.
     */
    private fun callGetForumSections() {
        var excludedFromForum: Boolean
        // The APP system type also passes the participant's campaign to the exclusion check; every
        // other type passes only the participant.
        when (KmmIdentityManager.systemType) {
            KmmSystemType.APP -> {
                excludedFromForum = KmmForumManager.excludedFromForum(KmmIdentityManager.participant?.campaign, KmmIdentityManager.participant)
            }
            else -> {
                excludedFromForum = KmmForumManager.excludedFromForum(KmmIdentityManager.participant)
            }
        }

        // Forum이 필터링 되어야 하면, 즉 접근 불가면 UI 변경 후 종료
        if (excludedFromForum) {
            binding.emptyChatContainer.visibility = View.VISIBLE
            binding.sectionRecyclerView.visibility = View.GONE
            return
        }

        // Runs on the main thread, and so does the callback.
        scope.launch {
            val encryptedUserCode = KmmUserCodeManager.getEncryptedUserCode(
                KmmIdentityManager.getAppTestUserCode(this@ForumSectionListActivity))
            // The callback hides this again as its first real step, but a cancellation returns
            // before that, leaving it shown on a screen that is already going away.
            binding.toolbarLayout.showLoadingOnNavigationBar()
            KmmForumManager.getForumSections(
                KmmIdentityManager.campaignId,
                KmmIdentityManager.participant?.objectId,
                encryptedUserCode) { it ->
                // The scope cancelled in onDestroy arrives here as an error; the screen is gone
                if (it is CancellationException) return@getForumSections
                binding.toolbarLayout.hideLoadingOnNavigationBar()

                // onFailure
                if (it != null) {
                    showErrorSnackBar(this@ForumSectionListActivity, it, true) {
                        callGetForumSections()
                    }
                    runOnUiThread {
                        binding.emptyChatContainer.visibility = View.VISIBLE
                        binding.sectionRecyclerView.visibility = View.GONE
                    }
                }
                // onSuccess
                else {
                    // The callback only reports an error, so on success the sections are read back
                    // from the manager's state; ifEmpty turns an empty list into null, so an empty
                    // and a missing result both show the placeholder.
                    val forumSections = KmmForumManager.getForumSections().ifEmpty { null }
                    if (forumSections != null) {
                        sectionAdapter = SectionAdapter(this@ForumSectionListActivity) {
                            Util.addHaptic(binding.root)
                            // 목록 화면으로 이동
                            val intent = Intent(this@ForumSectionListActivity, ForumPostListActivity::class.java)
                            // The post list gets the tapped section's objectId under the
                            // "sectionId" key.
                            intent.putExtra("sectionId", it.objectId)
                            startActivityForResult(intent, REQUEST_CODE_VIEW_LIST)
                        }
                        runOnUiThread {
                            binding.emptyChatContainer.visibility = View.GONE
                            binding.sectionRecyclerView.visibility = View.VISIBLE
                            binding.sectionRecyclerView.adapter = sectionAdapter
                            // The adapter is attached before the data is submitted; the adapter
                            // does the submit asynchronously.
                            sectionAdapter?.addDataAndSubmit(forumSections)
                        }
                    } else {
                        runOnUiThread {
                            binding.emptyChatContainer.visibility = View.VISIBLE
                            binding.sectionRecyclerView.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results tagged with REQUEST_CODE_VIEW_LIST and carrying a true "force" extra
        // lead to a redraw; a missing extra reads as false.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_VIEW_LIST) {
            if (data != null) {
                val extras = data.extras
                // ForumSectionListActivity 내 section row update
                if (extras != null && extras.getBoolean("force")) {
                    runOnUiThread {
                        // Rebinds every row from the adapter's current data without fetching
                        // again, which picks up section changes made in the post list.
                        sectionAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ForumMainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sectionLayoutManager = LinearLayoutManager(this)
        binding.sectionRecyclerView.layoutManager = sectionLayoutManager

        KmmIdentityManager.participant

        callGetForumSections()
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so a pending fetch does not touch the binding after the
        // screen is torn down.
        scope.cancel()
        super.onDestroy()
    }
}
