/*
 * Singleton that builds request maps for order creation, point and balance changes, payment
 * requests, and paged record lists, then passes each map to NetRequest.request with a relative
 * path and the caller's callback. createFormOrder always sends subject, body and fee with
 * product_type "1". createOrder sends either product_id or those three fields, depending on the
 * OrderInfo. In both, caller-supplied exts are copied in last, so they override any built key of
 * the same name. The payment builders treat most fields as optional and leave out empty ones.
 */
package com.zenvono.commonapi.order;

import android.content.Context;
import android.text.TextUtils;

import com.zenvono.commonapi.BaseApi;
import com.zenvono.commonapi.net.NetRequest;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.pay.entity.OrderInfo;

import java.util.HashMap;
import java.util.Map;

public class PayOrderApi extends BaseApi {

	/**
	 * Created eagerly when the class loads; getInstance never returns null.
	 */
	private static PayOrderApi instance = new PayOrderApi();

	public static PayOrderApi getInstance() {
		return instance;
	}

	private PayOrderApi() {
	}

	/*
     * 按商品名称、描述和金额下单
     */
	public void createFormOrder(Context context, String subject, String body,
								String fee, HashMap<String, String> exts,
								RequestCallback<String> callback) {
		NetRequest.request(context, "api/pay/order/f/new", buildOrderParams(
				subject, body, fee, exts), callback);
	}

    /*
     * 按OrderInfo下单
     */
	public void createOrder(Context context, OrderInfo orderInfo,
			HashMap<String, String> exts, RequestCallback<String> callback) {
		NetRequest.request(context, "api/pay/order/new",
				buildOrderInfoParams(orderInfo, exts), callback);
	}

	/** 消费 */
	public void consume(Context context, int lbNum, int point,
			RequestCallback<String> callback) {
		// consume takes lbNum first, and the builder maps each argument to its own key.
		NetRequest.request(context, "api/user/consume",
				buildPayParamsInt(lbNum, point), callback);
	}

	/** 充值 */
	public void recharge(Context context, int point, int lbNum,
			RequestCallback<String> callback) {
		// recharge takes point first but passes (lbNum, point), so each value still lands in its
		// own key: recharge(ctx, 100, 5, cb) sends lb_num=5 and point=100.
		NetRequest.request(context, "api/user/recharge",
				buildPayParamsInt(lbNum, point), callback);
	}

	private static Map<String, String> buildPayParamsInt(int lbNum, int point) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("lb_num", String.valueOf(lbNum));
		params.put("point", String.valueOf(point));
		return params;
	}

	private static Map<String, String> buildOrderParams(String subject,
			String body, String fee, HashMap<String, String> exts) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("subject", subject);
		params.put("body", body);
		params.put("fee", fee);
		// product_type is always "1" for form orders unless exts replaces it.
		params.put("product_type", "1");
		if (exts != null) {
			// putAll runs after the fixed fields, so exts {fee:"2.00"} replaces the fee argument.
			params.putAll(exts);
		}
		return params;
	}

	private static Map<String, String> buildOrderInfoParams(
			OrderInfo orderInfo, HashMap<String, String> exts) {
		Map<String, String> params = new HashMap<String, String>();
		// orderInfo must not be null, since getProductId is called first; with no product id,
		// name, description and amount are sent, otherwise only product_id.
		if (TextUtils.isEmpty(orderInfo.getProductId())) {
			params.put("subject", orderInfo.getGoodsName());
			params.put("body", orderInfo.getGoodsDesc());
			params.put("fee", orderInfo.getPayAmount());
		} else {
			params.put("product_id", orderInfo.getProductId());
		}
		// vorderid is sent on both branches.
		params.put("vorderid", orderInfo.getOrderId());
		if (exts != null) {
			params.putAll(exts);
		}
		return params;
	}

	/** MyCard支付 */
	public void payMyCard(Context context, String orderId,
                          String pay_type, String callback, String balance,
                          RequestCallback<String> requestCallback) {
		// The String named callback becomes a form field; requestCallback is what receives the
		// result.
		NetRequest.request(context, "api/pay/mycard/request",
				buildCallbackParams(orderId, pay_type, callback, balance),
				requestCallback);
	}

    public void hideOrder(Context context, String orderId, RequestCallback<String> callback){
        // Built inline, and its path has no "api/" prefix, unlike the other calls here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderId);
        NetRequest.request(context, "order/hide", params, callback);
    }

    /**
     * 支付请求
     * @param url         请求地址
     * @param requestCallback  请求回调
     */
	public void sendPayRequest(Context context, String url, String orderId,
			String pay_type, String coupon_id, String callback,
			String balance_id, String balance,
			RequestCallback<String> requestCallback) {
		// The path comes from the caller, so one builder serves several payment endpoints.
		NetRequest.request(
				context,
				url,
				buildPayParams(orderId, pay_type, coupon_id, callback,
						balance_id, balance), requestCallback);
	}
	
	private static Map<String, String> buildPayParams(String orderId,
			String pay_type, String coupon_id, String callback,
			String balance_id, String balance) {
		Map<String, String> params = new HashMap<String, String>();
		// order_id and pay_type are always put, even when null; the four fields below are put only
		// when non-empty.
		params.put("order_id", orderId);
		params.put("pay_type", pay_type);
		if (!TextUtils.isEmpty(balance_id)) {
			params.put("balance_id", balance_id);
		}
		if (!TextUtils.isEmpty(callback)) {
			params.put("callback", callback);
		}
		if (!TextUtils.isEmpty(balance)) {
			params.put("balance", balance);
		}
		if (!TextUtils.isEmpty(coupon_id)) {
			params.put("coupon_id", coupon_id);
		}
		return params;
	}

	private static Map<String, String> buildCallbackParams(String orderId,
			String pay_type, String callback, String balance) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("pay_type", pay_type);
		// Here callback is put unconditionally, while balance is still left out when empty.
		params.put("callback", callback);
		if (!TextUtils.isEmpty(balance)) {
			params.put("balance", balance);
		}
		return params;
	}

	/** google支付 */
	public void payGooglePlay(Context context, String orderId, String token,
			RequestCallback<String> requestCallback) {
		// Sends the order id with the purchase token from the caller.
		NetRequest.request(context, "api/pay/googleplay/request",
				buildGooglePlayParams(orderId, token), requestCallback);
	}

	private static Map<String, String> buildGooglePlayParams(String orderId, String token) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("token", token);
		return params;
	}

	/** 支付记录（分页） */
	public void getPayRecords(Context context, int page, int pageSize,
			RequestCallback<String> callback) {
		// Paging comes from the inherited buildPageParams, the same as the two lists below.
		NetRequest.request(context, "api/pay/order/records",
				buildPageParams(page, pageSize), callback);
	}

	/** 充值记录（分页） */
	public void getRechargeRecords(Context context, int page, int pageSize,
			RequestCallback<String> callback) {
		NetRequest.request(context, "api/pay/recharge/records",
				buildPageParams(page, pageSize), callback);
	}

	/** 卡券列表（分页） */
	public void fetchCards(Context context, int page, int pageSize,
			RequestCallback<String> callback) {
		NetRequest.request(context, "api/user/card/list",
				buildPageParams(page, pageSize), callback);
	}

}
