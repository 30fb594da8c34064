/*
 * Shows the signed-in user's name, phone, email and verification state, and sends taps on five
 * rows to the password, phone, email, verification and sub-account screens. Views are looked up by
 * resource name in initView. The text is filled in onResume, so it refreshes each time the page
 * returns to the front; with no current user, the views keep the text from the layout.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.Navigator;

/**
 * 我的账号：显示当前账号的绑定和实名状态，并进入修改密码、绑定手机、绑定邮箱、实名认证、子账号页面
 */
public class AccountActivity extends BaseActivity {

    private TextView accountText;
    private TextView phoneText;
    private TextView emailText;
    private TextView realNameText;
    private View revisePwdLayout;
    private View bindPhoneLayout;
    private View bindEmailLayout;
    private View realNameLayout;
    private View sonAccountLayout;

    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySdk.getStringByName("af_my_account");
    }

    @Override
    public View onCreateView() {
        return inflateViewByXML("activity_account");
    }

    @Override
    protected void initView() {
        accountText = findViewByName("tv_account");
        phoneText = findViewByName("tv_phone");
        emailText = findViewByName("tv_email");
        realNameText = findViewByName("tv_real_name");
        revisePwdLayout = findViewByName("rl_revise_pwd");
        bindPhoneLayout = findViewByName("rl_bind_phone");
        bindEmailLayout = findViewByName("rl_bind_email");
        realNameLayout = findViewByName("rl_real_name");
        sonAccountLayout = findViewByName("rl_son_account");
        setClickListeners(revisePwdLayout, bindPhoneLayout, bindEmailLayout, realNameLayout, sonAccountLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从绑定、实名页面返回时刷新显示
        showUserInfo();
    }

    private void showUserInfo() {
        UserInfo user = ZenvoNoPaySdk.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        String unbind = ZenvoNoPaySdk.getStringByName("af_unbind");
        accountText.setText(user.getUsername());
        // TextUtils.isEmpty treats null and empty alike, so both show the unbound label; otherwise
        // the number passes through AppUtil.maskTail before display.
        phoneText.setText(TextUtils.isEmpty(user.getMobile()) ? unbind : AppUtil.maskTail(user.getMobile()));
        emailText.setText(TextUtils.isEmpty(user.getEmail()) ? unbind : user.getEmail());
        // Chooses between two string names by the user's authentication flag.
        realNameText.setText(getString(user.isAuthenticated() ? "already_real_name" : "no_condition"));
    }

    @Override
    protected void onMyClick(View v) {
        // Compares by identity against the views stored in initView, so taps on any other view do
        // nothing here.
        if (v == revisePwdLayout) {
            startActivity(new Intent(this, RevisePasswordActivity.class));
        } else if (v == bindPhoneLayout) {
            Navigator.openBindPhone(this);
        } else if (v == bindEmailLayout) {
            Navigator.openBindEmail(this);
        } else if (v == realNameLayout) {
            startActivity(new Intent(this, RealNameActivity.class));
        } else if (v == sonAccountLayout) {
            startActivity(new Intent(this, SonAccountActivity.class));
        }
    }
}
