/*
 * Checks that models decode from back-end JSON and survive an encode, decode and encode round trip
 * with the module's shared Json. stored fills the common KmmParseObject fields. assertRoundTrip
 * compares the encoded text rather than the objects, so the check works without the models
 * defining equals.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.manager.KmmNetworkManager
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import org.junit.Assert.assertEquals
import org.junit.Test

class ModelDecodingTest {
    private val json = KmmNetworkManager.json
    private val date = KmmParseDate(iso = "2026-12-17T09:30:00Z")

    /**
     * createdAt is set before updatedAt copies it, so the two fields match.
     */
    private fun <T : KmmParseObject> T.stored(id: String) = apply { objectId = id; createdAt = "2026-12-01T10:00:00.000Z"; updatedAt = createdAt }

    // Encoded, decoded and encoded again, a model reads the same
    private inline fun <reified T> assertRoundTrip(value: T): T {
        val serializer: KSerializer<T> = serializer()
        val text = json.encodeToString(serializer, value)
        val decoded = json.decodeFromString(serializer, text)
        // Comparing the two encodings catches any field that is lost or changed on decoding.
        assertEquals(text, json.encodeToString(serializer, decoded))
        return decoded
    }

    @Test
    fun theBackEndsObjectsDecodeWithTheirIdsAndDates() {
        // The unknown field is ignored, the nested __type Date object becomes a KmmParseDate, and
        // the null estTime decodes as 0.
        val pack = json.decodeFromString<KmmSurveyPack>("""{"objectId": "s1", "createdAt": "2026-12-01T10:00:00.000Z",
            "startAvailable": {"__type": "Date", "iso": "2026-12-17T09:30:00.000Z"}, "newField": [1], "estTime": null}""")
        assertEquals("s1", pack.objectId)
        assertEquals(1797499800L, pack.startAvailable!!.epoch)
        assertEquals(0, pack.estTime)
        // Encoding writes the Date marker and the iso text exactly as it was given.
        assertEquals("{\"__type\":\"Date\",\"iso\":\"2026-12-17T09:30:00Z\"}", json.encodeToString(KmmParseDate.serializer(), date))
    }

    @Test
    fun campaignsAndParticipantsRoundTrip() {
        val campaign = KmmCampaign(campaignName = "Beta", startDate = date, localizedName = _LocalizedStrings(mapOf("en" to "Beta")),
            tasks = _CampaignTask(required = listOf(_CampaignTaskDetail(type = "survey")))).stored("c1")
        // The campaign and the user are nested inside the participant, so their ids must survive
        // decoding one level down.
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
        // choiceTextArray lists each choice's text after the round trip.
        assertEquals(listOf("a"), question.choiceTextArray)
    }
}
