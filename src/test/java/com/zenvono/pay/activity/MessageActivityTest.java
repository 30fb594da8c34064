/*
 * Drives the message centre against the stub server. The first test seeds six messages for a newly
 * registered user, checks the first page of five, and loads the sixth through the footer. It then
 * opens an html message and a link message, and reopens the screen to see that their read marks
 * were kept. The second test holds back the read request's AsyncTask until the screen is
 * destroyed. logInNewUser registers through AccountApi and installs the result as the SDK's
 * current user, so each test calls it after TestEnv.startLoggedIn and before adding messages for
 * that name.
 */
package com.zenvono.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenbenia.runner.TestEnv;
import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.PushMessage;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubserver.SdkServer;

/**
 * The message centre lists a user's messages five at a time, loads the next page from the footer,
 * marks a tapped message read on the server and opens it: html in MessageDetailsActivity, a link in
 * WebActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void listsPageByPageMarksReadAndOpensTheMessage() throws Exception {
        SdkServer server = TestEnv.server();
        TestEnv.startLoggedIn();
        String user = logInNewUser();
        for (int i = 1; i <= 5; i++) {
            // The messages added with 2 carry only an html body and no link. The one added last
            // with 1 carries a link, and because it is newest it is listed first.
            server.addMessage(user, "Notice " + i, 2, "", "<p>Body " + i + "</p>");
        }
        server.addMessage(user, "Event page", 1, server.getBaseUrl() + "event", "");

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        XListView list = activity.findViewByName("anfan_list");
        // Waits for the first page. Five is the page size, so the sixth message is left for the
        // footer.
        assertTrue(TestEnv.await(() -> messages(list) == 5));
        // Position 0 is the list header, so position 1 is the newest message.
        assertEquals("Event page", message(list, 1).getTitle());
        assertEquals(XListView.FooterView.STATE_NORMAL, list.getFooterView().getState());

        // Clicking the footer requests the next page. With one message left, it appends Notice 1
        // at position 6, and the footer switches to no more.
        list.getFooterView().performClick();
        assertTrue(TestEnv.await(() -> messages(list) == 6));
        assertEquals("Notice 1", message(list, 6).getTitle());
        assertEquals(XListView.FooterView.STATE_NO_MORE, list.getFooterView().getState());

        // an html message opens in MessageDetailsActivity and is marked read on the server
        View row = list.getAdapter().getView(2, null, list);
        // Position 2 is Notice 5, which has not been opened yet, so its unread mark shows.
        assertEquals(View.VISIBLE, row.findViewById(ResourceUtil.getId(activity, "iv_unread")).getVisibility());
        list.performItemClick(row, 2, 2);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The started intent is built into a real details screen to check that the title and the
        // html body arrive through its extras.
        MessageDetailsActivity detailsActivity = Robolectric.buildActivity(MessageDetailsActivity.class, details)
                .setup().get();
        assertEquals("Notice 5", ((android.widget.TextView) detailsActivity.findViewByName("tv_content_title"))
                .getText().toString());
        assertEquals("<p>Body 5</p>", shadowOf((android.webkit.WebView) detailsActivity.findViewByName("webView"))
                .getLastLoadDataWithBaseURL().data);

        // a link message opens its page
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The link message's address reaches WebActivity unchanged in the url extra.
        assertEquals(server.getBaseUrl() + "event", page.getStringExtra("url"));

        // reopened, the list shows both as read: the server kept the marks
        MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
        XListView list2 = again.findViewByName("anfan_list");
        // A fresh screen reloads from the server, so the read marks below come from the server's
        // state and not from the first screen's adapter.
        assertTrue(TestEnv.await(() -> messages(list2) == 5));
        assertTrue(message(list2, 1).isRead());
        assertTrue(message(list2, 2).isRead());
        // Notice 4 was never clicked and stays unread.
        assertTrue(!message(list2, 3).isRead());
    }

    @Test
    public void aReadReportThatFailsAfterTheScreenClosesIsNotRetried() throws Exception {
        SdkServer server = TestEnv.server();
        TestEnv.startLoggedIn();
        server.addMessage(logInNewUser(), "Notice", 2, "", "<p>Body</p>");
        // The controller is kept so the test can drive the screen through pause, stop and destroy.
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class).setup();
        XListView list = screen.get().findViewByName("anfan_list");
        assertTrue(TestEnv.await(() -> messages(list) == 1));

        List<Runnable> requests = new ArrayList<>();
        // From here on, AsyncTasks are queued into requests instead of running, so the read report
        // is still pending when the screen is torn down.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        try {
            // The next call to the read endpoint answers with an error.
            server.failNext("api/user/message/read", "服务器错误");
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            screen.pause().stop().destroy();
            // Runs the held requests only after destroy, then idles the main looper so any result
            // they post is delivered.
            requests.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            // After the failed report on the destroyed screen, no message 255 may be waiting on
            // its handler.
            assertFalse(screen.get().handler.hasMessages(255));
        } finally {
            // Restores the default executor even when an assertion fails, so later tests run
            // AsyncTasks normally.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    private static int messages(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The adapter count includes the header and footer views, so both are subtracted to get
        // the message rows.
        return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static PushMessage message(ListView list, int position) {
        return (PushMessage) list.getAdapter().getItem(position);
    }

    /** Registers a new account on the server and makes it the SDK's current user. */
    static String logInNewUser() throws Exception {
        // nanoTime modulo a billion gives a short name that differs between calls, so each call
        // registers a new account.
        String name = "u" + System.nanoTime() % 1000000000L;
        // A one-element array lets the anonymous callback hand its answer back to this method.
        final String[] answer = new String[1];
        AccountApi.getInstance().register(RuntimeEnvironment.getApplication(), name, "secret12",
                new RequestCallback<String>() {
                    public void beginOnNetWork() {
                    }

                    public void succeedOnResult(String result) {
                        answer[0] = result;
                    }

                    public void failedOnError(int statusCode, String error) {
                        answer[0] = error;
                    }
                });
        // Either callback fills answer, so the wait ends on success or on error. The result of the
        // wait is not checked here.
        TestEnv.await(() -> answer[0] != null);
        // The register reply is JSON whose data field holds the new user's own JSON.
        UserInfo user = UserInfo.fromJson(new JSONObject(answer[0]).getString("data"));
        ZenvoNoPaySdk.getInstance().setCurrentUser(user);
        return name;
    }
}
