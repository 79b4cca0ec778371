/*
 * One test, checking that screen streaming starts once screen capture is granted and stops when
 * the app goes to the background. A MatchStart log line makes the manager ask for capture through
 * startActivityForResult, and answering with RESULT_OK starts streaming. The test then stops the
 * activity and marks the process as cached, after which streaming and the SCREEN_CAPTURE_TIMER
 * must both be off.
 */
package io.lorralor.apptest

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.os.Looper
import io.lorralor.apptest.manager.NexonGSRTCManager
import io.lorralor.apptest.utility.JobManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Apart from the other engine calls: the process lifecycle follows the first app of a JVM only
class NexonGSMTKBackgroundTest : GameEngineHost() {
    @Test
    fun streamingStartsOnceCaptureIsGrantedAndStopsInTheBackground() {
        val host = start()
        NexonGSMTKManager.handleNXLog("""{"type": "MatchStart", "mode": "ranked"}""")
        // Waits until the capture request has been started for a result.
        waitFor { shadowOf(host.get()).peekNextStartedActivityForResult() != null }
        val ask = shadowOf(host.get()).nextStartedActivityForResult
        // Returns the request's own code with RESULT_OK, as if the user granted capture.
        NexonGSMTKManager.onActivityResult(host.get(), ask.requestCode, Activity.RESULT_OK, Intent())
        assertTrue(NexonGSRTCManager.isStreaming())
        host.pause().stop()
        // Two seconds of looper time let the delayed process-level stop be dispatched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
        assertFalse(NexonGSRTCManager.isStreaming())
        assertFalse(JobManager.isTimerRunning("SCREEN_CAPTURE_TIMER"))
    }

}
