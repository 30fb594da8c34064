package com.zenvono.pay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.entity.GiftInfo;
import com.zenvono.pay.inter.GiftRefreshListener;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.PackageUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏礼包列表，行布局 "item_gift"：礼包名 "tv_gift_name"，领取按钮 "btn_get"。
 * Gifts are received in the game box app ("com.game.alarm"): the button opens it on the gift, or
 * opens the box download page when it is not installed. After opening the gift the row is
 * reported to the GiftRefreshListener, and a row flagged needRefresh shows "af_gift_check" instead
 * of "af_gift_get".
 */
public class GiftAdapter extends CommonAdapter<GiftInfo> {

    private static final String BOX_PACKAGE = "com.game.alarm";

    private final GiftRefreshListener refreshListener;

    public GiftAdapter(Context context, GiftRefreshListener refreshListener) {
        super(context, ResourceUtil.getLayoutId(context, "item_gift"), new ArrayList<GiftInfo>());
        this.refreshListener = refreshListener;
    }

    public void updateData(List<GiftInfo> gifts) {
        // The list is held by reference, not copied. A null list shows as empty.
        mDatas = gifts;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder holder, final GiftInfo gift) {
        ((TextView) holder.getView(ResourceUtil.getId(context, "tv_gift_name"))).setText(gift.name);
        Button getButton = (Button) holder.getView(ResourceUtil.getId(context, "btn_get"));
        // The text is set on every bind, both ways, so a recycled row never keeps the label of a
        // gift that needed a refresh.
        getButton.setText(ResourceUtil.getStringByName(context, gift.needRefresh ? "af_gift_check" : "af_gift_get"));
        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click checks again, so a box installed while the list is open is used from
                // the next click on.
                if (PackageUtil.isInstalled(context, BOX_PACKAGE)) {
                    PackageUtil.launchWithGift(context, gift, BOX_PACKAGE);
                    // refreshListener must not be null. It is called only on this branch, after
                    // the gift was opened in the box.
                    refreshListener.onGiftRefresh(gift);
                } else {
                    // When the box is missing, the listener is not told anything. The row keeps
                    // its text until the list is rebuilt.
                    AppUtil.openUrl(context, SdkConfig.getAfDownloadUrl());
                }
            }
        });
    }
}
