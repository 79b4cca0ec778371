/*
 * Follows one session of the game SDK from the engine's side: launch and init, then login, auth,
 * exit and logout. Native-bound callbacks are registered with request ids, and each answer is
 * checked through the line the bridge prints. GameHost.printed empties the buffer on each read, so
 * each assertion sees only the output of the steps just before it.
 */
package com.ea.nimble;

import com.ea.game.fmp.FMPActivity;
import com.ea.nimble.bridge.GameSdkAccountNativeCallback;
import com.ea.nimble.bridge.GameSdkExitNativeCallback;
import com.ea.nimble.bridge.GameSdkLifecycleNativeCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The game SDK's creation, init, login, auth, logout, exit and account queries, as the engine sees them. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkAccountTest {

    @Test
    public void theEngineHearsInitLoginAuthAndLogoutWithTheAccount() throws Exception {
        // The engine's library loads with the activity class; its lifecycle callback is in place
        // before the activity's creation runs init.
        Class.forName(FMPActivity.class.getName());
        // The lifecycle callback gets ids 1 and 2; init's success arrives on id 1.
        NimbleGameSdk.getInstance().registerLifecycleCallback(new GameSdkLifecycleNativeCallback(new int[] {1, 2}));
        GameHost.start(GameHost.launchIntent());
        INimbleGameSdk gameSdk = GameSdk.getComponent();
        assertEquals("NexonSdk", gameSdk.getName());
        // Launching the activity inits the SDK, so its state is INITED without an explicit init
        // call.
        assertEquals(INimbleGameSdk.State.INITED, gameSdk.getState());
        assertTrue(GameHost.printed().contains("[native] com.ea.nimble.bridge.BaseNativeCallback.sendNativeCallback(1, SUCCEED)\n"));

        // Account ids 10, 11 and 12 answer login, auth and logout in that order, as the printed
        // ids below show; 13 is given to the exit callback.
        gameSdk.registerAccountCallback(new GameSdkAccountNativeCallback(new int[] {10, 11, 12}))
                .registerExitCallback(new GameSdkExitNativeCallback(13));
        gameSdk.login();
        GameHost.idle();
        assertEquals("[native] com.ea.nimble.bridge.BaseNativeCallback.sendNativeCallback(10, SUCCEED, AccountInfo(uid=2000000001, "
                + "sid=stand-in-token-1000000001, rawUid=1000000001, userName=TestUser))\n", GameHost.printed());
        // The login also fills the additional info with values from the account.
        Map<String, String> info = gameSdk.getAdditionalInfo();
        assertEquals("testuser@nx", info.get("nexonID"));
        assertEquals("nx", info.get("channelPostFix"));
        assertEquals("tes*****", info.get("loginID"));
        assertEquals("25", info.get("age"));
        assertEquals("NPA0000001", info.get("npaCode"));
        // The added entry goes into the same map the getter returns later.
        gameSdk.addAdditionalInfo("aid", "7001");
        assertEquals("7001", gameSdk.getAdditionalInfo().get("aid"));
        // This SDK reports hasLogout and hasExit as false.
        assertFalse(gameSdk.hasLogout() || gameSdk.hasExit());

        gameSdk.auth("{}");
        gameSdk.exit();
        gameSdk.exitApp();
        GameHost.idle();
        // exit and exitApp print nothing, so auth's answer on id 11 is the only line, and exit
        // callback 13 is never called.
        assertEquals("exit answers nothing with NexonSdk",
                "[native] com.ea.nimble.bridge.BaseNativeCallback.sendNativeCallback(11, SUCCEED)\n", GameHost.printed());

        // Logout answers on id 12 with the message Logout, then clears the account and all
        // additional info, including the aid added above.
        gameSdk.logout();
        GameHost.idle();
        assertEquals("[native] com.ea.nimble.bridge.BaseNativeCallback.sendNativeCallback(12, SUCCEED: Logout)\n", GameHost.printed());
        assertNull(gameSdk.getLoginAccount());
        assertTrue(gameSdk.getAdditionalInfo().isEmpty());
    }
}
