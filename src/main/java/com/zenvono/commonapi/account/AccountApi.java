/*
 * Singleton front for the account, login, user-profile and app-information endpoints. Each public
 * method pairs a relative endpoint path with a parameter map from one of the private static
 * builders, newParams or the inherited buildPageParams. It passes both, with the caller's
 * RequestCallback unchanged, to NetRequest.request, or to requestShowingErrors for the heartbeat.
 * The token field is the only instance state: it is set and read through setToken and getToken,
 * and HttpUtil.commonParams reads it through getInstance() to add _token to common-signed posts.
 * Device fields come from PhoneUtil's static values, read at the moment each map is built.
 */
package com.zenvono.commonapi.account;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zenvono.commonapi.BaseApi;
import com.zenvono.commonapi.net.NetRequest;
import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.commonapi.util.PhoneUtil;

import java.util.HashMap;
import java.util.Map;

public final class AccountApi extends BaseApi {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static AccountApi instance = new AccountApi();

	/**
	 * Set only through setToken; when it is null or empty, HttpUtil.commonParams leaves _token out
	 * of the common fields.
	 */
	private String token;

	/**
	 * The private constructor keeps the eagerly built instance as the only one.
	 */
	private AccountApi() {
	}

	public static AccountApi getInstance() {
		return instance;
	}

	/**
	 * Returns a new empty mutable map on each call, so entries one caller adds never leak into
	 * another request; used by endpoints that send no fields of their own.
	 */
	public static Map<String, String> newParams() {
		return new HashMap<String, String>();
	}

	/** 心跳 */
	private static Map<String, String> buildHeartbeatParams(int interval, int num) {
		// Both ints are sent as decimal strings, e.g. interval 30 and num 2 become "30" and "2".
		Map<String, String> params = new HashMap<String, String>();
		params.put("interval", String.valueOf(interval));
		params.put("num", String.valueOf(num));
		return params;
	}

	private static Map<String, String> buildUserSubParams(String userSubId) {
		Map<String, String> params = new HashMap<String, String>();
		// The value is stored as given; HashMap accepts a null value, so a null id still produces
		// the key.
		params.put("user_sub_id", userSubId);
		return params;
	}

	private static Map<String, String> buildTokenParams(String token) {
		Map<String, String> params = new HashMap<String, String>();
		// This map's _token is put after the common fields in HttpUtil.signParams, so a token
		// passed here wins over the stored one if both reach the same request.
		params.put("_token", token);
		return params;
	}

	private static Map<String, String> buildAppParams() {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the app version and device id from PhoneUtil, read when the map is built.
		params.put("app_version", PhoneUtil.versionName);
		params.put("_imei", PhoneUtil.uuid);
		return params;
	}

	private static Map<String, String> buildRegisterParams(String username,
			String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		// Registration sends the device id as _imei as well, while the login credentials map does
		// not.
		params.put("_imei", PhoneUtil.uuid);
		return params;
	}

	private static Map<String, String> buildCredentialParams(String username,
			String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		return params;
	}

	private static Map<String, String> buildMobileParams(String mobile) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		return params;
	}

	private static Map<String, String> buildBindPhoneParams(String mobile,
			String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("code", code);
		return params;
	}

	private static Map<String, String> buildPasswordParams(String oldPassword,
			String newPassword) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("old_password", oldPassword);
		params.put("new_password", newPassword);
		return params;
	}

	private static Map<String, String> buildResetParams(String code,
			String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		params.put("password", password);
		return params;
	}

	private static Map<String, String> buildAttestParams(String name,
			String card_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("card_id", card_id);
		return params;
	}

	private static Map<String, String> buildImeiParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("_imei", PhoneUtil.uuid);
		return params;
	}

	private static Map<String, String> buildGuestParams(String pass) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("_imei", PhoneUtil.uuid);
		// A null or empty password leaves the key out entirely rather than sending an empty value.
		if (!TextUtils.isEmpty(pass)) {
			params.put("password", pass);
		}
		return params;
	}

	private static Map<String, String> buildOauthParams(String type,
			String openid, String email) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		// forced is always the constant "1" for every type.
		params.put("forced", "1");
		params.put("openid", openid);
		// Null or empty email is normalised to "", so the email key is always present, e.g. null
		// becomes email="".
		if (TextUtils.isEmpty(email)) {
			params.put("email", "");
		} else {
			params.put("email", email);
		}
		return params;
	}

	private static Map<String, String> buildBindOauthParams(String type,
			String openid) {
		Map<String, String> params = new HashMap<String, String>();
		// Binding sends only type and openid; it has no forced or email field, unlike the login
		// builder.
		params.put("type", type);
		params.put("openid", openid);
		return params;
	}

	private static Map<String, String> buildEmailParams(String email) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		return params;
	}

	private static Map<String, String> buildEmailCodeParams(String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		return params;
	}

	private static Map<String, String> buildPushKeyParams(String pushKey) {
		Map<String, String> params = new HashMap<String, String>();
		// The push key is sent under the name device_key.
		params.put("device_key", pushKey);
		return params;
	}

	/** 初始化时上传的设备信息 */
	private static Map<String, String> buildInitParams() {
		// Model and OS release come from android.os.Build, so they describe the running device.
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_version", PhoneUtil.versionName);
		params.put("_imei", PhoneUtil.uuid);
		params.put("model", Build.MODEL);
		params.put("os_version", Build.VERSION.RELEASE);
		return params;
	}

	private static Map<String, String> buildMessageParams(String messageId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("message_id", messageId);
		return params;
	}

    /**
     * 获取用户名接口
     */
    public void fetchUsername(Context context, RequestCallback<String> callback) {
        // Sends the app version and _imei only; the rest of the request is up to NetRequest.
        NetRequest.request(context, "api/account/username", buildAppParams(), callback);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 心跳
     */
    public void sendHeartbeat(Context context, int interval, int num, String[] headers,
                              RequestCallback<String> callback) {
        // Unlike every other call here, this one uses the msa/v4 path and requestShowingErrors,
        // passing false and the caller's headers array.
        NetRequest.requestShowingErrors(context, "msa/v4/app/heartbeat", buildHeartbeatParams(interval, num), callback, false, headers);
    }

    /**
     * 注册
     *
     * @param context  上下文
     * @param username 用户名
     * @param password 密码
     */
    public void register(Context context, String username, String password, RequestCallback<String> callback) {
        NetRequest.request(context, "api/account/register", buildRegisterParams(username, password), callback);
    }

    /**
     * 登录
     */
    public void login(Context context, String username, String password, RequestCallback<String> callback) {
        // Login sends username and password only, without the device id that register adds.
        NetRequest.request(context, "api/account/login", buildCredentialParams(username, password), callback);
    }

    /**
     * token登录
     */
    public void tokenLogin(Context context, String token, RequestCallback<String> callback) {
        // The token is sent as a field but not stored; nothing here calls setToken.
        NetRequest.request(context, "api/account/token/login", buildTokenParams(token), callback);
    }

    /**
     * user_subid获取登录信息
     */
    public void loginWithUserSub(Context context, String userSubId, RequestCallback<String> callback) {
        // Same path as tokenLogin, but sends user_sub_id in place of _token.
        NetRequest.request(context, "api/account/token/login", buildUserSubParams(userSubId), callback);
    }

    /** 发送绑定手机验证码 */
    public void sendBindPhoneSms(Context context, String phone, RequestCallback<String> callback) {
        NetRequest.request(context, "api/user/sms_bind_phone", buildMobileParams(phone), callback);
    }

    /** 绑定手机号 */
    public void bindPhone(Context context, String mobile, String code,
                          RequestCallback<String> callback) {
        NetRequest.request(context, "api/user/bind_phone", buildBindPhoneParams(mobile, code), callback);
    }

    /**
     * 获取子账号列表
     */
    public void listUserSub(Context context, RequestCallback<String> callback) {
        // No fields of its own; the list depends on whatever session data the request layer
        // attaches.
        NetRequest.request(context, "api/user_sub/list", newParams(), callback);
    }

    /**
     * 新建子账号
     */
    public void createUserSub(Context context, RequestCallback<String> callback) {
        // No fields of its own, like listUserSub.
        NetRequest.request(context, "api/user_sub/new", newParams(), callback);
    }

    /** 通过旧密码重置密码 */
    public void resetPasswordByOld(Context context, String oldPsw,
            String newPsw, RequestCallback<String> callback) {
        NetRequest.request(context, "api/user/by_oldpassword_reset",
                buildPasswordParams(oldPsw, newPsw), callback);
    }

    /** 找回密码验证码 */
    public void sendResetPasswordSms(Context context, RequestCallback<String> callback) {
        // Sends no phone number, unlike sendBindPhoneSms, so the target number is not chosen by
        // this call.
        NetRequest.request(context, "api/user/sms_phone_reset_password", newParams(), callback);
    }

    /** 用手机号找回密码 */
    public void resetPasswordByPhone(Context context, String code,
            String password, RequestCallback<String> callback) {
        NetRequest.request(context, "api/user/phone_reset_password",
                buildResetParams(code, password), callback);
    }

    /** 实名认证 */
    public void attestUser(Context context, String name, String card_id,
            RequestCallback<String> callback) {
        NetRequest.request(context, "api/user/attest",
                buildAttestParams(name, card_id), callback);
    }

    /**
     * 游客登录
     */
    public void guestLogin(Context context, String password, RequestCallback<String> callback) {
        // A null or empty password sends only the device id, as buildGuestParams shows.
        NetRequest.request(context, "api/account/guest/login",
                buildGuestParams(password), callback);
    }

    /**
     * 获取支付配置
     */
    public void fetchOrderConfig(Context context, RequestCallback<String> callback) {
        // The order configuration request sends only the device id.
        NetRequest.request(context, "api/pay/order/config", buildImeiParams(), callback);
    }

    /** 设置广告 */
    public void setAd(Context context, RequestCallback<String> callback) {
        NetRequest.request(context, "api/user/set/ad", newParams(), callback);
    }

    /** 第三方登录 */
    public void oauthLogin(Context context, String from, String openid, String email,
            RequestCallback<String> callback) {
        // The from argument is sent as the type field.
        NetRequest.request(context, "api/account/oauth/login",
                buildOauthParams(from, openid, email), callback);
    }

    /** Facebook登录 */
    public void facebookLogin(Context context, String openid, String email,
            RequestCallback<String> callback) {
        // Delegates to oauthLogin with a fixed type literal, so it sends the same fields,
        // including forced="1".
        oauthLogin(context, "facebook", openid, email, callback);
    }

    /** 绑定第三方账号 */
    public void bindOauth(Context context, String type, String openid,
            RequestCallback<String> callback) {
        NetRequest.request(context, "api/user/bind_oauth",
                buildBindOauthParams(type, openid), callback);
    }

    /** 获取绑定信息 */
    public void listBindings(Context context, RequestCallback<String> callback) {
        NetRequest.request(context, "api/user/bind_list", newParams(), callback);
    }

    /** 获取区域信息 */
    public void getArea(Context context, RequestCallback<String> callback) {
        NetRequest.request(context, "api/app/area", newParams(), callback);
    }

    /** 发送邮箱验证码 */
    public void sendEmailCode(Context context, String email,
            RequestCallback callback) {
        NetRequest.request(context, "api/user/email/send",
                buildEmailParams(email), callback);
    }

    /** 绑定邮箱 */
    public void bindEmail(Context context, String code,
            RequestCallback callback) {
        // Only the code is sent; the address is not repeated here.
        NetRequest.request(context, "api/user/email/bind",
                buildEmailCodeParams(code), callback);
    }

    /** 设置pushkey */
    public void setPushKey(Context context, String pushKey,
            RequestCallback<String> callback) {
        NetRequest.request(context, "api/user/push/set_key",
                buildPushKeyParams(pushKey), callback);
    }

    /** 初始化：上传设备信息，获取SDK配置 */
    public void fetchInitConfig(Context context, RequestCallback<String> callback) {
        // Sends the version, device id, model and OS release together in a single request.
        NetRequest.request(context, "api/app/init", buildInitParams(), callback);
    }

    /** 获取公告列表 */
    public void listNotices(Context context, RequestCallback<String> callback) {
        NetRequest.request(context, "api/app/notice/list", buildImeiParams(), callback);
    }

    /** 获取会员状态 */
    public void getVipStatus(Context context, RequestCallback<String> callback) {
        NetRequest.request(context, "api/user/vip", newParams(), callback);
    }

    /** 获取消息列表（分页） */
    public void fetchMessages(Context context, int page, int pageSize,
            RequestCallback<String> callback) {
        // buildPageParams is inherited from BaseApi, since neither this class nor its imports
        // declare it.
        NetRequest.request(context, "api/user/message/list",
                buildPageParams(page, pageSize), callback);
    }

    /** 标记消息已读 */
    public void reportMessageRead(Context context, String messageId,
            RequestCallback<String> callback) {
        // The message id is sent as message_id.
        NetRequest.request(context, "api/user/message/read",
                buildMessageParams(messageId), callback);
    }

    /** 获取礼包列表（分页） */
    public void fetchGiftBag(Context context, int page, int pageSize,
            RequestCallback<String> callback) {
        // Uses the same paging builder as fetchMessages, with a different path.
        NetRequest.request(context, "api/user/gift/list",
                buildPageParams(page, pageSize), callback);
    }

}
