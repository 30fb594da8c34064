/*
 * Follows the dialogs the SDK shows after a login against the server replacement; what each dialog
 * must display is put on the server before the login. The image notice needs a real URL, so a JDK
 * HttpServer on a free loopback port serves a PNG from the app's resources. The update test serves
 * a random apk body and compares the installed file byte for byte, once with a length and once
 * chunked. Everything added to the server is removed in finally blocks, so later tests see the
 * server's defaults.
 */
package com.fenbenia.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.dialog.NoticeDialog;
import com.zenvono.pay.dialog.PopupDialog;
import com.zenvono.pay.dialog.UpdateDialog;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import stubserver.SdkServer;

/**
 * After login the server's notices show one after another (text, then an image fetched from its
 * URL), and the init answer's new version shows the update dialog, whose button downloads the apk.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Test
    public void loginShowsTheTextNoticeThenTheImageNoticeWhichOpensItsPage() throws Exception {
        SdkServer server = TestEnv.server();
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/af_ic_close.png").toPath());
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build the image URL.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/notice.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        images.start();
        String imageUrl = "http://127.0.0.1:" + images.getAddress().getPort() + "/notice.png";
        // addNotice returns a handle, which the finally block uses to remove the notice again.
        String text = server.addNotice("Maintenance", 1, 0, "<b>Servers restart at 3:00</b>", "", "");
        String image = server.addNotice("Event", 2, 0, "", server.getBaseUrl() + "event", imageUrl);
        try {
            TestEnv.freshInstall();
            Activity launcher = TestEnv.startLoggedIn();
            assertTrue(TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog));
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals("Maintenance", ((TextView) find(notice, "tv_title")).getText().toString());
            // The content arrives as HTML and is shown as text without the tags.
            assertEquals("Servers restart at 3:00", ((TextView) find(notice, "tv_content")).getText().toString());

            // Confirming the text notice brings up the next notice, the image popup; the wait also
            // covers fetching the image.
            find(notice, "btn_confirm").performClick();
            assertTrue(TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog
                    && ShadowDialog.getLatestDialog().isShowing()));
            Dialog popup = ShadowDialog.getLatestDialog();
            ImageView picture = (ImageView) find(popup, "iv_main");
            // A BitmapDrawable shows that the PNG was fetched and decoded.
            assertTrue(picture.getDrawable() instanceof BitmapDrawable);

            picture.performClick();
            Intent page = shadowOf(launcher).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(server.getBaseUrl() + "event", page.getStringExtra("url"));
            assertEquals("Event", page.getStringExtra("title"));
            // Opening the page closes the popup.
            assertTrue(!popup.isShowing());
        } finally {
            server.removeNotice(text);
            server.removeNotice(image);
            // stop(0) shuts the image server down without waiting for open exchanges.
            images.stop(0);
        }
    }

    @Test
    public void aForcedUpdateFromInitShowsTheVersionAndDownloadsTheApk() throws Exception {
        SdkServer server = TestEnv.server();
        byte[] apk = new byte[40000];
        // The fixed seed gives the same 40000 bytes on every run, and the nanoTime part keeps the
        // file name new.
        new java.util.Random(7).nextBytes(apk);
        String name = "runner-" + System.nanoTime() + ".apk";
        // true marks the update as forced, which the hidden cancel button and the back-press check
        // below rely on.
        server.setUpdate("2.0.1", server.addFile(name, apk), true);
        try {
            TestEnv.freshInstall();
            Activity launcher = TestEnv.startLoggedIn();
            assertTrue(TestEnv.await(() -> {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof UpdateDialog) {
                        return true;
                    }
                }
                return false;
            }));
            Dialog update = null;
            // If several UpdateDialogs were shown, the last one in the list is used.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                update = dialog instanceof UpdateDialog ? dialog : update;
            }
            assertEquals("New version 2.0.1", ((TextView) find(update, "tv_title")).getText().toString());
            assertEquals(View.GONE, find(update, "btn_cancel").getVisibility());
            update.onBackPressed();
            assertTrue("a forced update cannot be cancelled", update.isShowing());

            find(update, "btn_confirm").performClick();
            Intent install = install(launcher);
            assertNotNull("the downloaded apk is offered for installation", install);
            assertEquals("application/vnd.android.package-archive", install.getType());
            File file = new File(install.getData().getPath());
            assertEquals(name, file.getName());
            assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(file.toPath())));
            // The forced dialog stays open after the download.
            assertTrue(update.isShowing());

            // A reply without a length (chunked) downloads all the same.
            server.setChunkedFiles(true);
            // The first download is deleted so that the byte check after the chunked download
            // reads a freshly written file.
            Files.delete(file.toPath());
            find(update, "btn_confirm").performClick();
            assertNotNull("an apk sent without a length is offered too", install(launcher));
            assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(file.toPath())));

            // Deleting the download tells the player on the main thread; no thread is left behind.
            StorageUtil.deleteFileAndNotify(launcher, file.getPath());
            // The wait passes only when the file is gone, the toast has shown, and no thread has a
            // frame from StorageUtil; the prefix match also covers its nested classes.
            assertTrue(TestEnv.await(() -> !file.exists() && "File deleted.".equals(ShadowToast.getTextOfLatestToast())
                    && Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().startsWith(StorageUtil.class.getName())))));
        } finally {
            server.setUpdate(null, null, false);
            server.setChunkedFiles(false);
        }
    }

    /** Waits for the install screen the download opens (null after about 10 s). */
    private static Intent install(Activity launcher) throws Exception {
        Intent install = null;
        // Each round calls TestEnv.await with a condition that already holds, sleeps 25 ms and
        // reads one start request. 400 rounds of at least 25 ms give the roughly 10 s limit.
        // Requests that are not ACTION_VIEW are read and dropped.
        for (int i = 0; i < 400 && install == null; i++) {
            TestEnv.await(() -> true);
            Thread.sleep(25);
            Intent next = shadowOf(launcher).getNextStartedActivity();
            install = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        }
        return install;
    }

    /**
     * Resolves the id by name through the dialog's own context, then finds the view inside the
     * dialog.
     */
    private static View find(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), name));
    }
}
