/*
 * Carries one purchase. The constructor fixes the four values the game supplies, while productId
 * and generateOrderId start null and are filled later through their setters. It is Serializable,
 * so the whole order can be passed as one object.
 */
package com.zenvono.pay.entity;

import java.io.Serializable;

/**
 * 游戏订单信息
 */
public class OrderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 商品名称 */
    private String goodsName;
    /** 支付金额，如 "6.00" */
    private String payAmount;
    /** 商品描述 */
    private String goodsDesc;
    /** 游戏(CP)订单号 */
    private String orderId;
    /** 商品id */
    private String productId;
    /** 平台生成的订单号 */
    private String generateOrderId;

    public OrderInfo(String goodsName, String payAmount, String goodsDesc, String orderId) {
        this.goodsName = goodsName;
        this.payAmount = payAmount;
        this.goodsDesc = goodsDesc;
        this.orderId = orderId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    /**
     * Returned as the text given, e.g. "6.00", with no parsing or rounding here.
     */
    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGenerateOrderId() {
        return generateOrderId;
    }

    /**
     * Stores the platform's order number; orderId keeps the game's own number, so the two stay
     * separate values.
     */
    public void setGenerateOrderId(String generateOrderId) {
        this.generateOrderId = generateOrderId;
    }
}
