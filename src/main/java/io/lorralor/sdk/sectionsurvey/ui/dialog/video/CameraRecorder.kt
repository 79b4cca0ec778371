/*
 * Shows a live camera preview in a GL view inside the given FrameLayout and records video to a
 * file path through the camera recorder library. build adds a new GL view and a recorder made by
 * the library's builder. clear pauses, stops, releases and removes them, and onPause and onResume
 * simply call clear and build. setPath must be called before start, or start does nothing. Every
 * public method except setPath returns at once when the library class could not be loaded at
 * construction.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.video

import android.app.Activity
import android.opengl.GLSurfaceView
import android.view.View
import android.widget.FrameLayout

import com.daasuu.camerarecorder.CameraRecordListener
import com.daasuu.camerarecorder.CameraRecorderBuilder
import com.daasuu.camerarecorder.LensFacing

import io.lorralor.sdk.sectionsurvey.widget.SampleGLView

class CameraRecorder(private val activity: Activity, private val isFrontCamera: Boolean, private val frameLayout: FrameLayout) {

    /**
     * When isVisible is false the layout is hidden, but the view and recorder are still created.
     */
    fun build(isVisible: Boolean = true) {
        if (!isEnabled) return

        frameLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
        val view = SampleGLView(activity.applicationContext)
        glView = view
        frameLayout.addView(view)
        // Camera and video sizes are both 360 by 480, and the lens is chosen by isFrontCamera.
        cameraRecorder = CameraRecorderBuilder(activity, view)
                .videoSize(videoWidth, videoHeight)
                .cameraSize(cameraWidth, cameraHeight)
                .lensFacing(if (isFrontCamera) LensFacing.FRONT else LensFacing.BACK)
                .cameraRecordListener(object : CameraRecordListener {
                    override fun onGetFlashSupport(flashSupport: Boolean) {}
                    override fun onRecordStart() {}
                    override fun onRecordComplete() {}
                    override fun onError(exception: Exception) {}
                    override fun onCameraThreadFinish() {}
                })
                .build()
    }

    fun clear() {
        if (!isEnabled) return

        // Rendering is paused and the recorder is stopped and released before the view is removed.
        // Nulling both fields lets a later build start over.
        glView?.onPause()
        cameraRecorder?.stop()
        cameraRecorder?.release()
        cameraRecorder = null
        frameLayout.removeView(glView)
        glView = null
    }

    fun onPause() {
        clear()
    }

    fun onResume(isVisible: Boolean) {
        build(isVisible)
    }

    fun start() {
        // Recording starts only when a path is set and a recorder exists; otherwise nothing
        // happens.
        if (isEnabled) path?.let { cameraRecorder?.start(it) }
    }

    /**
     * Unlike clear, this keeps the recorder and view, and only hides the layout.
     */
    fun stop() {
        if (!isEnabled) return

        cameraRecorder?.stop()
        glView?.onPause()
        frameLayout.visibility = View.GONE
    }

    fun setPath(path: String) {
        this.path = path
    }

    // Properties
    private var glView: GLSurfaceView? = null
    private val cameraWidth = 360
    private val cameraHeight = 480
    private val videoWidth = 360
    private val videoHeight = 480
    private var cameraRecorder: com.daasuu.camerarecorder.CameraRecorder? = null
    private val isEnabled: Boolean
    init {
        // The camera recorder library is optional; recording is disabled when it is missing
        val loader = activity.applicationContext?.classLoader
        val isAvailableCameraRecorder = try {
            // Passing false loads the class without running its static initializers. Any Throwable
            // from the lookup marks recording as disabled.
            Class.forName("com.daasuu.camerarecorder.CameraRecorder", false, loader)
            true
        } catch (t: Throwable) {
            false
        }
        isEnabled = isAvailableCameraRecorder
    }
    private var path: String? = null
}
