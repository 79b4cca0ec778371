/*
 * Drives KmmTOYManager through sign-in, log handling and logout against a local AppTestServer.
 * Setup fills KmmIdentityManager's game identity fields and sets system type TOY_SDK. It then
 * registers a handler that records each job it gets as its action label plus command id, moves the
 * app to the foreground and signs in. Tests feed JSON log lines to handleNXLog and compare the
 * recorded jobs with what is expected. login turns the callback-based sign-in into a blocking call
 * with a latch, so every test starts signed in, and teardown's logout ends that session.
 */
package io.lorralor.sharedmodule.manager

import apptestserver.AppTestServer
import com.sun.net.httpserver.HttpServer
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.KmmJob
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class KmmTOYManagerTest {
    private lateinit var server: AppTestServer
    private val jobs = mutableListOf<String>()
    /**
     * Each callback only appends a label to jobs. onRecording never calls onRecordingFinished, so
     * the tests see that a recording was requested but never see it finish.
     */
    private val handler = object : KmmActionHandler {
        override fun onScreenCapture(job: KmmJob) { jobs.add("capture ${job.commandID}") }
        override fun onRecording(job: KmmJob, onRecordingFinished: (String) -> Unit) { jobs.add("record ${job.commandID}") }
        override fun onAlwaysOnRecording(job: KmmJob) { jobs.add("always ${job.commandID}") }
        override fun onSurvey(job: KmmJob) { jobs.add("survey ${job.commandID}") }
    }

    @Before
    fun signIn() {
        server = AppTestServer.start()
        KmmIdentityManager.apply {
            serverUrlStr = server.url()
            systemType = KmmSystemType.TOY_SDK
            // The service id must be one the server accepts; anUnknownGameServiceCannotSignIn
            // changes it to show that sign-in then fails.
            nexon_service_id = "fo4m-service"
            nexon_guid = "guid-0001"
            nexon_np_token = "token"
            // The in-app survey flag must be on for survey jobs to be handed out; the background
            // test switches it off.
            nexon_in_app_survey_enabled = true
        }
        KmmTOYManager.setActionHandler(handler)
        // The app must be in the foreground for log lines to become jobs, as the background test
        // shows.
        KmmTOYManager.onAppEnterForeground()
        assertTrue(login().first)
    }

    @After
    fun signOut() {
        KmmTOYManager.logout()
        server.stop()
    }

    private fun login(): Pair<Boolean, Any?> {
        // The login callback may fire on another thread. await blocks until it does, and the latch
        // makes the value written to result before countDown visible once await returns.
        val done = CountDownLatch(1)
        var result: Pair<Boolean, Any?> = false to null
        KmmTOYManager.login { ok, data -> result = ok to data; done.countDown() }
        // The ten-second bound makes a callback that never fires fail the test instead of hanging
        // it.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun aSignedInGameTurnsMatchingLogLinesIntoJobs() {
        assertTrue(KmmIdentityManager.hasAuth())
        // StageClear gives a capture job. The friendly MatchStart matches no command's conditions,
        // and only the ranked one gives a recording job, so two jobs come out in this order.
        KmmTOYManager.handleNXLog("""{"type": "StageClear", "stage": 2}""")
        KmmTOYManager.handleNXLog("""{"type": "MatchStart", "mode": "friendly"}""")
        KmmTOYManager.handleNXLog("""{"type": "MatchStart", "mode": "ranked"}""")
        assertEquals(listOf("capture cmd-stage-clear", "record cmd-ranked-match"), jobs)
    }

    @Test
    fun aOneTimeCommandTriggersOncePerSignIn() {
        // The second identical line adds no job, because this command fires once. Signing in again
        // resets that, so the line after login adds one more job, giving two in all.
        repeat(2) { KmmTOYManager.handleNXLog("""{"type": "MatchEnd", "result": "win"}""") }
        assertEquals(listOf("survey cmd-match-won"), jobs)
        login()
        KmmTOYManager.handleNXLog("""{"type": "MatchEnd", "result": "win"}""")
        assertEquals(2, jobs.size)
    }

    @Test
    fun noJobsInTheBackgroundOrForSurveysTheGameTurnedOff() {
        // In the background the line is ignored. Back in the foreground, with the survey flag off,
        // the survey line is ignored too, so nothing is recorded.
        KmmTOYManager.onAppEnterBackground()
        KmmTOYManager.handleNXLog("""{"type": "StageClear"}""")
        KmmTOYManager.onAppEnterForeground()
        KmmIdentityManager.nexon_in_app_survey_enabled = false
        KmmTOYManager.handleNXLog("""{"type": "MatchEnd", "result": "win"}""")
        assertTrue(jobs.isEmpty())
    }

    @Test
    fun aSurveyCommandQueuesItsPack() = runBlocking {
        var answer: Pair<Int, String?>? = null
        // The callback has already run when the call returns, since answer is read straight after
        // it. Code 0 means the pack named by the command was queued.
        KmmRemoteAppTestNetwork.callGetSurveyPack("cmd-match-won") { code, message -> answer = code to message }
        assertEquals(0, answer!!.first)
        val pack = KmmRemoteAppTestDataManager.getCurrentSurveyPackToShow()!!
        assertEquals("spck000001", pack.objectId)
        // Removing the pack empties the queue again. The refused command below then queues
        // nothing, so the lookup returns null.
        KmmRemoteAppTestDataManager.removeInAppSurveyPackFromQueue(pack)
        KmmRemoteAppTestNetwork.callGetSurveyPack("cmd-stage-clear") { code, message -> answer = code to message }
        assertEquals(101, answer!!.first)
        assertEquals(null, KmmRemoteAppTestDataManager.getCurrentSurveyPackToShow())

        // An error page that is not JSON still answers, with the HTTP status
        val gateway = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        gateway.createContext("/") { it.sendResponseHeaders(502, 0); it.responseBody.use { body -> body.write("<html>Bad Gateway</html>".toByteArray()) } }
        gateway.start()
        KmmIdentityManager.serverUrlStr = "http://127.0.0.1:${gateway.address.port}"
        KmmRemoteAppTestNetwork.callGetSurveyPack("cmd-match-won") { code, message -> answer = code to message }
        gateway.stop(0)
        // The URL goes back to the test server at once, so teardown's logout reaches the real back
        // end again.
        KmmIdentityManager.serverUrlStr = server.url()
        assertEquals(502, answer!!.first)
    }

    @Test
    fun anUnknownGameServiceCannotSignIn() {
        // Logging out first makes the login below a fresh attempt, so hasAuth reflects only that
        // attempt's result.
        KmmTOYManager.logout()
        KmmIdentityManager.nexon_service_id = "other-game"
        assertFalse(login().first)
        assertFalse(KmmIdentityManager.hasAuth())
    }
}
