/*
 * Builds LogInData from JSON login payloads and checks both the values it exposes and what it
 * writes into KmmIdentityManager while it is being built. The overrides on
 * KmmRemoteAppTestDataManager are global and win over the payload, so teardown clears them to keep
 * one test's override out of the next test.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestDataManager
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LogInDataTest {
    /**
     * The shared Json parses the text into a JsonObject, which is what the LogInData constructor
     * takes.
     */
    private fun login(json: String) = LogInData(KmmNetworkManager.json.parseToJsonElement(json).jsonObject)

    @After
    fun forgetOverrides() {
        KmmRemoteAppTestDataManager.forceStream = null
        KmmRemoteAppTestDataManager.forceHideHover = null
    }

    @Test
    fun aLoginPayloadSetsTheSessionAndTheSignedInParticipant() {
        // Unknown keys such as somethingNew are ignored. A quickFeedbacks list with one empty
        // entry is enough to turn isShowQuickFeedback on, and the nested campaign id reaches
        // KmmIdentityManager.campaignId.
        val data = login("""{"userId": "user1", "participantId": "p1", "isScreenStreamAllowed": true, "sessionCount": 3,
            "minimumTestBuildNumber": {"ios": 12, "android": 34}, "permissions": ["stream"], "somethingNew": 1,
            "updatedParticipant": {"objectId": "p1", "screenName": "Kim", "campaign": {"objectId": "c1", "campaignName": "Beta"}},
            "timeBasedSurveyPacks": [{"objectId": "s1", "title": "How was it?"}], "quickFeedbacks": [{}]}""")
        assertTrue(data.isScreenStreamAllowed)
        assertEquals(3L, data.sessionCount)
        assertEquals(34, data.androidMinimumTestBuildNumber)
        assertEquals("s1", data.timeBasedSurveyPacks!!.single().objectId)
        assertTrue(data.isShowQuickFeedback)
        assertEquals("user1", KmmIdentityManager.userId)
        assertEquals("Kim", KmmIdentityManager.getParticipant()?.screenName)
        assertEquals("c1", KmmIdentityManager.campaignId)
    }

    @Test
    fun missingValuesTakeTheirDefaultsAndClearTheIdentity() {
        login("""{"userId": "user1", "updatedParticipant": {"objectId": "p1"}}""")
        // The second payload has no userId or updatedParticipant and clears what the first one
        // set, so each login replaces the identity instead of merging into it.
        val data = login("""{"defaultStreamLengthMin": null, "minimumTestBuildNumber": {"ios": 12}}""")
        // An explicit null falls back to 120, and the missing android build number to 0.
        assertEquals(120L, data.defaultStreamLengthMin)
        assertEquals(12, data.iOSMinimumTestBuildNumber)
        assertEquals(0, data.androidMinimumTestBuildNumber)
        assertFalse(data.isShowQuickFeedback)
        assertNull(KmmIdentityManager.userId)
        assertNull(KmmIdentityManager.participant)
    }

    @Test
    fun remoteOverridesWinOverThePayload() {
        KmmRemoteAppTestDataManager.forceStream = false
        KmmRemoteAppTestDataManager.forceHideHover = true
        val data = login("""{"isScreenStreamAllowed": true, "hideHoverButton": false}""")
        // forceStream false wins over the payload's true, and forceHideHover true wins over its
        // false.
        assertFalse(data.isScreenStreamAllowed)
        assertTrue(data.hideHoverButton)
    }
}
