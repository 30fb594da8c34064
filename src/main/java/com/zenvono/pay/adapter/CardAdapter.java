package com.zenvono.pay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.entity.Card;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 我的卡券列表，行布局 "item_card"：名称 "tv_name"、面额 "tv_sum"、有效期 "tv_time"、已使用标记 "iv_used"
 */
public class CardAdapter extends CommonAdapter<Card> {

    public CardAdapter(Context context) {
        // Starts with an empty list, so the adapter has data before setCards is called.
        super(context, ResourceUtil.getLayoutId(context, "item_card"), new ArrayList<Card>());
    }

    public void setCards(List<Card> cards) {
        // The caller's list is used directly, not copied.
        mDatas = cards;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder holder, Card card) {
        ((TextView) holder.getView(ResourceUtil.getId(context, "tv_name"))).setText(card.getName());
        // Same format as the detail screen: the amount rounded to whole units after the yen sign.
        ((TextView) holder.getView(ResourceUtil.getId(context, "tv_sum"))).setText("\u00a5" + Math.round(card.getSum()));
        TextView timeText = (TextView) holder.getView(ResourceUtil.getId(context, "tv_time"));
        // Like the detail screen, the date range is shown only for an unused card with both times.
        if (!card.isUsed() && card.getStartTime() != 0 && card.getEndTime() != 0) {
            // The format string takes the start and end dates, formatted with a fixed English
            // locale.
            timeText.setText(String.format(Locale.ENGLISH, ResourceUtil.getStringByName(context, "af_date_used"),
                    AppUtil.formatDate(card.getStartTime()), AppUtil.formatDate(card.getEndTime())));
        } else {
            timeText.setText(ResourceUtil.getStringByName(context, "af_date_used2"));
        }
        // The used marker appears only for used cards.
        holder.getView(ResourceUtil.getId(context, "iv_used")).setVisibility(card.isUsed() ? View.VISIBLE : View.GONE);
    }
}
