/*
 * A dropdown list of saved accounts that owns its own adapter over a list supplied by the caller.
 * setAccountData hands in the list and the text padding and attaches the adapter. refreshUserData
 * marks the row whose token equals the current one. A row click reports that user. The delete
 * button removes the user from UserDao and from the same list object, then notifies the delete
 * listener and, if the list is now empty, the empty listener. Because removal changes the caller's
 * list in place, the caller sees the shorter list too.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.List;

/**
 * 已保存账号的下拉列表。每行布局 "item_account"：账号名 "tv_username"，删除按钮 "iv_delete"。
 * 点一行选中该账号，点删除从数据库和列表中删掉；删空时通知 OnDataEmptyListener。
 */
public class AccountListView extends ListView {

    /**
     * 选中某个账号
     */
    public interface OnItemClickListener {
        void onItemClick(UserInfo user);
    }

    /**
     * 删除了某个账号，userList 是删除后的列表
     */
    public interface OnDeleteListener {
        void onDelete(List<UserInfo> userList, UserInfo delUser);
    }

    /**
     * 账号全部删完
     */
    public interface OnDataEmptyListener {
        void onDataEmpty();
    }

    /**
     * This is the caller's own List instance, and deleteUser removes from it directly, so it must
     * be mutable.
     */
    private List<UserInfo> users;
    private int textPaddingLeft;
    /** 当前登录账号的 token，对应的一行标为选中 */
    private String currentToken;
    private OnItemClickListener onItemClickListener;
    private OnDeleteListener onDeleteListener;
    private OnDataEmptyListener onDataEmptyListener;
    private final AccountAdapter adapter = new AccountAdapter();

    public AccountListView(Context context) {
        this(context, null);
    }

    public AccountListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置账号数据；paddingLeft 让账号名与输入框里的文字对齐
     */
    public void setAccountData(List<UserInfo> users, int paddingLeft) {
        this.users = users;
        this.textPaddingLeft = paddingLeft;
        // Setting the adapter again on each call makes the ListView query getCount against the new
        // list.
        setAdapter(adapter);
    }

    /**
     * 按当前 token 重新标出当前账号
     */
    public void refreshUserData(String token) {
        this.currentToken = token;
        // Only a redraw is needed, because getView reads currentToken each time a row is bound.
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }

    public void setListener(OnDataEmptyListener listener) {
        this.onDataEmptyListener = listener;
    }

    /**
     * The order matters: the database row goes first, then the in-memory entry, then the redraw,
     * and only then the listeners, so onDelete already receives the list without delUser. For
     * example, with two accounts, deleting one calls onDelete with a one-element list and skips
     * onDataEmpty; deleting the last calls both.
     */
    private void deleteUser(UserInfo user) {
        UserDao.getInstance(getContext()).deleteUser(user.getUid(), user.getUsername());
        users.remove(user);
        adapter.notifyDataSetChanged();
        if (onDeleteListener != null) {
            onDeleteListener.onDelete(users, user);
        }
        if (users.isEmpty() && onDataEmptyListener != null) {
            onDataEmptyListener.onDataEmpty();
        }
    }

    private class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list, as before setAccountData, shows zero rows instead of throwing.
            return users == null ? 0 : users.size();
        }

        @Override
        public UserInfo getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = getContext();
            if (convertView == null) {
                // attachToRoot is false, so the row keeps the layout params from its XML while the
                // ListView attaches it itself.
                convertView = LayoutInflater.from(context).inflate(
                        ResourceUtil.getLayoutId(context, "item_account"), parent, false);
            }
            // The click listeners below are set again on every bind, so a recycled row always acts
            // on the user now at its position, not the one it was first built for.
            final UserInfo user = getItem(position);
            TextView nameText = convertView.findViewById(ResourceUtil.getId(context, "tv_username"));
            View deleteView = convertView.findViewById(ResourceUtil.getId(context, "iv_delete"));
            nameText.setPadding(textPaddingLeft, nameText.getPaddingTop(),
                    nameText.getPaddingRight(), nameText.getPaddingBottom());
            // The nickname is shown when it is non-empty, and the username otherwise.
            nameText.setText(TextUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname());
            // The selected state drives the highlight, and a null currentToken selects no row.
            nameText.setSelected(currentToken != null && currentToken.equals(user.getToken()));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(user);
                    }
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteUser(user);
                }
            });
            return convertView;
        }
    }
}
