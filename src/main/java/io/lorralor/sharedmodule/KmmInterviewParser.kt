/*
 * Works out where a user stands on an interview request and what the screen should show for it.
 * parseInterviewStatus compares the request's status strings and epoch-second times with the
 * current clock to pick a KmmInterviewStatus. The other methods take that status and turn it into
 * a localized text key, a coarser KmmInterviewStatusType group, yes/no checks, or a HashMap of UI
 * content. The class keeps no instance state. The only shared data are the companion constants,
 * whose KEY_ values are the map keys that contentsForInterviewStatus and putBottomSection write
 * and that callers read back.
 */
package io.lorralor.sharedmodule

import io.lorralor.sharedmodule.datetime.Clock
import io.lorralor.sharedmodule.enum_.KmmInterviewStatus
import io.lorralor.sharedmodule.enum_.KmmInterviewStatusType
import io.lorralor.sharedmodule.model.KmmInterviewRequest

class KmmInterviewParser {

    /**
     * The KEY_ constants are the keys of the map built by contentsForInterviewStatus; the string
     * values stored under them are localization keys or colour names, not display text.
     */
    companion object {
        const val KEY_ACTION_STRING = "actionString"
        const val KEY_FIRST_ACTION = "firstAction"
        const val KEY_SECOND_ACTION = "secondAction"
        const val KEY_HAS_REJECT_ACTION = "hasRejectAction"
        const val KEY_BOTTOM_TITLE = "bottomTitle"
        const val KEY_BOTTOM_DESC1 = "bottomDesc1"
        const val KEY_BOTTOM_DESC2 = "bottomDesc2"
        const val KEY_BOTTOM_DESC3 = "bottomDesc3"
        const val KEY_BOTTOM_FIRST_ACTION = "bottomFirstAction"
        const val KEY_BOTTOM_SECOND_ACTION = "bottomSecondAction"
        const val KEY_BOTTOM_THIRD_ACTION = "bottomThirdAction"

        const val slotNotMatchingKey = "NotAvailableSlot"
        const val slotNotMatchingLocalizedKey = "common_msg_interview_decline_slot"
        /**
         * Lined up index by index with declineReasonLocalizedKeys; both hold five entries, so
         * "ScheduleNotWork" at index 0 pairs with the schedule message and "Other" at index 4 with
         * the other message. Reordering or adding to one list needs the same change in the other.
         */
        val declineReasonKeys = listOf(
            "ScheduleNotWork",
            "CompensationNotEnough",
            "FaceShows",
            "LongSession",
            "Other"
        )
        val declineReasonLocalizedKeys = listOf(
            "common_msg_interview_decline_schedule",
            "common_msg_interview_decline_compensation",
            "common_msg_interview_decline_face",
            "common_msg_interview_decline_long",
            "common_msg_interview_decline_other",
        )
    }

    /**
     * Returns INTERVIEW_UNKNOWN_STATUS only when request is null. Focus groups are decided from
     * the per-participant status held under recruitId. All other interview types are decided from
     * request.status. Within each status, checks run in a fixed order (no-show, rated, time
     * windows), and the first match wins.
     */
    fun parseInterviewStatus(
        request: KmmInterviewRequest?,
        recruitId: String?,
        userId: String
    ): KmmInterviewStatus {
        if (request != null) {
            // The `== true` makes a missing noShowUserIds list count as not a no-show.
            val isNoShow = request.noShowUserIds?.contains(userId) == true
            val isRated = request.participantsGivenRating?.contains(recruitId) == true
            // A missing start or end time becomes 0, so every "time + offset < now" test below is
            // true. For example, a confirmed non-focus request with no endTime and an unended
            // session gives 0 + 1800 < now and lands on INTERVIEW_EXPIRED.
            val startTime = request.startTime?.epoch ?: 0L
            val endTime = request.endTime?.epoch ?: 0L
            // Kept nullable on purpose; the deadline matters only when it is present and
            // enableAcceptDeadline is true.
            val acceptDeadline = request.acceptDeadline?.epoch
            val withinAcceptDeadline = request.enableAcceptDeadline

            // The clock is read once, so every comparison below uses the same instant. All offsets
            // are seconds: 60*60 is one hour, 30*60 half an hour, 15*60 fifteen minutes, 10*60 ten
            // minutes.
            val now: Long = Clock.System.now().epochSeconds
            // Every path inside this branch returns, so the request.status switch below only ever
            // sees non-focus-group requests.
            if (request.interviewType == "focus group") {
                // A cancellation of the whole request outranks any participant's own status.
                if (request.status == "businessCancelled") {
                    if (request.interviewSessionStatus == null) {
                        // cancelled before any interview session was opened
                        return KmmInterviewStatus.INTERVIEW_EXPIRED
                    } else {
                        return KmmInterviewStatus.INTERVIEW_PAST
                    }
                }
                // focus groups keep a separate status per participant
                val participantStatus = recruitId?.let { request.participantsStatus?.get(it) }
                return when (participantStatus) {
                    "businessCancelled" -> KmmInterviewStatus.INTERVIEW_EXPIRED
                    "confirmed" -> {
                        // Only two session end states count here; "explicitly ended by customer"
                        // is accepted as ended only in the non-focus confirmed branch.
                        if (request.interviewSessionStatus == "ended" || request.interviewSessionStatus == "explicitly ended by business") {
                            if (isNoShow) {
                                KmmInterviewStatus.INTERVIEW_EXPIRED
                            } else if (isRated) {
                                KmmInterviewStatus.INTERVIEW_PAST
                            } else {
                                // A request with no interviewSession object at all is treated as
                                // expired.
                                request.interviewSession?.let { session ->
                                    if (session.startTime == null) {
                                        // interview room was never used
                                        KmmInterviewStatus.INTERVIEW_PAST
                                    } else {
                                        KmmInterviewStatus.INTERVIEW_UNRATED
                                    }
                                } ?: KmmInterviewStatus.INTERVIEW_EXPIRED
                            }
                        } else {
                            if (isNoShow) {
                                KmmInterviewStatus.INTERVIEW_EXPIRED
                            } else if (endTime + 60 * 60 < now) {
                                KmmInterviewStatus.INTERVIEW_PAST
                            } else if (startTime < now + 10 * 60) {
                                // joinable from 10 minutes before the start
                                KmmInterviewStatus.INTERVIEW_UPCOMING_JOIN_INTERVIEW
                            } else {
                                KmmInterviewStatus.INTERVIEW_UPCOMING
                            }
                        }
                    }
                    "asked" -> {
                        // accept deadline passed without an answer: treated as expired
                        if (acceptDeadline != null && acceptDeadline < now && withinAcceptDeadline) {
                            // A passed deadline expires the invite only when enableAcceptDeadline
                            // is set; otherwise the start-time check below is the only cutoff.
                            KmmInterviewStatus.INTERVIEW_EXPIRED
                        } else if (startTime + 15 * 60 < now) {
                            // An unanswered invite stays acceptable until 15 minutes after start;
                            // with start=1000 it becomes EXPIRED once now passes 1900.
                            KmmInterviewStatus.INTERVIEW_EXPIRED
                        } else {
                            KmmInterviewStatus.INTERVIEW_UPCOMING_NEED_ACCEPT
                        }
                    }
                    "declined" -> KmmInterviewStatus.INTERVIEW_EXPIRED
                    "confirmRevision" -> {
                        // Unlike the non-focus negotiation branch, no actionBy check is made; a
                        // focus-group revision always asks the participant to accept until 15
                        // minutes after start.
                        if (startTime + 15 * 60 < now) {
                            KmmInterviewStatus.INTERVIEW_EXPIRED
                        } else {
                            KmmInterviewStatus.INTERVIEW_UPCOMING_NEGOTIATION_NEED_ACCEPT
                        }
                    }
                    else -> KmmInterviewStatus.INTERVIEW_EXPIRED
                }
            }

            // Any status not listed below, including null, maps to INTERVIEW_PAST rather than
            // expired.
            return when (request.status) {
                "businessCancelled" -> {
                    // This is the same ended-session rule as for confirmed focus-group
                    // participants, so a cancelled interview that did take place can still be
                    // rated or shown as past.
                    if (request.interviewSessionStatus == "ended" || request.interviewSessionStatus == "explicitly ended by business") {
                        if (isNoShow) {
                            KmmInterviewStatus.INTERVIEW_EXPIRED
                        } else if (isRated) {
                            KmmInterviewStatus.INTERVIEW_PAST
                        } else {
                            request.interviewSession?.let { session ->
                                if (session.startTime == null) {
                                    // interview room was never used
                                    KmmInterviewStatus.INTERVIEW_PAST
                                } else {
                                    KmmInterviewStatus.INTERVIEW_UNRATED
                                }
                            } ?: KmmInterviewStatus.INTERVIEW_EXPIRED
                        }
                    } else {
                        // cancelled by biz before the interview session ended
                        KmmInterviewStatus.INTERVIEW_EXPIRED
                    }
                }
                "negotiating", "confirmRevision" -> {
                    // A negotiation stays open until one hour after the end time. When actionBy is
                    // "biz" the user waits. Any other actionBy value, null included, means the
                    // user must respond.
                    if (endTime + 60 * 60 < now) {
                        KmmInterviewStatus.INTERVIEW_EXPIRED
                    } else if (request.actionBy == "biz") {
                        KmmInterviewStatus.INTERVIEW_UPCOMING_WAITING_FOR_CONFIRMATION
                    } else {
                        KmmInterviewStatus.INTERVIEW_UPCOMING_NEGOTIATION_NEED_ACCEPT
                    }
                }
                "customerCancelled" -> KmmInterviewStatus.INTERVIEW_EXPIRED
                "confirmed" -> {
                    // the interview session has ended
                    if (listOf("explicitly ended by business", "ended", "explicitly ended by customer").contains(request.interviewSessionStatus)) {
                        // Here an ended session that is neither a no-show nor rated is always
                        // UNRATED; the session start time is not checked as it is in the
                        // focus-group and cancelled branches.
                        if (isNoShow) {
                            KmmInterviewStatus.INTERVIEW_EXPIRED
                        } else if (isRated) {
                            KmmInterviewStatus.INTERVIEW_PAST
                        } else {
                            KmmInterviewStatus.INTERVIEW_UNRATED
                        }
                    } else {
                        // Non-focus confirmed interviews expire 30 minutes after end when the
                        // session never ended, whereas confirmed focus-group participants become
                        // PAST one hour after end.
                        if (endTime + 30 * 60 < now) {
                            // more than 30 minutes past the end and the session never ended
                            KmmInterviewStatus.INTERVIEW_EXPIRED
                        } else {
                            // For example, with start=10000 the status is JOIN from now=9401 on
                            // (9401 + 600 > 10000) and UPCOMING at now=9300.
                            if (startTime < now + 10 * 60) {
                                // 면접시작 10분전 (또는 지나갔는데 ended 상태 안됐음)일때 join 할수있게
                                KmmInterviewStatus.INTERVIEW_UPCOMING_JOIN_INTERVIEW
                            } else {
                                KmmInterviewStatus.INTERVIEW_UPCOMING
                            }
                        }
                    }
                }
                "asked" -> {
                    // accept deadline passed without an answer: treated as expired
                    if (acceptDeadline != null && acceptDeadline < now && withinAcceptDeadline) {
                        KmmInterviewStatus.INTERVIEW_EXPIRED
                    } else if (startTime + 15 * 60 < now) {
                        KmmInterviewStatus.INTERVIEW_EXPIRED
                    } else {
                        KmmInterviewStatus.INTERVIEW_UPCOMING_NEED_ACCEPT
                    }
                }
                else -> KmmInterviewStatus.INTERVIEW_PAST
            }
        }
        // Reached only when request is null.
        return KmmInterviewStatus.INTERVIEW_UNKNOWN_STATUS
    }

    /**
     * Statuses without their own branch, INTERVIEW_UNKNOWN_STATUS among them, get null, so callers
     * must handle a missing label.
     */
    fun localizedStringCodeForInterview(status: KmmInterviewStatus): String? {
        return when (status) {
            KmmInterviewStatus.INTERVIEW_UPCOMING -> "common_text_upcoming"
            KmmInterviewStatus.INTERVIEW_UPCOMING_WAITING_FOR_CONFIRMATION -> "common_text_upcoming"
            KmmInterviewStatus.INTERVIEW_UPCOMING_NEED_ACCEPT -> "common_text_action_required"
            KmmInterviewStatus.INTERVIEW_UPCOMING_NEGOTIATION_NEED_ACCEPT -> "common_text_action_required"
            KmmInterviewStatus.INTERVIEW_UNRATED -> "common_text_rate_your_experience"
            KmmInterviewStatus.INTERVIEW_UPCOMING_JOIN_INTERVIEW -> "common_text_join_interview_now"
            KmmInterviewStatus.INTERVIEW_EXPIRED -> "common_text_expired"
            KmmInterviewStatus.INTERVIEW_PAST -> "common_text_finished"

            else -> null
        }
    }

    /**
     * All five upcoming variants collapse into one upcoming group. Any unlisted status is grouped
     * as expired, not unknown.
     */
    fun interviewStatusGroup(status: KmmInterviewStatus): KmmInterviewStatusType {
        return when (status) {
            KmmInterviewStatus.INTERVIEW_UPCOMING -> KmmInterviewStatusType.INTERVIEW_UPCOMING
            KmmInterviewStatus.INTERVIEW_UPCOMING_WAITING_FOR_CONFIRMATION ->
                KmmInterviewStatusType.INTERVIEW_UPCOMING
            KmmInterviewStatus.INTERVIEW_UPCOMING_NEED_ACCEPT ->
                KmmInterviewStatusType.INTERVIEW_UPCOMING
            KmmInterviewStatus.INTERVIEW_UPCOMING_NEGOTIATION_NEED_ACCEPT ->
                KmmInterviewStatusType.INTERVIEW_UPCOMING
            KmmInterviewStatus.INTERVIEW_UNRATED -> KmmInterviewStatusType.INTERVIEW_UNRATED
            KmmInterviewStatus.INTERVIEW_UPCOMING_JOIN_INTERVIEW ->
                KmmInterviewStatusType.INTERVIEW_UPCOMING
            KmmInterviewStatus.INTERVIEW_EXPIRED -> KmmInterviewStatusType.INTERVIEW_EXPIRED
            KmmInterviewStatus.INTERVIEW_PAST -> KmmInterviewStatusType.INTERVIEW_PAST

            else -> KmmInterviewStatusType.INTERVIEW_EXPIRED
        }
    }

    /**
     * Holds exactly the five statuses that interviewStatusGroup puts in the upcoming group.
     */
    fun isUpcomingInterview(status: KmmInterviewStatus): Boolean {
        return listOf(
            KmmInterviewStatus.INTERVIEW_UPCOMING_WAITING_FOR_CONFIRMATION,
            KmmInterviewStatus.INTERVIEW_UPCOMING_JOIN_INTERVIEW,
            KmmInterviewStatus.INTERVIEW_UPCOMING_NEGOTIATION_NEED_ACCEPT,
            KmmInterviewStatus.INTERVIEW_UPCOMING_NEED_ACCEPT,
            KmmInterviewStatus.INTERVIEW_UPCOMING
        ).contains(status)
    }

    fun isUnratedInterview(status: KmmInterviewStatus): Boolean {
        return status == KmmInterviewStatus.INTERVIEW_UNRATED
    }

    /**
     * A subset of the upcoming statuses; WAITING_FOR_CONFIRMATION and plain UPCOMING are left out
     * because the other side, or the clock, must act first.
     */
    fun isActionRequiredInterview(status: KmmInterviewStatus): Boolean {
        return listOf(
            KmmInterviewStatus.INTERVIEW_UPCOMING_JOIN_INTERVIEW,
            KmmInterviewStatus.INTERVIEW_UPCOMING_NEED_ACCEPT,
            KmmInterviewStatus.INTERVIEW_UPCOMING_NEGOTIATION_NEED_ACCEPT
        ).contains(status)
    }

    /**
     * Every upcoming status except INTERVIEW_UPCOMING_NEED_ACCEPT, so a camera preview is offered
     * only once the user has accepted or is negotiating.
     */
    fun shouldShowCameraPreviewOnInterview(status: KmmInterviewStatus): Boolean {
        return when (status) {
            KmmInterviewStatus.INTERVIEW_UPCOMING_WAITING_FOR_CONFIRMATION -> true
            KmmInterviewStatus.INTERVIEW_UPCOMING_NEGOTIATION_NEED_ACCEPT -> true
            KmmInterviewStatus.INTERVIEW_UPCOMING_JOIN_INTERVIEW -> true
            KmmInterviewStatus.INTERVIEW_UPCOMING -> true
            else -> false
        }
    }

    /**
     * Writes into the caller's map in place and only sets keys, never removes them. Slots it skips
     * stay absent, so readers must expect gaps. On Android, showPrecallTestAction is ignored.
     * Elsewhere, without the pre-call test, DESC1 and FIRST_ACTION are missing while DESC2, DESC3
     * and their actions are present.
     */
    private fun putBottomSection(
        hashMap: HashMap<String, Any>,
        isUpcomingInterview: Boolean,
        showPrecallTestAction: Boolean,
    ) {
        if (isUpcomingInterview) {
            hashMap[KEY_BOTTOM_TITLE] = "common_msg_get_ready_for_video_interview"
            if (Platform.isAndroid()) {
                hashMap[KEY_BOTTOM_DESC1] = "common_msg_how_to_interview"
                hashMap[KEY_BOTTOM_FIRST_ACTION] = "common_text_how_to_interview"
                hashMap[KEY_BOTTOM_DESC2] = "common_msg_check_project_details"
                hashMap[KEY_BOTTOM_SECOND_ACTION] = "common_text_check_project_details"
            } else {
                if (showPrecallTestAction) {
                    hashMap[KEY_BOTTOM_DESC1] = "common_msg_check_camera_mic_pre_call"
                    hashMap[KEY_BOTTOM_FIRST_ACTION] = "common_text_start_precall_test"
                }
                hashMap[KEY_BOTTOM_DESC2] = "common_msg_how_to_interview"
                hashMap[KEY_BOTTOM_SECOND_ACTION] = "common_text_how_to_interview"
                hashMap[KEY_BOTTOM_DESC3] = "common_msg_check_project_details"
                hashMap[KEY_BOTTOM_THIRD_ACTION] = "common_text_check_project_details"
            }
        } else {
            hashMap[KEY_BOTTOM_TITLE] = "common_text_check_project_details"
            hashMap[KEY_BOTTOM_DESC1] = "common_msg_check_project_details"
            hashMap[KEY_BOTTOM_FIRST_ACTION] = "common_text_check_project_details"
        }
    }

    /**
     * Builds a new map on each call. Values are localization keys, Booleans, or button maps
     * holding title, enabled, bgColor and textColor. A null request is allowed, leaving
     * interviewType and deviceType null. A null or unlisted status takes the else branch and
     * renders a fresh invitation.
     */
    fun contentsForInterviewStatus(
        request: KmmInterviewRequest?,
        status: KmmInterviewStatus?,
    ): HashMap<String, Any> {
        val contents = HashMap<String, Any>()
        val interviewType = request?.interviewType
        val deviceType = request?.deviceType
        when (status) {
            KmmInterviewStatus.INTERVIEW_UPCOMING -> {
                if ((deviceType) == "desktop") {
                    contents[KEY_ACTION_STRING] = "common_msg_join_interview_using_desktop"
                } else {
                    contents[KEY_ACTION_STRING] = "common_msg_waiting_for_interview_start"
                }
                // This is the only button whose title goes through Platform.getOSPrefix; it is
                // shown disabled as a countdown label rather than an action.
                contents[KEY_FIRST_ACTION] = mapOf(
                    "title" to Platform.getOSPrefix("text_starts_in"),
                    "enabled" to false,
                    "bgColor" to "base2GrayColor",
                    "textColor" to "baseTextColor",
                )
                contents[KEY_HAS_REJECT_ACTION] = true
                putBottomSection(contents, true, true)
            }
            KmmInterviewStatus.INTERVIEW_UPCOMING_WAITING_FOR_CONFIRMATION -> {
                contents[KEY_ACTION_STRING] = "common_msg_waiting_for_reschedule_request"
                contents[KEY_FIRST_ACTION] = mapOf(
                    "title" to "common_text_reschedule",
                    "enabled" to true,
                    "bgColor" to "baseTextColor",
                    "textColor" to "reverseTextColor",
                )
                contents[KEY_HAS_REJECT_ACTION] = true
                putBottomSection(contents, true, true)
            }
            KmmInterviewStatus.INTERVIEW_UPCOMING_NEGOTIATION_NEED_ACCEPT -> {
                contents[KEY_ACTION_STRING] = "common_msg_confirm_revised_schedule"
                // Because an empty string is also not "focus group", the test comes down to
                // interviewType != "focus group". Reschedule is offered for every other type,
                // including null.
                if (interviewType?.isEmpty() == true ||
                    interviewType != "focus group") {
                    contents[KEY_FIRST_ACTION] = mapOf(
                        "title" to "common_text_reschedule",
                        "enabled" to true,
                        "bgColor" to "baseTextColor",
                        "textColor" to "reverseTextColor",
                    )
                }
                contents[KEY_SECOND_ACTION] = mapOf(
                    "title" to "common_text_accept",
                    "enabled" to true,
                    "bgColor" to "primaryColor",
                    "textColor" to "whiteColor",
                )
                contents[KEY_HAS_REJECT_ACTION] = true
                putBottomSection(contents, true, true)
            }
            KmmInterviewStatus.INTERVIEW_UPCOMING_NEED_ACCEPT -> {
                // Focus-group invitations get no reschedule button; only accept and reject are
                // offered.
                if (interviewType == "focus group") {
                    contents[KEY_ACTION_STRING] = "common_msg_invited_to_focus_group"
                } else {
                    contents[KEY_ACTION_STRING] = "common_msg_invited_to_interview"
                    contents[KEY_FIRST_ACTION] = mapOf(
                        "title" to "common_text_reschedule",
                        "enabled" to true,
                        "bgColor" to "baseTextColor",
                        "textColor" to "reverseTextColor",
                    )
                }
                contents[KEY_SECOND_ACTION] = mapOf(
                    "title" to "common_text_accept",
                    "enabled" to true,
                    "bgColor" to "primaryColor",
                    "textColor" to "whiteColor",
                )
                contents[KEY_HAS_REJECT_ACTION] = true
                putBottomSection(contents, true, false)
            }
            // Unlike the other upcoming states, no reject flag is set, so KEY_HAS_REJECT_ACTION is
            // absent for joinable, unrated, expired and past interviews.
            KmmInterviewStatus.INTERVIEW_UPCOMING_JOIN_INTERVIEW -> {
                if (deviceType == "desktop") {
                    contents[KEY_ACTION_STRING] = "common_msg_join_interview_using_desktop"
                } else {
                    contents[KEY_ACTION_STRING] = "common_msg_you_can_join_interview_now"
                }
                contents[KEY_FIRST_ACTION] = mapOf(
                    "title" to "common_text_join_interview",
                    "enabled" to true,
                    "bgColor" to "primaryColor",
                    "textColor" to "whiteColor",
                )
                // The pre-call test action is not requested here, so on non-Android the bottom
                // section starts at DESC2.
                putBottomSection(contents, true, false)
            }
            KmmInterviewStatus.INTERVIEW_UNRATED -> {
                contents[KEY_ACTION_STRING] = "common_msg_interview_ended"
                contents[KEY_FIRST_ACTION] = mapOf(
                    "title" to "common_text_rate_your_experience",
                    "enabled" to true,
                    "bgColor" to "baseTextColor",
                    "textColor" to "reverseTextColor",
                )
                // Finished states get the single project-details bottom section instead of the
                // interview preparation hints.
                putBottomSection(contents, false, false)
            }
            KmmInterviewStatus.INTERVIEW_EXPIRED -> {
                contents[KEY_ACTION_STRING] = "common_msg_interview_invitation_expired"
                putBottomSection(contents, false, false)
            }
            KmmInterviewStatus.INTERVIEW_PAST -> {
                contents[KEY_ACTION_STRING] = "common_msg_interview_ended"
                putBottomSection(contents, false, false)
            }

            else -> {
                // Covers a null status and INTERVIEW_UNKNOWN_STATUS, presenting the request as an
                // invitation where the user picks a schedule.
                contents[KEY_ACTION_STRING] = "common_msg_invited_to_interview"
                contents[KEY_FIRST_ACTION] = mapOf(
                    "title" to "common_text_select_schedule",
                    "enabled" to true,
                    "bgColor" to "primaryColor",
                    "textColor" to "whiteColor",
                )
                contents[KEY_HAS_REJECT_ACTION] = true
                putBottomSection(contents, true, false)
            }
        }

        // The map is handed to the caller.
        return contents
    }
}
