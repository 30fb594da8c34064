/*
 * Drives the gift bag screen against the stub server from TestEnv, with a user already logged in.
 * Gifts are added on the server first, then the activity is built through Robolectric, and the
 * tests poll the list adapter until the server's page has arrived. Clicks are checked through the
 * intents Robolectric records as started. The shadow package manager installs the box app between
 * two clicks on the same button, so the test sees both outcomes.
 */
package com.zenvono.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenbenia.runner.TestEnv;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.entity.GiftInfo;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import stubserver.SdkServer;

/**
 * The gift bag lists the server's gifts, newest first, under the game's header. "Get" sends the
 * player to the game box download page while the box app is missing, and opens the box on the gift
 * once it is installed, after which the row reads "View".
 */
@RunWith(RobolectricTestRunner.class)
public class GameGiftBagActivityTest {

    @Test
    public void listsGiftsAndGetOpensTheBoxOnTheGiftOrItsDownloadPage() throws Exception {
        SdkServer server = TestEnv.server();
        TestEnv.startLoggedIn();
        String name = "Starter pack " + System.nanoTime();
        // addGift returns the server's id for the gift, which the intent that opens the box must
        // carry.
        int id = server.addGift(name, "100 gold", 50);

        // setup takes the activity through create, start and resume before the list is read.
        GameGiftBagActivity activity = Robolectric.buildActivity(GameGiftBagActivity.class).setup().get();
        XListView list = activity.findViewByName("anfan_list");
        // Polls until the adapter holds more than two items; the gift added last is expected at
        // position 1, following the newest-first order.
        assertTrue(TestEnv.await(() -> list.getAdapter().getCount() > 2));
        assertEquals(name, ((GiftInfo) list.getAdapter().getItem(1)).name);
        assertEquals("Runner", ((TextView) activity.findViewByName("tv_name")).getText().toString());
        assertTrue(((TextView) activity.findViewByName("tv_total")).getText().toString().startsWith("Gifts in total: "));

        // A null convertView makes the adapter build a fresh row for the item.
        View row = list.getAdapter().getView(1, null, list);
        Button get = row.findViewById(ResourceUtil.getId(activity, "btn_get"));
        assertEquals("Get", get.getText().toString());
        get.performClick();
        // getNextStartedActivity takes the oldest started intent not yet read, so each check sees
        // the intent that its own click started.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(SdkConfig.getAfDownloadUrl(), download.getDataString());

        // Registers the box package with a launcher activity, so the package manager can resolve a
        // launch intent for it.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo box = new PackageInfo();
        box.packageName = "com.game.alarm";
        packages.installPackage(box);
        ComponentName main = new ComponentName("com.game.alarm", "com.game.alarm.MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        get.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The second click goes to the box's launcher activity, with the gift id and a type
        // carried in the query of the data URI.
        assertEquals(main, opened.getComponent());
        assertEquals(String.valueOf(id), opened.getData().getQueryParameter("giftid"));
        assertEquals("10", opened.getData().getQueryParameter("type"));
        // A row rebuilt after the install reads View instead of Get.
        Button after = list.getAdapter().getView(1, null, list).findViewById(ResourceUtil.getId(activity, "btn_get"));
        assertEquals("View", after.getText().toString());
    }

    @Test
    public void aGiftRepeatedOnTheNextPageLeavesLoadMoreOn() throws Exception {
        SdkServer server = TestEnv.server();
        TestEnv.startLoggedIn();
        // Eleven gifts are more than the first page holds, so a second page is needed.
        for (int i = 0; i < 11; i++) {
            server.addGift("Pack " + i, "", 10);
        }
        GameGiftBagActivity activity = Robolectric.buildActivity(GameGiftBagActivity.class).setup().get();
        XListView list = activity.findViewByName("anfan_list");
        // The first page must be in place before the extra gift is added.
        assertTrue(TestEnv.await(() -> list.getAdapter().getCount() == 7));
        // a new gift moves the newest-first pages on by one, so the next page repeats "Pack 6"
        server.addGift("New pack", "", 10);
        // Clicking the footer requests the next page.
        list.getFooterView().performClick();
        assertTrue(TestEnv.await(() -> list.getAdapter().getCount() == 11));
        // After the repeated item, the footer returns to its normal state, so loading more is
        // still offered.
        assertEquals(XListView.FooterView.STATE_NORMAL, list.getFooterView().getState());
    }
}
