/*
 * Runs an in-app purchase with no visible screen. onCreate reads the order extras and, when the
 * Play Store package is installed, sets up a BillingHelper. After setup succeeds, product_id is
 * taken from the order response JSON and the inventory is queried: a copy the user already owns is
 * consumed first, otherwise the purchase flow is launched. Results return through onActivityResult
 * into the helper, and each successful purchase is consumed before its token and the order_id go
 * to the server. The three listeners share billingHelper, productId and orderResponse, so
 * productId must be set before the inventory listener runs.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zenvono.commonapi.order.PayOrderApi;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.billing.google.BillingHelper;
import com.zenvono.pay.billing.google.BillingResult;
import com.zenvono.pay.billing.google.Inventory;
import com.zenvono.pay.billing.google.Purchase;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.NoticeUtil;
import com.zenvono.pay.utils.PackageUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.commonapi.util.ToastUtil;

import org.json.JSONObject;

/**
 *
 * 支付 无屏模式
 *
 */
public class GamePayNoScreenActivity extends BaseActivity {
    /**
     * Captured once, when the activity is constructed; every notify method checks it for null
     * before calling it.
     */
    ZenvoNoSDKListener sdkListener = ZenvoNoPaySdk.getInstance().getSdkListener();
    private BillingHelper billingHelper;
    private int orientation;
    private OrderInfo orderInfo;
    /**
     * Stays empty until queryProductInventory parses it; the inventory listener looks the purchase
     * up by this id.
     */
    private String productId = "";
    /**
     * Raw JSON string from the intent, parsed twice: once for product_id and once for order_id.
     */
    private String orderResponse;
    private String notifyUrl;

    /**
     * Set only by the setup callback; queryProductInventory refuses to run while it is false.
     */
    private boolean billingReady = false;
    private boolean orderSiap = false;

    /**
     * Consuming comes before server submission, so the order is only sent for verification once
     * the item has been consumed. A failed consume reports failure, shows a toast and closes the
     * activity.
     */
    private BillingHelper.ConsumeListener
            consumeListener = new BillingHelper.ConsumeListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            Log.e("GamePayNoScreenActivity", "onConsumeFinished: 消耗完成" + result.getMessage());
            if (result.isSuccess()) {
                submitOrderToServer(purchase);
            } else {
                Log.d("GamePayNoScreenActivity", result.getMessage());
                notifyPayFailure();
                ToastUtil.showToast(GamePayNoScreenActivity.this, ZenvoNoPaySdk.getStringByName("af_pay_failed"));
                finish();
            }
        }
    };


    /**
     * Branches on the response code. -1005 is reported as a cancel and closes the activity, 0
     * consumes the purchase, 7 re-queries the inventory, and any other code reports failure.
     */
    private BillingHelper.OnPurchaseFinishedListener
            purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {

        @Override
        public void onPurchaseFinished(BillingResult result,
                                            Purchase purchase) {
            if (result.getResponse() == -1005){
                notifyPayCancel();
                finish();
            }else if (result.getResponse() == 0) {
                            billingHelper.consumeAsync(purchase, consumeListener);
            }
            else if (result.getResponse() == 7){
                //已經购买了该商品
                billingHelper.queryInventoryAsync(inventoryListener);
            }else{
                notifyPayFailure();
            }
        }
    };


    private BillingHelper.InventoryListener
            inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Log.d("GamePayNoScreenActivity", "Query inventory finished."+ result.toString());
            // The purchase is consumed only if the inventory holds productId and returns a
            // non-null Purchase; otherwise execution falls through to a new purchase flow.
            if (inventory != null && inventory.hasPurchase(productId)) {
                Purchase purchase = inventory.getPurchase(productId);
                if (purchase != null){
                    Log.d("GamePayNoScreenActivity", "We have 商品.来消费掉它 Consuming it."+purchase.toString());
                    billingHelper.consumeAsync(purchase, consumeListener);
                    return;
                }
            }
            // Request code 10001 must match the check in onActivityResult, or the result never
            // reaches the helper.
            billingHelper.launchPurchaseFlow(GamePayNoScreenActivity.this, productId, 10001, purchaseListener);
        }
    };



    @Override
    public String getAnfanTitle() {
        return null;
    }

    @Override
    public View onCreateView() {
        return null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_noscreen_background"));
        Intent intent = this.getIntent();
        this.orientation = getResources().getConfiguration().orientation;
        orderSiap = intent.getBooleanExtra("order_siap", false);
        orderInfo = (OrderInfo) intent.getSerializableExtra("orderInfo");
        notifyUrl = intent.getStringExtra("notifyUrl");
        orderResponse = intent.getStringExtra("orderResponse");
        Log.e("GamePayNoScreenActivity", "onCreateView: " + orderResponse);

        // Without the Play Store package billingHelper stays null; onActivityResult and onDestroy
        // both check for that.
        if (PackageUtil.isInstalled(this, "com.android.vending")) {
            initBillingHelper();
        }
    }




    /**
     * The success and failure callbacks pass the generated order id from the OrderInfo taken out
     * of the intent.
     */
    private void notifyPaySuccess() {
        if (sdkListener != null) {
            sdkListener.onPaySuccess(orderInfo.getGenerateOrderId());
        }
    }

    public void notifyPayCancel(){
        if (sdkListener != null){
            sdkListener.onPayCancel();
        }
    }

    private void notifyPayFailure(){
        if (sdkListener != null) {
            sdkListener.onPayFailure(orderInfo.getGenerateOrderId());
        }
    }


    /**
     * Reads the public key from the "google_key" entry in the app's manifest meta-data and hands
     * it to the helper. Setup runs asynchronously, and any exception here is only printed.
     */
    private void initBillingHelper() {
        try {
            Bundle bundlePay = getPackageManager().getApplicationInfo(
                    getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String key = bundlePay.getString("google_key");

            billingHelper = new BillingHelper(this,key);
            billingHelper.enableDebugLogging(true);
            billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        billingReady = false;
                        ToastUtil.showToast(GamePayNoScreenActivity.this, ZenvoNoPaySdk.getStringByName("google_play_not_install_tip"));
                        Log.d("GamePayNoScreenActivity", "In-app Billing setup failed: " +
                                result);
                    } else {
                        billingReady = true;
                        Log.d("GamePayNoScreenActivity", "In-app Billing is set up OK");
                        // The inventory query starts only from this success branch, so
                        // billingReady is already true when it runs.
                        queryProductInventory();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void queryProductInventory(){
        if (!billingReady){
            ToastUtil.showToast(this, ZenvoNoPaySdk.getStringByName("google_play_not_install_tip"));
            return;
        }
        try{
            // A null or malformed orderResponse throws here and ends in the catch below.
            JSONObject jo = new JSONObject(orderResponse);
            if (jo.has("product_id")){
                productId = jo.getString("product_id");
            }

            // productId is still empty when the response has no product_id key. In that case only
            // a toast is shown and no billing call is made.
            if (productId.equals("")){
                ToastUtil.showToast(this, ZenvoNoPaySdk.getStringByName("google_play_no_product"));
            }else {
                billingHelper.queryInventoryAsync(inventoryListener);
            }
        }catch (Exception e){
            e.printStackTrace();
            ToastUtil.showToast(this, ZenvoNoPaySdk.getStringByName("google_play_not_install_tip"));
        }
    }

    /**
     * Posts the order_id together with the purchase token to the payment API. The server reply,
     * not the local purchase, triggers the success callback.
     */
    private void submitOrderToServer(final Purchase purchase){
        try{
            JSONObject jo = new JSONObject(orderResponse);
            // getString throws if order_id is missing; the outer catch only prints it, so no
            // listener callback fires.
            final String order_id = jo.getString("order_id");
            PayOrderApi.getInstance().payGooglePlay(this, order_id, purchase.getToken(), new RequestCallback() {
                @Override
                public void succeedOnResult(Object o) {
                    handleOrderResponse((String)o);
                }

                @Override
                public void beginOnNetWork() {

                }

                @Override
                public void failedOnError(int i, String s) {
                    notifyPayFailure();
                }

                // The success callback and the pay report run before the reply is parsed. The VIP
                // check expects the shape data.data.third_product_id.
                public void handleOrderResponse(String response){
                    try{
                        notifyPaySuccess();
                        NoticeUtil.reportPay(orderInfo, ZenvoNoPaySdk.getInstance().getCurrentUser());
                        JSONObject jo = new JSONObject(response);
                        JSONObject data = jo.getJSONObject("data");
                        if (data != null){
                            JSONObject google_data = data.getJSONObject("data");
                            if (google_data != null){
                                String productID = google_data.getString("third_product_id");
                                // Any product id containing "remove_ad" sets the VIP flag; for
                                // example "remove_ad_pack" matches, while "coins_100" does not.
                                if (!TextUtils.isEmpty(productID) && productID.contains("remove_ad")) {
                                    NoticeUtil.setVip(true);
                                }
                            }
                        }
                        finish();
                    }catch (Exception e){

                    }

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
     * 结束时释放结算资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (billingHelper != null) {
                // The helper is disposed and nulled so the null check in onActivityResult skips it
                // afterwards.
                billingHelper.dispose();
                billingHelper = null;
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 10001 are forwarded, and only while the helper exists.
        if (requestCode == 10001 && billingHelper != null) {
            Log.e("GamePayNoScreenActivity","mHelper.handleActivityResult");
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

}
