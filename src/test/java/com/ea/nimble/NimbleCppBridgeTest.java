/*
 * Tests under Robolectric how the game activity passes launch information to native entry points
 * and forwards intents to the account SDK. Native calls are seen as lines in GameHost.printed(),
 * each starting with "[native]". Calls to the account SDK are read from
 * GameHost.logs("NPAccount"). The single test starts the activity with a deep link, sends a push
 * intent, stops it, brings it back with a new link and delivers an activity result. It then fires
 * the bridge callbacks directly and checks the exact lines they print.
 */
package com.ea.nimble;

import android.content.Intent;
import android.net.Uri;

import com.ea.game.fmp.FMPActivity;
import com.ea.nimble.bridge.GameSdkAccountNativeCallback;
import com.ea.nimble.bridge.IdentityGenericAuthenticationConductor;
import com.ea.nimble.bridge.IdentityMigrationAuthenticationConductor;
import com.ea.nimble.bridge.IdentityPlainAuthenticationConductor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.Reference;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Launch, deep-link and push information reach native code through
 * NimbleCppApplicationLifeCycle, the bridge's adapters reach it through BaseNativeCallback, and
 * new intents and activity results reach the platform SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class NimbleCppBridgeTest {

    /**
     * The prefix every printed call into the bridge package starts with; each assertion appends
     * the class, the method and its arguments.
     */
    private static final String NATIVE = "[native] com.ea.nimble.bridge.";

    @Test
    public void launchPushAndDeepLinkInformationAndCallbackResultsReachNative() {
        // A launch with both a URI and a "key" extra is expected as the map {mode=url, url=...,
        // key=cup-1}.
        Intent launch = GameHost.launchIntent().setData(Uri.parse("fo4m://event/cup")).putExtra("key", "cup-1");
        ActivityController<FMPActivity> controller = GameHost.start(launch);
        FMPActivity activity = controller.get();
        assertTrue(GameHost.printed().contains(NATIVE + "NimbleCppApplicationLifeCycle.onApplicationLaunch({mode=url, url=fo4m://event/cup, key=cup-1})\n"));

        // The PushNotification extra marks the intent as a push; its pushId and pnType appear in
        // the update map, followed by the device id.
        Intent push = new Intent(activity, FMPActivity.class).putExtra("PushNotification", "1").putExtra("pushId", "p-42").putExtra("pnType", "event");
        controller.newIntent(push);
        controller.pause().resume();
        // Read from SynergyEnvironment because the expected launch-method map ends with this
        // device id.
        String deviceId = SynergyEnvironment.getComponent().getEADeviceId();
        assertTrue(GameHost.printed().contains(NATIVE + "NimbleCppApplicationLifeCycle.onUpdateLaunchMethod({mode=pn, pushId=p-42, pnType=event, deviceId="
                + deviceId + "})\n"));

        controller.pause().stop();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fo4m://store/coins"));
        controller.newIntent(link);
        controller.restart().resume();
        String printed = GameHost.printed();
        // Checked as one block: the suspend, the native stop and the resume carrying the new
        // link's URL must be printed back to back, in that order. The whole output is the failure
        // message.
        assertTrue(printed, printed.contains(NATIVE + "NimbleCppApplicationLifeCycle.onApplicationSuspend()\n"
                + "[native] com.ea.blast.MainActivity.NativeOnStop()\n"
                + NATIVE + "NimbleCppApplicationLifeCycle.onApplicationResume({mode=url, url=fo4m://store/coins})\n"));

        // Called directly with request code 9001, result 0 and no data; the account log must show
        // it after both new intents.
        activity.onActivityResult(9001, 0, null);
        GameHost.idle();
        // Read and discarded, so the exact-match check below sees only the lines the callbacks
        // print.
        GameHost.printed();
        // Each intent is expected as its own toString inside onNewIntent(...), in the order the
        // intents were sent.
        assertEquals(Arrays.asList("onNewIntent(" + push + ")", "onNewIntent(" + link + ")", "onActivityResult(9001, 0, null)"),
                GameHost.logs("NPAccount"));

        // Several callbacks share one id: native code tells them apart by how many arguments come.
        IdentityPlainAuthenticationConductor plain = new IdentityPlainAuthenticationConductor(30);
        IdentityMigrationAuthenticationConductor migration = new IdentityMigrationAuthenticationConductor(31);
        // The generic conductor's logout with a null argument is expected to send id 32 with two
        // null arguments.
        IdentityGenericAuthenticationConductor generic = new IdentityGenericAuthenticationConductor(32);
        // One account callback holding three ids; finalize is expected to print a nativeFinalize
        // for each id, in array order.
        GameSdkAccountNativeCallback account = new GameSdkAccountNativeCallback(new int[] {40, 41, 42});
        plain.handleLogin();
        plain.handleLogout();
        migration.handleLogout();
        generic.handleLogout(null);
        // Called directly, so the finalize lines appear at a known place in the printed output.
        account.finalize();
        assertEquals(NATIVE + "BaseNativeCallback.sendNativeCallback(30)\n"
                + NATIVE + "BaseNativeCallback.sendNativeCallback(30, null)\n"
                + NATIVE + "BaseNativeCallback.sendNativeCallback(31)\n"
                + NATIVE + "BaseNativeCallback.sendNativeCallback(32, null, null)\n"
                + NATIVE + "BaseNativeCallback.nativeFinalize(40)\n"
                + NATIVE + "BaseNativeCallback.nativeFinalize(41)\n"
                + NATIVE + "BaseNativeCallback.nativeFinalize(42)\n", GameHost.printed());
        // Kept reachable up to here, so the collector prints no nativeFinalize of its own in between.
        Reference.reachabilityFence(new Object[] {plain, migration, generic, account});
    }
}
