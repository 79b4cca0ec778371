package io.lorralor.sharedmodule.manager

import android.content.Context
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.model.KmmQuestion
import io.lorralor.sharedmodule.model.KmmRecording
import io.lorralor.sharedmodule.model.KmmSectionAsset
import io.lorralor.sharedmodule.model.KmmSurveyCompletion
import io.lorralor.sharedmodule.model.KmmSurveyPack
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model.KmmSurveySection
import io.lorralor.sharedmodule.model.KmmUserImageUpload
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonPrimitive
import kotlin.coroutines.suspendCoroutine

/**
 * The survey being answered: the pack, the section shown and its questions and assets in display
 * order, with the answers given to them. Loads sections from the back end and sends each section's
 * answers; a finished pack's state is dropped by resetCompletionClass.
 */
object KmmSurveyDataManager {
    var currentSurveyPack: KmmSurveyPack? = null
    var section: KmmSurveySection? = null
        private set
    // The section's questions (KmmSurveyQuestion) and assets (KmmSectionAsset), in display order
    var dataObjects: List<Any>? = null
        private set
    var nextSectionId: String? = null
        private set
    private var prevSectionId: String? = null
    // Questions of the pack, info questions left out
    var allQuestionCount: Int = 0
        private set
    // Numbered questions of the sections before this one
    internal var questionsBefore: Int = 0
        private set
    // Set once a confirm found invalid answers, so the cells mark theirs
    var isInvalidQuestionCheckMode: Boolean = false

    // The answered questions' answers by question objectId, each as an ArrayList (a grid's answers
    // map as its one element)
    val finalAnswersFromQuestionObjects: Map<String, List<Any>>
        get() = questions().filter { KmmSurveyValidationManager.hasAnswer(it) }.associate { question ->
            question.objectId!! to ArrayList(question.gridAnswers?.let { listOf(it) } ?: question.answers!!)
        }

    internal fun questions(): List<KmmSurveyQuestion> = dataObjects?.filterIsInstance<KmmSurveyQuestion>() ?: listOf()

    fun didEngageAnyQuestions(): Boolean = questions().any { KmmSurveyValidationManager.hasAnswer(it) }

    fun isLastSurveyItem(data: Any?): Boolean = data != null && dataObjects?.lastOrNull() === data

    fun canShowConfirmButtonOnScrollSurvey(): Boolean = dataObjects != null

    fun canShowBackToPrevSectionButtonOnScrollSurvey(): Boolean = currentSurveyPack?.allowPrev == true && prevSectionId != null

    fun getSurveyQuestionWithId(id: String?): KmmSurveyQuestion? = id?.let { questions().firstOrNull { it.objectId == id } }

    // The numbered question at or after the object in display order, else the last one before it
    fun getClosestQuestion(obj: Any): KmmSurveyQuestion? {
        val objects = dataObjects ?: return null
        val index = maxOf(objects.indexOfFirst { it === obj }, 0)
        val numbered = { it: Any -> it is KmmSurveyQuestion && it.questionNumber.isNotEmpty() }
        return (objects.drop(index).firstOrNull(numbered) ?: objects.take(index).lastOrNull(numbered)) as KmmSurveyQuestion?
    }

    fun getCurrentQuestionNumber(question: KmmSurveyQuestion?): Any = question?.questionNumber ?: ""

    // The scroll type whose ordinal the intent carries; paging for an unknown one
    fun surveyScrollTypeForIntent(id: Int): KmmSurveyScrollType =
        KmmSurveyScrollType.values().getOrElse(id) { KmmSurveyScrollType.HORIZONTAL_PAGING }

    // Keeps the question's answer: the cells edit the loaded question, or hand in a copy of it
    fun updateSurveyQuestionWith(question: KmmSurveyQuestion?) {
        val objects = dataObjects ?: return
        question?.objectId ?: return
        val index = objects.indexOfFirst { it is KmmSurveyQuestion && it.objectId == question.objectId }
        if (index >= 0 && objects[index] !== question) {
            question.questionNumber = (objects[index] as KmmSurveyQuestion).questionNumber
            question.indexInDataObjects = index
            dataObjects = objects.toMutableList().also { it[index] = question }
        }
    }

    fun removeAnswer(question: KmmSurveyQuestion) {
        question.answers = null
        question.gridAnswers = null
        question.localImages = listOf()
        question.localRecording = null
        updateSurveyQuestionWith(question)
    }

    // The answers less the typed "other" text: those that are neither a choice nor "none of the above"
    fun removeCustomAnswerFromTempAnswers(tempAnswers: MutableList<String>, question: KmmSurveyQuestion): MutableList<String> {
        val choices = question.question?.choiceTextArray ?: listOf()
        val noneOfAbove = question.question?.multipleChoiceRule?.getLocalizedNoneOfAbove()
        tempAnswers.retainAll { it in choices || it == noneOfAbove }
        return tempAnswers
    }

    // Drops the pack's state once it is finished or left with an error
    fun resetCompletionClass() {
        currentSurveyPack = null
        setSection(SectionResult())
    }

    // Keeps the section being answered, so the pack can be resumed there
    fun setSectionInProgress(context: Context, packId: String?, sectionId: String, sequence: Int) {
        packId ?: return
        preferences(context).edit().putString(SECTION_IN_PROGRESS + packId, sectionId).putInt(SECTION_SEQUENCE + packId, sequence).apply()
    }

    fun removeSectionInProgress(context: Context, packId: String?) {
        packId ?: return
        preferences(context).edit().remove(SECTION_IN_PROGRESS + packId).remove(SECTION_SEQUENCE + packId).apply()
    }

    private fun preferences(context: Context) = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Loads a section: params {packId, sectionId?, participantId?, id}; without a sectionId the
     * back end answers the participant's section in progress, or the first. The callback gets the
     * error, or null once the section is loaded.
     */
    suspend fun getSurveySection(params: Map<String, Any>, socketData: Any?, callback: (error: Throwable?) -> Unit) =
        load("GetSurveySection", params, callback)

    // Loads the section before params' currentSectionId (params {packId, currentSectionId})
    suspend fun getPrevSection(params: Map<String, Any>, socketData: Any?, callback: (error: Throwable?) -> Unit) =
        load("GetPrevSection", withParticipant(params), callback)

    /**
     * Sends the section's answers (params {packId, sectionId, answers, participantId, campaignId?,
     * nextSectionId?, device}); unless that finished the pack, loads the next section before the
     * callback gets the completion.
     */
    suspend fun surveySectionCompletion(params: Map<String, Any>, socketData: Any?, callback: (completion: KmmSurveyCompletion?, error: Throwable?) -> Unit) {
        val completion = try {
            val completion = KmmNetworkManager.json.decodeFromJsonElement<KmmSurveyCompletion>(create("SurveySectionCompletion", params))
            if (!completion.isFinished) {
                setSection(KmmNetworkManager.json.decodeFromJsonElement(create("GetSurveySection", withParticipant(mapOf("packId" to params["packId"],
                    "sectionId" to completion.nextSectionId, "participantId" to params["participantId"], "id" to KmmIdentityManager.getMyUserId())))))
            }
            completion
        } catch (e: Exception) {
            callback(null, e)
            return
        }
        callback(completion, null)
    }

    // Makes the one question of an interview the survey's only object
    internal fun setSingleQuestion(question: JsonObject): KmmSurveyQuestion {
        currentSurveyPack = null
        setSection(SectionResult(dataObjects = listOf(question)))
        allQuestionCount = 1
        return questions().first()
    }

    private suspend fun load(function: String, params: Map<String, Any?>, callback: (Throwable?) -> Unit) {
        try {
            setSection(KmmNetworkManager.json.decodeFromJsonElement(create(function, params)))
        } catch (e: Exception) {
            callback(e)
            return
        }
        callback(null)
    }

    private fun setSection(result: SectionResult) {
        result.surveyPack?.let { currentSurveyPack = it }
        section = result.section
        nextSectionId = result.nextSectionId
        prevSectionId = result.prevSectionId
        questionsBefore = result.questionsBefore
        allQuestionCount = result.surveyPack?.questionCount ?: 0
        isInvalidQuestionCheckMode = false
        var number = questionsBefore
        dataObjects = if (result.section == null && result.dataObjects.isEmpty()) null else result.dataObjects.mapIndexed { index, data ->
            if (data["className"]?.jsonPrimitive?.content == "SectionAsset") {
                KmmNetworkManager.json.decodeFromJsonElement<KmmSectionAsset>(data)
            } else {
                val question = KmmNetworkManager.json.decodeFromJsonElement<KmmQuestion>(data)
                KmmSurveyQuestion(question, gridQuestions = data["gridQuestions"]?.let { KmmNetworkManager.json.decodeFromJsonElement<List<KmmQuestion>>(it) }).apply {
                    indexInDataObjects = index
                    if (questionType != "info") questionNumber = question.customQuestionNumber ?: (++number).toString()
                }
            }
        }
    }

    private fun withParticipant(params: Map<String, Any?>): Map<String, Any?> =
        mapOf("participantId" to KmmIdentityManager.participant?.objectId) + params

    /**
     * GetSurveySection's and GetPrevSection's answer: the pack (questionCount counts the whole
     * pack), the section, its objects in display order (assets with className "SectionAsset",
     * questions shaped as KmmQuestion, a grid's rows in gridQuestions), the sections around it and
     * how many numbered questions come before it.
     */
    @Serializable
    private class SectionResult(
        val surveyPack: KmmSurveyPack? = null,
        val section: KmmSurveySection? = null,
        val dataObjects: List<JsonObject> = listOf(),
        val nextSectionId: String? = null,
        val prevSectionId: String? = null,
        val questionsBefore: Int = 0
    )

    private const val PREFERENCES = "KmmSurveyDataManager"
    private const val SECTION_IN_PROGRESS = "sectionInProgress."
    private const val SECTION_SEQUENCE = "sectionSequence."

    // Uploads a recorded answer, then makes its recording object
    suspend fun makeRecordingObject(questionId: String?, type: String?, path: String?, duration: Double, platform: String, correlationId: String?, userCode: String?, progress: (Long, Long) -> Unit): KmmRecording? {
        path ?: return null
        val file = KmmRemoteAppTestNetwork.uploadFile(path, progress)
        val recording = create("CreateRecording", mapOf("questionId" to questionId, "type" to type, "file" to file, "duration" to duration,
            "platform" to platform, "correlationId" to correlationId, "userCode" to userCode, "participantId" to KmmIdentityManager.participant?.objectId))
        return suspendCoroutine { RecordingObjectDecoder(it, recording)() }
    }

    // Uploads an image answer, then makes its upload object
    suspend fun makeUserUploadImage(questionId: String?, type: String, path: String, size: Long, exif: String?, imageIndex: Int, uploadProgressCallback: (Long, Long) -> Unit): KmmUserImageUpload? {
        val file = KmmRemoteAppTestNetwork.uploadFile(path, uploadProgressCallback)
        val upload = create("CreateUserImageUpload", mapOf("questionId" to questionId, "type" to type, "file" to file, "size" to size,
            "exif" to exif, "imageIndex" to imageIndex, "participantId" to KmmIdentityManager.participant?.objectId))
        return suspendCoroutine { UserUploadImageDecoder(it, upload)() }
    }

    private suspend fun create(function: String, params: Map<String, Any?>): JsonObject =
        KmmNetworkManager.json.parseToJsonElement(KmmRemoteAppTestNetwork.sendHttpRequest(function, KmmParseCloud.notNullParams(params)) as String) as JsonObject
}
