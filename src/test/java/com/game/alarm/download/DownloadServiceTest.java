/*
 * Runs the download service against an HTTP server in the same JVM and checks what it stores and
 * reports. Each test serves fixed random bytes from a loopback server on a free port. It drives
 * the service through enqueue, pauseTask or a task's stop, then polls the in-memory DownloadInfo
 * and the row that DownloadInfoDao stores until the expected status appears. A latch held by the
 * handler stalls the server at the half-way mark, so a pause or stop lands mid-transfer, and the
 * test opens the latch afterwards so the handler can finish. Each URL carries a nanoTime query, so
 * rows from other tests do not share its URL.
 */
package com.game.alarm.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.fenbenia.runner.TestEnv;
import com.sun.net.httpserver.HttpServer;
import com.zenvono.commonapi.util.HttpUtil;
import com.zenvono.pay.db.DownloadInfoDao;
import com.zenvono.pay.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A download paused half way keeps its bytes and its row in DownloadInfoDao; resumed, it asks the
 * server for the rest with a Range header, appends it and finishes with the whole file, telling
 * the listeners the progress it stopped at and the finished file. A redirect is followed, a
 * missing file fails, a server that ignores Range has the file rewritten, and a stopped download
 * is reset.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void pausedDownloadResumesWithARangeRequestAndCompletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seed 5 gives the same 200000 bytes on every run; half is the point where the first
        // response stalls.
        byte[] apk = new byte[200000];
        new Random(5).nextBytes(apk);
        int half = 100000;
        CountDownLatch rest = new CountDownLatch(1);
        // Every Range header received, in order; the last one belongs to the resumed request.
        List<String> ranges = new CopyOnWriteArrayList<>();
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Reads the start offset from a header shaped bytes=N-: cutting the prefix and the
            // trailing dash turns bytes=100000- into 100000.
            int start = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
            // A non-zero start is answered 206 with only the remaining length, e.g. 200000 -
            // 100000 = 100000 bytes; start 0 gets 200 with the whole length.
            exchange.sendResponseHeaders(start > 0 ? 206 : 200, apk.length - start);
            try (OutputStream out = exchange.getResponseBody()) {
                // The first request gets exactly half, flushed so the client sees it, then stalls
                // for up to 10 seconds until the test has paused the download.
                if (start == 0) {
                    out.write(apk, 0, half);
                    out.flush();
                    rest.await(10, TimeUnit.SECONDS);
                    out.write(apk, half, apk.length - half);
                } else {
                    out.write(apk, start, apk.length - start);
                }
            } catch (Exception ignored) {
                // the paused client hangs up
            }
        });
        files.start();
        // The nanoTime query keeps the URL unique, which matters because getDownloadInfo and saved
        // both look rows up by URL.
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/game.apk?v=" + System.nanoTime();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        List<File> finished = new CopyOnWriteArrayList<>();
        HttpUtil.DownloadListener2 listener = new HttpUtil.DownloadListener2() {
            public void onFailure() {
            }

            public void onProgress(int percent) {
                progress.add(percent);
            }

            public void onSuccess(File downloadFile) {
                finished.add(downloadFile);
            }

            public void onStart() {
            }
        };
        // Added to the handler reached through getInstance and taken out in the finally block, so
        // it does not stay registered after this test.
        DownloadManager.getInstance(app).getHandler().getListeners().add(listener);
        try {
            DownloadService service = DownloadService.getInstance(app);
            service.enqueue(url, "com.example.resume", "resume-" + System.nanoTime() + ".apk", "Resume", false);
            DownloadInfo info = service.getDownloadInfo(url);
            // The client cannot hold more than half until the latch opens, so this waits for the
            // stall point.
            assertTrue(TestEnv.await(() -> info.getCurrentBytes() >= half));
            // Runs the progress posts already queued on the main looper, then clears them, so the
            // first entry recorded afterwards comes from the pause.
            shadowOf(Looper.getMainLooper()).idle();
            progress.clear();
            // Pause first, then open the latch so the stalled handler can finish writing and
            // return.
            service.pauseTask(url);
            rest.countDown();
            assertTrue(TestEnv.await(() -> info.getStatus() == 3));
            long kept = info.getCurrentBytes();
            // Some of the second half may arrive before the pause takes hold, so kept is only
            // bounded: at least half and below the full 200000.
            assertTrue(kept >= half && kept < apk.length);
            // The bytes on disk must match the count, because the resume appends at that offset.
            assertEquals(kept, new File(info.getFilePath()).length());
            assertEquals(apk.length, info.getTotalBytes());
            // Progress is kept over total, e.g. 100000 / 200000 = 0.5.
            assertEquals((float) kept / apk.length, info.getProgress(), 0.0001f);
            assertTrue("the pause is reported", TestEnv.await(() -> !progress.isEmpty()));
            // The pause is reported as a truncated whole percent of that progress, e.g. 0.5 gives
            // 50.
            assertEquals((int) (info.getProgress() * 100), (int) progress.get(0));
            DownloadInfo row = saved(app, url);
            assertEquals(3, row.getStatus());
            assertEquals(kept, row.getCurrentBytes());

            // Enqueued again under the paused download's file name, so the same file is continued
            // instead of a new one being started.
            service.enqueue(url, "com.example.resume", info.getFileName(), "Resume", false);
            assertTrue(TestEnv.await(() -> info.getStatus() == 4));
            // The resume asks only for the missing tail, e.g. bytes=100000- when 100000 bytes were
            // kept.
            assertEquals("bytes=" + kept + "-", ranges.get(ranges.size() - 1));
            // Byte-for-byte equality shows that the tail landed at the right offset and that no
            // part was written twice.
            assertArrayEquals(apk, Files.readAllBytes(new File(info.getFilePath()).toPath()));
            assertTrue(TestEnv.await(() -> !finished.isEmpty()));
            assertEquals(info.getFilePath(), finished.get(0).getPath());
            assertEquals(1f, info.getProgress(), 0f);
            // Reloaded after completion, the stored row shows status 4 and the full size for both
            // current and total bytes.
            row = saved(app, url);
            assertEquals(4, row.getStatus());
            assertEquals(apk.length, row.getCurrentBytes());
            assertEquals(apk.length, row.getTotalBytes());
        } finally {
            DownloadManager.getInstance(app).getHandler().getListeners().remove(listener);
            files.stop(0);
        }
    }

    @Test
    public void aRedirectIsFollowedToItsLocation() throws Exception {
        // A latch of zero never blocks, so the handler sends the whole file at once.
        HttpServer files = wholeFile(new CountDownLatch(0));
        try {
            // /moved.apk answers 308 pointing at /whole.apk, so reaching status 4 with WHOLE's
            // bytes shows that the service went to the new location itself.
            DownloadInfo info = enqueue(url(files, "/moved.apk"));
            assertTrue(TestEnv.await(() -> info.getStatus() == 4));
            assertArrayEquals(WHOLE, Files.readAllBytes(new File(info.getFilePath()).toPath()));
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void aMissingFileFailsTheDownload() throws Exception {
        HttpServer files = wholeFile(new CountDownLatch(0));
        try {
            String url = url(files, "/missing.apk");
            // No context serves /missing.apk, so the JDK server answers 404; the info that enqueue
            // returns is not needed here.
            enqueue(url);
            // Status 5 is checked on the stored row, which is read again on each poll.
            assertTrue(TestEnv.await(() -> saved(RuntimeEnvironment.getApplication(), url).getStatus() == 5));
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void aServerIgnoringRangeRewritesThePausedFileInsteadOfAppending() throws Exception {
        CountDownLatch rest = new CountDownLatch(1);
        // This server answers 200 with the whole file, whatever Range the resume sends.
        HttpServer files = wholeFile(rest);
        try {
            String url = url(files, "/whole.apk");
            DownloadInfo info = enqueue(url);
            // Half is the most the stalled handler sends before the latch opens.
            assertTrue(TestEnv.await(() -> info.getCurrentBytes() >= WHOLE.length / 2));
            DownloadService.getInstance(RuntimeEnvironment.getApplication()).pauseTask(url);
            rest.countDown();
            assertTrue(TestEnv.await(() -> info.getStatus() == 3));
            // enqueue builds the file name from url.hashCode, so this second call targets the same
            // paused file.
            enqueue(url);
            assertTrue(TestEnv.await(() -> info.getStatus() == 4));
            // Exactly the 200000 served bytes: appending the full body to the kept half would have
            // left a longer file.
            assertArrayEquals(WHOLE, Files.readAllBytes(new File(info.getFilePath()).toPath()));
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void stoppingARunningDownloadResetsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CountDownLatch rest = new CountDownLatch(1);
        HttpServer files = wholeFile(rest);
        try {
            String url = url(files, "/whole.apk");
            // Built directly instead of through the service, with its path set by hand to the
            // directory plus the file name.
            DownloadInfo info = new DownloadInfo(url, "com.example.whole", "stop-" + System.nanoTime() + ".apk", "Whole",
                    StorageUtil.downloadDir.getPath(), false);
            info.setPath(new File(info.getDirectory(), info.getFileName()).getAbsolutePath());
            // Nothing else is called before the wait for bytes, so constructing the task is what
            // starts the transfer.
            DownloadTask task = new DownloadTask(info, app, false);
            assertTrue(TestEnv.await(() -> info.getCurrentBytes() > 0));
            // Stop while the handler is stalled at half, then open the latch so the handler can
            // finish.
            task.stop();
            rest.countDown();
            // The stored row is polled until its status returns to 0.
            assertTrue(TestEnv.await(() -> saved(app, url).getStatus() == 0));
        } finally {
            files.stop(0);
        }
    }

    /**
     * Seed 7 makes the served file the same on every run and different from the resume test's
     * bytes.
     */
    private static final byte[] WHOLE = new byte[200000];

    static {
        new Random(7).nextBytes(WHOLE);
    }

    /**
     * Serves WHOLE at /whole.apk with 200 whatever the Range asks, half of it at once and the rest
     * once {@code rest} opens; /moved.apk answers 308 (not followed by the connection) to it.
     */
    private static HttpServer wholeFile(CountDownLatch rest) throws Exception {
        // Port 0 lets the system pick a free loopback port, which url reads back.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/whole.apk", exchange -> {
            // Content-Length is always the full size, even when the request carries a Range.
            exchange.sendResponseHeaders(200, WHOLE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(WHOLE, 0, WHOLE.length / 2);
                out.flush();
                rest.await(10, TimeUnit.SECONDS);
                out.write(WHOLE, WHOLE.length / 2, WHOLE.length - WHOLE.length / 2);
            } catch (Exception ignored) {
                // the stopped client hangs up
            }
        });
        files.createContext("/moved.apk", exchange -> {
            exchange.getResponseHeaders().add("Location", "/whole.apk");
            // A length of -1 tells HttpServer that the response has no body.
            exchange.sendResponseHeaders(308, -1);
            exchange.close();
        });
        files.start();
        return files;
    }

    private static String url(HttpServer files, String path) {
        return "http://127.0.0.1:" + files.getAddress().getPort() + path + "?v=" + System.nanoTime();
    }

    private static DownloadInfo enqueue(String url) {
        DownloadService service = DownloadService.getInstance(RuntimeEnvironment.getApplication());
        // The file name comes from url.hashCode, so two calls with one URL share a file;
        // getDownloadInfo then returns the info the service holds for that URL.
        service.enqueue(url, "com.example.whole", "whole-" + url.hashCode() + ".apk", "Whole", false);
        return service.getDownloadInfo(url);
    }

    private static DownloadInfo saved(Application app, String url) {
        // Scans every stored row and returns the first with an equal URL; if none matches, it
        // fails the test with the URL in the message.
        for (DownloadInfo row : DownloadInfoDao.getInstance(app).queryAll()) {
            if (url.equals(row.getUrl())) {
                return row;
            }
        }
        throw new AssertionError("no saved row for " + url);
    }
}
