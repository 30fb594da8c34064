/*
 * Shows the SDK's user menu as a dialog sized by AppUtil.setDialogWidth, with red dots read from
 * FloatBallMgr. A tap on any entry first dismisses the menu, then starts the matching screen from
 * the host activity.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvono.pay.FloatBallMgr;
import com.zenvono.pay.activity.UCenterActivity;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.Navigator;

/**
 * 用户中心菜单
 * Each entry closes the menu and opens one SDK screen: the user centre, recharge, messages, gift
 * bags, cards or customer service. The message and gift entries carry the float ball's red dots.
 */
public class UserCenterDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private View contentView;
    private View userCenterItem;
    private View rechargeItem;
    private View messageItem;
    private View giftItem;
    private View cardItem;
    private View serviceItem;

    public UserCenterDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        contentView = inflateViewByXML("dialog_user_center");
        userCenterItem = findViewByName(contentView, "ll_user_center");
        rechargeItem = findViewByName(contentView, "ll_recharge");
        messageItem = findViewByName(contentView, "ll_message");
        giftItem = findViewByName(contentView, "ll_gift");
        cardItem = findViewByName(contentView, "ll_card");
        serviceItem = findViewByName(contentView, "ll_service");
        // The dots reflect FloatBallMgr's flags at the moment the dialog is built; they are not
        // refreshed while it is open, so a new dialog is needed to pick up changes.
        findViewByName(contentView, "iv_msg_tip").setVisibility(
                FloatBallMgr.getInstance().getHasMessage() ? View.VISIBLE : View.GONE);
        findViewByName(contentView, "iv_gift_tip").setVisibility(
                FloatBallMgr.getInstance().getHasGift() ? View.VISIBLE : View.GONE);
        userCenterItem.setOnClickListener(this);
        rechargeItem.setOnClickListener(this);
        messageItem.setOnClickListener(this);
        giftItem.setOnClickListener(this);
        cardItem.setOnClickListener(this);
        serviceItem.setOnClickListener(this);
        findViewByName(contentView, "iv_close").setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets only the layout's own background show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(contentView);
        // Touching outside closes the menu, like the close icon.
        setCanceledOnTouchOutside(true);
        AppUtil.setDialogWidth(activity, this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first covers every click, so the close icon, which matches no branch below,
        // just closes the menu.
        dismiss();
        if (v == userCenterItem) {
            // The user centre is started directly; every other entry goes through Navigator.
            activity.startActivity(new Intent(activity, UCenterActivity.class));
        } else if (v == rechargeItem) {
            Navigator.openRecharge(activity);
        } else if (v == messageItem) {
            Navigator.openMessages(activity);
        } else if (v == giftItem) {
            Navigator.openGiftBags(activity);
        } else if (v == cardItem) {
            Navigator.openCards(activity);
        } else if (v == serviceItem) {
            Navigator.openCustomerService(activity);
        }
    }
}
