/*
 * Tests the calls the game engine makes on NexonGSMTKManager, using the signed-in host from
 * GameEngineHost. A StageClear log line leads to one stored screenshot, and reset clears the
 * screenshots and the sign-in. A survey command is held back while a survey activity is already
 * open, and the queued pack stays first in line.
 */
package io.lorralor.apptest

import android.os.Looper
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestDataManager
import io.lorralor.sharedmodule.model.KmmCommandAction
import io.lorralor.sharedmodule.model.KmmCommandActionType
import io.lorralor.sharedmodule.model.KmmJob
import io.lorralor.sharedmodule.model.KmmSurveyPack
import io.lorralor.sharedmodule.screenShotStore.ScreenShotStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// The engine's calls of NexonGSMTKManager, against the back end's stand-in
class NexonGSMTKManagerTest : GameEngineHost() {
    @Test
    fun theGameSignsInAndItsLogLinesCaptureTheScreenUntilReset() {
        val host = start()
        // The tracker must already see the host as the top activity, since captures and surveys
        // are shown over it.
        assertEquals(host.get(), MTKApplicationTracker.getTopActivity())
        NexonGSMTKManager.toyInitialize("fo4m-service", "guid-0001", "token", server.url(), true, true, false, "live")
        // The second toyInitialize sends no new ToyLogin, so the server has received only one.
        assertEquals(1, server.received().count { it.contains("ToyLogin") })
        NexonGSMTKManager.handleNXLog("""{"type": "StageClear"}""")
        waitFor { ScreenShotStore.count == 1 }
        // The debug message names the command, cmd-stage-clear, that triggered the capture.
        assertTrue(debug.contains("lorralor: invoked screen-capture: cmd-stage-clear"))
        NexonGSMTKManager.reset()
        assertEquals(0, ScreenShotStore.count)
        assertFalse(KmmIdentityManager.hasAuth())
    }

    @Test
    fun aSurveyIsNotShownOverAnotherSurvey() {
        val host = start()
        val pack = KmmSurveyPack(title = "queued").apply { objectId = "spck000001" }
        // Queued before the survey screen opens, so it is the pack still waiting afterwards.
        KmmRemoteAppTestDataManager.addInAppSurveyPackToQueue(pack)
        val survey = MTKSectionSurveyActivity.getIntent(host.get(), "inapp", selectedPackId = "spck000001")
        // Added to screens so that the @After teardown destroys it.
        screens.add(Robolectric.buildActivity(MTKSectionSurveyActivity::class.java, survey).setup())
        NexonGSMTKManager.onSurvey(KmmJob("cmd-match-won", true, KmmCommandAction(KmmCommandActionType.SURVEY)))
        waitFor { server.received().any { it.contains("GetSurveyPackByCommand") } }
        // The server has seen the request by now; the pause and idle let its reply be handled on
        // the main thread.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        // No new activity is started over the open survey.
        assertNull(shadowOf(host.get()).peekNextStartedActivity())
        // The queued pack is still the next one to show.
        assertEquals(pack, KmmRemoteAppTestDataManager.getCurrentSurveyPackToShow())
    }
}
