/*
 * Single-method callback run when real-name verification succeeds.
 */
package com.zenvono.pay.inter;

/**
 * 实名认证成功回调
 */
public interface AuthSuccessListener {
    void onAuthSuccess();
}
