/*
 * The presenter is started with init and the launching Intent, then loads questions one section at
 * a time. The view scrolls, shows or hides the confirm button and loading indicator, and updates
 * progress. It ends in one of three ways: interview answers, a completion id, or an error.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.content.Context
import android.content.Intent

/**
 * The section survey screen (View, MTKSectionSurveyActivity) and its presenter
 * (MTKSectionSurveyPresenter).
 */
interface MTKSectionSurveyContract {
    interface View {
        fun initViewAndStartSurvey()
        fun scrollToPosition(adapterPosition: Int)
        fun showConfirmButton()
        fun hideConfirmButton()
        fun showLoadingIndicator()
        fun hideLoadingIndicator()
        fun showUnexpectedErrorToast()
        fun finishInterviewQuestion(answers: List<Any>?)
        fun finishSectionSurveys(completionId: String)
        fun finishSurveyWithError(error: Throwable)
        fun updateSurveyProgress(progress: Int?)
        fun getContext(): Context
    }

    interface Presenter {
        fun init(intent: Intent)
        fun getSurveysQuestions(sectionId: String?)
        fun onClickPrevSection()
        fun onClickConfirm()
    }
}
