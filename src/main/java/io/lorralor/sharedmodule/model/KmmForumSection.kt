package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * A board of the campaign's forum. postCount is the back end's count, kept up to date here as
 * posts are fetched, written and deleted; a private section shows no count.
 */
@Serializable
class KmmForumSection(
    val sectionName: String? = null,
    val sectionDesc: String? = null,
    val isPrivate: Boolean = false,
    var postCount: Int = 0
) : KmmParseObject()
