/*
 * Runs one survey section as either a vertical list of cells or a one-question-per-page pager,
 * both fed by the same adapter class and survey data, and relays user actions to
 * MTKSectionSurveyPresenter. The presenter loads questions and calls back through the View
 * contract (initViewAndStartSurvey, scrollToPosition, the finish methods), while the activity
 * keeps the toolbar title, progress bar and bottom buttons in step with the question in view.
 * Adapters, the cell listener, scroll listener and smooth scroller are created lazily and kept in
 * fields so repeated setup calls reuse them. On recreation the saved question id and position are
 * put back through restorePlace once the restored cells are in.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import io.lorralor.sdk.common.custom.widget.MTKPopup
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.custom.MTKKeyboardAppearance
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sdk.sectionsurvey.ui.adapter.SectionCellAdapter
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.BaseScrollSurveyViewHolder
import io.lorralor.sdk.sectionsurvey.ui.dialog.video.VideoDialogView
import io.lorralor.sdk.sectionsurvey.ui.dialog.voice.VoiceDialogView
import io.lorralor.sdk.sectionsurvey.ui.grid.MtkGridQuestionScrollActivity
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.databinding.ActivityScrollSurveyBinding
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager
import io.lorralor.sharedmodule.model.KmmParseObject
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.utils.KmmStrings
import io.lorralor.sharedmodule.utils.KmmSurveyUtil

import java.io.File

class MTKSectionSurveyActivity: MTKBaseSurveyActivity(), MTKSectionSurveyContract.View {
    /**
     * Created on first use by ensureOtherViewHolderListener and then shared by both adapters, so
     * vertical and paged cells report to the same handler.
     */
    private var otherViewHolderListener: OnCellListener? = null

    private lateinit var binding: ActivityScrollSurveyBinding

    private lateinit var presenter: MTKSectionSurveyPresenter

    /**
     * Public so other code can read it; the voice dialog's dismiss listener sets it back to false.
     */
    var initDialogInProgress = false
    private var sectionCellAdapter: SectionCellAdapter? = null
    private var sectionPagerAdapter: SectionCellAdapter? = null
    private var smoothScroller: RecyclerView.SmoothScroller? = null
    private var rvCellListScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Guards setupPagerOnce so the navigation callbacks are registered only on its first call,
     * even though both onCreate and initViewAndStartSurvey call it.
     */
    private var pagerCallbacksInitialized = false
    // What recreation puts back once the restored section's cells are in
    private var restorePlace: (() -> Unit)? = null

    /**
     * Read from the launch intent on every call; the default false applies when getIntent was not
     * used to start the activity.
     */
    private fun isRequired(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_REQUIRED, false)
    }

    /**
     * Shared by back press and the toolbar navigation button; a required survey ignores both, so
     * it can only end through the presenter's finish calls.
     */
    private fun confirmFinishSurvey() {
        if (isRequired())
            return

        // The cancel confirmation is asked only once any question has been engaged; with nothing
        // engaged the activity closes at once.
        if (KmmSurveyDataManager.didEngageAnyQuestions()) {
            MTKPopup()
                .setTitleText(resources.getString(R.string.common_text_are_you_sure))
                .setBodyText(resources.getString(R.string.common_msg_cancel_survey_confirm))
                .setConfirmBlock {
                    finish()
                }
                .showWithContext(this)
        } else {
            finish()
        }
    }

    /**
     * Returns the cached listener if there is one, otherwise builds it and stores it through also,
     * so each later call returns the same object.
     */
    private fun ensureOtherViewHolderListener(): OnCellListener {
        return otherViewHolderListener ?: object : OnCellListener {
            override fun playVideo(file: File) {
                playPreviewVideo(file)
            }

            override fun recordMedia(
                context: Context?,
                mediaType: String,
                questionId: String?,
                locale: String?,
                outputFile: File?,
                fixedRecordingTime: Int,
                finish: (recordingId: String?, localPath: String?, transcript: String?, seconds: Double?) -> Unit,
            ) {
                // Any of these being null makes the request a silent no-op: no dialog opens and
                // finish is never called.
                if (context == null || questionId == null || outputFile == null)
                    return

                // Only "video" and "voice" open a recorder; any other mediaType falls through and
                // nothing happens.
                when (mediaType) {
                    "video" -> {
                        // The video dialog is made non-cancelable, so it closes only by its own
                        // logic, which is expected to call finish with the recording result.
                        VideoDialogView(questionId, outputFile, fixedRecordingTime, finish).apply {
                            isCancelable = false
                        }.show(this@MTKSectionSurveyActivity.supportFragmentManager, VideoDialogView.TAG)
                        // Runs the pending show transaction right away so the dialog fragment is
                        // attached before this method returns.
                        this@MTKSectionSurveyActivity.supportFragmentManager.executePendingTransactions()
                    }
                    "voice" -> {
                        // A voice recording requires locale, and a null value throws here.
                        VoiceDialogView(context, questionId, locale!!, outputFile, fixedRecordingTime, finish).apply {
                            show()
                            // Set after show(); dismissing the voice dialog clears the activity's
                            // initDialogInProgress flag.
                            setOnDismissListener { this@MTKSectionSurveyActivity.initDialogInProgress = false }
                        }
                    }
                }
            }

            override fun onRequestPermissions(
                requestCode: Int,
                permissions: Array<out String>,
                resultCallback: (isPermissionGranted: Boolean) -> Unit,
            ) {
                this@MTKSectionSurveyActivity.requestPermission(requestCode, permissions, resultCallback)
            }

            // The question id and adapter position travel to the grid screen and come back in its
            // result intent, where onActivityResult uses them to rebind the cell.
            override fun startGridAnswers(surveyQuestion: KmmSurveyQuestion, position: Int) {
                val intent = Intent(this@MTKSectionSurveyActivity, MtkGridQuestionScrollActivity::class.java).apply {
                    putExtra(EXTRA_QUESTION_ID, surveyQuestion.objectId)
                    putExtra(EXTRA_POSITION, position)
                }
                startActivityForResult(intent, REQUEST_CODE_GRID_QUESTIONS)
            }
        }.also {
            otherViewHolderListener = it
        }
    }

    /**
     * Returns the vertical-list adapter, creating it on first call, and attaches it to rvCellList
     * only when a different adapter is set, so repeat calls don't make the list drop and rebind
     * its views.
     */
    private fun ensureSectionCellAdapter(): SectionCellAdapter {
        val adapter = (sectionCellAdapter ?: SectionCellAdapter(
            context = this,
            isHorizontalSurvey = false,
            cellListener = ensureOtherViewHolderListener(),
            mediaPicker = mediaPicker,
            onEditCallback = { surveyQuestion, adapterPosition ->
                presenter.currentQuestionId = surveyQuestion.objectId

                if (surveyQuestion.questionType == "video" || surveyQuestion.questionType == "voice") {
                    // Media answers change the cell's own layout, so the whole row is rebound
                    // after a video or voice edit.
                    sectionCellAdapter?.notifyItemChanged(adapterPosition)
                }

                if (KmmSurveyDataManager.isInvalidQuestionCheckMode) {
                    // The view holder is null when the row is off screen; its colour is then left
                    // for the next bind.
                    val viewHolder = binding.rvCellList.findViewHolderForAdapterPosition(adapterPosition)
                    if (viewHolder != null) {
                        val baseViewHolder = viewHolder as BaseScrollSurveyViewHolder
                        baseViewHolder.updateGuideLabelColor(applicationContext, surveyQuestion)
                    }
                }

                updateProgress(surveyQuestion)
                showConfirmButtonIfNeeded()
            }
        )).also {
            sectionCellAdapter = it
        }

        if (binding.rvCellList.adapter !== adapter) {
            binding.rvCellList.adapter = adapter
        }
        return adapter
    }

    /**
     * Paged counterpart of ensureSectionCellAdapter with the same create-once and
     * attach-if-different rules, bound to viewPager.
     */
    private fun ensureSectionPagerAdapter(): SectionCellAdapter {
        val adapter = (sectionPagerAdapter ?: SectionCellAdapter(
            context = this,
            isHorizontalSurvey = true,
            cellListener = ensureOtherViewHolderListener(),
            mediaPicker = mediaPicker,
            onEditCallback = { surveyQuestion, adapterPosition ->
                presenter.currentQuestionId = surveyQuestion.objectId
                if (binding.viewPager.currentItem == adapterPosition) {
                    // Edits reported from a page other than the one shown only update
                    // currentQuestionId; rebinding, buttons and progress follow the visible page
                    // only.
                    if (surveyQuestion.questionType == "video" || surveyQuestion.questionType == "voice") {
                        sectionPagerAdapter?.notifyItemChanged(adapterPosition)
                    }
                    binding.pageNavigationButtons.setCurrentDataObject(presenter.packType, surveyQuestion)
                    updateProgress(surveyQuestion)
                }
            }
        )).also {
            sectionPagerAdapter = it
        }

        if (binding.viewPager.adapter !== adapter) {
            binding.viewPager.adapter = adapter
        }
        return adapter
    }

    /**
     * Going back a section discards the answers given so far, so the warning is always shown and
     * the presenter is called only from the confirm block; the message wording depends on the
     * scroll type.
     */
    private fun performPrevSection() {
        val message = if (presenter.scrollType == KmmSurveyScrollType.HORIZONTAL_PAGING)
            KmmStrings.get(this, "common_survey_msg_previous_answers_deleted_one_question_per_page")
        else
            KmmStrings.get(this, "common_survey_msg_previous_answers_deleted_scroll_view")

        MTKPopup()
            .setBodyText(message)
            .addCancelButtonText(KmmStrings.cancel(this))
            .setConfirmBlock {
                presenter.onClickPrevSection()
            }
            .showWithContext(this)
    }

    /**
     * Moves the pager one page at a time. An index outside 0 until itemCount, or an item that is
     * not a SurveyItem, leaves the page unchanged; for example prev on page 0 asks for -1 and
     * returns.
     */
    private fun setPagerCurrentItem(position: Int) {
        if (position < 0 || position >= (sectionPagerAdapter?.itemCount ?: 0))
            return

        val item = sectionPagerAdapter?.getItemAtIndex(position) as? SectionCellAdapter.SurveyItem
            ?: return

        // The scroll position, the navigation buttons, the current question id and the title are
        // all updated together so they describe the same page.
        binding.viewPager.setCurrentItem(position, true)
        presenter.currentScrollPosition = position
        binding.pageNavigationButtons.setCurrentDataObject(presenter.packType, item.data)
        // currentQuestionId becomes null when the page's data is not a KmmParseObject.
        presenter.currentQuestionId = (item.data as? KmmParseObject)?.objectId
        updateProgress(item.data)
    }

    /**
     * Both buttons are optional in the layout, hence the safe calls; in either layout variant
     * without them these listeners are never set.
     */
    private fun setupActionButtonsOnce() {
        binding.confirmButton?.setOnClickListener {
            // The spinner stays until showConfirmButtonIfNeeded or scrollToPosition hides it after
            // the presenter answers.
            binding.confirmButton?.showLoadingSpinner()
            presenter.onClickConfirm()
        }

        binding.prevSectionButton?.setOnClickListener {
            performPrevSection()
        }
    }

    /**
     * Runs in onCreate before any data arrives; each step guards itself, so initViewAndStartSurvey
     * can call the same setup again without duplicating listeners.
     */
    private fun setupCommonUiOnce() {
        ensureOtherViewHolderListener()
        setupRecyclerOnce()
        setupPagerOnce()
        setupActionButtonsOnce()
        setupSmoothScrollerOnce()
    }

    private fun setupPagerOnce() {
        if (pagerCallbacksInitialized)
            return

        pagerCallbacksInitialized = true
        // Swiping is turned off, so pages change only through the navigation buttons and
        // setPagerCurrentItem, which also keeps progress and buttons in step.
        binding.viewPager.isUserInputEnabled = false

        binding.pageNavigationButtons.setSurveyButtonCallbacks(
            back = { performPrevSection() },
            prev = {
                setPagerCurrentItem(binding.viewPager.currentItem - 1)
            },
            next = {
                setPagerCurrentItem(binding.viewPager.currentItem + 1)
            },
            done = { data ->
                if (KmmSurveyDataManager.isLastSurveyItem(data)) {
                    // On the last item done submits the section; on any other item it acts like
                    // next.
                    presenter.onClickConfirm()
                } else {
                    setPagerCurrentItem(binding.viewPager.currentItem + 1)
                }
            },
            confirm = {
                binding.pageNavigationButtons.setLoadingSpinner(true)
                presenter.onClickConfirm()
            }
        )
    }

    /**
     * The layout manager and the change-animation setting are applied on every call, but the
     * scroll listener is added only once, checked by its field.
     */
    private fun setupRecyclerOnce() {
        if (binding.rvCellList.layoutManager == null) {
            binding.rvCellList.layoutManager = LinearLayoutManager(this)
        }
        (binding.rvCellList.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        if (rvCellListScrollListener != null)
            return

        // Work is done only when scrolling stops, so the title and confirm button are not
        // recomputed on every frame.
        rvCellListScrollListener = object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState != RecyclerView.SCROLL_STATE_IDLE)
                    return

                val linearLayoutManager = binding.rvCellList.layoutManager as? LinearLayoutManager
                    ?: return

                var firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                val lastItemPosition = linearLayoutManager.findLastVisibleItemPosition()

                // The last visible row is recorded as the position saved by onSaveInstanceState.
                presenter.currentScrollPosition = lastItemPosition

                if (firstItemPosition == RecyclerView.NO_POSITION)
                    return

                // The first visible row decides the title; a header or other non-SurveyItem gives
                // null, which updateProgress shows as "1 / N".
                val item = sectionCellAdapter?.getItemAtIndex(firstItemPosition) as? SectionCellAdapter.SurveyItem

                updateProgress(item?.data)

                val itemCount = binding.rvCellList.adapter?.itemCount ?: 0
                // The confirm check runs when the first visible row is within two of the end: with
                // 10 items and row 8 first, 8 + 2 = 10 and 10 <= 10 passes.
                firstItemPosition += 2
                if (itemCount <= firstItemPosition) {
                    showConfirmButtonIfNeeded()
                }
            }
        }
        binding.rvCellList.addOnScrollListener(rvCellListScrollListener!!)
    }

    /**
     * Passed to addDataAndSubmit as its completion callback; clearing the field afterwards means a
     * later submit does not repeat the restore.
     */
    private fun restorePlaceOnce() {
        restorePlace?.invoke()
        restorePlace = null
    }

    private fun setupSmoothScrollerOnce() {
        if (smoothScroller != null)
            return

        // SNAP_TO_START makes scrollToPosition bring the target row to the top of the list rather
        // than just into view.
        smoothScroller = object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
    }

    /**
     * The bottom buttons exist only in vertical mode; paged mode uses pageNavigationButtons
     * instead.
     */
    private fun showConfirmButtonIfNeeded() {
        if (presenter.scrollType == KmmSurveyScrollType.HORIZONTAL_PAGING)
            return

        val canShowConfirmButton = KmmSurveyDataManager.canShowConfirmButtonOnScrollSurvey()
        val canShowPrevSection = KmmSurveyDataManager.canShowBackToPrevSectionButtonOnScrollSurvey()

        if (canShowPrevSection || canShowConfirmButton) {
            binding.bottomButtonContainer?.visibility = View.VISIBLE
            showConfirmButton()
            binding.prevSectionButton?.visibility = if (canShowPrevSection) View.VISIBLE else View.GONE
        } else {
            binding.bottomButtonContainer?.visibility = View.GONE
        }

        binding.confirmButton?.hideLoadingSpinner()

        // The enabled state is decided now but applied after the delay given to
        // Util.runAfterDelay, using the value captured at this call.
        Util.runAfterDelay(0.3f) {
            binding.confirmButton?.isEnabled = canShowConfirmButton
        }
    }

    /**
     * Passing 0, 0 closes the activity without an exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * The result is RESULT_OK even when the list is null or empty; only the extras are missing
     * then.
     */
    override fun finishInterviewQuestion(answers: List<Any>?) {
        val returnIntent = Intent()
        // Result extras are only attached for a non-empty list, copied into an ArrayList (a
        // Serializable list whatever list the cell stored).
        answers?.takeIf { it.isNotEmpty() }?.let { data ->
            returnIntent.putExtra("interview_result_answer", ArrayList(data))
            // The type extra is set only together with the answer list, inside the same non-empty
            // branch.
            returnIntent.putExtra("interview_result_type", "surveyQuestion")
        }
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * An "inapp" pack shows a success toast and sets no result; other packs return the completion
     * id and pack id to the caller.
     */
    override fun finishSectionSurveys(completionId: String) {
        if (presenter.packType == "inapp") {
            Util.showToastMessage(this, KmmStrings.get(this, "common_text_successfully_completed"), true)
        } else {
            val returnIntent = Intent().apply {
                putExtra("surveyCompletionId", completionId)
                putExtra("surveyPackId", presenter.packId)
            }
            setResult(Activity.RESULT_OK, returnIntent)
        }

        // The completion state is reset and the in-progress record for the pack removed before
        // closing, so the section does not come back as still in progress.
        KmmSurveyDataManager.resetCompletionClass()
        KmmSurveyDataManager.removeSectionInProgress(this, presenter.packId)
        finish()
    }

    /**
     * Shows the error's message in a toast, resets completion state and closes without setting a
     * result.
     */
    override fun finishSurveyWithError(error: Throwable) {
        Util.showToastMessage(this, error.message, true)
        KmmSurveyDataManager.resetCompletionClass()
        finish()
    }

    override fun hideConfirmButton() {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        binding.confirmButton?.visibility = View.INVISIBLE
    }

    override fun hideLoadingIndicator() {
        binding.toolbarLayout.hideLoadingOnNavigationBar()
    }

    /**
     * Called by the presenter once questions are loaded, and by onCreate directly after
     * recreation.
     */
    override fun initViewAndStartSurvey() {
        binding.pageNavigationButtons.setLoadingSpinner(false)
        showConfirmButtonIfNeeded()
        updateProgress(null)

        // The section is recorded as in progress only when both a section id and a sequence are
        // present.
        presenter.currentSectionId?.let { sectionId ->
            KmmSurveyDataManager.section?.sectionSequence?.toInt()?.let { sequence ->
                KmmSurveyDataManager.setSectionInProgress(this, presenter.packId, sectionId, sequence)
            }
        }

        // These guarded setup calls repeat those in setupCommonUiOnce and do nothing if already
        // done.
        ensureOtherViewHolderListener()
        setupRecyclerOnce()
        setupPagerOnce()
        setupSmoothScrollerOnce()

        // Only one of the list and the pager is visible at a time; each branch hides the other and
        // resets the scroll position to 0.
        if (presenter.scrollType == KmmSurveyScrollType.VERTICAL_SCROLL) {
            presenter.currentScrollPosition = 0
            binding.rvCellList.visibility = View.VISIBLE
            binding.viewPager.visibility = View.GONE
            binding.pageNavigationButtons.visibility = View.GONE
            // restorePlaceOnce runs as the submit's completion, so a pending restore after
            // recreation runs only once the cells exist.
            ensureSectionCellAdapter().addDataAndSubmit(::restorePlaceOnce)
            binding.toolbarLayout.hideLoadingOnNavigationBar()
        } else if (presenter.scrollType == KmmSurveyScrollType.HORIZONTAL_PAGING) {
            binding.rvCellList.visibility = View.GONE
            binding.viewPager.visibility = View.VISIBLE
            binding.pageNavigationButtons.visibility = View.VISIBLE
            binding.bottomButtonContainer?.visibility = View.GONE

            presenter.currentScrollPosition = 0
            ensureSectionPagerAdapter().addDataAndSubmit(::restorePlaceOnce)

            // With section info the first page is the section header, so the buttons get no
            // question and the title shows "1 / N".
            if (KmmSurveyUtil.hasSectionInfo()) {
                binding.pageNavigationButtons.setCurrentDataObject(presenter.packType, null)
                updateProgress(null)
            } else {
                binding.pageNavigationButtons.setCurrentDataObject(presenter.packType, KmmSurveyDataManager.dataObjects?.firstOrNull())
                updateProgress(KmmSurveyDataManager.dataObjects?.firstOrNull())
            }
            binding.toolbarLayout.hideLoadingOnNavigationBar()
        }
    }

    /**
     * Handles the grid screen's result; cancellation or a missing intent changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_GRID_QUESTIONS && resultCode == Activity.RESULT_OK && data != null) {
            val questionId = data.getStringExtra(EXTRA_QUESTION_ID)
            // A missing position extra defaults to 0.
            val position = data.getIntExtra(EXTRA_POSITION, 0)

            val surveyQuestion = KmmSurveyDataManager.getSurveyQuestionWithId(questionId)
            // Both adapters are notified because only one is in use; the other may be null, making
            // its call a no-op.
            sectionCellAdapter?.notifyItemChanged(position)
            sectionPagerAdapter?.notifyItemChanged(position)
            showConfirmButtonIfNeeded()
            if (presenter.scrollType == KmmSurveyScrollType.HORIZONTAL_PAGING) {
                binding.pageNavigationButtons.setCurrentDataObject(presenter.packType, surveyQuestion)
            }
            updateProgress(surveyQuestion)
        }
    }

    /**
     * Goes through confirmFinishSurvey, so a required survey can't be left with back.
     */
    override fun onBackPressed() {
        confirmFinishSurvey()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated before anything else touches the views, and the presenter
        // gets its view before init reads the intent.
        binding = ActivityScrollSurveyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarLayout.toolbar)
        binding.toolbarLayout.toolbar?.setNavigationOnClickListener {
            confirmFinishSurvey()
        }
        if (isRequired()) {
            // Removing the icon hides the way out for a required survey.
            binding.toolbarLayout.toolbar?.navigationIcon = null
        }

        supportActionBar?.setDisplayShowTitleEnabled(false)

        presenter = MTKSectionSurveyPresenter()
        presenter.view = this
        presenter.init(intent)

        setupCommonUiOnce()

        // A fresh start loads questions through the presenter; after recreation the section
        // already held by KmmSurveyDataManager is shown at once without reloading.
        if (savedInstanceState == null) {
            binding.toolbarLayout.showLoadingOnNavigationBar()
            presenter.getSurveysQuestions(null)
        } else {
            presenter.currentSectionId = KmmSurveyDataManager.section?.objectId
            presenter.currentQuestionId = savedInstanceState.getString("currentQuestionId")
            initViewAndStartSurvey()
            // Read after initViewAndStartSurvey because that method sets the position to 0; a
            // missing key reads as 0.
            presenter.currentScrollPosition = savedInstanceState.getInt("currentScrollPosition")
            val surveyQuestion = KmmSurveyDataManager.getSurveyQuestionWithId(presenter.currentQuestionId)
            // Position, title and buttons are re-applied after initViewAndStartSurvey has set them
            // back to the first item, once the cells are in (a page or row can't be moved to
            // before). The saved position is an adapter position, section header included.
            restorePlace = {
                updateProgress(surveyQuestion)
                binding.pageNavigationButtons.setCurrentDataObject(presenter.packType, surveyQuestion)
                presenter.currentScrollPosition?.let {
                    // Both views are moved because only one is visible; the hidden one has no
                    // visible effect.
                    binding.viewPager.setCurrentItem(it, true)
                    binding.rvCellList.scrollToPosition(it)
                }
                showConfirmButtonIfNeeded()
            }
        }

        // A large gap between the root view and the visible frame means the soft keyboard is shown
        binding.viewRoot.viewTreeObserver?.addOnGlobalLayoutListener {
            // The difference between the root height and the visible frame height is taken as the
            // keyboard height, for example 1920 - 1100 = 820, which is over 300 pixels and counts
            // as shown.
            val rect = Rect()
            binding.viewRoot.getWindowVisibleDisplayFrame(rect)
            val keypadHeight = binding.viewRoot.rootView.height - (rect.bottom - rect.top)
            if (keypadHeight > 300)
                MTKKeyboardAppearance.onShow(true)
            else
                MTKKeyboardAppearance.onShow(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // MTKKeyboardAppearance holds listeners outside this activity, so they are cleared when it
        // is destroyed.
        MTKKeyboardAppearance.clearListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // presenter is lateinit, and reading it before onCreate assigns it would throw, hence the
        // check.
        if (::presenter.isInitialized) {
            outState.putString("currentQuestionId", presenter.currentQuestionId)
            // Nothing is stored for a null position, so on restore getInt returns 0.
            presenter.currentScrollPosition?.let { outState.putInt("currentScrollPosition", it) }
        }
    }

    /**
     * The presenter passes a question index; with section info the header takes adapter index 0,
     * so 2 becomes 3. Positions outside the adapter's range are ignored after the spinners are
     * hidden.
     */
    override fun scrollToPosition(adapterPosition: Int) {
        if (presenter.scrollType == KmmSurveyScrollType.VERTICAL_SCROLL) {
            binding.confirmButton?.hideLoadingSpinner()
        } else {
            binding.pageNavigationButtons.setLoadingSpinner(false)
        }
        binding.confirmButton?.hideLoadingSpinner()

        var position = adapterPosition
        if (KmmSurveyUtil.hasSectionInfo())
            position += 1

        val itemCount = if (presenter.scrollType == KmmSurveyScrollType.HORIZONTAL_PAGING) (binding.viewPager.adapter?.itemCount ?: 0) else (binding.rvCellList.adapter?.itemCount ?: 0)
        if (position in 0 until itemCount) {
            if (presenter.scrollType == KmmSurveyScrollType.HORIZONTAL_PAGING) {
                binding.viewPager.setCurrentItem(position, true)
                binding.viewPager.adapter?.notifyItemChanged(position)
            } else {
                smoothScroller?.targetPosition = position
                // The shared smoothScroller snaps the target to the top, and the row is rebound to
                // show its new state.
                binding.rvCellList.layoutManager?.startSmoothScroll(smoothScroller)
                binding.rvCellList.adapter?.notifyItemChanged(position)
            }
        }
    }

    override fun showConfirmButton() {
        binding.confirmButton?.visibility = View.VISIBLE
    }

    override fun showLoadingIndicator() {
        binding.toolbarLayout.showLoadingOnNavigationBar()
    }

    override fun showUnexpectedErrorToast() {
        Toast.makeText(this, getString(R.string.common_msg_unexpected_error), Toast.LENGTH_SHORT).show()
    }

    /**
     * Takes the question count from KmmSurveyDataManager. Interview packs hide the title and
     * return; null shows "1 / N" without touching the progress bar; otherwise the closest
     * question's number goes in the title and progress is answered over total, for example 3 of 12
     * gives 25.
     */
    fun updateProgress(closestParseObject: Any?) {
        val version = KmmSurveyDataManager.allQuestionCount
        if (presenter.packType == "interview") {
            supportActionBar?.apply {
                setDisplayShowTitleEnabled(false)
            }

            return
        }

        if (closestParseObject == null) {
            supportActionBar?.setDisplayShowTitleEnabled(true)
            binding.toolbarLayout.setTitleText("1 / $version")
            return
        }

        // When no closest question is found the title and progress are left unchanged.
        val closestQuestion = KmmSurveyDataManager.getClosestQuestion(closestParseObject)

        closestQuestion?.let {
            supportActionBar?.setDisplayShowTitleEnabled(true)
            binding.toolbarLayout.setTitleText("${closestQuestion.questionNumber} / $version")
            val answeredQuestion = KmmSurveyValidationManager.validAnswerObjectCount()
            val progress = ((answeredQuestion.toFloat() / version) * 100).toInt()
            binding.toolbarLayout.setProgressIndicatorProgress(progress)
        }
    }

    /**
     * A null progress leaves the indicator as it is.
     */
    override fun updateSurveyProgress(progress: Int?) {
        progress?.let { binding.toolbarLayout.setProgressIndicatorProgress(it) }
    }

    /**
     * Gives the presenter this activity as its Context through the View contract.
     */
    override fun getContext(): Context {
        return this@MTKSectionSurveyActivity
    }

    companion object {
        private const val EXTRA_IS_REQUIRED = "EXTRA_IS_REQUIRED"
        /**
         * Matched in onActivityResult to tell the grid screen's result from other results.
         */
        private const val REQUEST_CODE_GRID_QUESTIONS = 4997
        private const val EXTRA_QUESTION_ID = "questionId"
        private const val EXTRA_POSITION = "position"

        /**
         * Builds the launch intent read by presenter.init and isRequired; optional ids are added
         * only when non-null, and packType defaults to "survey".
         */
        fun getIntent(
            context: Context,
            packType: String?,
            participantId: String? = null,
            selectedPackId: String? = null,
            sectionIdInProgress: String? = null,
            surveyQuestionIdForQuestionInterview: String? = null,
            scrollType: KmmSurveyScrollType? = KmmSurveyScrollType.HORIZONTAL_PAGING,
            isRequired: Boolean = false,
        ): Intent {
            return Intent(context, MTKSectionSurveyActivity::class.java).apply {
                // With CLEAR_TOP, if this activity is already in the task, activities above it are
                // cleared.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("packType", packType ?: "survey")
                // The scroll type is sent as its enum ordinal; a null scrollType throws here
                // because of the non-null assertion.
                putExtra("EXTRA_SCROLL_TYPE", scrollType?.ordinal!!)

                participantId?.let {
                    putExtra("EXTRA_PARTICIPANT_ID", it)
                }
                selectedPackId?.let {
                    putExtra("EXTRA_SURVEYPACK_ID", it)
                }
                sectionIdInProgress?.let {
                    putExtra("EXTRA_SURVEY_SECTION_ID_IN_PROGRESS", it)
                }
                surveyQuestionIdForQuestionInterview?.let {
                    putExtra("EXTRA_SURVEYQUESTION_ID", it)
                }

                putExtra(EXTRA_IS_REQUIRED, isRequired)
            }
        }
    }
}
