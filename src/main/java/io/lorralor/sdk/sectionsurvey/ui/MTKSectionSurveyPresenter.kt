/*
 * Loads survey sections or a single interview question for a survey screen and reports each
 * outcome to an Android view. `init` copies the launch intent's extras into fields. The
 * `getSurveysQuestions`, `onClickPrevSection` and `onFinished` methods build parameter maps from
 * those fields and the shared `KmmSurveyDataManager` state. They then run a data-manager or cloud
 * call in a coroutine. Success callbacks restart or finish the view, and failures show a snackbar
 * whose retry repeats the same call.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.app.Activity
import android.content.Intent
import io.lorralor.sdk.common.util.Util
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmParseCloud
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager
import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import io.lorralor.sharedmodule.model.KmmSurveySection
import io.lorralor.sharedmodule.utils.showErrorSnackBar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MTKSectionSurveyPresenter : MTKSectionSurveyContract.Presenter, CoroutineScope {
    /**
     * A new Job is built on every read, so coroutines started by separate calls do not share one
     * parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + Job()

    /**
     * Must be assigned before any load or click method runs; the error paths also cast it to
     * Activity.
     */
    lateinit var view: MTKSectionSurveyContract.View

    /**
     * Set from the data manager in `init` and refreshed only when moving to the previous section.
     */
    var section: KmmSurveySection? = null
    
    // pass parameter
    var packType: String? = null
    var singleQuestionId: String? = null
    var participantId: String? = null
    var packId: String? = null
    var surveySectionInProgress: String? = null
    /**
     * Stays horizontal paging until `init` maps the intent's scroll-type extra.
     */
    var scrollType: KmmSurveyScrollType = KmmSurveyScrollType.HORIZONTAL_PAGING

    // 현재 섹션/질문 id, 스크롤 위치 받아오기
    var currentSectionId: String? = null
    /**
     * Cleared together with the scroll position after a section completes successfully.
     */
    var currentQuestionId: String? = null
    var currentScrollPosition: Int? = null

    /**
     * Call this before any load method, since they read the pack type and ids it stores.
     */
    override fun init(intent: Intent) {
        section = KmmSurveyDataManager.section
        packType = intent.getStringExtra("packType")
        singleQuestionId = intent.getStringExtra("EXTRA_SURVEYQUESTION_ID")
        participantId = intent.getStringExtra("EXTRA_PARTICIPANT_ID")
        packId = intent.getStringExtra("EXTRA_SURVEYPACK_ID")
        // A missing extra arrives as 0 and is still passed through the data manager's mapping.
        val scrollTypeId = intent.getIntExtra("EXTRA_SCROLL_TYPE", 0)
        scrollType = KmmSurveyDataManager.surveyScrollTypeForIntent(scrollTypeId)
        surveySectionInProgress = intent.getStringExtra("EXTRA_SURVEY_SECTION_ID_IN_PROGRESS")
    }

    /**
     * Six survey pack types load a section, and "interview" loads one question; any other or null
     * pack type does nothing.
     */
    override fun getSurveysQuestions(sectionId: String?) {
        when (packType) {
            "preSurvey","survey", "screener", "profile", "inapp", "postSurvey" -> {
                val currentSurveyPackId = packId

                val params = HashMap<String, Any>()
                // Without a signed-in user the id is sent as an empty string.
                params["id"] = KmmIdentityManager.getMyUserId()?: ""

                if(currentSurveyPackId != null) {
                    params["packId"] = currentSurveyPackId
                }
                participantId?.let {
                    params.put("participantId", it)
                }
                // The argument wins over the saved in-progress id: with a null argument and "s2"
                // saved, "s2" is sent, and with neither, no sectionId key is added.
                sectionId?.let {
                    // use input id
                    params["sectionId"] = it
                }?: run {
                    surveySectionInProgress?.let {
                        // use saved id
                        params["sectionId"] = it
                    }
                }

                launch {
                    KmmSurveyDataManager.getSurveySection(params = params, socketData = null, callback = { error ->

                        if (error != null) {
                            // Retry calls this method again with the same sectionId argument.
                            showErrorSnackBar(view as Activity, error, true,
                                retryAction = {
                                    getSurveysQuestions(sectionId)
                                })

                        } else {
                            // Records the section the server returned so a later completion can
                            // report it.
                            currentSectionId = KmmSurveyDataManager.section?.objectId
                            Util.runOnMainThread { view.initViewAndStartSurvey() }
                        }

                    })
                }
            }
            "interview" -> {
                val userId = KmmIdentityManager.getMyUserId()
                val questionId = singleQuestionId
                // both ids are required to load the interview question
                if (userId != null && questionId != null) {
                    // When either id is missing, no request is made and the view is never started.
                    val params = HashMap<String, Any>()
                    params["id"] = userId
                    params["objectId"] = questionId

                    launch {
                        // The loaded value is ignored here, and success only starts the view.
                        KmmParseCloud.getSingleInterviewQuestion(params = params, callback = { _, error ->
                            
                            error?.let {
                                showErrorSnackBar(view as Activity, error, true,
                                retryAction = {
                                    getSurveysQuestions(sectionId)
                                })
                            } ?: run {
                                Util.runOnMainThread { view.initViewAndStartSurvey() }
                            }
                        })
                    }
                }
            }
        }
    }

    override fun onClickPrevSection() {
        // Reads pack and section ids from the data manager, not from this presenter's fields, and
        // sends empty strings when they are absent.
        val packId = KmmSurveyDataManager.currentSurveyPack?.objectId ?: ""
        val sectionId = KmmSurveyDataManager.section?.objectId ?: ""
        val params = mapOf("packId" to packId, "currentSectionId" to sectionId)
        launch {
            KmmSurveyDataManager.getPrevSection(params = params, socketData = null, callback = { error ->

                if (error != null) {
                    showErrorSnackBar(view as Activity, error, true,
                    retryAction = { onClickPrevSection() })
                } else {
                    // Both fields and the view are updated together on the main thread after the
                    // section changes.
                    Util.runOnMainThread {
                        section = KmmSurveyDataManager.section
                        currentSectionId = section?.objectId
                        view.initViewAndStartSurvey()
                    }
                }
            })
        }
    }

    override fun onClickConfirm() {
        // 여기서 validation 통과되면 완료
        val invalidQuestion = KmmSurveyValidationManager.invalidQuestionObjects()?.firstOrNull()
        // Only the first invalid question counts; an index of 3 scrolls the view to position 3 and
        // stops confirmation.
        invalidQuestion?.indexInDataObjects?.let {
            view.scrollToPosition(it.toInt())
            return
        }

        if ("interview" != packType) {
            // Non-interview packs submit the answers and move toward the data manager's next
            // section id.
            onFinished(KmmSurveyDataManager.nextSectionId)
        } else {
            // An interview passes only the first stored answer, and with no answers nothing
            // happens.
            KmmSurveyDataManager.finalAnswersFromQuestionObjects.values.toList().firstOrNull()?.let { answer ->
                view.finishInterviewQuestion(answer)
            }
        }
    }

    fun onFinished(nextSectionId: String?) {

        val currentSurveyPackId = packId

        val params = HashMap<String, Any>()
        if(currentSurveyPackId != null) {
            params["packId"] = currentSurveyPackId
        }

        // Marks the request as coming from the Android client.
        params["device"] = "aos"

        currentSectionId?.let { savedSectionId ->
            params["sectionId"] = savedSectionId
        }

        // Sends the data manager's whole answer map for the current section.
        params["answers"] = KmmSurveyDataManager.finalAnswersFromQuestionObjects

        participantId?.let { participantId ->
            params["participantId"] = participantId
            // A campaign id is added only when a participant id exists and a campaign object with
            // an id is found for it.
            KmmThinkerDataManager.getCampaignObject(participantId)?.objectId?.let {
                params["campaignId"] = it
            }
        }

        nextSectionId?.let {
            params["nextSectionId"] = it
        }

        // Shown on the calling thread before the request starts, and hidden again on the error
        // path.
        this.view.showLoadingIndicator()
        launch {
            KmmSurveyDataManager.surveySectionCompletion(params = params, socketData = null, callback = { completion, error ->
                if (error != null) {
                    this@MTKSectionSurveyPresenter.view.hideLoadingIndicator()
                    // Retry resubmits with the same next section id and rebuilds the parameters
                    // from current state.
                    showErrorSnackBar(view as Activity, error, true,
                    retryAction = { onFinished(nextSectionId) })
                } else {
                    Util.runOnMainThread {
                        currentSectionId = KmmSurveyDataManager.section?.objectId
                        currentQuestionId = null
                        currentScrollPosition = null

                        // A null completion without an error is reported to the view as a failed
                        // survey.
                        completion?.let { _completion ->
                            if (_completion.isFinished) {
                                // A finished completion must carry an objectId, or the `!!`
                                // throws.
                                view.finishSectionSurveys(_completion.objectId!!)
                            } else {
                                view.initViewAndStartSurvey()
                            }
                        } ?: run {
                            // 서버측 에러
                            view.finishSurveyWithError(Throwable("not completed"))
                        }
                    }
                }
            })
        }
    }
}
