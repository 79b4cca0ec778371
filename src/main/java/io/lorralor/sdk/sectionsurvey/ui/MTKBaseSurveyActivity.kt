package io.lorralor.sdk.sectionsurvey.ui

import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.lorralor.sdk.common.BaseAppCompatActivity
import io.lorralor.sdk.common.util.MTKVideoPlayerActivity
import io.lorralor.sharedmodule.media.MediaPicker
import java.io.File

/**
 * The survey screens' base: the media picker (results and permission answers are forwarded to
 * it), runtime permission requests with a callback, and playback of a local recording.
 */
open class MTKBaseSurveyActivity : BaseAppCompatActivity() {
    val mediaPicker = MediaPicker(this)

    // One callback per request code, answered in onRequestPermissionsResult
    private val permissionCallbacks = mutableMapOf<Int, (Boolean) -> Unit>()

    /**
     * Calls back at once with true when every permission is already granted; otherwise asks for
     * them and calls back with whether all were granted.
     */
    fun requestPermission(requestCode: Int, permissions: Array<out String>, resultCallback: (Boolean) -> Unit) {
        if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            resultCallback(true)
            return
        }
        permissionCallbacks[requestCode] = resultCallback
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    fun playPreviewVideo(file: File) {
        startActivity(Intent(this, MTKVideoPlayerActivity::class.java).putExtra("uriString", file.absolutePath))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mediaPicker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionCallbacks.remove(requestCode)?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}
