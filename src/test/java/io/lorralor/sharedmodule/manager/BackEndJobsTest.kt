/*
 * Runs the module's back-end calls against a local AppTestServer. Each test starts the server and
 * points KmmIdentityManager.serverUrlStr at it, and teardown stops it and sets systemType back to
 * APP. KmmIdentityManager holds this state globally, so a test that changes systemType or the URL
 * affects every call after it until teardown or the next setup resets it. The tests check results
 * returned to the caller, exceptions raised, and the raw request texts the server recorded, which
 * are read back through received().
 */
package io.lorralor.sharedmodule.manager

import apptestserver.AppTestServer
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.KmmMobileUX
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import java.io.File

// The module's jobs that talk to the back end, against its stand-in
class BackEndJobsTest {
    private lateinit var server: AppTestServer
    private val participantId = "prtc000001"
    /**
     * Three task ids, so didCompletedAllMobileUXTasks can only turn true once a completion lists
     * all three of them.
     */
    private val mobileUx = KmmMobileUX(tasks = listOf("mtsk000001", "mtsk000002", "mtsk000003"))

    @Before
    fun startBackEnd() {
        server = AppTestServer.start()
        KmmIdentityManager.serverUrlStr = server.url()
    }

    @After
    fun stopBackEnd() {
        server.stop()
        KmmIdentityManager.systemType = KmmSystemType.APP
    }

    @Test
    fun mobileUxTasksAreReportedThroughEitherPathUntilAllAreDone() = runBlocking {
        // The first task is reported with systemType TOY_SDK and the other two with APP, so
        // completions sent under either system type must add up in the same completedTaskIds.
        KmmIdentityManager.systemType = KmmSystemType.TOY_SDK
        var complete = KmmMobileUXManager.mobileUXTaskCompletion("mbux000001", "mtsk000001", participantId, "s1", 10L, 20L, true, null)
        assertEquals(listOf("mtsk000001"), complete.completedTaskIds)
        assertFalse(KmmMobileUXManager.didCompletedAllMobileUXTasks(mobileUx, complete))
        KmmIdentityManager.systemType = KmmSystemType.APP
        KmmMobileUXManager.mobileUXTaskCompletion("mbux000001", "mtsk000002", participantId, "s2", 20L, 30L, true, null)
        // Only the third call's result is kept. It must list all three tasks for the next
        // assertion to pass, so the result carries every completed task, not just the one just
        // sent.
        complete = KmmMobileUXManager.mobileUXTaskCompletion("mbux000001", "mtsk000003", participantId, "s3", 30L, 40L, true, null)
        assertTrue(KmmMobileUXManager.didCompletedAllMobileUXTasks(mobileUx, complete))
        assertTrue(complete.isMobileUxEnd)
        // Finds the POST for the third task by the startTime value of 30 in its JSON body.
        assertTrue(server.received().any { it.startsWith("POST /functions/MobileUxTaskCompletion") && "\"startTime\":30" in it })
    }

    @Test
    fun theBackEndsErrorsReachTheCaller() = runBlocking {
        try {
            // An unknown mobile UX id makes the back end refuse the call, and mobileUxCompletion
            // raises the refusal as KmmServerException with code 101.
            KmmMobileUXManager.mobileUxCompletion("no-such-ux", participantId, listOf("screen1"), null)
            fail()
        } catch (e: KmmServerException) {
            assertEquals(101, e.code)
        }
        // Without a server there, the connection fails
        KmmIdentityManager.serverUrlStr = "http://127.0.0.1:1"
        try {
            KmmMobileUXManager.mobileUxCompletion("mbux000001", participantId, null, null)
            fail()
        } catch (e: java.io.IOException) {
        }
    }

    @Test
    fun recordingsAndImagesAreUploadedThenMadeIntoObjects() = runBlocking {
        // Filling 20000 bytes gives the upload a known size to check against. deleteOnExit removes
        // the temp file when the JVM ends.
        val file = File.createTempFile("answer", ".m4a").apply { writeBytes(ByteArray(20000) { it.toByte() }); deleteOnExit() }
        var sent = 0L
        // The progress callback gets the bytes sent so far and the total. sent keeps the last
        // value, which must reach the full 20000 once the upload ends.
        val recording = KmmSurveyDataManager.makeRecordingObject("q1", "voice", file.path, 2.5, "android", null, "code") { bytes, total ->
            assertEquals(20000L, total)
            sent = bytes
        }
        assertNotNull(recording?.objectId)
        assertEquals(20000L, sent)
        val image = KmmSurveyDataManager.makeUserUploadImage("q2", "image", file.path, 20000L, null, 1) { _, _ -> }
        assertNotNull(image?.objectId)
        // The server logs each file upload with its path and byte count, so this confirms that the
        // whole file reached the files endpoint.
        assertTrue(server.received().any { it.startsWith("POST /files/answer") && "(20000 bytes)" in it })
    }
}
