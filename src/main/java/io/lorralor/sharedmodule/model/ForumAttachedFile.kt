package io.lorralor.sharedmodule.model

/**
 * A file to attach to a forum post or comment: its path and, for an image, [width, height]. A
 * video has no dimens.
 */
data class ForumAttachedFile(val path: String, val dimens: List<Int>?)
