/*
 * Checks the video and voice answer dialogs from the record tap to the result callback, against a
 * back end started for each test. Each dialog gets a question id, the file to record into and a
 * limit, and reports the id, the path, a transcript and the length in seconds. The tests idle the
 * main looper until the submit button enables or the callback fills result, then check it and the
 * server's received requests. Playback lengths come from ShadowMediaPlayer and audio data from
 * ShadowAudioRecord.
 */
package io.lorralor.sdk.sectionsurvey

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import apptestserver.AppTestServer
import io.lorralor.sdk.sectionsurvey.ui.dialog.video.VideoDialogView
import io.lorralor.sdk.sectionsurvey.ui.dialog.voice.VoiceDialogView
import io.lorralor.sharedmodule.R
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

// The video and voice answer dialogs: countdown, recording, upload
@RunWith(RobolectricTestRunner::class)
class RecordingDialogsTest {
    private val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.AppThemeCommon) }.setup().get()
    /**
     * The server's address is set before any dialog uploads.
     */
    private val server = AppTestServer.start().also { KmmIdentityManager.serverUrlStr = it.url() }
    /**
     * The four values the latest dialog callback received, or null until one runs.
     */
    private var result: List<Any?>? = null

    @After
    fun stopBackEnd() = server.stop()

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Fails the test if the condition is still false after 15 seconds.
        assertTrue(done())
    }

    @Test
    fun aVideoAnswerIsCountedDownRecordedOnTheCameraAndUploaded() {
        val file = File(activity.cacheDir, "q1_1.mp4")
        // Gives the player a 1200 ms length for this file, longer than the dialog's 1000 limit.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(1200, 0))
        val dialog = VideoDialogView("q1", file, 1000) { id, path, transcript, seconds -> result = listOf(id, path, transcript, seconds) }
        dialog.show(activity.supportFragmentManager, VideoDialogView.TAG)
        activity.supportFragmentManager.executePendingTransactions()
        val view = dialog.requireView()
        val record = view.findViewById<View>(R.id.iv_record_btn)
        val seconds = view.findViewById<View>(R.id.tv_record_sec)
        val stop = view.findViewById<View>(R.id.iv_stop_record)
        val submit = view.findViewById<View>(R.id.tv_submit)

        record.performClick()
        // The countdown hides the record button and shows its seconds
        assertEquals(View.GONE, record.visibility)
        assertEquals(View.VISIBLE, seconds.visibility)
        idleUntil { submit.isEnabled }
        assertEquals(View.GONE, stop.visibility)

        submit.performClick()
        idleUntil { result != null }
        // At most the limit's seconds, though the file is longer
        assertEquals(listOf(file.absolutePath, "NO TRANSCRIPTION AVAILABLE", 1.0), result!!.drop(1))
        // The upload reached CreateRecording with this question's id and the video type.
        assertTrue(server.received().any { it.startsWith("POST /functions/CreateRecording") && "\"questionId\":\"q1\"" in it && "\"type\":\"video\"" in it })
    }

    @Test
    fun aVideoDialogCancelledOrUnreadableEndsWithoutACrash() {
        // Cancelled during the countdown: nothing is recorded afterwards
        var dialog = VideoDialogView("q3", File(activity.cacheDir, "q3_1.mp4"), 1000) { id, path, transcript, seconds -> result = listOf(id, path, transcript, seconds) }
        dialog.show(activity.supportFragmentManager, VideoDialogView.TAG)
        activity.supportFragmentManager.executePendingTransactions()
        dialog.requireView().findViewById<View>(R.id.iv_record_btn).performClick()
        dialog.requireView().findViewById<View>(R.id.tv_cancel).performClick()
        // Waits out the countdown so a recording would have started had the cancel not stopped it.
        Thread.sleep(3500)
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling reports all four values as null.
        assertEquals(listOf(null, null, null, null), result)

        // A recorded file the player cannot open is submitted without a length
        result = null
        dialog = VideoDialogView("q4", File(activity.cacheDir, "q4_1.mp4"), 1000) { id, path, transcript, seconds -> result = listOf(id, path, transcript, seconds) }
        dialog.show(activity.supportFragmentManager, VideoDialogView.TAG)
        activity.supportFragmentManager.executePendingTransactions()
        dialog.requireView().findViewById<View>(R.id.iv_record_btn).performClick()
        val submit = dialog.requireView().findViewById<View>(R.id.tv_submit)
        idleUntil { submit.isEnabled }
        submit.performClick()
        idleUntil { result != null }
        // No media info is registered for this file, so the length reported is 0.0.
        assertEquals(0.0, result!![3])
    }

    @Test
    fun aVoiceAnswerWhoseUploadFailsIsDroppedWithoutACrash() {
        // Each read waits 10 ms and reports a full buffer, so the recording produces data in real
        // time.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(10)
                return sizeInBytes
            }
        })
        val file = File(activity.cacheDir, "q2_1.wav")
        val dialog = VoiceDialogView(activity, "q2", "en", file, 1000) { id, path, transcript, seconds -> result = listOf(id, path, transcript, seconds) }
        dialog.show()
        dialog.findViewById<View>(R.id.iv_record_btn).performClick()
        val submit = dialog.findViewById<View>(R.id.tv_submit)
        idleUntil { submit.isEnabled }
        // The recorder wrote audio data into the file.
        assertTrue(file.length() > 44)

        // Stopping the server makes the upload fail.
        server.stop()
        submit.performClick()
        idleUntil { result != null }
        assertNull(result!![0])
        assertEquals(file.absolutePath, result!![1])
        // A failed upload reports no id but keeps the path, and the dialog still closes.
        assertFalse(dialog.isShowing)
    }
}
