package io.lorralor.apptest.utility

import android.util.Base64
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import io.lorralor.apptest.ApplicationTracker
import io.lorralor.sdk.common.util.Util
import java.util.Stack
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal object ScreenShot {
  // Prefers a SurfaceView inside the top activity's decor view, else the decor view itself
  private fun findCaptureView() = ApplicationTracker.topActivity?.window?.decorView.let { window ->
    window?.let { findSurfaceView(it) } ?: window
  }

  /**
   * Suspends until take delivers the bytes. With no top activity, take delivers an empty array at
   * once.
   */
  suspend fun asyncTake() = suspendCoroutine { continuation ->
    take { continuation.resume(it) }
  }

  fun take(onSuccess: (ByteArray) -> Unit) {
    findCaptureView()?.let { Util.takeScreenShot(it, onSuccess) } ?: onSuccess(ByteArray(0))
  }

  fun ByteArray.toBase64(): String = let { Base64.encodeToString(it, Base64.DEFAULT) }

  /**
   * Depth-first search from view itself, returning the first SurfaceView found or null. Children
   * are pushed in index order, so the last child is examined first.
   */
  private fun findSurfaceView(view: View): SurfaceView? {
    val stack = Stack<View>()
    stack.add(view)
    while (!stack.isEmpty()) {
      val currentView = stack.pop()
      if (currentView is SurfaceView) {
        return currentView
      }

      if (currentView is ViewGroup) {
        for (i in 0 until currentView.childCount) {
          stack.push(currentView.getChildAt(i))
        }
      }
    }

    return null
  }
}
