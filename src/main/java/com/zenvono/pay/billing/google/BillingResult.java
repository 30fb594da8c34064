/*
 * Pairs a billing response code with a message. The stored message already ends with the code, so
 * new BillingResult(-1005, "User canceled.") reads "User canceled. (response: -1005)". isSuccess
 * is true only when the code equals RESULT_OK.
 */
package com.zenvono.pay.billing.google;

/**
 * Google Play 内购操作的结果：响应码 + 说明
 * 0 为成功；负数为 BillingHelper 自身的错误码（如 -1005 用户取消）
 */
public class BillingResult {
    private int response;
    private String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}
