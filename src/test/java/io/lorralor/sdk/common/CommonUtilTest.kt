/*
 * Robolectric tests of shared SDK helpers. They cover the markers on HTML lists, image-load
 * callbacks, the limit on applications to a gig, an AES round trip, recording and playing voice,
 * and the photo and video viewers. The last test covers the permission check for screen sharing.
 * idleUntil polls the main looper like the other hosts but asserts nothing, so each caller checks
 * the outcome itself.
 */
package io.lorralor.sdk.common

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import io.lorralor.sdk.common.custom.widget.MTKVideoThumbnailView
import io.lorralor.sharedmodule.R
import io.lorralor.sdk.common.manager.PreferenceManager
import io.lorralor.sdk.common.util.EncryptionUtil
import io.lorralor.sdk.common.util.HtmlUtil
import io.lorralor.sdk.common.util.ImageLoader
import io.lorralor.sdk.common.util.MTKImageActivity
import io.lorralor.sdk.common.util.MTKVideoPlayerActivity
import io.lorralor.sdk.common.util.TextLeadingMarginSpan
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.rtc.MTKScreenSharingPermUtil
import io.lorralor.sdk.speech.VoicePlayer
import io.lorralor.sdk.speech.VoiceRecorder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CommonUtilTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun htmlListsNestWithBulletsAndNumbers() {
        val text = HtmlUtil.getHTMLTextFromText("<p>Intro</p><ul><li>a<ol><li>b</li><li>c</li></ol></li><li>d</li></ul>")!!
        // Sorts the marker spans by where they start. Each is paired as the first non-blank
        // character of its text and the span's private "text" field, read by reflection, e.g.
        // "a:•".
        val markers = text.getSpans(0, text.length, TextLeadingMarginSpan::class.java).sortedBy { text.getSpanStart(it) }
            .map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).trim().first() + ":" + it.javaClass.getDeclaredField("text").apply { isAccessible = true }.get(it) }
        // Bullets for the outer list, "1." and "2." for the nested ordered list, and back to a
        // bullet for d after the nested list ends.
        assertEquals(listOf("a:\u2022", "b:1.", "c:2.", "d:\u2022"), markers)
    }

    @Test
    fun imagesLoadThroughGlideAndReportAFailure() {
        // An 8×6 RGB PNG written to the cache directory, so a real file is loaded.
        val file = File(app.cacheDir, "pic.png").also { ImageIO.write(java.awt.image.BufferedImage(8, 6, 1), "png", it) }
        val events = mutableListOf<String>()
        for (url in listOf(Uri.fromFile(file).toString(), "file:///does/not/exist.png")) {
            // Fixed 100×100 layout params give the load a target size.
            val view = ImageView(app).apply { layoutParams = ViewGroup.LayoutParams(100, 100) }
            ImageLoader[app].load(url, view, onStarted = { events.add("started") }, onComplete = { events.add("complete") }, onFailed = { events.add("failed") })
            // Each load adds "started" and then one of "complete" or "failed", so an even count
            // (2, then 4) means the current load has finished.
            idleUntil { events.size % 2 == 0 }
        }
        assertEquals(listOf("started", "complete", "started", "failed"), events)
    }

    @Test
    fun aGigTakesFiveApplicationsIn30Minutes() {
        val preferences = PreferenceManager.getInstance(app)
        // Five applications are accepted and the sixth is refused.
        repeat(5) { assertTrue(preferences.setApplicationTimeIfPossible("gig1")) }
        assertFalse(preferences.setApplicationTimeIfPossible("gig1"))
        // Four attempts long ago and one a minute ago leave room for another
        val now = System.currentTimeMillis()
        // Times from 40, 39, 38, 37 and 1 minutes ago, stored as the list's toString in the
        // preference that setApplicationTimeIfPossible reads. Only one falls within the last 30
        // minutes, so another application is allowed.
        val times = listOf(40, 39, 38, 37, 1).map { now - it * 60000L }
        app.getSharedPreferences("gig_application_time_type", 0).edit().putString("gig2_applicationTime", times.toString()).commit()
        assertTrue(preferences.setApplicationTimeIfPossible("gig2"))
    }

    @Test
    fun aesRoundTrips() {
        // Encrypts with two 16-character strings; the same two must be passed to decrypt.
        val secret = EncryptionUtil.aesEncryptString("héllo", "0123456789abcdef", "fedcba9876543210")
        // The ciphertext does not contain any of the plaintext.
        assertFalse(secret.contains("llo"))
        assertEquals("héllo", EncryptionUtil.aesDecryptString(secret, "0123456789abcdef", "fedcba9876543210"))
    }

    @Test
    fun aRecordedVoicePlaysToItsEnd() {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Each read sleeps 10 ms and claims the whole buffer was filled, so 200 ms of
            // recording produces audio data.
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(10)
                return sizeInBytes
            }
        })
        val file = File(app.cacheDir, "voice.wav")
        val recorder = VoiceRecorder(file.path)
        recorder.start()
        Thread.sleep(200)
        recorder.stop()
        assertTrue(recorder.duration > 0)
        val ended = CountDownLatch(1)
        // The callback runs when playback ends; the latch waits up to 5 seconds for it.
        VoicePlayer(file.path) { ended.countDown() }.start()
        assertTrue(ended.await(5, TimeUnit.SECONDS))
        // A file that is gone ends playback too
        val gone = CountDownLatch(1)
        // A file that does not exist still calls the end callback.
        VoicePlayer(File(app.cacheDir, "gone.wav").path) { gone.countDown() }.start()
        assertTrue(gone.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun photosAndVideosOpenTheirViewers() {
        // The theme is set before setup, because AppCompatActivity fails to create with a theme
        // that is not an AppCompat theme.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppThemeCommon) }.setup().get()
        Util.showPhoto(host, "file:///photo.png")
        val photo = shadowOf(host).nextStartedActivity
        // The viewer is built from the intent that showPhoto started; clicking its first content
        // view closes it.
        val viewer = Robolectric.buildActivity(MTKImageActivity::class.java, photo).setup().get()
        (viewer.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        assertTrue(viewer.isFinishing)

        val thumbnail = MTKVideoThumbnailView(host, null)
        thumbnail.loadThumbnailFrom("file:///thumb.png", "file:///clip.mp4")
        // The play button starts the video player activity with the clip URL, not the thumbnail.
        thumbnail.binding.videoPlayButton.performClick()
        val play = shadowOf(host).nextStartedActivity
        assertEquals(MTKVideoPlayerActivity::class.java.name, play.component!!.className)
        val player = Robolectric.buildActivity(MTKVideoPlayerActivity::class.java, play).setup().get()
        // The player's video view receives the clip URL.
        assertEquals("file:///clip.mp4", shadowOf(player.binding.videoView).videoURIString)
        player.binding.closeButton.performClick()
        assertTrue(player.isFinishing)
    }

    @Test
    fun screenSharingAsksForWhatIsMissing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Returns false and asks for what is missing, using the request code it was given.
        assertFalse(MTKScreenSharingPermUtil.checkPermissions(activity, 7))
        assertEquals(7, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION)
        // Once FOREGROUND_SERVICE_MEDIA_PROJECTION is granted, the check passes.
        assertTrue(MTKScreenSharingPermUtil.checkPermissions(activity, 7))
    }
}
