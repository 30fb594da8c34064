/*
 * Binds push messages to rows, showing each title, with a red dot shown only while the message is
 * unread.
 */
package com.zenvono.pay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.entity.PushMessage;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.List;

/**
 * 消息列表，行布局 "item_message"：标题 "tv_title"，未读红点 "iv_unread"
 */
public class MessageAdapter extends CommonAdapter<PushMessage> {

    public MessageAdapter(Context context, List<PushMessage> messages) {
        super(context, ResourceUtil.getLayoutId(context, "item_message"), messages);
    }

    @Override
    public void convert(ViewHolder holder, PushMessage message) {
        ((TextView) holder.getView(ResourceUtil.getId(context, "tv_title"))).setText(message.getTitle());
        // Visibility is set both ways on every bind, because a recycled row can still carry the
        // dot from an unread message.
        holder.getView(ResourceUtil.getId(context, "iv_unread")).setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
    }
}
