package io.lorralor.sharedmodule.media

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.lorralor.sdk.common.util.Util
import org.json.JSONObject
import java.io.File

/**
 * Lets the user pick an image or a video and hands it back as a MediaFile. The activity must
 * forward its onActivityResult and onRequestPermissionsResult here. Creating it does not touch the
 * activity, so it can be a field of the activity.
 */
class MediaPicker(private val activity: AppCompatActivity) {
    enum class PickType {
        IMAGE, VIDEO, ALL
    }

    private var pickType = PickType.ALL
    private var callback: ((MediaFile?) -> Unit)? = null

    /**
     * Opens the picker; callback gets the picked file, or null when nothing was picked. With
     * checkPermission, below API 33 READ_EXTERNAL_STORAGE is asked for first when it is not
     * granted, and a refusal calls back with null.
     */
    fun show(type: PickType, checkPermission: Boolean, callback: (MediaFile?) -> Unit) {
        this.pickType = type
        this.callback = callback
        if (checkPermission && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_PERMISSION)
        } else {
            openPicker()
        }
    }

    // One kind opens the gallery on its collection; both kinds open the system picker limited to
    // images and videos.
    private fun openPicker() {
        val intent = when (pickType) {
            PickType.IMAGE -> Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            PickType.VIDEO -> Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            PickType.ALL -> Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        }
        activity.startActivityForResult(intent, REQUEST_PICK)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_PICK) {
            return
        }
        val uri = data?.data
        finish(if (resultCode == Activity.RESULT_OK && uri != null) mediaFileOf(uri) else null)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_PERMISSION) {
            return
        }
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            openPicker()
        } else {
            finish(null)
        }
    }

    private fun finish(file: MediaFile?) {
        val callback = this.callback
        this.callback = null
        callback?.invoke(file)
    }

    // Null when the content cannot be copied to a readable file.
    private fun mediaFileOf(uri: Uri): MediaFile? {
        val path = Util.getMediaPath(activity, uri) ?: return null
        val mimeType = activity.contentResolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension.lowercase())
        return if (mimeType?.startsWith("video") == true) {
            val frame = try {
                MediaMetadataRetriever().run {
                    try {
                        setDataSource(path)
                        frameAtTime
                    } finally {
                        release()
                    }
                }
            } catch (e: Exception) {
                null
            }
            MediaFile(uri, MediaFile.Type.VIDEO, path, File(path).length(), null, frame)
        } else {
            MediaFile(uri, MediaFile.Type.IMAGE, path, File(path).length(), exifOf(path), BitmapFactory.decodeFile(path))
        }
    }

    // The image's EXIF_TAGS that are present, as a JSON object; null when none is. ExifInterface
    // reports a missing orientation as "0", which counts as absent.
    private fun exifOf(path: String): String? {
        return try {
            val exif = ExifInterface(path)
            val json = JSONObject()
            for (tag in EXIF_TAGS) {
                exif.getAttribute(tag)?.takeIf { it != "0" }?.let { json.put(tag, it) }
            }
            if (json.length() > 0) json.toString() else null
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val REQUEST_PICK = 7001
        private const val REQUEST_PERMISSION = 7002
        private val EXIF_TAGS = arrayOf(
            ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_ORIENTATION
        )
    }
}
