package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * An image or video attached to a forum post or comment; type is "image" or "video". One picked
 * on this device and not uploaded yet has a filename (its local uri) and no url.
 */
@Serializable
data class _AttachedMedia(
    val objectId: String? = null,
    val filename: String? = null,
    val url: String? = null,
    val type: String? = null,
    val thumbUrl: String? = null
)
