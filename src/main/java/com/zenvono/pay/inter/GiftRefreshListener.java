/*
 * Callback receiving the gift whose display must be redrawn.
 */
package com.zenvono.pay.inter;

import com.zenvono.pay.entity.GiftInfo;

/**
 * 礼包状态变化(如领取后)需要刷新显示时回调
 */
public interface GiftRefreshListener {
    void onGiftRefresh(GiftInfo giftInfo);
}
