/*
 * Lists sub-accounts by name and marks the one whose account id matches the SDK's current user.
 * addAccount appends to the same list the caller passed in, which the adapter shares by reference.
 */
package com.zenvono.pay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.SonAccount;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.List;

/**
 * 子账号列表，行布局 "item_son_account"：账号名 "tv_username"，当前登录的子账号显示 "iv_current"
 */
public class SonAccountAdapter extends CommonAdapter<SonAccount> {

    public SonAccountAdapter(Context context, List<SonAccount> accounts) {
        super(context, ResourceUtil.getLayoutId(context, "item_son_account"), accounts);
    }

    /**
     * 加到列表末尾（调用方自行 notifyDataSetChanged）
     */
    public void addAccount(SonAccount account) {
        // Appends to the list given to the constructor, so that list must be non-null and
        // growable. A fixed-size list such as one from Arrays.asList would throw here.
        mDatas.add(account);
    }

    public SonAccount getAccount(int position) {
        return mDatas.get(position);
    }

    @Override
    public void convert(ViewHolder holder, SonAccount account) {
        ((TextView) holder.getView(ResourceUtil.getId(context, "tv_username"))).setText(account.getUsername());
        // Looked up on every bind, so the mark follows a user change once the list redraws.
        UserInfo currentUser = ZenvoNoPaySdk.getInstance().getCurrentUser();
        // With no logged-in user, no row is marked. Ids are compared with equals, so a match
        // depends on the id value, not on the object.
        boolean current = currentUser != null && account.getAccountId().equals(currentUser.getAccountId());
        holder.getView(ResourceUtil.getId(context, "iv_current")).setVisibility(current ? View.VISIBLE : View.GONE);
    }
}
