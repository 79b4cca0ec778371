package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.enum_.KmmMobileUXTaskStatus
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import org.junit.Assert.assertEquals
import org.junit.Test

class ModelDecodingTest {
    private val json = KmmNetworkManager.json
    private val date = KmmParseDate(iso = "2026-12-17T09:30:00Z")

    private fun <T : KmmParseObject> T.stored(id: String) = apply { objectId = id; createdAt = "2026-12-01T10:00:00.000Z"; updatedAt = createdAt }

    // Encoded, decoded and encoded again, a model reads the same
    private inline fun <reified T> assertRoundTrip(value: T): T {
        val serializer: KSerializer<T> = serializer()
        val text = json.encodeToString(serializer, value)
        val decoded = json.decodeFromString(serializer, text)
        assertEquals(text, json.encodeToString(serializer, decoded))
        return decoded
    }

    @Test
    fun theBackEndsObjectsDecodeWithTheirIdsAndDates() {
        val pack = json.decodeFromString<KmmSurveyPack>("""{"objectId": "s1", "createdAt": "2026-12-01T10:00:00.000Z",
            "startAvailable": {"__type": "Date", "iso": "2026-12-17T09:30:00.000Z"}, "newField": [1], "estTime": null}""")
        assertEquals("s1", pack.objectId)
        assertEquals(1797499800L, pack.startAvailable!!.epoch)
        assertEquals(0, pack.estTime)
        assertEquals("{\"__type\":\"Date\",\"iso\":\"2026-12-17T09:30:00Z\"}", json.encodeToString(KmmParseDate.serializer(), date))
    }

    @Test
    fun campaignsAndParticipantsRoundTrip() {
        val campaign = KmmCampaign(campaignName = "Beta", startDate = date, localizedName = _LocalizedStrings(mapOf("en" to "Beta")),
            tasks = _CampaignTask(required = listOf(_CampaignTaskDetail(type = "survey")))).stored("c1")
        val participant = assertRoundTrip(KmmCampaignParticipant(campaign = campaign, screenName = "Kim", user = KmmUser().stored("u1")).stored("p1"))
        assertEquals("c1", participant.campaign!!.objectId)
        assertEquals("u1", participant.user!!.objectId)
    }

    @Test
    fun surveysRoundTrip() {
        val rule = KmmRule(labels = listOf("low", "high"), localizedLabels = _LocalizedStringsArray(mapOf("en" to listOf("low", "high"))),
            autoCompleteOpt = _AutocompleteOptions(listOf(_AutocompleteOption("New York", listOf("NYC")))))
        val question = assertRoundTrip(KmmQuestion(questionType = KmmConstants.TYPE_RANGE, choices = listOf(KmmChoice("a")), rangeRule = rule,
            surveyPack = KmmSurveyPack(title = "Pack", startAvailable = date).stored("s1")).stored("q1"))
        assertEquals(listOf("a"), question.choiceTextArray)
    }

    @Test
    fun interviewsRoundTrip() {
        val setting = KmmInviteSetting(information = KmmInviteSettingInformation(title = "Talk")).apply {
            setScheduleSlots(listOf(_ScheduleSlot(from = date, to = date)))
        }
        val request = assertRoundTrip(KmmInterviewRequest(startTime = date, status = "asked", participantsStatus = mapOf("p1" to "asked"),
            inviteSetting = setting, interviewSession = KmmInterviewSession(janusRoom = KmmJanusRoom(janusRoomId = 7)),
            janusArchive = KmmJanusArchive(status = "done")).stored("i1"))
        assertEquals(1, request.inviteSetting!!.slots!!.size)
        assertEquals(7, request.interviewSession!!.janusRoom!!.janusRoomId)
    }

    @Test
    fun mobileUxAndCommandsRoundTrip() {
        val ux = KmmMobileUX(tasks = listOf("t1", "t2"), customName = "Shop").stored("m1")
        assertRoundTrip(KmmMobileUXTaskComplete(mobileUx = ux, completedTaskIds = listOf("t1"), taskStatus = mapOf("t1" to true)).stored("x1"))
        assertEquals(KmmMobileUXTaskStatus.AVAILABLE, assertRoundTrip(KmmMobileUXTask(mobileUx = ux, sequence = 2)).status)
        assertRoundTrip(KmmJob("c1", true, KmmCommandAction(KmmCommandActionType.RECORDING)))
        assertRoundTrip(json.decodeFromString<KmmCommand>("""{"commandID": "c1", "filter": {"type": "A"}, "action": {"type": "survey"}}"""))
    }

    @Test
    fun forumChatAndNotificationModelsRoundTrip() {
        val post = KmmForumPost(postTitle = "Hi", likedUsers = mutableListOf("u1"), section = KmmForumSection().stored("f1")).stored("p1")
        assertRoundTrip(KmmForumComment(post = post, commentText = "Yes", toComment = KmmForumComment(commentText = "No")).stored("k1"))
        assertRoundTrip(KmmChatSession(lastChatDate = date, lastChatCheck = mutableMapOf("u1" to 1L)).stored("h1"))
        assertRoundTrip(_APS(alert = "New survey", badge = 2))
    }
}
