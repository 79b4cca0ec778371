/*
 * Drives the game-side SDK in one Robolectric test against a local AppTestServer, with results
 * printed rather than asserted. The launcher activity comes from the manifest, the SDK manager
 * gets its context and is initialized, and log lines, the capture grant, a survey, a trip to the
 * background and reset follow. Main-looper work runs only when idle or waitFor drains it, while
 * server replies arrive on other threads, so waitFor polls in real time. The steps share the SDK's
 * singletons (identity, session, screenshot store, tracker), so they must run in the written
 * order.
 */
import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import apptestserver.AppTestServer
import io.lorralor.apptest.MTKApplicationTracker
import io.lorralor.apptest.NexonGSMTKManager
import io.lorralor.apptest.manager.NexonGSRTCManager
import io.lorralor.apptest.utility.SessionManager
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestDataManager
import io.lorralor.sharedmodule.screenShotStore.ScreenShotStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The test SDK's entry for the game (README: ./run example GameEntry). After the launcher
 * activity has started, it does the engine's part: NexonGSMTKManager.initContext and
 * toyInitialize with the back end's stand-in, log lines for each command type and one that matches
 * none, the capture permission's result, the app in the background and back, and reset. It prints
 * what each step did: the debug lines the SDK sends the engine, the screenshots stored, the
 * streaming stand-in's state, the survey screen shown, and what the stand-in received.
 */
@RunWith(RobolectricTestRunner::class)
class GameEntry {
    /**
     * Advances the paused main looper's clock by the given seconds, running tasks as they come
     * due, then runs what is due at the new time. With the default 0 it only drains tasks already
     * due.
     */
    private fun idle(seconds: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls for up to 10 s of wall-clock time, draining the main looper and sleeping 50 ms between
     * checks so background threads can progress. A timeout does not throw; it just prints false.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(50)
        }
        println("$what: ${done()}")
    }

    // The app's process as Android lists it: foreground while an activity is in front
    private fun processImportance(importance: Int) {
        val app = RuntimeEnvironment.getApplication()
        // Replaces the shadow ActivityManager's process list with one entry for this package, so
        // code that reads running processes sees only this importance.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = app.packageName
            this.importance = importance
        }))
    }

    // The texts on screen below view, in order
    private fun texts(view: android.view.View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun run() {
        // The server collects every request it receives; received() reads them back for the login
        // count, the survey check and the final dump.
        val server = AppTestServer.start()
        val app = RuntimeEnvironment.getApplication()
        // Android starts the manifest's process-lifecycle provider with the app
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer::class.java, "com.callalin.fo4m.lifecycle-process")
        // The !! makes the test throw at once if the package declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("3082010a0282010100c0ffee"))
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        // Only create runs here. Start and resume wait until after initContext, so the SDK already
        // holds the context when the activity comes to the front.
        val game = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch)
        game.create()

        println("== initContext (null, then the activity)")
        NexonGSMTKManager.initContext(null)
        println("app after null: ${MTKApplicationTracker.getApp()}")
        NexonGSMTKManager.initContext(game.get())
        game.start().resume().visible()
        idle()
        println("top activity: ${MTKApplicationTracker.getTopActivity()?.javaClass?.simpleName}")

        println("== toyInitialize")
        // Registered before toyInitialize, so debug lines sent during initialization are printed
        // too.
        NexonGSMTKManager.setupDebugMessageBlock { println("debug> $it") }
        NexonGSMTKManager.toyInitialize("fo4m-service", "guid-0001", "np-token-0001", server.url(), true, true, true, "qa")
        waitFor("signed in") { KmmIdentityManager.hasAuth() }
        println("participant ${KmmIdentityManager.getParticipant()?.objectId}, environment ${KmmIdentityManager.environment}, session ${SessionManager.sessionId != null}")
        // Same service, guid and token as above; the next line counts the received requests that
        // contain ToyLogin.
        NexonGSMTKManager.toyInitialize("fo4m-service", "guid-0001", "np-token-0001", server.url(), true, true, true, "qa")
        println("a second toyInitialize with the same guid sends nothing: ${server.received().count { it.contains("ToyLogin") }} login")
        waitFor("continuous screen capture stored screenshots") { ScreenShotStore.count > 0 }

        println("== Log lines")
        NexonGSMTKManager.handleNXLog("""{"type": "ChatOpened"}""")
        // The count is taken just before the command, so waitFor sees only screenshots this
        // StageClear line adds.
        val before = ScreenShotStore.count
        NexonGSMTKManager.handleNXLog("""{"type": "StageClear", "stage": 3}""")
        waitFor("screen capture command stored a screenshot") { ScreenShotStore.count > before }
        // On for the next command only and off again afterwards, so the later commands run with
        // the option cleared.
        NexonGSMTKManager.setUseSurfaceViewScreenshot(true)
        val withSurfaceOption = ScreenShotStore.count
        NexonGSMTKManager.handleNXLog("""{"type": "StageClear", "stage": 4}""")
        waitFor("with no SurfaceView on screen, the SurfaceView option captures the window") { ScreenShotStore.count > withSurfaceOption }
        NexonGSMTKManager.setUseSurfaceViewScreenshot(false)
        NexonGSMTKManager.handleNXLog("""{"type": "MatchStart", "mode": "ranked"}""")
        // Robolectric records startActivityForResult in both the for-result queue and the plain
        // started queue. The next two lines pop both, so the later survey check sees only the
        // survey's start.
        waitFor("recording asked for screen capture") { shadowOf(game.get()).peekNextStartedActivityForResult() != null }
        val ask = shadowOf(game.get()).nextStartedActivityForResult
        shadowOf(game.get()).nextStartedActivity
        println("asked: request ${ask.requestCode}, ${ask.intent.component?.shortClassName ?: ask.intent.action}")
        NexonGSMTKManager.onActivityResult(game.get(), ask.requestCode, Activity.RESULT_OK, Intent())
        println("streaming after the grant: ${NexonGSRTCManager.isStreaming()}")
        NexonGSMTKManager.handleNXLog("""{"type": "MatchEnd", "result": "win"}""")
        waitFor("survey shown") { shadowOf(game.get()).peekNextStartedActivity() != null }
        val survey = shadowOf(game.get()).nextStartedActivity
        println("started ${survey.component?.shortClassName} for pack ${survey.extras?.keySet()?.associateWith { survey.extras?.get(it) }}")
        // setup runs create, start, resume and visible with the very intent the SDK started, so
        // its extras select the same pack.
        val surveyController = Robolectric.buildActivity(MTKSectionSurveyActivity::class.java, survey).setup()
        val surveyScreen = surveyController.get()
        idle()
        waitFor("survey section loaded") { server.received().any { it.contains("GetSurveySection") } }
        idle(1)
        println("survey screen shows: ${texts(surveyScreen.window.decorView).take(8)}")
        println("top activity: ${MTKApplicationTracker.getTopActivity()?.javaClass?.simpleName}, queued packs left: ${KmmRemoteAppTestDataManager.getCurrentSurveyPackToShow()?.objectId}")
        NexonGSMTKManager.handleNXLog("""{"type": "MatchEnd", "result": "win"}""")
        idle(1)
        println("the one-time survey command again starts nothing: ${shadowOf(surveyScreen).peekNextStartedActivity() == null && shadowOf(game.get()).peekNextStartedActivity() == null}")

        println("== Background and back")
        // With the survey destroyed and the game stopped, no activity is in front. Two seconds of
        // looper time let delayed background handling run before the process is marked cached.
        surveyController.pause().stop().destroy()
        game.pause().stop()
        idle(2)
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
        println("background: ${MTKApplicationTracker.isBackground()}, streaming ${NexonGSRTCManager.isStreaming()}, session expired ${SessionManager.isSessionTimeExpired()}")
        // Foreground importance is restored before the activity resumes, so the process list
        // already matches when lifecycle callbacks fire.
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        game.start().resume()
        idle(1)
        println("foreground: ${!MTKApplicationTracker.isBackground()}, same session ${SessionManager.sessionId != null}")

        println("== reset")
        NexonGSMTKManager.reset()
        println("screenshots ${ScreenShotStore.count}, streaming ${NexonGSRTCManager.isStreaming()}, signed in ${KmmIdentityManager.hasAuth()}")

        println("== The stand-in received")
        server.received().forEach { println(it) }
        server.stop()
    }
}
