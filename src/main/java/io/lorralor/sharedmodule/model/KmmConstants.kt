/*
 * Gathers shared string and integer constants in one companion object, so that display keys,
 * survey and announcement types, deeplink types, request codes, message resource keys, project
 * feature keys and invitation types all come from one place. Every entry is a compile-time const
 * except the test server URL, which a function returns.
 */
package io.lorralor.sharedmodule.model

class KmmConstants {
    companion object {
        /**
         * Returns the same fixed string on every call, and since it is a function rather than a
         * const, it is not inlined where it is used.
         */
        fun appTestServerURLStr(): String {
            return "https://api.example"
        }

        /**
         * String matching is case-sensitive, so callers must use these exact spellings (textColor
         * does not match textcolor).
         */
        const val KEY_TITLE = "title"
        const val KEY_TEXT_COLOR = "textColor"
        const val KEY_BG_COLOR = "bgColor"
        const val KEY_ENABLED = "enabled"
        const val KEY_IMPORTANCE = "importance"
        const val KEY_STATUS_STRING = "statusString"
        const val KEY_THEME_COLOR = "themeColor"

        // announcement type, survey type
        const val TYPE_IMAGE_RANK_ORDER = "imageRankOrder"
        const val TYPE_RANK_ORDER = "rankOrder"
        const val TYPE_MULTIPLE_CHOICE = "multipleChoice"
        const val TYPE_OPENEND = "openEnd"
        const val TYPE_IMAGE_UPLOAD = "imageUpload"
        const val TYPE_VIDEO = "video"
        const val TYPE_VOICE = "voice"
        const val TYPE_INFO = "info"
        const val TYPE_LIKERT = "likert"
        const val TYPE_GRID = "grid"
        const val TYPE_SMILEY = "smiley"
        const val TYPE_RANGE = "range"
        /**
         * The constant's name and its value differ: the constant-sum type is matched by the string
         * fillBlank.
         */
        const val TYPE_CONSTANT_SUM = "fillBlank"

        // deeplink type
        const val DEEPLINK_TYPE_INTERVIEW_INVITATION = "interviewInvitation"
        const val DEEPLINK_TYPE_BYOU_PUBLIC = "byouPublic"
        const val DEEPLINK_TYPE_PARTICIPATION_INVITATION = "participationInvitation"
        const val DEEPLINK_TYPE_APPLICATION_INVITATION = "applicationInvitation"
        const val DEEPLINK_TYPE_SHARED_TASK = "sharedTask"
        const val DEEPLINK_TYPE_REFERRAL_CODE = "referralCode"
        const val DEEPLINK_TYPE_ADMIN_SHARED_GIG = "adminSharedGig"
        /**
         * participationInvitation is a prefix of this value, so deeplink types must be compared as
         * whole strings and not with startsWith.
         */
        const val DEEPLINK_TYPE_PARTICIPATION_ALL_INVITATION = "participationInvitationAll"

        // activity for result
        const val MEDIA_IMAGE_UPLOAD_PERMISSION_REQUEST_CODE = 99923
        const val MEDIA_VIDEO_UPLOAD_PERMISSION_REQUEST_CODE = 99922
        const val ALL_MEDIA_UPLOAD_PERMISSION_REQUEST_CODE = 99921
        const val IN_APP_UPDATE_REQUEST_CODE = 23456

        // in app message resource key
        const val APP_TEST = "common_text_app_test"
        const val JOIN_INTERVIEW_NOW = "common_text_join_interview_now"
        const val UPCOMING_INTERVIEWS = "common_text_upcoming_interviews"
        const val NEW_SURVEY = "common_text_new_survey"
        const val PROJECT_INVITATION = "common_text_project_invitation"
        const val NEW_ANNOUNCEMENT = "common_text_new_announcement"
        const val RATE_EXPERIENCE = "common_text_rate_your_experience"
        const val NO_EVENT = "common_text_no_event"
        const val ACTION_REQUIRED = "common_text_action_required"
        const val SUSPENDED = "common_text_suspended"

        // project feature key
        const val PROJECT_FEATURE_KEY_SURVEY = "survey"
        const val PROJECT_FEATURE_KEY_APP_TEST = "appTest"
        const val PROJECT_FEATURE_KEY_BIRDS_EYE = "birdsEye"
        const val PROJECT_FEATURE_KEY_VIDEO_DIARY = "videoDiary"
        const val PROJECT_FEATURE_KEY_PC_VIEW_PLUS = "pcViewPlus"
        const val PROJECT_FEATURE_KEY_OTHER = "other"
        /**
         * This has the same value as INVITATION_TYPE_INTERVIEW, since both are interview, so the
         * string alone cannot show which group it came from.
         */
        const val PROJECT_FEATURE_KEY_INTERVIEW = "interview"
        const val PROJECT_FEATURE_KEY_MOBILE_UX = "mobileUX"
        const val PROJECT_FEATURE_KEY_PDF_MARKUP = "pdfMarkup"

        // invitation type
        const val INVITATION_TYPE_INTERVIEW = "interview"
        const val INVITATION_TYPE_APPLY = "apply"
        const val INVITATION_TYPE_ACCEPT = "accept"
        const val INVITATION_TYPE_PUBLIC_ACCEPT = "publicAccept"
    }
}
