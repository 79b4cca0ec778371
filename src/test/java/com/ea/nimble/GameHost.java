/*
 * Shared helpers for the nimble tests. launchIntent reads the package's launcher intent, and start
 * builds and sets up FMPActivity from it, then drains the main looper. printed and logs read back
 * what the code wrote to standard output and to the Android log. Standard output is copied into
 * one static buffer that each call to printed empties, so each check sees only the output since
 * the previous call.
 */
package com.ea.nimble;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ea.game.fmp.FMPActivity;
import com.ea.games.gamesdk.AccountInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' host: starts the launcher activity as Android does, keeps what the native stand-in
 * prints, and records what the game SDK hands to its callbacks.
 */
final class GameHost {

    /**
     * Static, so it collects output from every start until printed() resets it.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private GameHost() {
    }

    static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager returns the launcher intent declared for this package; without a
        // launcher activity the result is null.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts FMPActivity from the intent; from here on what is printed is kept too. */
    static ActivityController<FMPActivity> start(Intent launch) {
        // The current stream is kept so that the replacement still writes every byte to the
        // console as well as to the buffer.
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                console.write(b);
                printed.write(b);
            }
        }, true));
        // setup() runs create, start, post-create, resume and visible, as a launch does; idle then
        // runs the work those steps posted to the main looper.
        ActivityController<FMPActivity> controller = Robolectric.buildActivity(FMPActivity.class, launch).setup();
        idle();
        return controller;
    }

    static void idle() {
        // Runs the tasks queued on the main looper that are due now, so callbacks posted by the
        // code arrive before a check reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What was printed since the last call. */
    static String printed() {
        // The bytes are decoded with the platform charset, and the reset clears them so the next
        // call starts empty.
        String text = printed.toString();
        printed.reset();
        return text;
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        // Only message text is kept. ShadowLog holds every entry of the running test, so repeated
        // reads also return earlier messages.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Records each callback as one line, e.g. "login SUCCEED uid=2000000001". */
    static class Recorder implements INimbleGameSdk.IAccountCallback, INimbleGameSdk.INotifyCallback {
        final List<String> calls = new ArrayList<String>();
        final List<String> notifyMessages = new ArrayList<String>();

        public void handleLogin(INimbleGameSdk.Result result, AccountInfo accountInfo) {
            // The result's string form is followed by the uid only when an account came with it.
            calls.add("login " + result + (accountInfo == null ? "" : " uid=" + accountInfo.getUid()));
        }

        public void handleAuth(INimbleGameSdk.Result result) {
            calls.add("auth " + result);
        }

        public void handleLogout(INimbleGameSdk.Result result) {
            calls.add("logout " + result);
        }

        public void handleNotify(INimbleGameSdk.Result result, String notifyType) {
            // The message is also kept on its own in notifyMessages, for checks that need it
            // without the type and code.
            calls.add(notifyType + " " + result.getCode() + " " + result.getMessage());
            notifyMessages.add(result.getMessage());
        }

        /** The recorded calls, cleared. */
        List<String> take() {
            // The calls are copied before the clear, so the returned list does not empty along
            // with calls.
            List<String> taken = new ArrayList<String>(calls);
            calls.clear();
            return taken;
        }
    }
}
