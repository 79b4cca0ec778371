/*
 * Models a serializable forum comment and works out what the UI shows for it. Like state lives in
 * the mutable likedUsers list, which markAs updates using the signed-in user id. The display name
 * and the text both depend on shouldDisplay, and a flagged or deleted comment shows a bracketed
 * deleted label instead of its author or text.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.utils.KmmStrings
import kotlinx.serialization.Serializable

@Serializable
data class KmmForumComment(
    val creator: KmmUser? = null,
    var participant: KmmCampaignParticipant? = null,
    val post: KmmForumPost? = null,
    val commentText: String? = null,
    val originalComment: String? = null,
    val depth: Int = 0,
    val likeCount: Int = 0,
    var likedUsers: List<String> = emptyList(),
    val toComment: KmmForumComment? = null,
    val commentCount: Int = 0,
    val isDeleted: Boolean = false,
    val flaggedInappropriate: Boolean = false,
    val section: KmmForumSection? = null,
    val attachments: List<String>? = null,
    val medias: List<_AttachedMedia>? = null
) : KmmParseObject() {
    // Adds or removes the current user from the liked users
    fun markAs(isUpvoted: Boolean) {
        // With no signed-in user id, likedUsers stays unchanged, and distinct keeps a repeated
        // upvote to a single entry.
        KmmIdentityManager.userId?.let { userId ->
            likedUsers = if (isUpvoted) (likedUsers + userId).distinct() else likedUsers.filter { it != userId }
        }
    }

    fun participantDisplayName(context: Any?): String? =
        if (shouldDisplay()) {
            // A comment with no participant is labelled as a manager on Nexon and as an admin
            // elsewhere.
            participant?.let {
                // On Nexon, screenName is never used as a fallback, so a missing nickname goes
                // straight to the unknown label.
                if (KmmIdentityManager.isNexon) {
                    it.forumNickName ?: KmmStrings.get(context, "common_text_unknown")
                } else {
                    it.forumNickName ?: it.screenName ?: KmmStrings.get(context, "common_text_unknown")
                }
            } ?: if (KmmIdentityManager.isNexon) KmmStrings.get(context, "common_text_nexon_manager") else KmmStrings.get(context, "common_text_admin")
        } else {
            "[${KmmStrings.get(context, "common_text_deleted")}]"
        }

    fun shouldDisplay() = !flaggedInappropriate && !isDeleted

    fun getCommentText(context: Any?) = if (shouldDisplay()) {
        // A displayable comment with null text gives an empty string, not null.
        commentText ?: ""
    } else {
        "[${KmmStrings.get(context, "common_text_deleted")}]"
    }
}
