/*
 * Logs in without a screen by requesting a guest account as soon as the activity is created, using
 * a random 8-digit password. On code 1 with a parsable user, onLoginSucceeded makes it the current
 * user, saves it, starts SDK services, reports, notifies the game listener and closes all
 * activities. Every other outcome goes through failedOnError, which reports onLoginFailure and
 * closes this activity.
 */
package com.zenvono.pay.activity;

import android.os.Bundle;
import android.view.View;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.NoticeUtil;

/**
 *
 * 登录 无屏模式
 *
 */
public class LoginNoScreenActivity extends BaseActivity {

    private UserInfo account;
    @Override
    public String getAnfanTitle() {
        return null;
    }

    @Override
    public View onCreateView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerGuestAccount();
    }





    /**
     * Each pass truncates Math.random()*10 to a digit from 0 to 9; for example 0.73 gives 7.3,
     * which becomes 7. Because the digits are concatenated into a string, leading zeros are kept.
     */
    private String generateRandomDigits(int length){
        String ret = "";
        for (int i = 0; i < length; ++i) {
            int n = (int) (Math.random() * 10);
            ret = ret + n;
        }
        return ret;
    }


    private void registerGuestAccount(){
        final String password = generateRandomDigits(8);
        AccountApi.getInstance().guestLogin(this, password, new ResponseCallback(this) {
            @Override
            public void onResult(int code, String message) {
                LogUtil.e(getTag(), "登录成功");
                if (code == 1) {
                    account= UserInfo.parse(message);
                    if (account != null) {
                        NoticeUtil.reportOneKeyRegister(account);
                        onLoginSucceeded();
                    }
                    else{
                        // A response that does not parse into a user is treated as a failure.
                        failedOnError(code, message);
                    }
                } else {
                    // A non-success code shows the message and then fails the login.
                    showShortToast(message);
                    failedOnError(code, message);
                }
            }

            @Override
            public void beginOnNetWork() {
                LogUtil.i(getTag(), "开始登录");
            }

            @Override
            public void failedOnError(int code, String message) {
                // 无界面可重试：通知游戏登录失败并关闭空白页
                ZenvoNoPaySdk.getInstance().getSdkListener().onLoginFailure(message);
                finish();
            }
        });
    }

    /**
     * Everything except the report and the listener call depends on the current user being set
     * first.
     */
    private void onLoginSucceeded(){
        if (account != null) {
            //Use account
            ZenvoNoPaySdk.getInstance().setCurrentUser(account);
            NoticeUtil.reportRemoveLogin(account);
            //保存数据库
            UserDao.getInstance(getActivity()).saveUser(account);
            ZenvoNoPaySdk.getInstance().startSdkServices();
            // 同步会员状态/推送key需带 _token，须在 setCurrentUser 之后
            NoticeUtil.reportLoginOrRegister(account);
            ZenvoNoPaySdk.getInstance().getSdkListener().onLoginSuccess(account.getUserId(), account.getUserToken());
            // All activities are closed only after the game listener has received the user id and
            // token.
            finishAll(); //清空所有activity
        }
    }



}
