/*
 * Base class for the NexonGSMTKManager tests under Robolectric. Each test calls start(), which
 * starts the process lifecycle owner if needed, marks the process as foreground and creates a
 * plain activity. start() then initialises the manager against a local test server and waits until
 * it is signed in and its background-check timer runs. debug collects the manager's debug
 * messages. screens records the activities, so that @After can tear them down before the manager
 * is reset and the server stopped.
 */
package io.lorralor.apptest

import android.app.Activity
import android.app.ActivityManager
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import apptestserver.AppTestServer
import io.lorralor.apptest.utility.JobManager
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// The engine's part for the tests of NexonGSMTKManager: an activity in front, the back end's stand-in, the SDK signed in
@RunWith(RobolectricTestRunner::class)
abstract class GameEngineHost {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own server; its
     * url() is passed to toyInitialize.
     */
    protected val server = AppTestServer.start()
    protected val debug = mutableListOf<String>()
    protected val screens = mutableListOf<org.robolectric.android.controller.ActivityController<out Activity>>()

    /**
     * Polls for up to 10 s, idling the main looper every 20 ms so that posted work runs while
     * background threads continue. The final assert makes a timeout fail the test.
     */
    protected fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    // The app's process as Android lists it: foreground while an activity is in front
    protected fun processImportance(importance: Int) {
        // The shadow ActivityManager then lists exactly one process, this app, with the given
        // importance.
        val manager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java)
        shadowOf(manager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = RuntimeEnvironment.getApplication().packageName
            this.importance = importance
        }))
    }

    protected fun start(): org.robolectric.android.controller.ActivityController<Activity> {
        // Android starts the manifest's process-lifecycle provider once, with the app
        if (ProcessLifecycleOwner.get().lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            // The provider is set up only while the owner is still INITIALIZED, so it is not set
            // up a second time in the same JVM.
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "com.callalin.fo4m.lifecycle-process")
        }
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        val host = Robolectric.buildActivity(Activity::class.java).create().also { screens.add(it) }
        NexonGSMTKManager.initContext(RuntimeEnvironment.getApplication())
        host.start().resume().visible()
        // Set before toyInitialize, so the messages it produces are captured as well.
        NexonGSMTKManager.setupDebugMessageBlock { debug.add(it) }
        NexonGSMTKManager.toyInitialize("fo4m-service", "guid-0001", "token", server.url(), true, true, false, "live")
        // Returns only once the manager is authenticated and the BG_CHECK_TIMER is scheduled.
        waitFor { KmmIdentityManager.hasAuth() && JobManager.isTimerRunning("BG_CHECK_TIMER") }
        return host
    }

    @After
    fun stopBackEnd() {
        // Activities a test already destroyed are skipped; the others go through pause, stop and
        // destroy in that order.
        screens.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // ProcessLifecycleOwner dispatches its stop after a delay, so two seconds of looper time
        // are run before the reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The manager is reset before the server stops, so nothing it still sends goes to a closed
        // server.
        NexonGSMTKManager.reset()
        server.stop()
    }
}
