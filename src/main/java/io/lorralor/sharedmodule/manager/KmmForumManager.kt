package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.ForumAttachedFile
import io.lorralor.sharedmodule.model.KmmCampaign
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmForumComment
import io.lorralor.sharedmodule.model.KmmForumPost
import io.lorralor.sharedmodule.model.KmmForumSection
import io.lorralor.sharedmodule.model.KmmParseObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The campaign's forum as last fetched from the back end: its sections, their posts and the posts'
 * comments, which the screens look up by id, and the calls that change them. What the back end
 * accepts is applied to the kept lists. The suspend calls may be made on the main thread, and a
 * callback runs in its caller's context; a failed call throws, or reaches the callback, as the
 * back end's error.
 */
object KmmForumManager {
    private val sections = mutableListOf<KmmForumSection>()
    // By section id, and by post id
    private val posts = mutableMapOf<String?, MutableList<KmmForumPost>>()
    private val comments = mutableMapOf<String?, MutableList<KmmForumComment>>()

    // A participant who is suspended or removed from the campaign has no forum
    fun excludedFromForum(participant: KmmCampaignParticipant?): Boolean =
        participant == null || participant.isSuspended || participant.removedFromCampaign

    // In the app, the campaign must also be active and not deleted
    fun excludedFromForum(campaign: KmmCampaign?, participant: KmmCampaignParticipant?): Boolean =
        campaign == null || !campaign.isActive || campaign.isDeleted || excludedFromForum(participant)

    suspend fun getForumSections(campaignId: String?, participantId: String?, code: String?, cb: (Throwable?) -> Unit) {
        cb(runCatching {
            val list = call<List<KmmForumSection>>("GetForumSections", mapOf("campaignId" to campaignId, "participantId" to participantId, "userCode" to code))
            sections.clear()
            sections.addAll(list)
        }.exceptionOrNull())
    }

    fun getForumSections(): List<KmmForumSection> = sections.toList()

    fun getForumSection(sectionId: String): KmmForumSection? = sections.firstOrNull { it.objectId == sectionId }

    // The section's posts as fetched, or null before the first fetch
    fun getForumPosts(section: KmmForumSection?): Collection<KmmForumPost>? = posts[section?.objectId]

    suspend fun getForumPosts(section: KmmForumSection?, campaignId: String?, code: String?, cb: (Throwable?) -> Unit) {
        cb(runCatching {
            val list = call<List<KmmForumPost>>("GetForumPosts", mapOf("sectionId" to section?.objectId, "campaignId" to campaignId,
                "participantId" to KmmIdentityManager.participant?.objectId, "userCode" to code))
            posts[section?.objectId] = list.toMutableList()
            section?.postCount = list.size
        }.exceptionOrNull())
    }

    // Pinned posts (higher priority) first, then the newest first
    fun sortedForumPosts(section: KmmForumSection?): List<KmmForumPost>? =
        posts[section?.objectId]?.sortedWith(compareByDescending<KmmForumPost> { it.priority }.thenByDescending { it.createdAt })

    fun getForumPost(sectionId: String?, postId: String): KmmForumPost? = posts[sectionId]?.firstOrNull { it.objectId == postId }

    fun getForumComment(sectionId: String?, postId: String?, commentId: String): KmmForumComment? =
        comments[postId]?.firstOrNull { it.objectId == commentId }

    // Fetches the post's comments; answers them in order
    suspend fun getForumComments(section: KmmForumSection?, post: KmmForumPost?, code: String?): List<KmmForumComment>? {
        val list = call<List<KmmForumComment>>("GetForumComments", mapOf("postId" to post?.objectId,
            "participantId" to KmmIdentityManager.participant?.objectId, "userCode" to code))
        comments[post?.objectId] = list.toMutableList()
        post?.commentCount = list.count { it.shouldDisplay() }
        return sortedCommentInOrders(section, post)
    }

    /**
     * Each top-level comment in the order written, followed by its replies, and theirs, in the
     * order written. A reply to a comment that is not in the list counts as top-level.
     */
    fun sortedCommentInOrders(section: KmmForumSection?, post: KmmForumPost?): List<KmmForumComment>? {
        val all = comments[post?.objectId] ?: return null
        val ids = all.map { it.objectId }.toSet()
        val replies = all.groupBy { comment -> comment.toComment?.objectId?.takeIf { it in ids } }
        val sorted = mutableListOf<KmmForumComment>()
        fun addWithReplies(parentId: String?) {
            replies[parentId].orEmpty().sortedBy { it.createdAt }.forEach {
                sorted.add(it)
                if (it.objectId != null) addWithReplies(it.objectId)
            }
        }
        addWithReplies(null)
        return sorted
    }

    fun isMy(comment: KmmForumComment): Boolean =
        comment.participant?.objectId != null && comment.participant?.objectId == KmmIdentityManager.participant?.objectId

    fun isMy(post: KmmForumPost): Boolean =
        post.participant?.objectId != null && post.participant?.objectId == KmmIdentityManager.participant?.objectId

    // postId is unused: a new post has none yet
    suspend fun createForumPostWithImages(files: List<ForumAttachedFile>, campaignId: String?, participantId: String?, postId: String?,
                                          title: String, html: String, sectionId: String?, code: String?, progress: (Long, Long) -> Unit): KmmForumPost {
        val post = call<KmmForumPost>("CreateForumPost", mapOf("campaignId" to campaignId, "participantId" to participantId, "sectionId" to sectionId,
            "postTitle" to title, "postText" to html, "medias" to upload(files, progress), "userCode" to code))
        posts[sectionId]?.add(post)
        sectionId?.let { getForumSection(it) }?.let { it.postCount++ }
        return post
    }

    // Adds the files to the post's attachments
    suspend fun updateForumPostWithImages(files: List<ForumAttachedFile>, campaignId: String?, participantId: String?, postId: String?,
                                          title: String, html: String, sectionId: String?, code: String?, progress: (Long, Long) -> Unit): KmmForumPost {
        val post = call<KmmForumPost>("UpdateForumPost", mapOf("postId" to postId, "participantId" to participantId,
            "postTitle" to title, "postText" to html, "medias" to upload(files, progress), "userCode" to code))
        posts[sectionId].replace(post)
        return post
    }

    suspend fun deleteForumPostAttachment(attachmentId: String?, postId: String?, participantId: String?, code: String?): KmmForumPost? {
        val post = call<KmmForumPost>("DeleteForumPostAttachment", mapOf("attachmentId" to attachmentId, "postId" to postId,
            "participantId" to participantId, "userCode" to code))
        posts[post.section?.objectId].replace(post)
        return post
    }

    suspend fun deleteForumPost(post: KmmForumPost, code: String?) {
        call<KmmForumPost>("DeleteForumPost", mapOf("postId" to post.objectId, "participantId" to KmmIdentityManager.participant?.objectId, "userCode" to code))
        if (posts[post.section?.objectId]?.removeAll { it.objectId == post.objectId } == true) {
            post.section?.objectId?.let { getForumSection(it) }?.let { it.postCount-- }
        }
    }

    // Likes the post as the current user, or takes the like back
    suspend fun likeForumPost(post: KmmForumPost, like: Boolean, code: String?): KmmForumPost {
        val liked = call<KmmForumPost>("LikeForumPost", mapOf("postId" to post.objectId, "participantId" to KmmIdentityManager.participant?.objectId,
            "like" to like, "userCode" to code))
        posts[liked.section?.objectId].replace(liked)
        return liked
    }

    suspend fun createForumCommentWithImages(html: String, participantId: String?, postId: String?, toCommentId: String?, sectionId: String?,
                                             files: List<ForumAttachedFile>, code: String?, progress: (Long, Long) -> Unit): KmmForumComment {
        val comment = call<KmmForumComment>("CreateForumComment", mapOf("postId" to postId, "participantId" to participantId, "toCommentId" to toCommentId,
            "commentText" to html, "medias" to upload(files, progress), "userCode" to code))
        comments[postId]?.add(comment)
        postId?.let { getForumPost(sectionId, it) }?.let { it.commentCount++ }
        return comment
    }

    // Adds the files to the comment's attachments
    suspend fun updateForumCommentWithImages(commentId: String?, html: String, participantId: String?, postId: String?, sectionId: String?,
                                             files: List<ForumAttachedFile>, code: String?, progress: (Long, Long) -> Unit): KmmForumComment {
        val comment = call<KmmForumComment>("UpdateForumComment", mapOf("commentId" to commentId, "participantId" to participantId,
            "commentText" to html, "medias" to upload(files, progress), "userCode" to code))
        comments[postId].replace(comment)
        return comment
    }

    suspend fun deleteForumCommentAttachment(attachmentId: String?, sectionId: String?, postId: String?, commentId: String?, participantId: String?, code: String?): KmmForumComment? {
        val comment = call<KmmForumComment>("DeleteForumCommentAttachment", mapOf("attachmentId" to attachmentId, "commentId" to commentId,
            "participantId" to participantId, "userCode" to code))
        comments[postId].replace(comment)
        return comment
    }

    // A deleted comment stays in its place, shown as deleted, so its replies keep their context
    suspend fun deleteForumComment(comment: KmmForumComment, code: String?) {
        val deleted = call<KmmForumComment>("DeleteForumComment", mapOf("commentId" to comment.objectId,
            "participantId" to KmmIdentityManager.participant?.objectId, "userCode" to code))
        comments[deleted.post?.objectId].replace(deleted)
        deleted.post?.objectId?.let { getForumPost(deleted.section?.objectId, it) }?.let { it.commentCount-- }
    }

    suspend fun likeForumComment(comment: KmmForumComment, like: Boolean, code: String?): KmmForumComment {
        val liked = call<KmmForumComment>("LikeForumComment", mapOf("commentId" to comment.objectId,
            "participantId" to KmmIdentityManager.participant?.objectId, "like" to like, "userCode" to code))
        comments[liked.post?.objectId].replace(liked)
        return liked
    }

    // Saves the current participant's forum nickname and emoji, and keeps the participant answered
    suspend fun updateForumProfile(nickname: String, emoji: String?, code: String?) {
        KmmIdentityManager.setParticipant(call<KmmCampaignParticipant>("UpdateForumProfile", mapOf("participantId" to KmmIdentityManager.participant?.objectId,
            "forumNickName" to nickname, "forumEmoji" to emoji, "userCode" to code)))
    }

    /**
     * Uploads the files and answers what the back end attaches: each stored file, its type (an
     * image has dimens, a video none) and dimens. Progress counts the bytes of all the files.
     */
    private suspend fun upload(files: List<ForumAttachedFile>, progress: (Long, Long) -> Unit): List<Map<String, Any?>> = coroutineScope {
        val caller = this
        withContext(Dispatchers.IO) {
            val total = files.sumOf { File(it.path).length() }
            var done = 0L
            files.map { file ->
                val stored = KmmRemoteAppTestNetwork.uploadFile(file.path) { sent, _ ->
                    val count = done + sent
                    caller.launch { progress(count, total) }
                }
                done += File(file.path).length()
                mapOf("file" to stored, "type" to (if (file.dimens == null) "video" else "image"), "dimens" to file.dimens)
            }
        }
    }

    // Puts the object in the place of the kept one with its objectId
    private fun <T : KmmParseObject> MutableList<T>?.replace(item: T) {
        val index = this?.indexOfFirst { it.objectId == item.objectId } ?: -1
        if (index >= 0) this!![index] = item
    }

    private suspend inline fun <reified T> call(function: String, params: Map<String, Any?>): T =
        KmmNetworkManager.json.decodeFromString(KmmRemoteAppTestNetwork.sendHttpRequest(function, KmmParseCloud.notNullParams(params)) as String)
}
