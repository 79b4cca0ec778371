/*
 * Exercises KmmSurveyDataManager's section flow against AppTestServer under Robolectric. open
 * loads a section of pack spck000003 into the manager's shared state. The answer helpers write
 * answers into that state's question objects, and confirm sends them with surveySectionCompletion,
 * which moves the state on to the next section. Setup signs a participant into KmmIdentityManager
 * and resets the manager's completion state, so each test begins before the first section;
 * teardown clears the participant. open and confirm wrap the suspend calls in runBlocking and turn
 * their callbacks into return values, so a test can assert on a null error or on the Throwable
 * given.
 */
package io.lorralor.sharedmodule.manager

import apptestserver.AppTestServer
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmSectionAsset
import io.lorralor.sharedmodule.model.KmmSurveyCompletion
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.utils.KmmSurveyUtil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The survey's data jobs: sections loaded, answered and sent, against the back end's stand-in
@RunWith(RobolectricTestRunner::class)
class SurveySectionJobsTest {
    private lateinit var server: AppTestServer
    private val pack = "spck000003"
    private val participant = "prtc000001"

    @Before
    fun startBackEnd() {
        server = AppTestServer.start()
        KmmIdentityManager.serverUrlStr = server.url()
        KmmIdentityManager.participant = KmmCampaignParticipant().apply { objectId = participant }
        KmmSurveyDataManager.resetCompletionClass()
    }

    @After
    fun stopBackEnd() {
        server.stop()
        KmmIdentityManager.participant = null
    }

    /**
     * With no sectionId the request holds only the pack and the participant, and the pack opens at
     * its first section. listOfNotNull drops the missing pair before toMap.
     */
    private fun open(sectionId: String? = null): Throwable? = runBlocking {
        var error: Throwable? = null
        KmmSurveyDataManager.getSurveySection(listOfNotNull("packId" to pack, "participantId" to participant,
            sectionId?.let { "sectionId" to it }).toMap(), null) { error = it }
        error
    }

    private fun confirm(): Pair<KmmSurveyCompletion?, Throwable?> = runBlocking {
        var result: Pair<KmmSurveyCompletion?, Throwable?> = null to null
        // The section id comes from the loaded section and the answers from
        // finalAnswersFromQuestionObjects, so confirm sends whatever the answer helpers stored. It
        // throws if no section is loaded.
        KmmSurveyDataManager.surveySectionCompletion(mapOf("packId" to pack, "device" to "aos", "sectionId" to KmmSurveyDataManager.section!!.objectId!!,
            "answers" to KmmSurveyDataManager.finalAnswersFromQuestionObjects, "participantId" to participant), null) { completion, error -> result = completion to error }
        result
    }

    private fun question(id: String) = KmmSurveyDataManager.getSurveyQuestionWithId(id)!!

    /**
     * Replaces the question's whole answer list, then passes the question back through
     * updateSurveyQuestionWith. Both steps look the question up again by its id.
     */
    private fun answer(id: String, vararg answers: Any) {
        question(id).answers = answers.toList()
        KmmSurveyDataManager.updateSurveyQuestionWith(question(id))
    }

    // Every required question of the pack, answered as the cells answer them
    private fun answerSection() {
        // Chooses answers by the loaded section's id, so repeated calls cover each of the three
        // sections in turn. Any other id gets no answers.
        when (KmmSurveyDataManager.section!!.objectId) {
            "ssec000004" -> {
                answer("sqst000011", "Goalkeeper"); answer("sqst000012", "Versus", "Co-op"); answer("sqst000013", "K League 1")
                answer("sqst000014", "The passing")
            }
            "ssec000005" -> {
                answer("sqst000016", "Controls", "Rewards"); answer("sqst000017", "8"); answer("sqst000018", "Agree")
                answer("sqst000019", "Neutral"); answer("sqst000020", "2"); answer("sqst000021", "5")
                // A grid question takes gridAnswers, one list of labels per row id, instead of
                // answers. theLastSectionFinishesThePack checks that these reach the request body.
                question("sqst000022").gridAnswers = mapOf("sgrd000001" to listOf("Good"), "sgrd000002" to listOf("Great"), "sgrd000003" to listOf("Fair"))
            }
            "ssec000006" -> {
                // A constant-sum answer has one prefix/value map per blank; here 60 + 30 + 10 adds
                // up to 100.
                answer("sqst000023", mapOf("prefix" to "Matches", "value" to 60), mapOf("prefix" to "Transfers", "value" to 30), mapOf("prefix" to "Training", "value" to 10))
                // Media answers are lists: transcript text, then the upload or recording id, then
                // a Double for the voice items.
                answer("sqst000025", "img0000001"); answer("sqst000026", "NO TRANSCRIPTION AVAILABLE", "rec0000001", 4.0)
                answer("sqst000027", "NO TRANSCRIPTION AVAILABLE", "rec0000002", 3.0)
            }
        }
    }

    @Test
    fun aPackOpensAtItsFirstSectionWithItsObjectsInDisplayOrder() {
        assertNull(open())
        assertEquals("ssec000004", KmmSurveyDataManager.section?.objectId)
        assertTrue(KmmSurveyUtil.hasSectionInfo())
        val objects = KmmSurveyDataManager.dataObjects!!
        // dataObjects starts with the section's asset, followed by its questions in display order.
        assertTrue(objects[0] is KmmSectionAsset)
        assertEquals(listOf("sqst000010", "sqst000011", "sqst000012", "sqst000013", "sqst000014", "sqst000015"), objects.drop(1).map { (it as KmmSurveyQuestion).objectId })
        // Info questions are not numbered; the pack counts 17 numbered questions
        assertEquals(listOf("", "1", "2", "3", "4", "5"), objects.drop(1).map { (it as KmmSurveyQuestion).questionNumber })
        assertEquals(17, KmmSurveyDataManager.allQuestionCount)
        assertEquals("ssec000005", KmmSurveyDataManager.nextSectionId)
        // The index counts the leading asset, so sqst000013, the section's fourth question, sits
        // at index 4.
        assertEquals(4, question("sqst000013").indexInDataObjects)
        assertTrue(question("sqst000013").question!!.multipleChoiceRule!!.wheelType)
    }

    @Test
    fun titleAndProgressFollowTheClosestQuestionAndTheValidAnswers() {
        open()
        val objects = KmmSurveyDataManager.dataObjects!!
        // Starting from the asset or from the section itself, the lookup lands on the first
        // numbered question and skips the unnumbered info question sqst000010.
        assertEquals("1", KmmSurveyDataManager.getClosestQuestion(objects[0])?.questionNumber)
        assertEquals("1", KmmSurveyDataManager.getClosestQuestion(KmmSurveyDataManager.section!!)?.questionNumber)
        assertEquals(0, KmmSurveyValidationManager.validAnswerObjectCount())
        answer("sqst000011", "Goalkeeper")
        answer("sqst000012", "Versus", "Co-op", "Tournament")
        // The count rises to one only. The three-choice answer to sqst000012 does not count as
        // valid, while didEngageAnyQuestions still sees that answers were given.
        assertEquals(1, KmmSurveyValidationManager.validAnswerObjectCount())
        assertTrue(KmmSurveyDataManager.didEngageAnyQuestions())
    }

    @Test
    fun theLastSectionFinishesThePack() {
        open()
        var completion: KmmSurveyCompletion? = null
        // Three rounds, one per section. Each confirm must succeed and return the same completion
        // object id, and the manager loads the next section after every confirm except the last.
        repeat(3) {
            // In every section the first data object is never the last survey item, and the final
            // one always is.
            assertFalse(KmmSurveyDataManager.isLastSurveyItem(KmmSurveyDataManager.dataObjects!!.first()))
            assertTrue(KmmSurveyDataManager.isLastSurveyItem(KmmSurveyDataManager.dataObjects!!.last()))
            answerSection()
            val (next, error) = confirm()
            assertNull(error)
            assertEquals(completion?.objectId ?: next!!.objectId, next!!.objectId)
            completion = next
        }
        assertTrue(completion!!.isFinished)
        assertEquals("ssec000006", KmmSurveyDataManager.section?.objectId)
        assertNull(KmmSurveyDataManager.nextSectionId)
        // The grid answer is serialized as a list holding a map from row id to the chosen labels.
        assertTrue(server.received().any { "\"sqst000022\":[{\"sgrd000001\":[\"Good\"]" in it })
    }

    @Test
    fun theBackEndsRefusalsReachTheCallback() {
        // An unknown pack id makes getSurveySection pass a KmmServerException with code 101 to its
        // callback.
        assertEquals(101, (runBlocking {
            var error: Throwable? = null
            KmmSurveyDataManager.getSurveySection(mapOf("packId" to "no-such-pack"), null) { error = it }
            error
        } as KmmServerException).code)
        open()
        // An answer to a question of another section
        answer("sqst000011", "Goalkeeper")
        val (completion, error) = runBlocking {
            var result: Pair<KmmSurveyCompletion?, Throwable?> = null to null
            // The request names ssec000005 although sqst000011 was loaded from ssec000004. The
            // refusal comes back as a null completion together with code 101.
            KmmSurveyDataManager.surveySectionCompletion(mapOf("packId" to pack, "device" to "aos", "sectionId" to "ssec000005",
                "answers" to KmmSurveyDataManager.finalAnswersFromQuestionObjects, "participantId" to participant), null) { c, e -> result = c to e }
            result
        }
        assertNull(completion)
        assertEquals(101, (error as KmmServerException).code)
    }
}
