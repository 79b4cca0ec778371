/*
 * Serializable forum post model holding the post's text, counters, author and participant,
 * section, and attachments and media, built on KmmParseObject. Its one method chooses a display
 * name for the post's participant, and each choice depends on the KmmIdentityManager.isNexon()
 * check.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.utils.KmmStrings
import kotlinx.serialization.Serializable

@Serializable
data class KmmForumPost(
        val campaign: KmmCampaign? = null,
        val grpId: String? = null,
        val writeUserType: String? = null,
        val userScore: Int? = null,
		val flaggedInappropriate: Boolean = false,
        val postText: String? = null,
        val updateUserType: String? = null,
        val isDeleted: Boolean = false,
        val deleteUserType: String? = null,
        var commentCount: Int = 0,
        val attachments: List<String>? = null, // 첨부 파일
        val readCount: Int = 0,
        val postTitle: String? = null,
        val likeCount: Int = 0,
        val priority: Int = 0,
        var participant: KmmCampaignParticipant? = null,
        val creator: KmmUser? = null,
        val section: KmmForumSection? = null,
        val readUsers: MutableMap<String, Int>? = null,
        var likedUsers: MutableList<String>? = null,
		val medias: List<_AttachedMedia>? = null
) : KmmParseObject() {
    /**
     * With no participant, the result is a localized manager string when isNexon() is true,
     * otherwise an admin string; context is passed unchanged to KmmStrings.get.
     */
    fun participantDisplayName(context: Any?): String {
        return participant?.let {
            // When isNexon() is true, screenName is never used: only forumNickName, or the unknown
            // text if it is null.
            if (KmmIdentityManager.isNexon()) it.forumNickName
                    ?: KmmStrings.get(context, "common_text_unknown")
            else it.forumNickName ?: it.screenName ?: KmmStrings.get(context, "common_text_unknown")
        } ?: if (KmmIdentityManager.isNexon()) KmmStrings.get(context, "common_text_nexon_manager")
        else KmmStrings.get(context, "common_text_admin")
    }
}
