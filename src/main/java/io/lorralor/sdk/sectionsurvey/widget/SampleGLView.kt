package io.lorralor.sdk.sectionsurvey.widget

import android.content.Context
import android.opengl.GLSurfaceView

/**
 * The surface the camera recorder draws its preview on.
 */
class SampleGLView(context: Context) : GLSurfaceView(context)
