/*
 * Exercises the game-platform commands sent through notifySdk and the gpgs_failed flag stored in
 * the gpgs_login preferences. A connect whose autologin is false sets the flag when it fails.
 * While the flag is set, an autologin connect fails at once without asking the platform. A later
 * non-autologin connect that succeeds clears it. NPAccount.nextErrors queues the error codes the
 * platform answers with, and each check drains the main looper before reading the recorder.
 */
package com.ea.nimble;

import android.content.SharedPreferences;

import com.ea.game.fmp.FMPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import kr.co.callalin.npaccount.NPAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Game-platform connect, disconnect, logout and status, and the stored flag that refuses autologin after a failed connect. */
@RunWith(RobolectricTestRunner.class)
public class GamePlatformConnectTest {

    /**
     * Payloads for the two kinds of connect: only a failure of the non-autologin one is
     * remembered.
     */
    private static final String AUTOLOGIN = "{\"autologin\":\"true\"}";
    private static final String CONNECT = "{\"autologin\":\"false\"}";

    @Test
    public void aFailedConnectRefusesAutologinUntilAConnectSucceeds() {
        FMPActivity activity = GameHost.start(GameHost.launchIntent()).get();
        // Mode 0 is MODE_PRIVATE; the same preferences object reflects the writes made by the code
        // under test.
        SharedPreferences flag = activity.getSharedPreferences("gpgs_login", 0);
        INimbleGameSdk gameSdk = GameSdk.getComponent();
        GameHost.Recorder recorder = new GameHost.Recorder();
        gameSdk.registerNotifyCallback(recorder);

        // With no error queued, connect succeeds and the status reads true; after the disconnect,
        // the status check answers FAILED false.
        gameSdk.notifySdk("NotifySdkConnectGamePlatform", AUTOLOGIN);
        gameSdk.notifySdk("NotifySdkIsEnableGamePlatform", "");
        gameSdk.notifySdk("NotifySdkDisconnectGamePlatform", "");
        gameSdk.notifySdk("NotifySdkIsEnableGamePlatform", "");
        GameHost.idle();
        assertEquals(Arrays.asList("NotifySdkConnectGamePlatform SUCCEED true", "NotifySdkIsEnableGamePlatform SUCCEED true",
                "NotifySdkDisconnectGamePlatform SUCCEED true", "NotifySdkIsEnableGamePlatform FAILED false"), recorder.take());

        // Error 5 fails the next platform call, and since this connect is not an autologin, the
        // failure is stored in the flag.
        NPAccount.nextErrors.add(5);
        gameSdk.notifySdk("NotifySdkConnectGamePlatform", CONNECT);
        GameHost.idle();
        assertEquals(Collections.singletonList("NotifySdkConnectGamePlatform FAILED false"), recorder.take());
        assertTrue(flag.getBoolean("gpgs_failed", false));

        // Refused without asking the platform: its next answer stays unused.
        NPAccount.nextErrors.add(6);
        gameSdk.notifySdk("NotifySdkConnectGamePlatform", AUTOLOGIN);
        GameHost.idle();
        assertEquals(Collections.singletonList("NotifySdkConnectGamePlatform FAILED false"), recorder.take());
        // The 6 is still queued, which shows that the autologin connect never reached the
        // platform; it is cleared so that it cannot fail the next connect.
        assertEquals(1, NPAccount.nextErrors.size());
        NPAccount.nextErrors.clear();

        // With the queue empty, this plain connect succeeds and clears the flag.
        gameSdk.notifySdk("NotifySdkConnectGamePlatform", CONNECT);
        GameHost.idle();
        assertFalse("a plain connect that succeeds clears the flag", flag.getBoolean("gpgs_failed", true));
        // With the flag cleared, autologin connects again, and after the logout the status check
        // fails, as it did after the disconnect.
        gameSdk.notifySdk("NotifySdkConnectGamePlatform", AUTOLOGIN);
        gameSdk.notifySdk("NotifySdkLogoutGamePlatform", "");
        gameSdk.notifySdk("NotifySdkIsEnableGamePlatform", "");
        GameHost.idle();
        assertEquals(Arrays.asList("NotifySdkConnectGamePlatform SUCCEED true", "NotifySdkConnectGamePlatform SUCCEED true",
                "NotifySdkLogoutGamePlatform SUCCEED true", "NotifySdkIsEnableGamePlatform FAILED false"), recorder.take());
    }
}
