/*
 * Exercises the logged-in user's pay screens against the stub server. It covers recharge by
 * entered amount and for another uid, the pay and recharge record lists with paging and deletion,
 * and the card list and card details. setUp gives every test a server, a logged-in game and a
 * fresh user whose orders, balance and cards the tests set up and read back. order places one
 * order through PayOrderApi and waits for its answer, while text and rows read views and list
 * data.
 */
package com.zenvono.pay.activity;

import static com.fenbenia.runner.PayJobsTest.id;
import static com.fenbenia.runner.PayJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenia.runner.PayJobsTest;
import com.fenbenia.runner.TestEnv;
import com.zenvono.commonapi.order.PayOrderApi;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.dialog.ConfirmUidDialog;
import com.zenvono.pay.dialog.InputAmountDialog;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.SdkServer;

/**
 * The user's own pay screens: recharge, the pay and recharge records, the cards.
 */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

    /**
     * Both fields are set again by setUp before each test.
     */
    private SdkServer server;
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        PayJobsTest.startLoggedIn();
        user = PayJobsTest.newUser();
    }

    private static String text(View root, String name) {
        return ((TextView) root.findViewById(id(name))).getText().toString();
    }

    /**
     * The record and card lists wrap their adapter with header and footer views, so the wrapped
     * adapter's count is the number of data rows.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void rechargeOfAnEnteredAmountOpensThePayPageAndCreditsTheBalance() throws Exception {
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // Tapping the amount field opens InputAmountDialog, and its confirm writes the amount back
        // to the screen.
        screen.findViewByName("et_amount").performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input instanceof InputAmountDialog);
        ((EditText) input.findViewById(id("et_amount"))).setText("25");
        input.findViewById(id("btn_confirm")).performClick();
        // The 25 that was entered shows as 25.00, with two decimal places.
        assertEquals("To pay: 25.00", text(screen.getWindow().getDecorView(), "tv_amount"));

        screen.findViewByName("bt_pay").performClick();
        // The pay page opens in WebActivity with the new order's id as order_id in its url.
        // Completing that order on the server credits 25 to the user.
        Intent web = next(screen, WebActivity.class);
        server.completePayment(Uri.parse(web.getStringExtra("url")).getQueryParameter("order_id"));
        // A tolerance of 0.001 allows for floating-point rounding of the balance.
        assertEquals(25.0, server.balanceOf(user.getUsername()), 0.001);
    }

    @Test
    public void rechargeForAnotherUidAsksFirst() throws Exception {
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // The uid field starts with the current user's uid.
        assertEquals(user.getUid(), ((EditText) screen.findViewByName("et_uid")).getText().toString());
        ((EditText) screen.findViewByName("et_uid")).setText("100999");
        screen.findViewByName("bt_pay").performClick();
        // A uid other than the user's own makes the screen ask through ConfirmUidDialog, whose
        // message names that uid, before the pay page opens.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmUidDialog);
        assertTrue(text(confirm.getWindow().getDecorView(), "tv_message").contains("100999"));
        confirm.findViewById(id("btn_confirm")).performClick();
        assertTrue(next(screen, WebActivity.class).getStringExtra("url").contains("order_id="));
    }

    private void order(boolean recharge, String name) throws Exception {
        // A value of -1 means no answer has arrived yet.
        AtomicInteger code = new AtomicInteger(-1);
        ResponseCallback answer = new ResponseCallback(RuntimeEnvironment.getApplication()) {
            public void beginOnNetWork() {
            }

            public void onResult(int c, String data) {
                code.set(c);
            }

            public void failedOnError(int c, String error) {
                code.set(c);
            }
        };
        // A recharge goes through createFormOrder for 5.00, and a purchase goes through
        // createOrder for 1.00.
        if (recharge) {
            PayOrderApi.getInstance().createFormOrder(RuntimeEnvironment.getApplication(), name, "", "5.00", null, answer);
        } else {
            PayOrderApi.getInstance().createOrder(RuntimeEnvironment.getApplication(),
                    new OrderInfo(name, "1.00", "", "cp"), null, answer);
        }
        // Either callback stores its code, and only a code of 1 ends the wait with success.
        assertTrue(TestEnv.await(() -> code.get() == 1));
    }

    @Test
    public void recordsPageBothTabsAndDeleteARecordAfterConfirming() throws Exception {
        // Eleven purchases fill more than one page of ten pay records, and one recharge gives the
        // other tab a single record.
        for (int i = 0; i < 11; i++) {
            order(false, "Item" + i);
        }
        order(true, "Top-up");
        PayRecordActivity screen = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        assertTrue(TestEnv.await(() -> rows(screen.payListView) == 10 && rows(screen.rechargeListView) == 1));
        // One recharge record fits on the first page, so that tab's footer already says no more.
        assertEquals(XListView.FooterView.STATE_NO_MORE, screen.rechargeListView.getFooterView().getState());
        screen.payListView.getFooterView().performClick();
        assertTrue(TestEnv.await(() -> rows(screen.payListView) == 11));
        assertEquals(XListView.FooterView.STATE_NO_MORE, screen.payListView.getFooterView().getState());

        // Long-clicking the first row asks to delete it. The newest purchase, Item10, is listed
        // first, so the message names it.
        screen.payListView.getOnItemLongClickListener().onItemLongClick(screen.payListView, null, 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog && confirm.isShowing());
        assertTrue(text(confirm.getWindow().getDecorView(), "tv_message").endsWith("Item10"));
        confirm.findViewById(id("btn_confirm")).performClick();
        // Confirming deletes the record on the server and in the list, leaving ten rows.
        assertTrue(TestEnv.await(() -> rows(screen.payListView) == 10));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // A fresh screen that loads its footer page must still show ten rows, so the deletion was
        // kept on the server. The wait on the footer state is not asserted; the row count is.
        PayRecordActivity reopened = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        assertTrue(TestEnv.await(() -> rows(reopened.payListView) == 10));
        reopened.payListView.getFooterView().performClick();
        TestEnv.await(() -> reopened.payListView.getFooterView().getState() == XListView.FooterView.STATE_NO_MORE);
        assertEquals(10, rows(reopened.payListView));
    }

    @Test
    public void cardsListTheUsersCardsAndOpenOne() throws Exception {
        CardActivity empty = Robolectric.buildActivity(CardActivity.class).setup().get();
        // With no cards, the screen shows no_data.
        assertTrue(TestEnv.await(() -> empty.findViewByName("no_data").getVisibility() == View.VISIBLE));

        // addCard takes the card's name, a number, the amount, a rule, a description and two
        // times. Zero times show as no validity period in the detail screen.
        server.addCard(user.getUsername(), "Gem coupon", 1, 5.0, "", "Use at checkout", 1700000000L, 1800000000L);
        server.addCard(user.getUsername(), "Store voucher", 2, 9.6, "Orders over 50", "", 0, 0);
        CardActivity screen = Robolectric.buildActivity(CardActivity.class).setup().get();
        ListView list = screen.findViewByName("anfan_list");
        assertTrue(TestEnv.await(() -> rows(list) == 2));

        // The card added last is listed first, at position 1 after the header.
        list.performItemClick(null, 1, 1);
        Intent detail = next(screen, CardDetailActivity.class);
        View card = Robolectric.buildActivity(CardDetailActivity.class, detail).setup().get().getWindow().getDecorView();
        assertEquals("Store voucher", text(card, "af_card_name"));
        assertEquals("Orders over 50", text(card, "af_card_rule"));
        // The amount 9.6 shows rounded to the whole number 10 after the currency sign, and 5.0
        // below shows as 5.
        assertEquals("\u00a510", text(card, "af_card_sum"));
        assertEquals("No validity period", text(card, "af_card_time"));

        list.performItemClick(null, 2, 2);
        card = Robolectric.buildActivity(CardDetailActivity.class, next(screen, CardDetailActivity.class)).setup().get()
                .getWindow().getDecorView();
        assertEquals("Gem coupon", text(card, "af_card_name"));
        assertEquals("\u00a55", text(card, "af_card_sum"));
        // A card with non-zero times shows a validity range and the iv_state view.
        assertTrue(text(card, "af_card_time").startsWith("Valid from "));
        assertEquals(View.VISIBLE, card.findViewById(id("iv_state")).getVisibility());
    }
}
