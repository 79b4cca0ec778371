/*
 * Sends each display command through notifySdk and checks, through the lines logged under the
 * NPAccount tag, which platform call each command made and with which arguments. Display commands
 * send no notify answer. The test then checks the answers to server-maintenance checks and that
 * the ending banner finishes the activity.
 */
package com.ea.nimble;

import com.ea.game.fmp.FMPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import kr.co.callalin.npaccount.NPAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The notifySdk commands that show platform screens, end the game, or check for maintenance. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkNotifyTest {

    @Test
    public void notifyCommandsReachThePlatformAndAnswer() {
        FMPActivity activity = GameHost.start(GameHost.launchIntent()).get();
        INimbleGameSdk gameSdk = GameSdk.getComponent();
        GameHost.Recorder recorder = new GameHost.Recorder();
        gameSdk.registerNotifyCallback(recorder);

        gameSdk.notifySdk("NotifySdkShowWeb", "{\"name\":\"Notice\",\"url\":\"fo4m://notice/1\"}");
        // The key here is ganmeversion rather than gameVersion; the log holds a single
        // showHelpCenter, from the next payload, so this command reaches no platform call.
        gameSdk.notifySdk("NotifySdkShowHelpCenter", "{\"csinfo\":\"login\",\"ganmeversion\":\"1.0.0\",\"characterid\":7001}");
        gameSdk.notifySdk("NotifySdkShowHelpCenter", "{\"csinfo\":\"login\",\"gameVersion\":\"1.0.0\",\"characterid\":7001}");
        gameSdk.notifySdk("NotifySdkShowPlate", "{\"group\":2,\"gameVersion\":\"1.0.0\"}");
        gameSdk.notifySdk("NotifySdkShowBanner", "{\"group\":3}");
        // The condition banner makes two platform calls for the same placement: getPromotion, then
        // showPromotion.
        gameSdk.notifySdk("NotifySdkShowConditionBanner", "{\"placementid\":\"lobby\"}");
        GameHost.idle();
        assertEquals("the help centre needs its keys as spelled", Arrays.asList("showWeb(Notice, fo4m://notice/1)",
                "showHelpCenter({questionInfos=[login], gameCharacterID=7001, gameVersion=1.0.0})",
                "showPlate(2, {gameVersion=1.0.0})", "showBanner(3)", "getPromotion(lobby)", "showPromotion(lobby)"),
                GameHost.logs("NPAccount"));
        assertTrue("showing answers nothing", recorder.take().isEmpty());

        gameSdk.notifySdk("NotifySdkCheckServerMaintenance", "");
        // With no error queued, the maintenance check answers FAILED false; with -9 queued, the
        // next check answers SUCCEED true.
        NPAccount.nextErrors.add(-9);
        gameSdk.notifySdk("NotifySdkCheckServerMaintenance", "");
        GameHost.idle();
        assertEquals(Arrays.asList("NotifySdkCheckServerMaintenance FAILED false", "NotifySdkCheckServerMaintenance SUCCEED true"),
                recorder.take());

        gameSdk.notifySdk("NotifySdkShowEndingBanner", "");
        GameHost.idle();
        // The ending banner's exit finishes the activity and sends no notify answer.
        assertTrue("the ending banner's exit finishes the game", activity.isFinishing());
        assertEquals(Collections.emptyList(), recorder.take());
    }
}
