/*
 * Feeds hand-built replies into ResponseCallback.handleResult through Recorder, which notes the
 * code and error it receives, and checks which callback runs and which dialog shows. Both tests
 * pass the launched game activity as the callback's context.
 */
package com.zenvono.pay.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.fenbenia.runner.TestEnv;
import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.dialog.AccountFrozenDialog;
import com.zenvono.pay.dialog.RealNameTipDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The codes every SDK request's callback handles itself: 102 session expired, 110 real name needed. */
@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest {

    private static class Recorder extends ResponseCallback {
        /**
         * A null code means neither callback ran. error is set only by failedOnError.
         */
        Integer code;
        String error;

        Recorder(Activity activity) {
            super(activity);
        }

        @Override
        public void beginOnNetWork() {
        }

        @Override
        public void onResult(int ret, String data) {
            code = ret;
        }

        @Override
        public void failedOnError(int statusCode, String message) {
            code = statusCode;
            error = message;
        }
    }

    private static String reply(int code, Object data) throws Exception {
        // Every reply carries the msg refused, and data is the payload for each test.
        return new JSONObject().put("code", code).put("msg", "refused").put("data", data).toString();
    }

    private static String message(Dialog dialog) {
        // The session dialog is read through AccountFrozenDialog's findViewByName, so the cast
        // fails if a different dialog type is shown.
        return ((TextView) ((AccountFrozenDialog) dialog).findViewByName(dialog.getWindow().getDecorView(),
                "tv_message")).getText().toString();
    }

    @Test
    public void sessionExpiredCountsOnlyForTheTokenInUse() throws Exception {
        Activity launcher = TestEnv.startLoggedIn();
        // The count of shown dialogs before the reply lets the test prove that no new dialog
        // appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        Recorder other = new Recorder(launcher);
        // A 102 naming a token other than the one in use is ignored, with no callback and no
        // dialog.
        other.handleResult(reply(102, new JSONObject().put("_token", "a-token-of-another-session")));
        assertNull(other.code);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        Recorder mine = new Recorder(launcher);
        mine.handleResult(reply(102, new JSONObject().put("_token", AccountApi.getInstance().getToken())));
        assertEquals(Integer.valueOf(102), mine.code);
        // error holds af_session_out_data, which proves failedOnError ran, while the dialog itself
        // shows session_time_out.
        assertEquals(ZenvoNoPaySdk.getStringByName("af_session_out_data"), mine.error);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ZenvoNoPaySdk.getStringByName("session_time_out"), message(dialog));
    }

    @Test
    public void realNameNeededShowsTheTipOnTheCallersScreen() throws Exception {
        Activity launcher = TestEnv.startLoggedIn();
        Recorder callback = new Recorder(launcher);
        // A 110 needs no data. The callback gets the tip text as its error, and RealNameTipDialog
        // shows.
        callback.handleResult(reply(110, ""));
        assertEquals(Integer.valueOf(110), callback.code);
        assertEquals(ZenvoNoPaySdk.getStringByName("pay_fail_real_name_tip"), callback.error);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RealNameTipDialog && dialog.isShowing());
    }
}
