package io.lorralor.sdk.common.util

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.text.format.DateFormat
import android.util.Base64
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale

object Util {
    private const val UPLOAD_PROGRESS_TAG = "mtk_upload_progress"
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addHaptic(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    /**
     * The same as addHaptic(view); its JVM name differs because both forms take one View.
     */
    @JvmName("addHapticTo")
    fun View.addHaptic() = addHaptic(this)

    /**
     * Runs the block at once on the main thread, otherwise posts it to the main looper.
     */
    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }

    fun runAfterDelay(seconds: Float, block: () -> Unit) {
        mainHandler.postDelayed(block, (seconds * 1000).toLong())
    }

    /**
     * A SurfaceView's content is not drawn by View.draw, so it is copied from its surface with
     * PixelCopy, and onSuccess runs on the main thread once the copy succeeds. Any other view is
     * drawn at once. A view with no size throws.
     */
    fun takeScreenShot(view: View, onSuccess: (ByteArray) -> Unit) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val deliver = {
            val png = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
            onSuccess(png.toByteArray())
        }
        if (view is SurfaceView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PixelCopy.request(view, bitmap, { result ->
                if (result == PixelCopy.SUCCESS) {
                    deliver()
                }
            }, mainHandler)
        } else {
            view.draw(Canvas(bitmap))
            deliver()
        }
    }

    /**
     * The locale's best pattern for the fields in the skeleton, e.g. "MMM dd hh:mm a" gives
     * "MMM dd, hh:mm a" in English.
     */
    fun getDateFormat(pattern: String): String {
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), pattern)
    }

    /**
     * Opens the photo viewer (MTKImageActivity) on the url. A null url opens nothing.
     */
    fun showPhoto(context: Context, url: String?) {
        url ?: return
        val intent = Intent(context, MTKImageActivity::class.java).putExtra(MTKImageActivity.EXTRA_URL, url)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * A file path for the media at uri: a file uri's own path, or for a content uri a copy in
     * the cache directory under its display name. Null when the content cannot be read.
     */
    fun getMediaPath(context: Context, uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path
        }
        return try {
            val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            } ?: uri.lastPathSegment ?: "media"
            // One folder per uri, so two picks with the same name do not overwrite each other.
            val dir = File(context.cacheDir, "media/" + Integer.toHexString(uri.toString().hashCode()))
            dir.mkdirs()
            val file = File(dir, name.replace('/', '_'))
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            } ?: return null
            file.path
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Shows sent/total as a horizontal bar along the bottom of the activity's content, added on
     * the first call. May be called from any thread.
     */
    fun showUploadProgress(activity: Activity, sent: Long, total: Long) {
        runOnMainThread {
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return@runOnMainThread
            val bar = content.findViewWithTag<ProgressBar>(UPLOAD_PROGRESS_TAG)
                ?: ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
                    tag = UPLOAD_PROGRESS_TAG
                    max = 100
                    content.addView(this, FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
                }
            bar.progress = if (total > 0) (sent * 100 / total).toInt() else 0
        }
    }

    fun hideUploadProgress(activity: Activity) {
        runOnMainThread {
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return@runOnMainThread
            content.findViewWithTag<View>(UPLOAD_PROGRESS_TAG)?.let { content.removeView(it) }
        }
    }

    /**
     * 160 dpi is the baseline density, e.g. 10dp at 480 dpi gives 30px.
     */
    fun convertDpToPixel(context: Context, dp: Float): Float {
        return dp * (context.resources.displayMetrics.densityDpi / 160f)
    }

    @JvmName("convertDpToPixelIn")
    fun Context.convertDpToPixel(dp: Float): Float = convertDpToPixel(this, dp)

    /**
     * A null message shows nothing.
     */
    fun showToastMessage(context: Context, message: String?, isLong: Boolean) {
        message ?: return
        runOnMainThread {
            Toast.makeText(context, message, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The activity behind the context, unwrapping ContextWrappers; null if there is none.
     */
    fun getActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
        }
        return null
    }

    /**
     * The file's bytes as Base64 without line breaks; null if the file cannot be read.
     */
    fun convertMediaFileToBase64(path: String): String? {
        return try {
            Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Puts a transparent gap of size px between the layout's children: a height for a vertical
     * layout, a width for a horizontal one.
     */
    fun setDivider(layout: LinearLayout, isVertical: Boolean, size: Int) {
        layout.dividerDrawable = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            if (isVertical) setSize(0, size) else setSize(size, 0)
        }
        layout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
    }

    /**
     * Hides the soft keyboard shown for the view, or for the activity's focused view when view
     * is null.
     */
    fun hideKeyBoard(context: Context, view: View?) {
        val target = view ?: getActivity(context)?.currentFocus ?: return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(target.windowToken, 0)
    }

    fun dismissKeyboardOnInput(context: Context, view: View) {
        hideKeyBoard(context, view)
    }

    /**
     * Tints an image with the colour resource.
     */
    fun Context.getImageColorFilter(colorRes: Int): ColorFilter {
        return PorterDuffColorFilter(ContextCompat.getColor(this, colorRes), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Runs block with the string unless it is null or blank.
     */
    fun String?.notBlankLet(block: (String) -> Unit) {
        if (!isNullOrBlank()) {
            block(this)
        }
    }
}
