/*
 * An Android payment screen for one order that arrives as Intent extras: a serialized OrderInfo
 * plus a raw JSON order response that supplies pay methods, balance, fee, coupons and an optional
 * Google Play product id. onCreateView parses the pay methods into shared static state, builds the
 * layout and fills it through showOrderInfo, which recomputes the amount due through
 * calculatePayAmount whenever the coupon or balance box changes. Tapping pay takes one of two
 * routes. The Google Play route queries inventory, consumes any leftover purchase or launches a
 * new one, then has the server verify the token. The server route posts the chosen method, coupon
 * and balance, and may open WebActivity for a web payment. Outcomes are reported to the SDK
 * listener as success, failure or cancel.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.commonapi.order.PayOrderApi;
import com.zenvono.commonapi.util.ConfigUtil;
import com.zenvono.commonapi.util.ToastUtil;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.billing.google.BillingHelper;
import com.zenvono.pay.billing.google.BillingResult;
import com.zenvono.pay.billing.google.Inventory;
import com.zenvono.pay.billing.google.Purchase;
import com.zenvono.pay.dialog.CouponDialog;
import com.zenvono.pay.dialog.NoAmountDialog;
import com.zenvono.pay.dialog.PayMethodDialog;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.GameConfig;
import com.zenvono.pay.entity.Coupon;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.NoticeUtil;
import com.zenvono.pay.utils.PackageUtil;
import com.zenvono.pay.utils.PayResultStore;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.LoadingDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay-method fields below are static, so they are shared by every instance of this screen and
 * outlive it; onCreateView clears and refills them each time the screen is built.
 */
public class GamePayActivity extends BaseActivity implements CouponDialog.CouponSelectListener {

    // 支付方式
    public static PayMethod selectedPayMethod;
    /**
     * Position, inside payTypeContainer, of the pay-type view that is currently highlighted;
     * onMyClick resets that child's background before it highlights the tapped one.
     */
    public static int selectedPayIndex;
    /**
     * Nothing in this class assigns this flag; it is only read. When true, the pay button goes
     * straight to Google Play, and the balance row and the inline pay-type list are hidden.
     */
    public static boolean iapMode;

    // 支付方式集合
    public static Map<String, PayMethod> payMethodMap = new HashMap<>();

    /**
     * Stays -1 until calculatePayAmount first runs, and is handed to PayMethodDialog together with
     * the full order amount.
     */
    double remainingAmount = -1;
    String[] payItems = ZenvoNoPaySdk.getStringArrayByName("af_pay_item");

    // sdk接口
    ZenvoNoSDKListener payListener = ZenvoNoPaySdk.getInstance().getSdkListener();

    /**
     * Set only by the setup callback in initBilling, so it stays false when Google Play is not
     * installed or setup fails, and payWithGooglePlay then shows a toast instead.
     */
    private boolean billingReady = false;
    // Google Play 内购
    private BillingHelper billingHelper;
    /**
     * Filled from the "product_id" key of orderResponse by payWithGooglePlay; the inventory
     * callback does nothing while it is empty.
     */
    private String iapProductId = "";
    /**
     * Set when a coupon is applied and cleared when the coupon box is unchecked, so only a ticked
     * coupon is sent with requestPay.
     */
    private String couponId = "";
    /**
     * Raw order JSON from the Intent, parsed again wherever it is needed (order_id, balance, fee,
     * coupons, pay_methods, product_id) instead of being kept as a parsed object.
     */
    private String orderResponse;
    private String notifyUrl;
    // 余额值
    private double balance = 0;
    // 实际可使用余额
    private double balanceDeduction = 0;
    // 实际扣除的余额
    private double deductedBalance = 0;
    //优惠券价值
    private double couponValue = 0;

    //屏幕方向
    private int orientation;

    /**
     * Created in onCreateView before showOrderInfo runs, because showOrderInfo appends the order's
     * coupons to it.
     */
    private List<Coupon> coupons;
    /**
     * First coupon of the order; it counts toward the amount only while the coupon box is ticked.
     */
    private Coupon selectedCoupon;
    private OrderInfo orderInfo;
    private UserInfo userInfo = ZenvoNoPaySdk.getInstance().getCurrentUser();
    private GameConfig gameConfig = ZenvoNoPaySdk.getInstance().getAppConfig();

    // UI
    TextView payAmountView;
    private Button payButton;
    private RelativeLayout rootLayout;
    private LoadingDialog loadingDialog;
    private CheckBox ticketCheckBox;
    private CheckBox balanceCheckBox;
    private TextView ticketView;
    private ImageView selectTicketView;
    private CouponDialog couponDialog;
    private TextView amountView;
    private TextView goodsNameView;
    // 余额 UI
    private RelativeLayout balanceLayout;
    private RelativeLayout couponLayout;
    TextView balanceView;

    private TextView tipView;
    private TextView typeView;
    private ViewGroup payTypeContainer;

    private PayMethodDialog payMethodDialog;

    /**
     * Ticking the coupon box fires its change listener, which recomputes the amount with the
     * coupon included, and then the open dialog is closed; couponDialog must already exist, and it
     * is created only in onMyClick.
     */
    Runnable dismissTicketTask = new Runnable() {

        @Override
        public void run() {
            if (couponDialog.isShowing()) {
                ticketCheckBox.setChecked(true);
                couponDialog.dismiss();
            }
        }
    };

    private Handler handler = new Handler();

    // 网页支付结果监听器
    private WebActivity.WebPayResult webPayResultCallback = new WebActivity.WebPayResult() {

        @Override
        public void onPayResult(boolean result, String d, String u) {
            payButton.setEnabled(true);
            if (payListener != null) {
                if (result) {
                    NoticeUtil.reportPayWithCategory(orderInfo, ZenvoNoPaySdk.getInstance().getCurrentUser(), "web");
                    notifyPaySuccess();
                    finish();
                } else {
                    notifyPayFailure();
                }
            }
        }
    };
    /**
     * Success means the purchase was consumed on Google Play; only then is the token sent to the
     * server, and a consume failure shows a toast and reports failure to payListener.
     */
    private BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            Log.e("GamePayActivity", "onConsumeFinished: 消耗完成" + result.getMessage());
            if (result.isSuccess()) {
                verifyPurchase(purchase); // 服务端校验
            } else {
                Log.d("GamePayActivity", result.getMessage());
                ToastUtil.showToast(GamePayActivity.this, ZenvoNoPaySdk.getStringByName("af_pay_failed"));
                notifyPayFailure();
            }
        }
    };
    // 查询商品信息
    private BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
            Log.d("GamePayActivity", "Query inventory finished." + result.toString());
            if (result.isFailure()) {
                Log.d("GamePayActivity", "Failed to query inventory: " + result);
                return;
            }
            // TextUtils.isEmpty already covers null and "", so the length check adds nothing.
            if (TextUtils.isEmpty(iapProductId) || iapProductId.length() <= 0) {
                Log.d("GamePayActivity", "sku is empty " + result);
                return;
            }
            Log.d("GamePayActivity", "Query inventory was successful.");
            Purchase weeklyPurchase = null;
            if (inv != null && inv.hasPurchase(iapProductId)) {
                weeklyPurchase = inv.getPurchase(iapProductId);
            }
            // 商品消耗，先将没有消耗的数据掉
            if (weeklyPurchase != null) {
                Log.d("GamePayActivity", "We have 商品.来消费掉它 Consuming it." + weeklyPurchase.toString());
                billingHelper.consumeAsync(weeklyPurchase, consumeListener);
                return;
            }
            // Request code 10001 must match the code that onActivityResult forwards to
            // billingHelper, or the purchase result is never delivered.
            billingHelper.launchPurchaseFlow(GamePayActivity.this, iapProductId, 10001, purchaseListener);

        }
    };

    // 购买结果
    private BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase info) {
            if (result.getResponse() == -1005) {
                notifyPayCancel();
                finish();
            } else if (result.getResponse() == 0) { // ok
                billingHelper.consumeAsync(info, consumeListener);
            } else if (result.getResponse() == 7) { // 商品已拥有，先查询并消耗
                billingHelper.queryInventoryAsync(inventoryListener);
            } else {
                notifyPayFailure();
            }
        }
    };

    // 内购完成后发送服务端验证
    private void verifyPurchase(Purchase purchase) {
        try {
            JSONObject orderObj = new JSONObject(orderResponse);
            PayOrderApi.getInstance().payGooglePlay(GamePayActivity.this, orderObj.getString("order_id"), purchase.getToken(), new RequestCallback() {

                @Override
                public void succeedOnResult(Object obj) {
                    // The result object is cast to String, so the request layer must hand back the
                    // raw response text.
                    handleSuccess((String) obj);
                }

                @Override
                public void failedOnError(int errorCode, String error) {
                    notifyPayFailure();
                }

                @Override
                public void beginOnNetWork() {

                }

                // Reports the payment before parsing. It then reads data.data.third_product_id;
                // for example {"data":{"data":{"third_product_id":"x_remove_ad"}}} turns VIP on,
                // and afterwards success is notified and the screen closes. Any exception here is
                // swallowed.
                public void handleSuccess(String data) {
                    try {
                        NoticeUtil.reportPay(orderInfo, ZenvoNoPaySdk.getInstance().getCurrentUser());
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject object = jsonObject.getJSONObject("data");
                        if (object != null) {
                            //第一层
                            JSONObject data2 = object.getJSONObject("data");
                            if (data2 != null) {
                                String third_product_id = data2.getString("third_product_id");
                                if (!TextUtils.isEmpty(third_product_id) && data2.getString("third_product_id").contains("remove_ad")) {
                                    NoticeUtil.setVip(true);
                                }
                            }
                        }

                        notifyPaySuccess();
                        finish();
                    } catch (Exception e) {
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(getTag(), "请求码:" + requestCode);
        LogUtil.i(getTag(), "响应码:" + resultCode);
        // Clickable is restored for every result, not only billing ones, so the button is usable
        // again after any returned activity.
        payButton.setClickable(true);
        if (requestCode == 10001) { // iap的支付的回调

            if (billingHelper != null) {
                Log.e("GamePayActivity", "FaceBookOnActivityResult: b");
                billingHelper.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCouponSelected(Coupon coupon) {
        // 不做处理
    }

    // 支付失败
    private void notifyPayFailure() {
        if (payListener != null) {
            payListener.onPayFailure(orderInfo.getGenerateOrderId());
        }
    }

    /**
     * Pay-type views carry tags that are keys of payMethodMap, so a matched tag means a pay-type
     * tap. Every other view falls through to identity checks against the pay button and the two
     * coupon views.
     */
    @Override
    protected void onMyClick(View v) {
        Object tag = v.getTag();
        PayMethod payMethod = null;
        if (tag != null) {
            payMethod = payMethodMap.get(tag.toString());
        }
        if (payMethod != null) {
            if (selectedPayMethod != null) {
                payTypeContainer.getChildAt(selectedPayIndex)
                        .setBackgroundResource(ResourceUtil.getDrawableId(this, "af_paytype_normal_bg"));
                // The index is updated only when a method was already selected; onCreateView
                // normally preselects the first method, so this branch is the usual one.
                selectedPayIndex = payTypeContainer.indexOfChild(v);
            }
            v.setBackgroundResource(ResourceUtil.getDrawableId(this, "ic_paytype_sel"));
            selectedPayMethod = payMethod;
        } else {
            // iapMode skips method choice and goes straight to Google Play; otherwise
            // submitPayment decides by screen orientation.
            if (v == payButton) { // 点击了支付
                if (iapMode) {
                    payWithGooglePlay();
                } else {
                    submitPayment();
                }
            } else if (v == selectTicketView) { // 优惠
                LogUtil.e(getTag(), "点击了选择器");
                // A new dialog is built from the current coupon list on each tap, and it is shown
                // only while activityIsAvailable() returns true.
                couponDialog = new CouponDialog(this, coupons).setCouponSelectListener(this);
                if (activityIsAvailable()) {
                    couponDialog.show();
                }
            } else if (v == ticketView) { // 优惠券
                LogUtil.e(getTag(), "点击了选择器");
                couponDialog = new CouponDialog(this, coupons).setCouponSelectListener(this);
                if (activityIsAvailable()) {
                    couponDialog.show();
                }
            }
        }
    }

    // 请求支付
    private void requestPayment(JSONObject orderObj, boolean useBalance) throws Exception {
        String withBalance = useBalance ? String.valueOf(balance) : "";
        // A method whose type is "iap" goes through Google Play even outside iapMode.
        if (selectedPayMethod.getType().equals("iap")) {
            payWithGooglePlay();
        } else {
            PayOrderApi.getInstance().sendPayRequest(GamePayActivity.this, selectedPayMethod.getApi(),
                    orderObj.getString("order_id"), String.valueOf(selectedPayMethod.getPayType()),
                    couponId, "window.sdk.payResult",
                    null, withBalance, new ResponseCallback(GamePayActivity.this) {

                        @Override
                        public void failedOnError(int errorCode, String error) {
                            // loadingDialog is created in onCreateView before any request can
                            // start, so only availability is checked here before dismissing.
                            if (activityIsAvailable() && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            payButton.setClickable(true);
                        }

                        @Override
                        public void beginOnNetWork() {
                            // The button stays unclickable until failedOnError or onResult
                            // restores it, which blocks a second submit while a request is
                            // running.
                            if (activityIsAvailable() && loadingDialog != null) {
                                loadingDialog.show();
                            }
                            payButton.setClickable(false);
                        }

                        @Override
                        public void onResult(int errorCode, String data) {
                            if (activityIsAvailable() && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            payButton.setClickable(true);
                            // Only errorCode 1 is treated as a charge that went through; any other
                            // code shows the returned data text as a toast.
                            if (errorCode == 1) {
                                try {
                                    // 扣费成功
                                    JSONObject object = new JSONObject(data);
                                    // real_fee may carry cents, such as "1.50". Zero shows
                                    // NoAmountDialog and stops.
                                    if (Double.valueOf(object.getString("real_fee")).doubleValue() == 0) {
                                        if (activityIsAvailable()) {
                                            new NoAmountDialog(GamePayActivity.this).show();
                                        }
                                        return;
                                    }

                                    // The branch is chosen by the pay_type in the response, not by
                                    // the selected method. Only 2, a web page with a "url" key,
                                    // does anything; every other value leaves the screen as it is.
                                    switch (object.getInt("pay_type")) {
                                        case 2:// type 2 网页
                                            if (object.has("url")) {
                                                String url = object.getString("url");
                                                int index = PayResultStore
                                                        .put(webPayResultCallback);
                                                Intent intent = new Intent(GamePayActivity.this,
                                                        WebActivity.class);
                                                intent.putExtra("url", url);
                                                intent.putExtra("store_pay_result_obj", index);
                                                startActivity(intent);
                                                // The landscape method dialog is closed before
                                                // finish() so it does not stay attached to a
                                                // finishing activity.
                                                if (payMethodDialog != null && payMethodDialog.isShowing()) {
                                                    payMethodDialog.dismiss();
                                                }
                                                finish();
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showShortToast(data);
                            }

                        }
                    });
        }
    }

    /**
     * billingReady must be true, which needs Google Play installed and setup finished. If the
     * order JSON has no product_id, iapProductId keeps its earlier value, "" the first time, and a
     * toast says there is no product.
     */
    private void payWithGooglePlay() {
        if (!billingReady) {
            ToastUtil.showToast(this, ZenvoNoPaySdk.getStringByName("google_play_not_install_tip"));
        }else{

            try {
                JSONObject json = new JSONObject(orderResponse);
                if (json.has("product_id")) {
                    iapProductId = json.getString("product_id");
                }
                if (iapProductId.equals("")) {
                    ToastUtil.showToast(GamePayActivity.this, ZenvoNoPaySdk.getStringByName("google_play_no_product"));
                } else {
                    billingHelper.queryInventoryAsync(inventoryListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(this, ZenvoNoPaySdk.getStringByName("google_play_not_install_tip"));
            }
        }
    }

    /**
     * 提交请求
     */
    private void submitPayment() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            showPayMethodDialog();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            try {
                requestPayment(new JSONObject(orderResponse), balanceCheckBox.isChecked());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 横屏显示支付方式
     */
    private void showPayMethodDialog() {
        payMethodDialog = new PayMethodDialog(this, payMethodMap,
                selectedPayMethod, selectedPayIndex, getContainer(), balanceCheckBox.isChecked());
            payMethodDialog.setAmount(Double.valueOf(orderInfo.getPayAmount()).doubleValue(), remainingAmount);
            payMethodDialog.showWithAnchor(findViewById(ResourceUtil.getId(getActivity(), "rl_top")));

        payMethodDialog.setPayMethodSelectListener(new PayMethodDialog.PayMethodSelectListener() {

            // 选择支付方式
            @Override
            public void onPayMethodSelected(PayMethod payMethod, boolean isBalance) {
                GamePayActivity.selectedPayMethod = payMethod;
                // setChecked fires the balance box's change listener when the state changes, so
                // couponId and remainingAmount are recomputed before the request below reads them.
                balanceCheckBox.setChecked(isBalance);
                try {
                    JSONObject orderObj = new JSONObject(orderResponse);
                    requestPayment(orderObj, balanceCheckBox.isChecked());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 取订单信息
     */
    private void showOrderInfo() {
        if (gameConfig == null || orderInfo == null) {
            return;
        }
        // The balance line is shown only while a user is logged in.
        if (userInfo == null) {
            balanceView.setVisibility(View.GONE);
        } else {
            balanceView.setVisibility(View.VISIBLE);
        }
        final JSONObject orderJson;
        try {
            LogUtil.e("GamePayActivity", "订单信息" + orderInfo.toString());

            // 创建订单成功
            orderJson = new JSONObject(orderResponse);
            LogUtil.i(getTag(), "创建订单成功");

            // 设置订单id
            orderInfo.setGenerateOrderId(orderJson.getString("order_id"));
            // 用户余额

            balance = orderJson.getDouble("balance");
            // Colors the number red and leaves the suffix plain: balance 12.5 becomes "12.5", so
            // characters 0 to 4 are red.
            balanceView.setText(AppUtil.colorText(balance
                            + ZenvoNoPaySdk.getStringByName("af_f_deduction"), Color.RED, 0,
                    String.valueOf(balance).length()));

            // 设置商品信息
            goodsNameView.setText("購買 " + orderJson.getString("order_name"));
            // 设置订单金额
            orderInfo.setPayAmount(String.valueOf(orderJson.getDouble("fee")));
            amountView.setText(ZenvoNoPaySdk.getStringByName("af_currency")
                    + orderInfo.getPayAmount());// 设置金额

            // Coupons are appended, not replaced, so the list relies on being freshly created in
            // onCreateView.
            List<Coupon> orderCoupons = Coupon.parseList(orderJson.getJSONArray("coupons"));
            if (orderCoupons != null && orderCoupons.size() > 0) {
                coupons.addAll(orderCoupons);
                ticketView.setVisibility(View.VISIBLE);
                selectedCoupon = coupons.get(0);
                ticketView.setText(selectedCoupon.getName());
                // This value is overwritten by calculatePayAmount just below, which resets it to 0
                // while the coupon box is unticked.
                couponValue = selectedCoupon.getValue();
            } else {
                couponLayout.setVisibility(View.GONE);
                selectTicketView.setClickable(false);
                ticketView.setVisibility(View.INVISIBLE);
            }
            // 默认不使用余额
            calculatePayAmount(ticketCheckBox.isChecked(), balanceCheckBox.isChecked(), orderJson.getDouble("fee"));
            // The listeners are added after the first calculation; each toggle recomputes with the
            // fee read again from the captured orderJson.
            balanceCheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isCheck) {
                            try {
                                calculatePayAmount(ticketCheckBox.isChecked(), isCheck, orderJson.getDouble("fee"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            ticketCheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isCheck) {
                            try {
                                calculatePayAmount(isCheck, balanceCheckBox.isChecked(), orderJson.getDouble("fee"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The screen title comes from the "af_pay3" string resource.
     */
    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySdk.getStringByName("af_pay3");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerBackgroundWhite();
        // Billing is set up only when the Play Store package is installed; otherwise billingHelper
        // stays null and billingReady stays false.
        boolean installedGooglePlay = PackageUtil.isInstalled(this, "com.android.vending");
        // 安装了 Google Play 才初始化内购
        if (installedGooglePlay) {
            initBilling();
        }
    }

    /**
     * Reads the order extras, rebuilds the shared method map and preselects the first method, then
     * inflates and wires the layout and fills it through showOrderInfo. If parsing fails part-way,
     * the map keeps the methods read so far.
     */
    @Override
    public View onCreateView() {
        Intent intent = getIntent();
        orderInfo = (OrderInfo) intent.getSerializableExtra("orderInfo");
        notifyUrl = intent.getStringExtra("notifyUrl");
        orderResponse = intent.getStringExtra("orderResponse");
        Log.e("GamePayActivity", "onCreateView: " +orderResponse);
        try {
            payMethodMap.clear();
            JSONObject json = new JSONObject(orderResponse);
            JSONArray array = json.getJSONArray("pay_methods");
            for (int i = 0; i < array.length(); i++) {
                JSONObject objectItem = (JSONObject) array.get(i);
                String type = objectItem.getString("type");
                String api = objectItem.getString("api");
                int pay_type = objectItem.getInt("pay_type");
                PayMethod p = new PayMethod(type, api, pay_type);
                payMethodMap.put(type, p);
                if (i == 0) {
                    selectedPayMethod = p;
                    selectedPayIndex = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 当前屏幕方向
        orientation = getResources().getConfiguration().orientation;
        rootLayout = (RelativeLayout) inflateViewByXML("activity_game_pay");
        goodsNameView = (TextView) findViewByName(rootLayout, "tv_goods_name");
        amountView = (TextView) findViewByName(rootLayout, "tv_amount");
        balanceLayout = (RelativeLayout) findViewByName(rootLayout,
                "ll_balance");
        balanceView = (TextView) findViewByName(balanceLayout, "tv_balance");
        ConfigUtil.getValue("platform");
        // Hides the parent row of the balance text, which also hides the balance checkbox inside
        // it.
        if (iapMode) {
            ((View) balanceView.getParent()).setVisibility(iapMode ? View.GONE : View.VISIBLE);
        }
        balanceCheckBox = (CheckBox) findViewByName(balanceLayout, "cb_amount");
        ticketCheckBox = (CheckBox) findViewByName(rootLayout, "af_cb_ticket");

        payAmountView = (TextView) findViewByName(rootLayout, "tv_pay_amount");
        payButton = (Button) findViewByName(rootLayout, "bt_pay");
        couponLayout = (RelativeLayout) findViewByName(rootLayout, "rl_coupon");
        payButton.setOnClickListener(this);
        // Both boxes start unticked, so no coupon and no balance are used until the user opts in.
        balanceCheckBox.setChecked(false);
        ticketCheckBox.setChecked(false);
        ticketView = (TextView) findViewByName(rootLayout, "tv_ticket");
        selectTicketView = (ImageView) findViewByName(rootLayout,
                "iv_select_ticket");
        ticketView.setOnClickListener(this);
        selectTicketView.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySdk.getStringByName("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(true);
        // Must run before showOrderInfo below, which adds to this list.
        coupons = new ArrayList<>();
        // Only portrait builds the inline pay types; in landscape payTypeContainer stays null,
        // which is why the other methods check it for null.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            payButton.setText(getString("af_pay3"));
            setupPayTypes(rootLayout);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            payButton.setText(getString("af_next_step"));

        }
        showOrderInfo();
        return rootLayout;
    }

    /**
     * Makes the service phone number inside the tip text tappable so it opens the dialer. It then
     * wires the inline pay-type views: any child whose tag has no entry in payMethodMap is hidden,
     * and the rest route taps to onMyClick.
     */
    private void setupPayTypes(RelativeLayout rootLayout) {
        tipView = (TextView) findViewByName(rootLayout, "tv_tip");
        String contactText = AppUtil.getPayMessage(SdkConfig.getPhoneService());
        SpannableStringBuilder builder = new SpannableStringBuilder(contactText);
        // The span covers the first place the phone number appears in the tip text.
        int indexOfNumber = contactText.indexOf(SdkConfig.getPhoneService());
        builder.setSpan(new URLSpan(SdkConfig.getPhoneService()) {

            @Override
            public void onClick(View widget) {
                LogUtil.e(getTag(), "f:" + getURL());
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getURL()));
                startActivity(intent);
            }

        }, indexOfNumber, indexOfNumber + SdkConfig.getPhoneService().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(builder);
        tipView.setMovementMethod(LinkMovementMethod.getInstance());


        typeView = (TextView) findViewByName(rootLayout, "tv_type");
        payTypeContainer = (ViewGroup) findViewByName(rootLayout, "ll_pay");
        typeView.setVisibility(iapMode ? View.GONE : View.VISIBLE);
        payTypeContainer.setVisibility(iapMode ? View.GONE : View.VISIBLE);
        int count = payTypeContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = payTypeContainer.getChildAt(i);
            String tag = (String) child.getTag();
            PayMethod payMethod = payMethodMap.get(tag);
            if (payMethod == null) {
                child.setVisibility(View.GONE);
            } else {
                child.setOnClickListener(this);
            }

        }

    }

    // 通知支付成功
    private void notifyPaySuccess() {
        // Sends the order id that showOrderInfo stored in orderInfo.
        if (payListener != null) {
            payListener.onPaySuccess(orderInfo.getGenerateOrderId());
        }
    }

    // 通知支付取消
    public void notifyPayCancel() {
        if (payListener != null) {
            payListener.onPayCancel();
        }
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first, so the cancel report comes after the screen has started
        // closing.
        super.onBackPressed();
        notifyPayCancel();
    }

    /**
     * 计算支付金额
     *
     * @param isTicketChecked 是否使用优惠券
     * @param isBalanceChecked 是否使用余额
     * @param fee 订单金额
     */
    private void calculatePayAmount(boolean isTicketChecked,
                                    boolean isBalanceChecked, double fee) {

        if (isTicketChecked && selectedCoupon != null) {
            couponId = selectedCoupon.getId();
            couponValue = selectedCoupon.getValue();
        } else {
            couponId = "";
            couponValue = 0;
        }
        // The whole balance counts here; the cases below trim it to what is actually used.
        balanceDeduction = isBalanceChecked ? balance : 0;
        if (couponValue >= fee) {
            remainingAmount = 0;
            deductedBalance = 0;
            updatePayAmountText(remainingAmount);
            if (orientation == Configuration.ORIENTATION_PORTRAIT && payTypeContainer != null) {
            }
        } else if (couponValue + balanceDeduction >= fee) {
            remainingAmount = 0;
            deductedBalance = fee - couponValue;
            updatePayAmountText(remainingAmount);
            if (orientation == Configuration.ORIENTATION_PORTRAIT && payTypeContainer != null) {
            }
        } else if (couponValue + balanceDeduction < fee) {
            remainingAmount = fee - (couponValue + balanceDeduction);
            deductedBalance = balanceDeduction;
            updatePayAmountText(remainingAmount);
            if (orientation == Configuration.ORIENTATION_PORTRAIT && payTypeContainer != null) {
            }
        }

    }

    /**
     * 设置支付信息
     *
     * @param amountDue 还需支付的金额
     */
    private void updatePayAmountText(double amountDue) {
        String amountText = ZenvoNoPaySdk.getStringByName("af_currency")
                + new DecimalFormat("0.00").format(amountDue);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (payAmountView != null) {
                String tipText = ZenvoNoPaySdk.getStringByName("af_need_pay")
                        + amountText;
                // Searching for the amount finds where it starts, because it is appended after the
                // "af_need_pay" text.
                int start = tipText.indexOf(amountText);
                payAmountView.setText(AppUtil.colorText(tipText,
                        Color.RED, start, start + amountText.length()));
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the helper and nulling the field ends the billing connection; any error while
        // disposing is ignored.
        try {
            if (billingHelper != null) {
                billingHelper.dispose();
                billingHelper = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the billing helper with the "google_key" value from the app manifest meta-data, then
     * starts an asynchronous setup whose callback sets billingReady. If the meta-data is missing,
     * the exception is only printed and billingReady stays false.
     */
    private void initBilling() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            billingHelper = new BillingHelper(GamePayActivity.this, bundle.getString("google_key"));
            billingHelper.enableDebugLogging(true);
            billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        // 不可用
                        billingReady = false;
                        Log.d("GamePayActivity", "In-app Billing setup failed: " + result);
                    } else {
                        // 可用的
                        billingReady = true;
                        Log.d("GamePayActivity", "In-app Billing is set up OK");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
