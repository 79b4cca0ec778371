package com.callalin.platform.ui.web.legacy

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

/**
 * Lets the user pick a file for a web page. Where the platform needs a media permission, a prompt
 * titled with the caller's text comes first and then the system's request; then the picker opens
 * for the MIME type. The listener gets the pick's content URI, or "" when nothing was picked or the
 * permission was refused. A result that comes back while the activity is finishing is dropped.
 */
object NUIFileChooser {
    private const val TAG = "NUIFileChooser"
    private const val REQUEST_PERMISSION = 7301
    private const val REQUEST_PICK = 7302

    fun interface Listener {
        fun onResult(result: String)
    }

    fun show(activity: Activity, requestPermissionTitle: String, mimeType: String, listener: Listener) {
        // Page scripts call in on the WebView's bridge thread; the fragment is added on the main
        // thread.
        activity.runOnUiThread {
            val fragment = ChooserFragment()
            fragment.request = Request(requestPermissionTitle, mimeType, listener)
            activity.fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
        }
    }

    class Request(val permissionTitle: String, val mimeType: String, val listener: Listener)

    /**
     * Headless fragment that asks for the permission and starts the picker, so both results come
     * back to it rather than to the caller's activity.
     */
    class ChooserFragment : Fragment() {
        // Not kept when the framework re-creates the fragment: its caller is gone by then.
        internal var request: Request? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val request = request
            if (request == null) {
                finish("")
                return
            }
            val permission = mediaPermission()
            if (permission == null || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                openPicker(request)
                return
            }
            AlertDialog.Builder(activity)
                .setTitle(request.permissionTitle)
                .setPositiveButton(android.R.string.ok) { _, _ -> requestPermissions(arrayOf(permission), REQUEST_PERMISSION) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> finish("") }
                .setCancelable(false)
                .show()
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val request = request
            if (requestCode != REQUEST_PERMISSION || request == null) {
                return
            }
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPicker(request)
            } else {
                finish("")
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != REQUEST_PICK) {
                return
            }
            val uri = data?.data
            finish(if (resultCode == Activity.RESULT_OK && uri != null) uri.toString() else "")
        }

        private fun openPicker(request: Request) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType(request.mimeType)
                .addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(intent, REQUEST_PICK)
        }

        private fun finish(result: String) {
            val activity = activity
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (activity != null && !activity.isFinishing) {
                request?.listener?.onResult(result)
            }
        }

        private fun mediaPermission(): String? {
            return when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> Manifest.permission.READ_MEDIA_IMAGES
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> Manifest.permission.READ_EXTERNAL_STORAGE
                else -> null
            }
        }
    }
}
