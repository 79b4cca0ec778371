/*
 * Tests the computed helpers on model classes under Robolectric, which supplies the Android
 * context used for localized strings. Several helpers read global state: the locale from
 * KmmThinkerDataManager.myLocale, the participant, user id and system type from
 * KmmIdentityManager, and the shared chatSessions list. Tests set these as they need, and teardown
 * puts them back. at builds dates relative to the current time, so the expiry and ordering checks
 * do not depend on a fixed clock.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmChatSessionLastChatDateComparator
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmSurveyPackStartAvailableComparator
import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ModelHelpersTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Positive minutes give a future time and negative minutes a past one. Instant.toString gives
     * the ISO-8601 text that KmmParseDate takes.
     */
    private fun at(minutes: Long) = KmmParseDate(iso = Instant.now().plusSeconds(minutes * 60).toString())

    private fun <T : KmmParseObject> T.withId(id: String) = apply { objectId = id }

    @After
    fun signOut() {
        KmmIdentityManager.systemType = KmmSystemType.APP
        KmmIdentityManager.setParticipant(null)
        KmmIdentityManager.setUserId(null)
        KmmThinkerDataManager.myLocale = "en"
        KmmThinkerDataManager.chatSessions.clear()
    }

    @Test
    fun campaignsExpireAtTheirEndAndNameThemselvesInTheUsersLanguage() {
        assertFalse(KmmCampaign(endDate = at(60)).isExpired())
        assertTrue(KmmCampaign(endDate = at(-1)).isExpired())
        // A campaign with no endDate counts as expired.
        assertTrue(KmmCampaign().isExpired())
        assertTrue(KmmCampaign(additionalFeature = listOf("Pinned")).isPinned())
        val names = _LocalizedStrings(mapOf("en" to "Beta test", "ko" to "베타"))
        KmmThinkerDataManager.myLocale = "ko"
        assertEquals("베타", KmmCampaign(localizedName = names).localizedName_2)
        KmmThinkerDataManager.myLocale = "fr"
        // For a locale with no entry, the localized name falls back to the first language before
        // campaignName, which is used only when there are no localized names at all.
        assertEquals("Beta test", KmmCampaign(localizedName = names, campaignName = "plain").getLocalizedName())
        assertEquals("plain", KmmCampaign(campaignName = "plain").getLocalizedName())
    }

    @Test
    fun localizedStringsFallBackToTheFirstLanguage() {
        val title = _LocalizedStrings(mapOf("en" to "Hello", "ko" to " "))
        KmmThinkerDataManager.myLocale = "de"
        // A blank entry counts as missing. For ko the only entry is a space, so
        // hasMyLocaleLocalization is false. For a locale with no entry, getLocalizedString falls
        // back to the first entry while currentLocaleString stays null.
        assertEquals("Hello", title.getLocalizedString())
        assertEquals(null, title.currentLocaleString)
        KmmThinkerDataManager.myLocale = "ko"
        assertFalse(title.hasMyLocaleLocalization())
        // With no localized title the plain title is used.
        assertEquals("fallback", KmmSurveyPack(title = "fallback").getLocalizedTitle())
    }

    @Test
    fun chatSessionsFindTheirCampaignAndKeepTheLatestChat() {
        KmmIdentityManager.setParticipant(KmmCampaignParticipant(campaign = KmmCampaign(campaignName = "Beta").withId("c1")))
        val session = KmmChatSession(campaign = KmmCampaign().withId("c1"), lastChatDate = at(-60)).withId("s1")
        // campaignName comes from the signed-in participant's campaign when its id matches the
        // session's campaign, also when reached through an interview request. A different id gives
        // null.
        assertEquals("Beta", session.campaignName)
        assertEquals("Beta", KmmChatSession(interviewRequest = KmmInterviewRequest(campaign = KmmCampaign().withId("c1"))).campaignName)
        assertEquals(null, KmmChatSession(campaign = KmmCampaign().withId("c2")).campaignName)

        // The session is put into the shared list, so updating it from a newer object with the
        // same id also changes the listed entry.
        KmmThinkerDataManager.updateChatSessionsWithNewObject(session)
        val newer = KmmChatSession(lastChatDate = at(-1), lastChatCheck = mutableMapOf("user1" to 5L)).withId("s1")
        session.updateLastChatObject(newer)
        assertEquals(newer.lastChatDate, KmmThinkerDataManager.chatSessions.single().lastChatDate)
        // A session with no lastChatCheck leaves the existing map in place.
        session.updateLastChatCheckOnly(KmmChatSession())
        assertEquals(mapOf("user1" to 5L), session.lastChatCheck)
        val older = KmmChatSession(lastChatDate = at(-600))
        // The comparator puts the latest lastChatDate first.
        assertEquals(listOf(session, older), listOf(older, session).sortedWith(KmmChatSessionLastChatDateComparator()))
    }

    @Test
    fun forumWritersShowTheirNicknameOrWhoManagesTheForum() {
        val writer = KmmCampaignParticipant(screenName = "Kim")
        // In APP mode a post shows its participant's name, or Admin when it has none. In TOY_SDK
        // mode a participant shows as Unknown and a comment with no author as Manager. A deleted
        // comment shows [Deleted] for both its author and its text.
        assertEquals("Kim", KmmForumPost(participant = writer).participantDisplayName(context))
        assertEquals("Admin", KmmForumPost().participantDisplayName(context))
        KmmIdentityManager.systemType = KmmSystemType.TOY_SDK
        assertEquals("Unknown", KmmForumPost(participant = writer).participantDisplayName(context))
        assertEquals("Manager", KmmForumComment().participantDisplayName(context))
        val deleted = KmmForumComment(commentText = "hi", isDeleted = true)
        assertEquals("[Deleted]", deleted.participantDisplayName(context))
        assertEquals("[Deleted]", deleted.getCommentText(context))

        KmmIdentityManager.setUserId("user1")
        val comment = KmmForumComment(likedUsers = listOf("user2"))
        // Marking twice adds the current user only once, after the existing likes. Unmarking
        // removes only that user.
        comment.markAs(true)
        comment.markAs(true)
        assertEquals(listOf("user2", "user1"), comment.likedUsers)
        comment.markAs(false)
        assertEquals(listOf("user2"), comment.likedUsers)
    }

    @Test
    fun surveyPacksScrollAsTheirPlatformDoesAndSortByStart() {
        // A null scroll type gives vertical scrolling for this platform value, an explicit single
        // is kept, and a default pack pages horizontally.
        assertEquals(KmmSurveyScrollType.VERTICAL_SCROLL, KmmSurveyPack(surveyScrollType = null, platform = "nexon").scrollType)
        assertEquals(KmmSurveyScrollType.SINGLE, KmmSurveyPack(surveyScrollType = "single").scrollType)
        assertEquals(KmmSurveyScrollType.HORIZONTAL_PAGING, KmmSurveyPack().scrollType)
        val later = KmmSurveyPack(title = "later", startAvailable = at(60))
        val sooner = KmmSurveyPack(title = "sooner", startAvailable = at(1))
        // The comparator orders packs by startAvailable, earliest first.
        assertEquals(listOf(sooner, later), listOf(later, sooner).sortedWith(KmmSurveyPackStartAvailableComparator()))
        KmmThinkerDataManager.myLocale = "ko"
        assertFalse(KmmSurveyPack(localizedTitle = _LocalizedStrings(mapOf("en" to "Profile"))).shouldShowAsProfilePack())
    }

    @Test
    fun questionsShuffleTheirChoicesAndListTheirSuggestions() {
        val choices = (1..20).map { KmmChoice("choice $it") }
        val question = KmmQuestion(choices = choices, multipleChoiceRule = KmmRule(shuffleOrder = true, labels = listOf("low", "high")),
            openEndRule = KmmRule(autoCompleteOpt = _AutocompleteOptions(listOf(_AutocompleteOption("New York", listOf("NYC", "New York"))))))
        // Only the set of choices is compared, so the shuffle may return them in any order, while
        // choiceTextArray keeps the original order.
        assertEquals(choices.toSet(), question.shuffledChoices!!.toSet())
        assertEquals(choices.map { it.text }, question.choiceTextArray)
        // Each alias that differs from its option name is listed as the alias with the name in
        // parentheses; an alias equal to the name is listed as it is.
        assertEquals(listOf("NYC (New York)", "New York"), question.getAllAutoCompleteDropdownList())
        assertTrue(question.shouldShowAutoCompleteDropdown())
        assertEquals(listOf("low", "high"), question.multipleChoiceRule!!.localizedLabels_2)
        // Without shuffleOrder there is no shuffled list at all.
        assertSame(null, KmmQuestion(choices = choices).shuffledChoices)
    }

    @Test
    fun tasksAreNamedAndDescribedByTheirType() {
        // An interview task takes its name from interviewType, or Video Interview when that is
        // missing. A type with no name gives an empty string.
        assertEquals("Focus Group", _CampaignTaskDetail(type = "interview", interviewType = "focus group").getLocalizedTaskName(context))
        assertEquals("Video Interview", _CampaignTaskDetail(type = "interview").getLocalizedTaskName(context))
        assertEquals("", _CampaignTaskDetail(type = "videoDiary").getLocalizedTaskName(context))
        assertEquals("Answer the survey.", _CampaignTaskDetail(type = "survey").getLocalizedTaskDescription(context))
    }

    @Test
    fun scheduleSlotsAreLabelledWithTheirDay() {
        // Fixing the default locale and time zone makes the formatted day the same on every
        // machine. A slot with no from date gives null.
        Locale.setDefault(Locale.US)
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        assertEquals("Thu, Dec 17", _ScheduleSlot(from = KmmParseDate(iso = "2026-12-17T09:30:00Z")).localizedDateString)
        assertEquals(null, _ScheduleSlot().localizedDateString)
    }
}
