package io.lorralor.sharedmodule.media

import android.graphics.Bitmap
import android.net.Uri

/**
 * A picked image or video: its uri as picked, a readable copy at path with its size in bytes, the
 * image's EXIF tags as JSON (null when it has none) and a bitmap (the image, or a video frame;
 * null when it cannot be decoded).
 */
class MediaFile(
    val uri: Uri,
    val type: Type,
    val path: String,
    val size: Long,
    val exif: String?,
    val bitmap: Bitmap?
) {
    enum class Type(val value: String) {
        IMAGE("image"), VIDEO("video")
    }
}
