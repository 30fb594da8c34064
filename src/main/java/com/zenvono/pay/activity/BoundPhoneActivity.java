/*
 * Binds or changes the logged-in user's phone number through an SMS code. The user picks an area
 * code, which defaults to the first configured area and can be replaced with one returned from
 * ChoiceAreaCodeActivity. The user then requests a code, which starts a countdown on the code
 * button, and confirms. Both network calls send the area code joined directly to the typed number.
 * When binding succeeds, the number is saved to the local user record, result 155 is set, and the
 * activity closes.
 */
package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.db.UserDao;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.entity.AreaCode;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.CodeTimer;
import com.zenvono.commonapi.util.ToastUtil;
import com.zenvono.pay.view.ClearEditText;

/**
 * SDK绑定手机号
 *
 */
public class BoundPhoneActivity extends BaseActivity {

    ClearEditText phoneInput;
    Button codeButton, confirmButton;
    EditText codeInput;
    RelativeLayout areaLayout;
    TextView areaText, hintText;
    private CodeTimer timer;
    /**
     * Read once when the activity is constructed. It may be null if no user is logged in; bindPhone
     * then has no local user to save the phone to.
     */
    private UserInfo userInfo = ZenvoNoPaySdk.getInstance().getCurrentUser();
    AreaCode areaCode;

    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySdk.getStringByName("bind_phone");
    }

    @Override
    public View onCreateView() {
        return inflateViewByXML("activity_bound_phone");
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initView() {
        super.initView();
        // The window-wide lookup works because BaseActivity has already called setContentView
        // before initView.
        areaLayout = (RelativeLayout) findViewByName("rl_area");
        phoneInput = (ClearEditText) findViewByName("et_phone");
        codeInput = (EditText) findViewByName("et_code");
        codeButton = (Button) findViewByName("btn_code");
        confirmButton = (Button) findViewByName("btn_affirm");
        areaText = (TextView) findViewByName("tv_area");
        hintText = (TextView) findViewByName("tv_hint");
        setClickListeners(areaLayout, codeButton, confirmButton);
        // The list of configured areas must hold at least one entry, or this throws.
        areaCode = SdkConfig.areas.get(0);
        areaText.setText("+"+areaCode.getAreaCode());

        // The timer is bound to the code button and started only after a code was sent.
        timer = new CodeTimer(this, codeButton);

        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.phone)) {
                // When a phone is already bound, a masked copy is shown and the title switches to
                // the change-phone text.
                String oldPhone = String.format(getString("old_bind_phone_hint"), AppUtil.maskTail(userInfo.phone));
                hintText.setText(oldPhone);
                hintText.setVisibility(View.VISIBLE);
                setTitleText(getString("change_bind_phone"));
            }
        }
    }

    @Override
    protected void onMyClick(View v) {
        if (v == confirmButton) {
            confirmBind();
        } else if (v == codeButton) {
            getCode();
        } else if (v == areaLayout) {
            // Request code 10000 is matched in onActivityResult together with result code 10010.
            startActivityForResult(new Intent(this,ChoiceAreaCodeActivity.class),10000);
        }
    }

    private void getCode() {
        String phone = phoneInput.getText().toString().trim();
        // Only emptiness is checked here; the number's format is left to the server.
        if (!AppUtil.isNotEmpty(phone)) {
            showShortToast(getString("need_input_phone"));
            return;
        }
        requestSmsCode(phone);
    }

    private void confirmBind() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (!AppUtil.isNotEmpty(phone)) {
            showShortToast(getString("need_input_phone"));
            return;
        }
        // Binding goes ahead only when the code passes AppUtil.isSixDigitCode; otherwise a toast
        // asks for a correct code.
        if (!AppUtil.isSixDigitCode(code)) {
            showShortToast(getString("need_input_correct_code"));
            return;
        }
        bindPhone(phone, code);
    }


    private void requestSmsCode(final String phone) {
        // The area code and number are concatenated with no separator or plus sign, so area 86 and
        // number 5551234 are sent as 865551234.
        AccountApi.getInstance().sendBindPhoneSms(this, areaCode.getAreaCode() + phone, new ResponseCallback(this) {

            @Override
            public void beginOnNetWork() {
                showLoading();
                // Disabling the button stops repeated requests; both the failure and the result
                // paths turn it back on.
                codeButton.setClickable(false);
            }

            @Override
            public void failedOnError(int code, String msg) {
                dismissLoading();
                showShortToast(getString("code_get_fail"));
                codeButton.setClickable(true);
            }

            @Override
            public void onResult(int code, String msg) {
                dismissLoading();
                codeButton.setClickable(true);
                try {
                    // A code of 1 means success. Only then does the countdown timer start
                    // on the code button.
                    if (code == 1) {
                        ToastUtil.showToast(getActivity(), AppUtil.getInputCodeMessage());
                        timer.start();
                    } else {
                        showShortToast(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception while handling the result falls back to the same path as a
                    // network failure.
                    this.failedOnError(0, "");
                }
            }
        });
    }

    private void bindPhone(final String phone, String code) {
        AccountApi.getInstance().bindPhone(this, areaCode.getAreaCode()+ phone, code, new ResponseCallback(this) {

            @Override
            public void beginOnNetWork() {
                showLoading();
                // The confirm button stays disabled until the server answers or the call fails.
                confirmButton.setClickable(false);
            }

            @Override
            public void failedOnError(int error, String msg) {
                dismissLoading();
                // A failed bind only restores the button and shows no message.
                confirmButton.setClickable(true);
            }

            @Override
            public void onResult(int code, String msg) {
                dismissLoading();
                confirmButton.setClickable(true);
                if (code == 1) {
                    showShortToast(ZenvoNoPaySdk.getStringByName("af_bind_succ"));
                    if (userInfo != null) {
                        // The saved phone keeps the area code prefix, matching what was sent to
                        // the server.
                        userInfo.setPhone(areaCode.getAreaCode() + phone);
                        UserDao.getInstance(getActivity()).saveUser(userInfo);
                    }
                    // Result code 155 tells the caller that the phone was bound.
                    setResult(155);
                    finish();
                } else {
                    showShortToast(msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs the timer's finish handler as the screen is destroyed.
        timer.onFinish();
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10000 && resultCode == 10010){
            // The returned area code is read from the extra named get_area; a null value keeps the
            // current area.
            AreaCode areaCode = (AreaCode) data.getSerializableExtra("get_area");
            if(areaCode != null){
                this.areaCode = areaCode;
                areaText.setText("+"+areaCode.getAreaCode());
            }
        }
    }
}
