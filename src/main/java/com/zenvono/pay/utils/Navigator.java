/*
 * Static helpers that open the SDK's screens from a given activity, setting the intent extras each
 * target reads, such as "url" and "title" for the web screen. The two binding screens start for a
 * result under request code 155, so the calling activity's onActivityResult has to check for that
 * code.
 */
package com.zenvono.pay.utils;

import android.app.Activity;
import android.content.Intent;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.activity.BindEmailActivity;
import com.zenvono.pay.activity.BoundPhoneActivity;
import com.zenvono.pay.activity.CardActivity;
import com.zenvono.pay.activity.GameGiftBagActivity;
import com.zenvono.pay.activity.MessageActivity;
import com.zenvono.pay.activity.RechargeActivity;
import com.zenvono.pay.activity.WebActivity;

public class Navigator {

    public static void openCustomerService(Activity activity) {
        Intent intent = new Intent(activity, WebActivity.class);
        // WebViewHelper.loadUrlFromIntent reads this "url" extra. An http or https address gets
        // the login token as a cookie before loading.
        intent.putExtra("url", SdkConfig.getPageService());
        // The title is looked up through the string id that ResourceUtil returns for the given
        // name. openCompanyInfo uses ZenvoNoPaySdk.getStringByName instead.
        intent.putExtra("title", activity.getResources().getString(ResourceUtil.getStringId(activity, "af_custom_service")));
        activity.startActivity(intent);
    }

    public static void openMessages(Activity activity) {
        activity.startActivity(new Intent(activity, MessageActivity.class));
    }

    public static void openCards(Activity activity) {
        activity.startActivity(new Intent(activity, CardActivity.class));
    }

    public static void openGiftBags(Activity activity) {
        activity.startActivity(new Intent(activity, GameGiftBagActivity.class));
    }

    public static void openRecharge(Activity activity) {
        activity.startActivity(new Intent(activity, RechargeActivity.class));
    }

    public static void openBindPhone(Activity activity) {
        Intent intent = new Intent(activity, BoundPhoneActivity.class);
        intent.putExtra("title", ZenvoNoPaySdk.getStringByName("bind_phone"));
        // Phone binding and email binding share request code 155, so a result handler cannot tell
        // them apart by the code alone.
        activity.startActivityForResult(intent, 155);
    }

    public static void openCompanyInfo(Activity mContext) {
        Intent intent =new Intent(mContext, WebActivity.class);
        intent.putExtra("title",ZenvoNoPaySdk.getStringByName("game_company_name"));
        intent.putExtra("url", SdkConfig.getProtocolUrl());
        intent.putExtra("finish_one", true);
        intent.putExtra("INVITE", true);
        mContext.startActivity(intent);
    }

    public static void openBindEmail(Activity mContext) {
        Intent intent = new Intent(mContext, BindEmailActivity.class);
        mContext.startActivityForResult(intent, 155);
    }


}
