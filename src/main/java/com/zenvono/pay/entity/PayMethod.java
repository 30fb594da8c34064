/*
 * Describes one payment option: its type tag, its endpoint and a numeric pay type, all fixed in
 * the constructor and exposed through getters only.
 */
package com.zenvono.pay.entity;

/**
 * 支付方式
 */
public class PayMethod {

    /** 支付方式类型，如 "iap" */
    private String type;
    /** 支付接口地址 */
    private String api;
    private int payType;

    public PayMethod(String type, String api, int payType) {
        this.type = type;
        this.api = api;
        this.payType = payType;
    }

    public String getType() {
        return type;
    }

    public String getApi() {
        return api;
    }

    public int getPayType() {
        return payType;
    }
}
