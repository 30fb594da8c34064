/*
 * Binds order records to rows showing the goods name and order id. The row layout is chosen once,
 * from type.
 */
package com.zenvono.pay.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zenvono.pay.entity.PayRecord;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.List;

/**
 * 订单记录列表。type 0 为支付记录（行布局 "item_pay_record"），1 为充值记录（"item_recharge_record"）；
 * 两种布局都有商品名 "tv_goods_name" 和订单号 "tv_order_id"。
 */
public class RecordAdapter extends CommonAdapter<PayRecord> {

    public RecordAdapter(Context context, List<PayRecord> records, int type) {
        // Only type 1 picks the recharge layout. Any other value, 0 or otherwise, falls back to
        // the pay record layout.
        super(context, ResourceUtil.getLayoutId(context, type == 1 ? "item_recharge_record" : "item_pay_record"), records);
    }

    @Override
    public void convert(ViewHolder holder, PayRecord record) {
        ((TextView) holder.getView(ResourceUtil.getId(context, "tv_goods_name"))).setText(record.getGoodsName());
        ((TextView) holder.getView(ResourceUtil.getId(context, "tv_order_id"))).setText(record.getId());
    }
}
