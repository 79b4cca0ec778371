package io.lorralor.sdk.sectionsurvey.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import io.lorralor.sharedmodule.databinding.ButtonContainerForSectionBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.utils.KmmSurveyUtil

/**
 * The paged survey's bottom bar: previous, previous section, skip, next and complete.
 */
class MTKPageSurveyNavigationBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val binding = ButtonContainerForSectionBinding.inflate(LayoutInflater.from(context), this, true)

    // The page shown: null is the section's own page (or nothing yet)
    private var currentData: Any? = null

    init {
        setLoadingSpinner(false)
    }

    /**
     * Previous section (back), previous and next page, skip (done, with the page's object) and
     * complete (confirm).
     */
    fun setSurveyButtonCallbacks(back: () -> Unit, prev: () -> Unit, next: () -> Unit, done: (Any?) -> Unit, confirm: () -> Unit) {
        binding.prevSectionButtonPageSurvey.setOnClickListener { back() }
        binding.prevButtonPageSurvey.setOnClickListener { prev() }
        binding.nextButton.setOnClickListener { next() }
        binding.skipButton.setOnClickListener { done(currentData) }
        binding.completeButton.setOnClickListener { confirm() }
    }

    /**
     * Shows the buttons for the page of data: previous on every page but the first, previous
     * section on the first when there is one to go back to, skip on an optional question left
     * unanswered, else next, or complete on the last page. An interview has no sections.
     */
    fun setCurrentDataObject(packType: String?, data: Any?) {
        currentData = data
        val first = KmmSurveyDataManager.dataObjects?.firstOrNull()
        val isFirst = data == null || (data === first && !KmmSurveyUtil.hasSectionInfo())
        val isLast = data != null && KmmSurveyDataManager.isLastSurveyItem(data)
        val canSkip = (data as? KmmSurveyQuestion)?.let { !it.isRequired && it.answers.isNullOrEmpty() } == true

        binding.prevButtonPageSurvey.visibility = if (isFirst) View.GONE else View.VISIBLE
        binding.prevSectionButtonPageSurvey.visibility =
            if (isFirst && packType != "interview" && KmmSurveyDataManager.canShowBackToPrevSectionButtonOnScrollSurvey()) View.VISIBLE else View.GONE
        binding.skipButton.visibility = if (canSkip) View.VISIBLE else View.GONE
        binding.nextButton.visibility = if (!isLast && !canSkip) View.VISIBLE else View.GONE
        binding.completeButtonContainer.visibility = if (isLast && !canSkip) View.VISIBLE else View.GONE
    }

    /**
     * While the spinner shows, complete can't be tapped again.
     */
    fun setLoadingSpinner(show: Boolean) {
        binding.completeLoadingSpinnerContainer.visibility = if (show) View.VISIBLE else View.GONE
        binding.completeButton.isEnabled = !show
    }
}
