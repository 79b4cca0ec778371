/*
 * Runs the patch downloader and the JSON POST against GameServer, which serves two files and
 * records what it receives. Each test starts an Engine, calls asyncDownload with a JSON list of
 * url, size and MD5 entries built by list, entry and md5, then waits for PATCH_POSTEXECUTE. It
 * compares the ordered asyncDownloadEvent calls to native, which events() reduces to "flag
 * payload" strings. Each payload has the form state@done@total@time. Free disk space is set
 * through ShadowStatFs before each test, and the network through GameShellTest.network.
 */
package com.ea.game.fmp;

import android.net.ConnectivityManager;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The patch downloader and the JSON POST, against the game server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PatchDownloadTest {
    /**
     * At 16 characters times 300, this file is 4800 bytes.
     */
    private final byte[] one = "level one data, ".repeat(300).getBytes(StandardCharsets.UTF_8);
    /**
     * At 9 characters times 100, this file is 900 bytes, so both files together make 5700.
     */
    private final byte[] two = "level two".repeat(100).getBytes(StandardCharsets.UTF_8);
    private GameServer server;
    private File dest;

    @Before
    public void serve() throws Exception {
        server = GameServer.start();
        server.putFile("patch/one.dat", one);
        server.putFile("patch/two.dat", two);
        dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "patch");
        dest.mkdirs();
        // Registering 1000 available blocks gives the destination room for both files. One test
        // later sets the free and available counts to zero to force the disk error.
        ShadowStatFs.registerStats(dest, 1000, 1000, 1000);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void download(Engine engine, String files) throws Exception {
        // The destination path is given with a trailing slash. In the expected files, a server
        // path such as "patch/one.dat" ends up as "one.dat" in this folder.
        engine.call(() -> { engine.activity.asyncDownload(server.url(), dest.getPath() + "/", files); return null; });
    }

    /** The download's events to native, without the progress flag, up to PATCH_POSTEXECUTE. */
    private static List<String> events(Engine engine) throws Exception {
        engine.await("asyncDownloadEvent(false, PATCH_POSTEXECUTE)");
        List<String> events = new ArrayList<String>();
        for (String call : engine.natives()) {
            // Each native call "asyncDownloadEvent(flag, payload)" is reduced to "flag payload".
            // Lines that do not match the pattern are kept unchanged.
            events.add(call.replaceAll("^com.ea.game.fmp.FMPActivity.asyncDownloadEvent\\((true|false), (.*)\\)$", "$1 $2"));
        }
        return events;
    }

    @Test
    public void twoFilesArriveTheFirstResumed() throws Exception {
        try (Engine engine = new Engine()) {
            File partial = new File(dest, "temp/patch/one.dat");
            partial.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(partial)) {
                // The first 1000 bytes are left in the temp folder, so the download resumes from
                // there and asks for "bytes=1000-".
                out.write(one, 0, 1000);
            }
            download(engine, list(entry("patch/one.dat", one, md5(one)), entry("patch/two.dat", two, md5(two))));

            // Progress counts whole files: after the first file, the done count jumps from 0 to
            // 4800 of 5700, and after the second it reaches 5700. Every event before the
            // completion carries true.
            assertEquals(Arrays.asList("true PATCH_CHECK_DOWNLOAD@0@5700@--:--", "true PATCH_DOWNLOADING@4800@5700@--:--",
                    "true PATCH_CHECK_DOWNLOADED_DATA@4800@5700@--:--", "true PATCH_CHECK_DOWNLOAD@4800@5700@--:--",
                    "true PATCH_DOWNLOADING@5700@5700@--:--", "true PATCH_CHECK_DOWNLOADED_DATA@5700@5700@--:--",
                    "false PATCH_COMPLETED@5700@5700@--:--", "false PATCH_POSTEXECUTE"), events(engine));
            assertArrayEquals(one, Files.readAllBytes(new File(dest, "one.dat").toPath()));
            assertArrayEquals(two, Files.readAllBytes(new File(dest, "two.dat").toPath()));
            assertFalse(partial.exists());
            // Only the resumed file sends a Range header, and the partial file is gone once the
            // full file is in place.
            assertEquals("bytes=1000-", server.received().get(0).range);
            assertNull(server.received().get(1).range);
        }
    }

    @Test
    public void aWrongChecksumFailsAndIsRetriedUntilCancelled() throws Exception {
        try (Engine engine = new Engine()) {
            // The checksum matches none of the data, so checking fails at 0 of 900 bytes.
            download(engine, list(entry("patch/two.dat", two, "0123456789abcdef0123456789abcdef")));
            engine.await("PATCH_DOWNLOAD_FAILED@0@900@--:--");
            engine.call(() -> { engine.activity.cancelAsyncDownload(); return null; });
            // Cancelling while the download is retrying must end with a cancellation event at 0 of
            // 0, and nothing may be written to the destination.
            engine.await("asyncDownloadEvent(false, PATCH_CANCELLED@0@0@--:--)");

            assertFalse(new File(dest, "two.dat").exists());
        }
    }

    @Test
    public void aBadListOrAFullDiskEndsTheDownload() throws Exception {
        try (Engine engine = new Engine()) {
            download(engine, "{\"files\":[]}");
            // An empty file list ends the download with ERROR5 before any counts are known.
            assertEquals(Arrays.asList("false PATCH_ERROR5@0@0@--:--", "false PATCH_POSTEXECUTE"), events(engine));
            // The recorded native calls are cleared, so the next events() list holds only the
            // second download's events.
            engine.forget();
            ShadowStatFs.registerStats(dest, 1000, 0, 0);
            download(engine, list(entry("patch/one.dat", one, md5(one))));
            // With no free blocks, the 4800 bytes do not fit and the download ends with ERROR7.
            // Nothing is requested from the server.
            assertEquals(Arrays.asList("false PATCH_ERROR7@0@4800@--:--", "false PATCH_POSTEXECUTE"), events(engine));
            assertTrue(server.received().isEmpty());
        }
    }

    @Test
    public void theNetworkAtTheStartIsTheBaselineAndAChangeAborts() throws Exception {
        try (Engine engine = new Engine()) {
            GameShellTest.network(ConnectivityManager.TYPE_WIFI);
            // With a direct executor the task runs inside asyncDownload, so the first download
            // completes on Wi-Fi before the network changes.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the task runs inside asyncDownload
            download(engine, list(entry("patch/two.dat", two, md5(two))));
            // Index 3 is the completion event, after the check, downloading and data-check events.
            assertEquals("false PATCH_COMPLETED@900@900@--:--", events(engine).get(3));

            List<Runnable> queued = new ArrayList<Runnable>();
            // Queuing the task lets the network change after asyncDownload has returned but before
            // the task runs.
            ShadowPausedAsyncTask.overrideExecutor(queued::add);
            engine.forget();
            download(engine, list(entry("patch/two.dat", two, md5(two))));
            GameShellTest.network(ConnectivityManager.TYPE_MOBILE);
            // The task only runs now, after the switch from Wi-Fi to mobile, and it ends with
            // ERROR6. The network it compares against must therefore have been recorded when
            // asyncDownload was called.
            queued.remove(0).run();
            assertEquals(Arrays.asList("false PATCH_ERROR6@0@900@--:--", "false PATCH_POSTEXECUTE"), events(engine));

            engine.forget();
            download(engine, list(entry("patch/two.dat", two, md5(two))));
            GameShellTest.network(-1);
            queued.remove(0).run();
            // Losing the network entirely, after starting on mobile, ends with ERROR8 rather than
            // ERROR6.
            assertEquals(Arrays.asList("false PATCH_ERROR8@0@900@--:--", "false PATCH_POSTEXECUTE"), events(engine));
        }
    }

    @Test
    public void theJsonPostCarriesTheSessionCookie() throws Exception {
        try (Engine engine = new Engine()) {
            // The session value goes out as the connect.sid cookie, and the body is sent unchanged
            // as JSON.
            engine.call(() -> { engine.activity.androidAsyncPost(server.url() + "api/story", "s3ss10n", "{\"score\":3}"); return null; });
            GameServer.Request post = server.awaitPost(10000);

            assertEquals("/api/story", post.path);
            assertEquals("connect.sid=s3ss10n", post.cookie);
            assertEquals("application/json", post.contentType);
            assertEquals("{\"score\":3}", post.body);
        }
    }

    private static String list(String... entries) {
        return "{\"files\":[" + String.join(",", entries) + "]}";
    }

    private static String entry(String url, byte[] data, String checksum) {
        return "{\"url\":\"" + url + "\",\"size\":" + data.length + ",\"checksum\":\"" + checksum + "\"}";
    }

    private static String md5(byte[] data) throws Exception {
        // BigInteger with signum 1 keeps the digest positive, and %032x pads with zeros to the
        // full 32 hex digits, so a digest that starts with a zero byte still gives 32 characters.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
