/*
 * Gives subclasses two Facebook flows that both start with FacebookSignIn.logIn and differ in what
 * they do with the returned id. Login sends id and email to AccountApi.facebookLogin and, on
 * success, makes the user current, saves it and reports events; only when an SDK listener exists
 * does it also close every activity and notify that listener. Binding sends the id to
 * AccountApi.bindOauth and then calls the optional BindCallback. Cancelling either flow is only
 * logged, and each request shows a loading view until a result or error arrives.
 */
package com.zenvono.pay.activity;

import com.facebook.signin.FacebookSignIn;
import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.NoticeUtil;

/**
 * 可使用Facebook账号的页面：Facebook登录，以及把Facebook账号绑定到当前用户
 */
public abstract class BaseFacebookLoginActivity extends BaseActivity {

    /**
     * 绑定Facebook成功的回调
     */
    public interface BindCallback {
        void onBindSuccess();
    }

    /**
     * Facebook登录：取得Facebook账号后，用它登录SDK
     */
    protected void startFacebookLogin() {
        FacebookSignIn.logIn(this, new FacebookSignIn.Callback() {
            @Override
            public void onSuccess(String userId, String email) {
                loginWithFacebookAccount(userId, email);
            }

            @Override
            public void onCancel() {
                LogUtil.i(getTag(), "facebook登录取消");
            }
        });
    }

    /**
     * 绑定Facebook：取得Facebook账号后，把它绑定到当前用户
     */
    protected void bindFacebook(final BindCallback callback) {
        FacebookSignIn.logIn(this, new FacebookSignIn.Callback() {
            @Override
            public void onSuccess(String userId, String email) {
                bindFacebookAccount(userId, callback);
            }

            @Override
            public void onCancel() {
                LogUtil.i(getTag(), "facebook绑定取消");
            }
        });
    }

    private void loginWithFacebookAccount(String openid, String email) {
        // Read once before the request, so the outcome goes to whichever listener was set at that
        // moment.
        final ZenvoNoSDKListener sdkListener = ZenvoNoPaySdk.getInstance().getSdkListener();
        AccountApi.getInstance().facebookLogin(this, openid, email, new ResponseCallback(this) {
            @Override
            public void beginOnNetWork() {
                showLoading();
                LogUtil.i(getTag(), "开始facebook登录");
            }

            @Override
            public void onResult(int code, String data) {
                dismissLoading();
                // A code of 1 means success; any other code treats data as a message for the user.
                if (code == 1) {
                    // A null user means the data could not be parsed, and that case goes through
                    // failedOnError, so loading is dismissed and the failure is reported the same
                    // way as a network error.
                    UserInfo user = UserInfo.fromJson(data);
                    if (user != null) {
                        ZenvoNoPaySdk.getInstance().setCurrentUser(user);
                        NoticeUtil.reportRemoveLogin(user);
                        UserDao.getInstance(getActivity()).saveUser(user);
                        // 1: 注册
                        if (user.getType() == 1) {
                            NoticeUtil.reportFacebookRegister(user.getUserId());
                        }
                        // Without a listener the user is still made current and saved, but
                        // activities stay open and no services start.
                        if (sdkListener != null) {
                            // Closing the activities comes before starting services and the
                            // success callback, so the game is told of the login only after the
                            // SDK screens have been told to finish.
                            finishAll();   //清空所有activity
                            ZenvoNoPaySdk.getInstance().startSdkServices();
                            NoticeUtil.reportLoginOrRegister(user);
                            sdkListener.onLoginSuccess(user.getUserId(), user.getUserToken());
                        }
                    } else {
                        // The message passed on is the text json followed by the localized
                        // af_parse_exception string.
                        failedOnError(code, "json" + ZenvoNoPaySdk.getStringByName("af_parse_exception"));
                    }
                } else {
                    // For other codes only a toast appears; the SDK listener hears nothing.
                    showShortToast(data);
                }
            }

            @Override
            public void failedOnError(int code, String message) {
                dismissLoading();
                LogUtil.i(getTag(), "facebook登录失败");
                // Network failures reach the game through onLoginFailure only when a listener
                // exists.
                if (sdkListener != null) {
                    sdkListener.onLoginFailure(message);
                }
            }
        });
    }

    private void bindFacebookAccount(String openid, final BindCallback callback) {
        // Only the Facebook id is sent, under the facebook type; the email returned by sign-in is
        // not used.
        AccountApi.getInstance().bindOauth(this, "facebook", openid, new ResponseCallback(this) {
            @Override
            public void beginOnNetWork() {
                showLoading();
            }

            @Override
            public void onResult(int code, String data) {
                dismissLoading();
                if (code == 1) {
                    showShortToast(ZenvoNoPaySdk.getStringByName("af_bind_succ"));
                    // callback may be null, in which case success only shows the toast.
                    if (callback != null) {
                        callback.onBindSuccess();
                    }
                } else {
                    showShortToast(data);
                }
            }

            @Override
            public void failedOnError(int code, String message) {
                dismissLoading();
                // A failed bind is only logged; no toast or callback follows.
                LogUtil.i(getTag(), "facebook绑定失败");
            }
        });
    }
}
