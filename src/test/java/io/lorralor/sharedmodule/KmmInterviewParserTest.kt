/*
 * Checks KmmInterviewParser's status rules using requests whose times are set in minutes from the
 * moment the test runs, so each case sits a known distance from its start and end. The video and
 * focusGroup builders fill a KmmInterviewRequest for the two interview types. statusOf always asks
 * as participant recruit1 and user user1, the same ids the builders put into the rating, no-show
 * and participant-status fields. The last test checks the string keys, status group and screen
 * contents the parser gives for a status.
 */
package io.lorralor.sharedmodule

import io.lorralor.sharedmodule.enum_.KmmInterviewStatus
import io.lorralor.sharedmodule.enum_.KmmInterviewStatus.*
import io.lorralor.sharedmodule.enum_.KmmInterviewStatusType
import io.lorralor.sharedmodule.model.KmmInterviewRequest
import io.lorralor.sharedmodule.model.KmmInterviewSession
import io.lorralor.sharedmodule.model.KmmParseDate
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.Instant

class KmmInterviewParserTest {
    private val parser = KmmInterviewParser()

    // A date this many minutes from now
    private fun at(minutes: Long) = KmmParseDate(iso = Instant.now().plusSeconds(minutes * 60).toString())

    /**
     * End is start plus length, 30 minutes by default; a deadline sets acceptDeadline and turns
     * enableAcceptDeadline on, noShow lists user1 (the user id statusOf passes) and rated lists
     * recruit1 (its participant id).
     */
    private fun video(status: String, start: Long, length: Long = 30, sessionStatus: String? = null, actionBy: String? = null,
                      deadline: Long? = null, noShow: Boolean = false, rated: Boolean = false) =
        KmmInterviewRequest(startTime = at(start), endTime = at(start + length), status = status, interviewType = "video",
            interviewSessionStatus = sessionStatus, actionBy = actionBy, acceptDeadline = deadline?.let { at(it) },
            enableAcceptDeadline = deadline != null, noShowUserIds = if (noShow) listOf("user1") else null,
            participantsGivenRating = if (rated) listOf("recruit1") else null)

    /**
     * A focus group lasts 60 minutes and carries this participant's own status under recruit1,
     * separate from the request-wide status.
     */
    private fun focusGroup(participantStatus: String?, start: Long, sessionStatus: String? = null, session: KmmInterviewSession? = null,
                           status: String? = null) =
        KmmInterviewRequest(startTime = at(start), endTime = at(start + 60), interviewType = "focus group", status = status,
            interviewSessionStatus = sessionStatus, interviewSession = session,
            participantsStatus = participantStatus?.let { mapOf("recruit1" to it) })

    private fun statusOf(request: KmmInterviewRequest?) = parser.parseInterviewStatus(request, "recruit1", "user1")

    @Test
    fun aConfirmedInterviewIsJoinableFromTenMinutesBeforeItsStart() {
        // Five minutes before start can already be joined, while eleven minutes before is only
        // upcoming.
        assertEquals(INTERVIEW_UPCOMING_JOIN_INTERVIEW, statusOf(video("confirmed", start = 5)))
        assertEquals(INTERVIEW_UPCOMING, statusOf(video("confirmed", start = 11)))
    }

    @Test
    fun otherTypesFollowTheirStatusAndTimeWindows() {
        // Traced: started 61 minutes ago with a 30-minute length, it ended 31 minutes ago and is
        // expired; started 50 minutes ago, it ended 20 minutes ago and still offers joining; an
        // asked request whose accept deadline passed expires despite starting in 48 hours; an
        // unrecognised status counts as past.
        val cases = listOf(
            null to INTERVIEW_UNKNOWN_STATUS,
            video("confirmed", start = -120, sessionStatus = "ended") to INTERVIEW_UNRATED,
            video("confirmed", start = -120, sessionStatus = "ended", rated = true) to INTERVIEW_PAST,
            video("confirmed", start = -120, sessionStatus = "explicitly ended by customer", noShow = true) to INTERVIEW_EXPIRED,
            video("confirmed", start = -61) to INTERVIEW_EXPIRED,
            video("confirmed", start = -50) to INTERVIEW_UPCOMING_JOIN_INTERVIEW,
            video("asked", start = 60 * 48) to INTERVIEW_UPCOMING_NEED_ACCEPT,
            video("asked", start = 60 * 48, deadline = -1) to INTERVIEW_EXPIRED,
            video("asked", start = -16) to INTERVIEW_EXPIRED,
            video("negotiating", start = 60, actionBy = "biz") to INTERVIEW_UPCOMING_WAITING_FOR_CONFIRMATION,
            video("confirmRevision", start = 60) to INTERVIEW_UPCOMING_NEGOTIATION_NEED_ACCEPT,
            video("negotiating", start = -100) to INTERVIEW_EXPIRED,
            video("businessCancelled", start = 60) to INTERVIEW_EXPIRED,
            video("businessCancelled", start = -120, sessionStatus = "ended") to INTERVIEW_EXPIRED,
            video("customerCancelled", start = 60) to INTERVIEW_EXPIRED,
            video("somethingNew", start = 60) to INTERVIEW_PAST
        )
        // The failure message names the request status, or null for the missing request, to show
        // which case failed.
        cases.forEach { (request, expected) -> assertEquals("${request?.status}", expected, statusOf(request)) }
    }

    @Test
    fun focusGroupsFollowTheParticipantsOwnStatus() {
        val started = KmmInterviewSession(startTime = at(-120))
        // For focus groups: an ended session with a started session object is unrated, a session
        // without a start time is past, and an ended status with no session at all is expired; a
        // business-cancelled group is expired while ahead but past once its session ended, and a
        // missing participant status is expired.
        val cases = listOf(
            focusGroup("confirmed", start = 60 * 24) to INTERVIEW_UPCOMING,
            focusGroup("confirmed", start = 5) to INTERVIEW_UPCOMING_JOIN_INTERVIEW,
            focusGroup("confirmed", start = -125) to INTERVIEW_PAST,
            focusGroup("confirmed", start = -120, sessionStatus = "ended", session = started) to INTERVIEW_UNRATED,
            focusGroup("confirmed", start = -120, sessionStatus = "ended", session = KmmInterviewSession()) to INTERVIEW_PAST,
            focusGroup("confirmed", start = -120, sessionStatus = "ended") to INTERVIEW_EXPIRED,
            focusGroup("asked", start = 60) to INTERVIEW_UPCOMING_NEED_ACCEPT,
            focusGroup("confirmRevision", start = -16) to INTERVIEW_EXPIRED,
            focusGroup("declined", start = 60) to INTERVIEW_EXPIRED,
            focusGroup(null, start = 60) to INTERVIEW_EXPIRED,
            focusGroup("confirmed", start = 60, status = "businessCancelled") to INTERVIEW_EXPIRED,
            focusGroup("confirmed", start = -120, sessionStatus = "ended", status = "businessCancelled") to INTERVIEW_PAST
        )
        // The message shows the participant status map and the session status, which decide the
        // focus group cases.
        cases.forEach { (request, expected) ->
            assertEquals("${request.participantsStatus} ${request.interviewSessionStatus}", expected, statusOf(request))
        }
    }

    @Test
    fun aStatusGivesItsKeysGroupAndScreenContents() {
        // Covers the status-to-key lookup, the status-to-group lookup, then the screen contents
        // map for a confirmed video starting in an hour.
        assertEquals("common_text_action_required", parser.localizedStringCodeForInterview(INTERVIEW_UPCOMING_NEED_ACCEPT))
        assertEquals(KmmInterviewStatusType.INTERVIEW_UPCOMING, parser.interviewStatusGroup(INTERVIEW_UPCOMING_JOIN_INTERVIEW))
        val contents = parser.contentsForInterviewStatus(video("confirmed", start = 60), INTERVIEW_UPCOMING)
        assertEquals("common_msg_waiting_for_interview_start", contents[KmmInterviewParser.KEY_ACTION_STRING])
        assertEquals("android_text_starts_in", (contents[KmmInterviewParser.KEY_FIRST_ACTION] as Map<*, *>)["title"])
        // Android shows the how-to and project details in the first two bottom slots
        assertEquals("common_text_how_to_interview", contents[KmmInterviewParser.KEY_BOTTOM_FIRST_ACTION])
        assertEquals(null, contents[KmmInterviewParser.KEY_BOTTOM_THIRD_ACTION])
        // An invite that needs accepting has no first action but offers a reject action.
        val invite = parser.contentsForInterviewStatus(focusGroup("asked", start = 60), INTERVIEW_UPCOMING_NEED_ACCEPT)
        assertEquals(null, invite[KmmInterviewParser.KEY_FIRST_ACTION])
        assertEquals(true, invite[KmmInterviewParser.KEY_HAS_REJECT_ACTION])
    }
}
