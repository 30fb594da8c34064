/*
 * Shows a recharge screen where the user picks a preset or custom amount and a payment method,
 * then submits an order for the account id in the uid field. onCreateView builds the page, hides
 * payment views that have no entry in GamePayActivity.payMethodMap, and registers this activity as
 * the SDK's plugin listener, so an auth-success or refresh callback runs submit again. submit
 * checks the id and amount, then requestPayment creates a form order and asks for a payment page,
 * opening WebActivity with the returned url. Results from onActivityResult or the handler show
 * success, failure or cancel dialogs, and setResult(20) marks a recharge of the current user's own
 * uid. payButton is made unclickable while an order is created and is re-enabled by the network
 * callbacks, by the loading dialog's dismissal and by activity results.
 */
package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.commonapi.order.PayOrderApi;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.PayResult;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.dialog.ConfirmUidDialog;
import com.zenvono.pay.dialog.GuideDialog;
import com.zenvono.pay.dialog.InputAmountDialog;
import com.zenvono.pay.dialog.NoAmountDialog;
import com.zenvono.pay.dialog.PayCancelDialog;
import com.zenvono.pay.dialog.PayFailDialog;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.AuthSuccessListener;
import com.zenvono.pay.inter.RefreshListener;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.ClearEditText;
import com.zenvono.pay.view.LoadingDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 */
public class RechargeActivity extends BaseActivity implements DialogInterface.OnDismissListener, TextWatcher, View.OnKeyListener, RefreshListener, AuthSuccessListener {

    /**
     * Holds the target account id; onCreateView fills it with the current user's uid, and submit
     * reads its trimmed text as the recharge target.
     */
    private ClearEditText uidEditText;
    private TextView totalAmountText;
    private LoadingDialog loadingDialog;
    private Button payButton;
    private OrderInfo orderInfo;
    private int payStatus;
    /**
     * Index i of this array belongs to the layout button named bt_amount_i, and its length sets
     * how many buttons onCreateView looks up, so the layout must provide bt_amount_0 to
     * bt_amount_4.
     */
    private String[] amountOptions = {"10", "20", "50", "100", "300"};
    private TextView amountText;
    private Button[] amountButtons;
    private InputAmountDialog inputDialog;
    /**
     * uid is set only by submit and is read later by the result handlers, so those handlers assume
     * submit ran first. amount is "10" at start, "NN.00" after a preset click, and the raw typed
     * value after setAmount; submit parses all of these with Double.parseDouble.
     */
    String uid, amount;
    private ViewGroup payTypeContainer;
    private int orientation;
    /**
     * Created during field initialisation with the no-argument Handler constructor, so it binds to
     * the Looper of the thread that builds the activity, and its messages are handled there.
     */
    private MyHandler handler = new MyHandler();
    /**
     * Captured once when the activity is constructed; later changes to the SDK's current user are
     * not seen by this page.
     */
    private UserInfo userInfo =  ZenvoNoPaySdk.getInstance().getCurrentUser();
    private double ratio = 1.0;
    boolean guideEnabled = false;
    boolean pending = false;
    /**
     * Index into amountButtons of the last preset chosen; it is kept after a custom amount is
     * entered, so resetAmountSelection and onKey can deselect that button.
     */
    private int selectedIndex = 0;
    private TextView tipText;

    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySdk.getStringByName("af_charge");
    }

    @Override
    public View onCreateView() {
        View contentView = inflateViewByXML("activity_recharge");
        uidEditText = (ClearEditText) findViewByName(contentView,"et_uid");
        // The id field is shown but cannot take keyboard focus; submit still reads whatever text
        // it holds.
        uidEditText.setFocusable(false);
        uidEditText.setFocusableInTouchMode(false);
        amountText = (TextView) findViewByName(contentView,"et_amount");
        totalAmountText = (TextView) findViewByName(contentView,"tv_amount");
        payTypeContainer = (ViewGroup) findViewByName(contentView,"ll_pay");
        // 获取屏幕方向
        orientation = getResources().getConfiguration().orientation;
        // Hides each payment child whose tag has no entry in the shared pay-method map and makes
        // the rest clickable; every child's tag must be a String, or the cast fails.
        int childCount = payTypeContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = payTypeContainer.getChildAt(i);
            String tag = (String) childAt.getTag();
            PayMethod method = GamePayActivity.payMethodMap.get(tag);
            if (method == null) {
                childAt.setVisibility(View.GONE);
            } else {
                childAt.setOnClickListener(this);
            }
        }

        tipText = (TextView) findViewByName(contentView,"tv_tip");
        // Each preset button gets its own index as its tag, which onMyClick casts back to Integer
        // to find the chosen option.
        amountButtons = new Button[amountOptions.length];
        for (int i = 0; i < amountButtons.length; i++) {
            amountButtons[i] = (Button) findViewByName(contentView,"bt_amount_" + i);
            amountButtons[i].setOnClickListener(this);
            amountButtons[i].setTag(i);
        }
        // The starting state matches option 0: its button is selected, amount is "10", and the
        // total below shows "10.00".
        amountButtons[0].setSelected(true);
        amount = amountOptions[0];

        uidEditText.setText(userInfo.getUid());
        String string = String.format(Locale.ENGLISH, ZenvoNoPaySdk.getStringByName("af_money_need_pay"), "10.00");
        // The red span runs from the first index of "10.00" in the formatted text to that index
        // plus 5, so only the amount digits are coloured.
        totalAmountText.setText(AppUtil.colorText(string, Color.RED, string.indexOf("10.00"), string.indexOf("10.00") + "10.00".length()));
        amountText.setOnClickListener(this);

        // 添加超链接
        String textTip = AppUtil.getPayMessage(SdkConfig.getPhoneService());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textTip);
        // The message text must contain the phone number, because the link span starts at the
        // number's first index and covers exactly its length.
        int index = textTip.indexOf(SdkConfig.getPhoneService());
        URLSpan urlSpan = new URLSpan(SdkConfig.getPhoneService()) {
            @Override
            public void onClick(View view) {
                LogUtil.e(getTag(), "f:" + getURL());
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in, and the
                // user still has to place the call.
                dialIntent.setData(Uri.parse("tel:" + getURL()));
                startActivity(dialIntent);
            }
        };
        spannableStringBuilder.setSpan(urlSpan, index, (index + SdkConfig.getPhoneService().length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(spannableStringBuilder);
        tipText.setMovementMethod(LinkMovementMethod.getInstance());

        payButton = (Button) findViewByName(contentView,"bt_pay");
        payButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySdk.getStringByName("af_submission"));
        // Touching outside dismisses the loading dialog, and because this activity is its dismiss
        // listener, onDismiss then makes payButton clickable again.
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setOnDismissListener(this);
        payStatus = 0;
        // In landscape the pay button also shows the amount, with the amount drawn at 12 dp
        // through sizeText.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            String format = String.format(Locale.ENGLISH, ZenvoNoPaySdk.getStringByName("af_quick_pay"), "10.00");
            payButton.setText(AppUtil.sizeText(format, DensityUtil.dpToPx(this, 12.0F), format.indexOf("10.00"), format.indexOf("10.00") + "10.00".length()));
        }

        // Lets the SDK call onAuthSuccess or onRefresh here; onDestroy removes this registration.
        ZenvoNoPaySdk.getInstance().setPluginListener(this);
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerBackgroundWhite();
    }

    @Override
    protected void onMyClick(View view) {
        // Views are told apart by tag: payment views carry a String map key and preset buttons an
        // Integer, whose toString ("0" to "4") is also looked up, so map keys must not be these
        // digits.
        Object tag = view.getTag();
        PayMethod payMethod = null;
        if (tag != null) {
            payMethod = GamePayActivity.payMethodMap.get(tag.toString());
        }
        if (payMethod != null) {
            // The previous highlight is reset and the stored index moved only when a method was
            // already selected; the clicked view is highlighted in either case.
            if (GamePayActivity.selectedPayMethod != null) {
                payTypeContainer.getChildAt(GamePayActivity.selectedPayIndex).setBackgroundResource(ResourceUtil.getDrawableId(this, "af_paytype_normal_bg"));
                GamePayActivity.selectedPayIndex = payTypeContainer.indexOfChild(view);
            }
            view.setBackgroundResource(ResourceUtil.getDrawableId(this, "ic_paytype_sel"));
        } else if (view == payButton) {
            // With guideEnabled set and an unauthenticated user, a guide dialog is shown instead
            // of submitting; otherwise the order is submitted directly.
            if (guideEnabled && !userInfo.isAuthenticated()) {
                GuideDialog dialog = new GuideDialog(this);
                if (activityIsAvailable()) {
                    dialog.show();
                }
            } else {
                submit();
            }
        } else if (view == amountText) {
            // Marks the custom-amount field selected and opens an input dialog for the amount.
            amountText.setSelected(true);
            inputDialog = new InputAmountDialog(this, getString("write_recharge_num"));
            inputDialog.show();
        } else {
            // Any other clicked view is treated as a preset button. For example, tag 2 makes
            // amount "50.00"; the old preset is deselected and the custom field goes back to its
            // "other" label.
            amountButtons[selectedIndex].setSelected(false);
            amountText.setSelected(false);
            amountText.setText(getString("other"));
            view.setSelected(true);
            selectedIndex = (Integer) view.getTag();
            amount = amountOptions[selectedIndex] + ".00";
            String format = String.format(Locale.ENGLISH, ZenvoNoPaySdk.getStringByName("af_money_need_pay"), amount);
            SpannableStringBuilder builder = new SpannableStringBuilder(format);
            // The colour span runs from the first occurrence of amount in the formatted text for
            // amount.length() characters, for example 5 characters for "50.00".
            builder.setSpan(new ForegroundColorSpan(Color.RED), format.indexOf(amount), format.indexOf(amount) + amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalAmountText.setText(builder);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                String textPay = String.format(Locale.ENGLISH, ZenvoNoPaySdk.getStringByName("af_quick_pay"), amount);
                payButton.setText(AppUtil.sizeText(textPay, DensityUtil.dpToPx(this, 12.0F), textPay.indexOf(amount), textPay.indexOf(amount) + amount.length()));
            }
        }
    }


    public void submit() {
        // Checks run in order: empty id, empty amount, then amount not above zero, and each
        // failure shows a toast. A non-numeric amount makes parseDouble throw
        // NumberFormatException.
        uid = uidEditText.getText().toString().trim();
        if (TextUtils.isEmpty(uid)) {
            showShortToast(ZenvoNoPaySdk.getStringByName("af_recharge_f_tip"));
        } else if (TextUtils.isEmpty(amount)) {
            showShortToast(ZenvoNoPaySdk.getStringByName("af_recharge_f_tip1"));
        } else {
            double amountValue = Double.parseDouble(amount);
            if (amountValue <= 0.0) {
                showShortToast(ZenvoNoPaySdk.getStringByName("af_recharge_f_tip1"));
            } else {
                // With no account name, the id must equal the uid; otherwise either the account
                // name or the uid is accepted. A mismatch opens ConfirmUidDialog and stops, but if
                // the activity is not available the order goes ahead.
                if (TextUtils.isEmpty(userInfo.getAccountName())) {
                    if (!uid.equals(userInfo.getUid()) && activityIsAvailable()) {
                        new ConfirmUidDialog(RechargeActivity.this, null, null, null, uid).show();
                        return;
                    }
                } else {
                    if (!uid.equals(userInfo.getAccountName()) && !uid.equals(userInfo.getUid()) && activityIsAvailable()) {
                        new ConfirmUidDialog(RechargeActivity.this, null, null, null, uid).show();
                        return;
                    }
                }
                String userName = userInfo.getName();
                String goodsName = AppUtil.maskName(userName);
                // The pay amount is reformatted to two decimals, so "7" becomes "7.00" and "50.00"
                // stays "50.00". The description is built from the raw amount string, and the
                // goods name is the user's name passed through maskName.
                orderInfo = new OrderInfo(goodsName, new DecimalFormat("0.00").format(amountValue), String.format(Locale.ENGLISH, ZenvoNoPaySdk.getStringByName("af_recharge_f_num"), amount), ZenvoNoPaySdk.getStringByName("af_recharge_f"));
                requestPayment(orderInfo);
            }
        }
    }

    /**
     * Deselects the remembered preset button, leaving amount and the totals unchanged.
     */
    public void resetAmountSelection() {
        amountButtons[selectedIndex].setSelected(false);
    }

    /**
     * Builds and sends the same order as submit but skips the id and amount checks, so amount must
     * already hold a parsable number.
     */
    public void createOrder() {
        double amountValue = Double.parseDouble(amount);
        String userName = userInfo.getName();
        String goodsName = AppUtil.maskName(userName);
        orderInfo = new OrderInfo(goodsName, new DecimalFormat("0.00").format(amountValue), String.format(Locale.ENGLISH, ZenvoNoPaySdk.getStringByName("af_recharge_f_num"), amount), ZenvoNoPaySdk.getStringByName("af_recharge_f"));
        requestPayment(orderInfo);
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        LogUtil.i(getTag(), "1:" + text);
        LogUtil.i(getTag(), "2:" + text.length());
    }

    /**
     * Text starting with a value that parses to 0 leaves the total unchanged; otherwise "25" is
     * shown as "25.00". Input that Integer.valueOf cannot parse throws NumberFormatException.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (start == 0 && !TextUtils.isEmpty(text) && Integer.valueOf(text.toString()) == 0) {
        } else {
            String amountStr = text.toString() + ".00";
            String format = String.format(Locale.ENGLISH, ZenvoNoPaySdk.getStringByName("af_money_need_pay"), amountStr);
            totalAmountText.setText(AppUtil.colorText(format, Color.RED, format.indexOf(amountStr), format.indexOf(amountStr)
                    + amountStr.length()));
        }
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Clearing the input sets the displayed total to "0.00".
        if (TextUtils.isEmpty(text)) {
            String string = String.format(Locale.ENGLISH, ZenvoNoPaySdk.getStringByName("af_money_need_pay"), "0.00");
            totalAmountText.setText(AppUtil.colorText(string, Color.RED, string.indexOf("0.00"), string.indexOf("0.00") + "0.00".length()));
        }
    }


    private void requestPayment(OrderInfo orderInfo) {
        // Role details are sent only when the user has role info; otherwise the extra map stays
        // null.
        HashMap<String, String> extraMap = null;
        if (userInfo != null && userInfo.getRoleInfo() != null) {
            extraMap = new HashMap<>();
            extraMap.put("zone_id", userInfo.getRoleInfo().zoneId);
            extraMap.put("zone_name", userInfo.getRoleInfo().zoneName);
            extraMap.put("role_id", userInfo.getRoleInfo().roleId);
            extraMap.put("role_name", userInfo.getRoleInfo().roleName);
            extraMap.put("role_level", String.valueOf(userInfo.getRoleInfo().roleLevel));
        }

        // Two requests in a row: this one creates a form order, and its result supplies the
        // order_id for the payment-page request nested below.
        PayOrderApi.getInstance().createFormOrder(this, orderInfo.getGoodsName(), orderInfo.getGoodsDesc(), orderInfo.getPayAmount(), extraMap, new ResponseCallback(this) {
            @Override
            public void onResult(int code, String resultString) {
                // The loading dialog is dismissed and the button re-enabled before parsing, so a
                // malformed response still leaves the page usable; a missing order_id throws
                // JSONException and shows the JSON error toast.
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                payButton.setClickable(true);
                try {
                    JSONObject object = new JSONObject(resultString);
                    String orderId = object.getString("order_id");

                    PayOrderApi.getInstance().payMyCard(RechargeActivity.this, orderId, "2", "window.sdk.payResult", null, new RequestCallback() {
                        @Override
                        public void succeedOnResult(Object result) {
                            handleResult((String) result);
                        }

                        @Override
                        public void beginOnNetWork() {
                            // The loading dialog shown for order creation was dismissed above, so
                            // it is shown again for the payment-page request.
                            if (activityIsAvailable()) {
                                loadingDialog.show();
                            }
                        }

                        @Override
                        public void failedOnError(int code, String message) {
                            if (activityIsAvailable() && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                        public void handleResult(String result) {
                            if (activityIsAvailable() && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Log.e(logTag, "succeedOnResult: " + result);
                            try {
                                JSONObject resultObject = new JSONObject(result);
                                // Only a response holding data.url opens WebActivity; any other
                                // valid JSON just dismisses the loading dialog.
                                if (resultObject.has("data")) {
                                    JSONObject payObject = resultObject.getJSONObject("data");
                                    if (payObject.has("url")) {
                                        String url = payObject.getString("url");
                                        Intent intent = new Intent(RechargeActivity.this, WebActivity.class);
                                        intent.putExtra("url", url);
                                        startActivity(intent);
                                        // This page is closed once the web payment page starts, so
                                        // going back from it does not return here.
                                        finish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showShortToast(ZenvoNoPaySdk.getStringByName("af_json_error"));
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast(ZenvoNoPaySdk.getStringByName("af_json_error"));
                }

            }

            @Override
            public void beginOnNetWork() {
                LogUtil.i(getTag(), "创建订单....");
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
                // Blocks repeat taps while the order is being created, so one press sends one
                // order.
                payButton.setClickable(false);
            }

            @Override
            public void failedOnError(int code, String message) {
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                payButton.setClickable(true);
                LogUtil.i(getTag(), "创建订单失败....");
            }
        });
    }

    /**
     * Forwards a web payment result to the handler as message 1 with the data in obj, so it is
     * handled on the handler's thread.
     */
    private WebActivity.WebPayResult payResultCallback = new WebActivity.WebPayResult() {
        @Override
        public void onPayResult(boolean result, String message, String data) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    };



    @Override
    public void onDismiss(DialogInterface dialog) {
        // payButton is null until onCreateView runs, so it is checked before use.
        if (payButton != null) {
            payButton.setClickable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(getTag(), "请求码:" + requestCode);
        LogUtil.i(getTag(), "响应码:" + resultCode);
        // Any returning activity re-enables the pay button, whatever its request code.
        payButton.setClickable(true);
        // For request code 10, the pay_result extra is compared without case: "success", "fail"
        // and "cancel" each open their dialog, and any other value does nothing.
        if (requestCode == 10) {
            if (data != null) {
                String result = data.getExtras().getString("pay_result");
                if (result != null) {
                    if (result.equalsIgnoreCase("success")) {
                        ZenvoNoPaySdk.getStringByName("af_recharge_succ");
                        // Result code 20 is set only when the recharged id is the logged-in user's
                        // uid, and it depends on uid having been set by submit.
                        if (uid.equals(userInfo.getUid())) {
                            setResult(20);
                        }
                        if (activityIsAvailable()) {
                            NoAmountDialog dialog = new NoAmountDialog(RechargeActivity.this);
                            dialog.show();
                        }
                    } else if (result.equalsIgnoreCase("fail")) {
                        if (activityIsAvailable()) {
                            new PayFailDialog(RechargeActivity.this).show();
                        }
                    } else if (result.equalsIgnoreCase("cancel")) {
                        if (activityIsAvailable()) {
                            new PayCancelDialog(RechargeActivity.this).show();
                        }
                    }
                }
            }
        } else if (requestCode == 0) {
            // For request code 0, respCode "00" takes the success path, "02" the cancel dialog,
            // and "01" or "03" the failure dialog with respMsg; other codes are only logged.
            if (data != null) {
                String respCode = data.getExtras().getString("respCode");
                String errorCode = data.getExtras().getString("errorCode");
                String respMsg = data.getExtras().getString("respMsg");
                LogUtil.e("RechargeActivity", "微信支付:respCode:" + respCode + ",errorCode:" + errorCode + ",respMsg:" + respMsg);
                // The built description is logged only in the two failure branches.
                StringBuilder payDescription = new StringBuilder();
                if (respCode.equals("00")) {
                    payDescription.append(ZenvoNoPaySdk.getStringByName("af_pay_succ"));
                    if (uid.equals(userInfo.getUid())) {
                        setResult(20);
                    }
                    if (activityIsAvailable()) {
                        NoAmountDialog dialog = new NoAmountDialog(RechargeActivity.this);
                        dialog.show();
                    }
                } else if (respCode.equals("02")) {
                    payDescription.append(ZenvoNoPaySdk.getStringByName("af_pay_cancel"));
                    if (activityIsAvailable()) {
                        new PayCancelDialog(RechargeActivity.this).show();
                    }
                } else if (respCode.equals("01")) {
                    payDescription.append(String.format(Locale.ENGLISH, ZenvoNoPaySdk.getStringByName("af_pay_fail"), errorCode, respMsg));
                    LogUtil.e(getTag(), payDescription.toString());
                    if (activityIsAvailable()) {
                        new PayFailDialog(RechargeActivity.this).setMessage(respMsg).show();
                    }
                } else if (respCode.equals("03")) {
                    payDescription.append(String.format(Locale.ENGLISH, ZenvoNoPaySdk.getStringByName("af_pay_fail"), errorCode, respMsg));
                    LogUtil.e(getTag(), payDescription.toString());
                    if (activityIsAvailable()) {
                        new PayFailDialog(RechargeActivity.this).setMessage(respMsg).show();
                    }
                }
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Releasing a digit key deselects the preset button; returning false lets the view still
        // handle the key.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                amountButtons[selectedIndex].setSelected(false);
            }
        }
        return false;
    }

    /**
     * Stores the raw value, so amount "25" is shown as typed while the totals show "25.00". Unlike
     * a preset click, the preset button's selection is left as it is.
     */
    public void setAmount(String amount) {
        this.amount = amount;
        amountText.setText(amount);
        String amountStr = amount + ".00";
        String format = String.format(Locale.ENGLISH, ZenvoNoPaySdk.getStringByName("af_money_need_pay"), amountStr);
        totalAmountText.setText(AppUtil.colorText(format, Color.RED, format.indexOf(amountStr), format.indexOf(amountStr) + amountStr.length()));
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            String textPay = String.format(Locale.ENGLISH, ZenvoNoPaySdk.getStringByName("af_quick_pay"), amountStr);
            payButton.setText(AppUtil.sizeText(textPay, DensityUtil.dpToPx(this, 12.0F), textPay.indexOf(amountStr), textPay.indexOf(amountStr) + amountStr.length()));
        }
    }

    /**
     * Handles message 1 from payResultCallback and reads the result status from the map in obj.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Re-enables payment before the outcome is shown, whatever the status turns
                    // out to be.
                    payButton.setClickable(true);
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A successful result sets code 20 only for a recharge of the user's own
                        // uid, then shows the success dialog.
                        if (uid.equals(userInfo.getUid())) {
                            setResult(20);
                        }
                        if (activityIsAvailable()) {
                            NoAmountDialog dialog = new NoAmountDialog(RechargeActivity.this);
                            dialog.show();
                        }
                    } else {
                        // Status "8000" shows the af_recharging toast and no dialog; every status
                        // other than "9000" and "8000" opens the cancel dialog.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showShortToast(ZenvoNoPaySdk.getStringByName("af_recharging"));
                        } else {
                            // 其他值按支付失败处理
                            if (activityIsAvailable()) {
                                new PayCancelDialog(RechargeActivity.this).show();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen no longer submits on a completed auth.
        if (ZenvoNoPaySdk.getInstance().getPluginListener() == this) {
            ZenvoNoPaySdk.getInstance().setPluginListener(null);
        }
    }

    @Override
    public void onAuthSuccess() {
        LogUtil.e("RechargeActivity", "onGuideRealSuccess:进行了一次支付");
        submit();
    }

    @Override
    public void onRefresh() {
        LogUtil.e("RechargeActivity", "onGuideRealCancelListener:进行了一次支付");
        submit();
    }
}
