/*
 * Counts down sixty seconds in one-second ticks, showing the remaining seconds on a button and
 * keeping it unclickable in a grey waiting style. When the count ends, the button gets back its
 * label, white text and green background, and becomes clickable again.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

import com.zenvono.pay.ZenvoNoPaySdk;

public class CodeTimer extends CountDownTimer {

    private Button button;
    private Context context;

    public CodeTimer(Context context, Button button) {

        // 60000 ms in all, with a tick every 1000 ms, so the button counts down from 60s.
        super(60000, 1000);

        this.context = context;

        this.button = button;

    }

    @Override
    public void onTick(long millisUntilFinished) {

        LogUtil.e("TimeCount", "onTick");

        button.setClickable(false);

        // Integer division drops the remainder, so 59400 ms left shows "59s".
        button.setText((millisUntilFinished / 1000) + "s"); //按钮+秒数

        button.setTextColor(Color.parseColor("#999999"));

        button.setBackgroundResource(ResourceUtil.getDrawableId(context, "bg_btn_time_wait"));

    }

    @Override
    public void onFinish() {

        LogUtil.e("TimeCount", "onFinish"); //结束

        button.setText(ZenvoNoPaySdk.getStringByName("anfan_get_auth_code"));

        button.setClickable(true); //恢复可点击

        button.setTextColor(Color.parseColor("#ffffff"));

        button.setBackgroundResource(ResourceUtil.getDrawableId(context, "bg_btn_green"));

        cancel(); //取消计时
    }

}
