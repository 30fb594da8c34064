/*
 * Shows one card passed in through the intent. onCreateView looks up the fields inside the freshly
 * inflated layout, and initData fills them from the Card. The card's type decides which game name
 * appears and whether the rule or the state icon is shown.
 */
package com.zenvono.pay.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.Card;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.LogUtil;

import java.util.Locale;

/**
 * 我的卡券详情
 */
public class CardDetailActivity extends BaseActivity {

    private Card card;
    private ImageView stateIcon;
    private TextView sumText, gameText, ruleText, timeText, nameText, methodText;

    @Override
    public View onCreateView() {
        // Views are found within the inflated layout, because setContentView has not run yet at
        // this point.
        View view = inflateViewByXML("activity_card_detail");
        //初始化控件
        stateIcon = (ImageView) findViewByName(view, "iv_state");
        sumText = (TextView) findViewByName(view, "af_card_sum");
        gameText = (TextView) findViewByName(view, "af_card_game");
        ruleText = (TextView) findViewByName(view, "af_card_rule");
        nameText = (TextView) findViewByName(view, "af_card_name");
        timeText = (TextView) findViewByName(view, "af_card_time");
        methodText = (TextView) findViewByName(view, "af_card_method");
        return view;
    }


    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySdk.getStringByName("af_card_content1");
    }

    @Override
    protected void initData() {
        card = (Card) getIntent().getSerializableExtra("CardDetailActivity");//数据传递
        LogUtil.e("CardDetailActivity","卡券详情:"+ card.toString());
        if (card != null) {
            // A date range is shown only for an unused card with both timestamps set; otherwise
            // the fixed text af_date_used2 is used.
            if (!card.isUsed() && card.getStartTime() != 0 && card.getEndTime() != 0) {
                // Locale.ENGLISH keeps the formatted numbers in ASCII digits whatever the device
                // locale.
                timeText.setText(String.format(Locale.ENGLISH, ZenvoNoPaySdk.getStringByName("af_date_used"), AppUtil.formatDate(card.getStartTime()), AppUtil.formatDate(card.getEndTime())));
            } else {
                timeText.setText(ZenvoNoPaySdk.getStringByName("af_date_used2"));
            }
            // Type 1 shows the gift game and the state icon; type 2 shows the game and its rule.
            // Any other type leaves these views as they were inflated.
            if (card.getType() == 1) {
                gameText.setText(ZenvoNoPaySdk.getStringByName("af_gift_game") + card.getGiftGameName());
                ruleText.setVisibility(View.GONE);
                stateIcon.setVisibility(View.VISIBLE);
            } else if (card.getType() == 2) {
                gameText.setText(ZenvoNoPaySdk.getStringByName("af_gift_game") + card.getGameName());
                ruleText.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.GONE);
                ruleText.setText(card.getRule());
            }
            nameText.setText(card.getName());
            // The sum is rounded to a whole number after the yen sign, so 9.5 shows as ¥10.
            sumText.setText("\u00a5" + Math.round(card.getSum()));
            methodText.setText(card.getMethod());
        }
    }
}
