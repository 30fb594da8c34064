/*
 * Tests the more-games screen against the stub server. The first test serves a random 300000-byte
 * file as a game's apk. It follows one row's button through the download, the install offer and
 * the package-added broadcast, checking the button text at each step and the saved download row.
 * The second test fills the list beyond one page and loads more from the footer. button reads the
 * first game row's tv_download view afresh from the adapter each time, so it reflects the current
 * state.
 */
package com.zenvono.pay.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.fenbenia.runner.TestEnv;
import com.game.alarm.download.DownloadInfo;
import com.game.alarm.download.DownloadService;
import com.zenvono.pay.db.DownloadInfoDao;
import com.zenvono.pay.entity.GameListEntity;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import stubserver.SdkServer;

/**
 * More games lists the server's games; a row's button downloads the game's apk from the server
 * (after the mobile-data question), offers the finished file for installation, and reads "Open"
 * once the system reports the package installed.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGameActivityTest {

    @Test
    public void rowDownloadsTheGameOffersTheInstallAndNotesIt() throws Exception {
        SdkServer server = TestEnv.server();
        TestEnv.startLoggedIn();
        byte[] apk = new byte[300000];
        // A fixed seed makes the apk bytes repeatable between runs.
        new Random(3).nextBytes(apk);
        // nanoTime keeps the package name unique, so no earlier download or install record matches
        // it.
        String pkg = "com.example.game" + System.nanoTime();
        String url = server.addFile(pkg + ".apk", apk);
        server.addGame("Sky Runner", pkg, "", url);

        MoreGameActivity activity = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
        XListView list = activity.findViewByName("anfan_list");
        // More than two entries means the header, at least one game and the footer are in place.
        // Position 1 is the first game.
        assertTrue(TestEnv.await(() -> list.getAdapter().getCount() > 2));
        GameListEntity.GameEntity game = (GameListEntity.GameEntity) list.getAdapter().getItem(1);
        assertEquals("Sky Runner", game.getName());
        assertEquals("Download", button(list).getText().toString());

        button(list).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // The mobile-data question is answered only when one is showing, so the test holds whether
        // or not the download asks first.
        if (question != null && question.isShowing()) {
            question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        DownloadService downloads = DownloadService.getInstance(activity);
        // Waits until the service knows the url and its download status reaches 4. The file must
        // then hold exactly the served bytes.
        assertTrue(TestEnv.await(() -> downloads.getDownloadInfo(url) != null
                && downloads.getDownloadInfo(url).getStatus() == 4));
        DownloadInfo info = downloads.getDownloadInfo(url);
        assertArrayEquals(apk, Files.readAllBytes(new File(info.getFilePath()).toPath()));
        assertEquals("Install", button(list).getText().toString());

        button(list).performClick();
        // The install intent must point at the downloaded file and carry the apk MIME type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(info.getFilePath())), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A package-added broadcast for the game's package is what turns the download to installed
        // and the button to Open.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        TestEnv.await(info::isInstalled);
        assertTrue(info.isInstalled());
        assertEquals("Open", button(list).getText().toString());
        DownloadInfo saved = null;
        // Keeps the last stored row for this url. That row must also be marked installed and
        // record the apk's full size.
        for (DownloadInfo row : DownloadInfoDao.getInstance(activity).queryAll()) {
            saved = url.equals(row.getUrl()) ? row : saved;
        }
        assertNotNull(saved);
        assertTrue(saved.isInstalled());
        assertEquals(apk.length, saved.getTotalBytes());
    }

    @Test
    public void theFooterLoadsTheNextPageOfGames() throws Exception {
        SdkServer server = TestEnv.server();
        TestEnv.startLoggedIn();
        for (int i = 0; i < 11; i++) {
            server.addGame("Game " + i, "com.example.more" + i, "", server.getBaseUrl() + "download/more" + i);
        }
        MoreGameActivity activity = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
        XListView list = activity.findViewByName("anfan_list");
        // With eleven games, the first page gives 12 entries including the header and the footer,
        // so one game is left for the next page.
        assertTrue(TestEnv.await(() -> list.getAdapter().getCount() == 12));
        list.getFooterView().performClick();
        assertTrue(TestEnv.await(() -> list.getAdapter().getCount() > 12));
    }

    private static TextView button(XListView list) {
        return list.getAdapter().getView(1, null, list)
                .findViewById(ResourceUtil.getId(list.getContext(), "tv_download"));
    }
}
