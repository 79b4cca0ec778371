/*
 * Shows the posts of one forum section, which it looks up from the "sectionId" extra. Posts come
 * either from data KmmForumManager already holds or from a back-end query signed with the user's
 * encrypted code. Both paths end in setUpAdapter, which submits the manager's sorted posts to a
 * lazily built adapter. The create button opens either the post or the profile screen. Any OK
 * result from a child screen refreshes the list and marks this screen's own result as OK.
 */
package io.lorralor.sdk.forum.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.common.BaseAppCompatActivity
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.forum.adapter.PostAdapter
import io.lorralor.sharedmodule.databinding.ForumSectionActivityBinding
import io.lorralor.sharedmodule.manager.KmmForumManager
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmUserCodeManager
import io.lorralor.sharedmodule.model.KmmForumSection
import io.lorralor.sharedmodule.utils.showErrorSnackBar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class ForumPostListActivity: BaseAppCompatActivity() {
    /**
     * Runs on the main thread, and so do the back end's callbacks.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Assigned first in onCreate; every later method reads it, so none may run before that.
     */
    private lateinit var binding: ForumSectionActivityBinding

    var section: KmmForumSection? = null
    private var postCount: Int = 0

    private var postLayoutManager: RecyclerView.LayoutManager? = null
    private var postAdapter: PostAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ForumSectionActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val activity = this

        // A pull-to-refresh always forces a back-end query, even when posts are already held.
        binding.refreshLayout.setOnRefreshListener {
            callGetForumPost(true)
        }

        // Without the extra, section stays null and that null is passed on to every
        // KmmForumManager call.
        intent.extras?.let {
            it.getString("sectionId")?.let { sectionId ->
                section = KmmForumManager.getForumSection(sectionId)
                postCount = section?.postCount ?: 0
            }
        }

        postLayoutManager = LinearLayoutManager(this)
        binding.postRecyclerView.layoutManager = postLayoutManager
        binding.toolbarLayout.setTitleText(section?.sectionName)

        binding.postCreate.setOnClickListener {
            Util.addHaptic(it)
            // The spinner shown here is only hidden in onStop, once the child screen has covered
            // this one.
            binding.postCreate.showLoadingSpinner()
            if (KmmIdentityManager.hasForumProfile()) {
                val intent = Intent(activity, ForumPostCreateActivity::class.java)
                intent.putExtra("sectionId", activity.section?.objectId)
                activity.startActivityForResult(intent, REQUEST_CODE_CREATE_POST)
            } else {
                val intent = Intent(activity, ForumProfileCreateActivity::class.java)
                activity.startActivityForResult(intent, REQUEST_CODE_CREATE_PROFILE)
            }
        }

        // The first load is not forced, so posts the manager already holds are shown without a
        // query.
        callGetForumPost(false)
    }

    fun callGetForumPost(force: Boolean) {
        // A non-null return is taken to mean posts are already available. For example, force=false
        // with a non-null value shows them at once, while force=true always queries.
        val isNeedQuerying = KmmForumManager.getForumPosts(section)

        scope.launch {
            if(!force && isNeedQuerying != null) { //first inflate
                setUpAdapter()
                return@launch
            }

            // This indicator is cleared by endRefreshing in the query callback, on success and on
            // error alike.
            binding.toolbarLayout.showLoadingOnNavigationBar()

            val userCode = KmmIdentityManager.getAppTestUserCode(this@ForumPostListActivity)
            val signature = KmmUserCodeManager.getEncryptedUserCode(userCode)

            KmmForumManager.getForumPosts(section, KmmIdentityManager.getCampaignId(), signature) { error ->
                // The scope cancelled in onDestroy arrives here as an error; the screen is gone
                if (error is CancellationException) return@getForumPosts
                // Runs before the branch so that a failed query also clears both loading
                // indicators.
                endRefreshing()

                if (error != null) {
                    // The snackbar's retry action forces a new query rather than reusing held
                    // data.
                    showErrorSnackBar(this@ForumPostListActivity, error, true) {
                        callGetForumPost(true)
                    }
                } else {
                    setUpAdapter()
                }
            }
        }
    }

    fun endRefreshing() {
        binding.toolbarLayout.hideLoadingOnNavigationBar()
        if (binding.refreshLayout.isRefreshing)
            binding.refreshLayout.isRefreshing = false
    }

    /**
     * Builds the adapter once; later calls only submit a freshly sorted list to it.
     */
    fun setUpAdapter() {
        if(postAdapter == null) {
            val activity = this
            postAdapter = PostAdapter(this) { post ->
                post?.let {
                    val intent = Intent(activity, ForumPostDetailActivity::class.java)
                    intent.putExtra("postId", it.objectId)
                    intent.putExtra("sectionId", activity.section?.objectId)
                    activity.startActivityForResult(intent, REQUEST_CODE_VIEW_POST)
                }
            }
            // Called from the main-thread scope, so this runs at once and the adapter is attached
            // before its first submit.
            runOnUiThread {
                binding.postRecyclerView.adapter = postAdapter
                postAdapter?.addDataAndSubmit(KmmForumManager.sortedForumPosts(section))
            }
        } else {
            postAdapter?.addDataAndSubmit(KmmForumManager.sortedForumPosts(section))
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled child screens change nothing, neither the list nor this screen's result.
        if (resultCode == Activity.RESULT_OK) {
            // The section list redraws its counts
            setResult(Activity.RESULT_OK, Intent().putExtra("force", true))
            when (requestCode) {
                REQUEST_CODE_VIEW_POST -> {
                    postAdapter?.addDataAndSubmit(KmmForumManager.sortedForumPosts(section))
                }
                REQUEST_CODE_CREATE_PROFILE -> {
                    postAdapter?.addDataAndSubmit(KmmForumManager.sortedForumPosts(section))
                }
                REQUEST_CODE_CREATE_POST -> {
                    binding.toolbarLayout.showLoadingOnNavigationBar()
                    // The scroll to the top is repeated after the delay, and the navigation-bar
                    // loading shown above is hidden only then.
                    binding.postRecyclerView.smoothScrollToPosition(0)
                    postAdapter?.addDataAndSubmit(KmmForumManager.sortedForumPosts(section))

                    val activity = this
                    Util.runAfterDelay(1.0f) {
                        activity.binding.postRecyclerView.smoothScrollToPosition(0)
                        activity.binding.toolbarLayout.hideLoadingOnNavigationBar()
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Ensures the create button does not stay spinning when the user returns from the child
        // screen.
        binding.postCreate.hideLoadingSpinner()
    }

    override fun onDestroy() {
        // Cancelling first means queries still in flight report CancellationException, which the
        // callback ignores.
        scope.cancel()
        super.onDestroy()
    }


    /**
     * These codes tell the child screens apart in onActivityResult, so each must stay distinct.
     */
    companion object {
        const val REQUEST_CODE_VIEW_POST = 4999
        const val REQUEST_CODE_CREATE_PROFILE = 4997
        const val REQUEST_CODE_CREATE_POST = 4998
    }
}
