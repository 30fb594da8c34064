/*
 * Turns a raw JSON response from RequestCallback into SDK outcomes. handleResult reads code, msg
 * and data and intercepts the special codes: 101 shows an account-frozen dialog, 102 shows a
 * session-timeout dialog, and 110 shows a real-name tip. Each of these reports through
 * failedOnError. Code 1 passes data to onResult, and any other code passes msg. Subclasses
 * implement only onResult and failedOnError.
 */
package com.zenvono.pay.net;

import android.app.Activity;
import android.content.Context;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.dialog.AccountFrozenDialog;
import com.zenvono.pay.dialog.RealNameTipDialog;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;

import org.json.JSONObject;

/**
 * sdk 使用的请求回调
 */
public abstract class ResponseCallback implements RequestCallback {
    public final String logTag = getClass().getSimpleName();
    private Context context;


    public ResponseCallback(Context context) {
        this.context = context;
    }

    @Override
    public void succeedOnResult(Object data) {
        // The data is assumed to be the raw response text; any other type makes the cast throw
        // outside handleResult's try block.
        handleResult((String) data);
    }

    /**
     * 解析信息做以下处理：
     * 1、code==102 ==> 会话过期 弹框提示,
     * 2、code==101 ==> 账号被冻结 弹框提示
     * 3、code==110 ==> 防沉迷拦截 已通知弹框提示
     *
     * @param response
     */
    public void handleResult(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // All three keys must be present for every response; a missing one throws and ends in
            // failedOnError with code 0.
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            String data = jsonObject.getString("data");
            if (code == 101) { // 账号被冻结
                Activity current = ZenvoNoPaySdk.getInstance().getCurrentActivity();
                // The dialog is built and shown only on a live Activity.
                if (current!=null&&!current.isFinishing()) {
                    AccountFrozenDialog accountFrozenDialog = new AccountFrozenDialog(current,ResourceUtil.getStringByName(current,"account_freeze"));
                    accountFrozenDialog.show();
                }
                // The caller is notified whether or not the dialog could be shown.
                failedOnError(code, ZenvoNoPaySdk.getStringByName("af_account_frost"));
            } else if (code == 102) { // token是否失效
                // A 102 whose token differs from the one currently held is dropped silently: no
                // dialog, no onResult, no failedOnError.
                if (isTokenMismatch(data)) {
                    return;
                }
                Activity current = ZenvoNoPaySdk.getInstance().getCurrentActivity();
                if (current!=null && !current.isFinishing()) {
                    AccountFrozenDialog accountFrozenDialog = new AccountFrozenDialog(current,ResourceUtil.getStringByName(current,"session_time_out"));
                    accountFrozenDialog.show();
                }
                failedOnError(code, ZenvoNoPaySdk.getStringByName("af_session_out_data"));
            }else if(code==110){ // 返回需要被实名的数据
                // Unlike codes 101 and 102, this uses the callback's own context, cast to
                // Activity, and the dialog is built before the liveness check.
                RealNameTipDialog realNameTipDialog = new RealNameTipDialog(this.context);
                Activity current = (Activity) this.context;
                if (current!=null&&!current.isFinishing()) {
                    realNameTipDialog.show();
                }
                failedOnError(code,ZenvoNoPaySdk.getStringByName("pay_fail_real_name_tip"));
            }else if (code == 1) {
                // On success the caller gets the data field, not msg, as text.
                onResult(code, data);
            }else {
                onResult(code, msg);
            }
        } catch (Exception e) {
            // Malformed JSON, a missing key or a 102 payload without _token all end up here and
            // are reported as a JSON error with code 0.
            e.printStackTrace();
            failedOnError(0, ZenvoNoPaySdk.getStringByName("af_json_error"));
        }
    }

    /**
     * Parses data as a JSON object that must contain _token; a mismatch means the 102 refers to a
     * different session.
     */
    private boolean isTokenMismatch(String data) throws Exception {
        JSONObject tokenJson = new JSONObject(data);
        String token = tokenJson.getString("_token");
        LogUtil.e(logTag, "code=102,收到返回的token");
        // Compares against the token currently held by AccountApi.
        return !token.equals(AccountApi.getInstance().getToken());
    }


    public abstract void onResult(int ret, String data);

    public abstract void failedOnError(int statusCode, String error);
}
