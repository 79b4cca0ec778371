package com.ea.nimble;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import kr.co.callalin.npaccount.NPAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login's retry and recovery branches: a lost session signs in again, then resolves or recovers the user. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkLoginRecoveryTest {

    @Test
    public void loginRetriesResolvesAndRecoversThenFailsOnOtherErrors() {
        GameHost.start(GameHost.launchIntent());
        INimbleGameSdk gameSdk = GameSdk.getComponent();
        GameHost.Recorder recorder = new GameHost.Recorder();
        gameSdk.registerAccountCallback(recorder);

        // enterToy: no session (an auth crash) -> login: user to resolve -> resolve: user being
        // withdrawn -> recover: signed in.
        NPAccount.nextErrors.addAll(Arrays.asList(NXToyErrorCode.NOT_LOGGED_IN.getCode(),
                NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode(), NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()));
        gameSdk.login();
        GameHost.idle();
        assertTrue("every answer was asked for", NPAccount.nextErrors.isEmpty());
        assertEquals(Collections.singletonList("login SUCCEED uid=2000000001"), recorder.take());

        // The retried login fails with another error: the login fails and the account is cleared.
        NPAccount.nextErrors.addAll(Arrays.asList(NXToyErrorCode.NOT_LOGGED_IN.getCode(), 4242));
        gameSdk.login();
        GameHost.idle();
        assertEquals(Collections.singletonList("login FAILED: sign-in error"), recorder.take());
        assertNull(gameSdk.getLoginAccount());
        assertTrue(gameSdk.getAdditionalInfo().isEmpty());

        // Any enter error other than a lost session fails at once, without a login.
        NPAccount.nextErrors.addAll(Arrays.asList(-9, NXToyErrorCode.NOT_LOGGED_IN.getCode()));
        gameSdk.login();
        GameHost.idle();
        assertEquals(Collections.singletonList("login FAILED: sign-in error"), recorder.take());
        assertEquals(1, NPAccount.nextErrors.size());
    }
}
