/*
 * Collects a real name and ID number, checks them locally, and submits them through
 * AccountApi.attestUser. Confirm runs its checks in order: name non-empty, name at least two
 * characters, ID non-empty, ID valid. When checkIdCard is set and the ID is not an adult's, a
 * RealNameConfirmDialog must be accepted before submitting. On success the submit callback updates
 * the shared current UserInfo. Each outcome rewrites resultJson, and every dismiss() hands the
 * latest resultJson to the SDK listener's onRealNameRegister.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.inter.AuthSuccessListener;
import com.zenvono.pay.inter.ConfirmListener;
import com.zenvono.pay.net.ResponseCallback;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.TitleView;

/**
 * 防沉迷弹框
 */
public class RealNameDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = RealNameDialog.class.getSimpleName();

    EditText realNameInput;

    EditText idNumberInput;

    Button confirmButton;

    private Button cancelButton;

    private Context context;

    private TitleView titleView;

    private LoadingDialog loadingDialog;

    private boolean cancelable;

    /**
     * Captured once when the dialog is constructed; a successful submission sets its real-name
     * fields in place.
     */
    UserInfo userInfo = ZenvoNoPaySdk.getInstance().getCurrentUser();//当前登录的用户信息

    String realName = "";
    String idNumber = "";
    /**
     * Starts as a cancel result, so closing before any server answer reports cancel;
     * submitRealName replaces it with a success or fail JSON string.
     */
    private String resultJson = "{\"status\":\"cancel\",\"msg\":\"" + ZenvoNoPaySdk.getStringByName("af_real_name_auth_cancel") + "\"}";
    /**
     * Both listeners are read from the SDK singleton once, at construction, not at the moment they
     * are called.
     */
    private  ZenvoNoSDKListener listener =ZenvoNoPaySdk.getInstance().getSdkListener();

    private  AuthSuccessListener authListener =ZenvoNoPaySdk.getInstance().getPluginListener();

    /**
     * When true, a valid ID that AppUtil.isAdult rejects must pass through the confirm prompt
     * before it is submitted.
     */
    private boolean checkIdCard;

    public void showToast(String text){
        Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
    }

    /**
     * cancelable controls both back-key cancellation and whether the cancel button is shown;
     * context must be an Activity because isContextAlive casts it.
     */
    public RealNameDialog(Context context,boolean cancelable, boolean checkIdCard){
        super(context);
        this.cancelable = cancelable;
        this.context = context;
        this.checkIdCard = checkIdCard;
    }

    @Override
    protected void onCreate(Bundle states) {
        super.onCreate(states);
        // The layout and view ids are resolved by name at runtime through ResourceUtil.
        View view = View.inflate(context, ResourceUtil.getLayoutId(context,"dialog_proving_real_name"),null);
        setContentView(view);

        realNameInput = view.findViewById(ResourceUtil.getId(context,"et_real_name"));
        idNumberInput = view.findViewById(ResourceUtil.getId(context,"et_id_number"));
        confirmButton = view.findViewById(ResourceUtil.getId(context,"btn_affirm"));
        cancelButton = view.findViewById(ResourceUtil.getId(context,"btn_cancel"));
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(ZenvoNoPaySdk.getStringByName("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(true);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleView = view.findViewById(ResourceUtil.getId(context,"title_view"));
        titleView.setTitleText(ResourceUtil.getStringByName(context,"real_name"));
        titleView.setIvBackGone(true);
        // Touching outside never closes this dialog, whatever cancelable is.
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);

        // A non-cancelable dialog offers no cancel button, so it can only close through a
        // successful submission.
        if(!cancelable){
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == confirmButton){

            // Input is trimmed before checking, so " A " becomes "A" and fails the two-character
            // minimum.
            realName = realNameInput.getText().toString().trim();
            if(TextUtils.isEmpty(realName)){
                showToast(ZenvoNoPaySdk.getStringByName("af_input_name"));
                return;
            }
            if(realName.length() < 2){
                showToast(ZenvoNoPaySdk.getStringByName("af_input_real_name"));
                return;
            }
            idNumber = idNumberInput.getText().toString().trim();
            if(TextUtils.isEmpty(idNumber)){
                showToast(ZenvoNoPaySdk.getStringByName("af_input_id_card"));
                return;
            }
            if(!AppUtil.isValidIdCard(idNumber)){
                showToast(ZenvoNoPaySdk.getStringByName("af_input_real_id_card"));
                return;
            }
            // Example: with checkIdCard false, a minor's valid ID is submitted directly; only a
            // non-adult ID combined with checkIdCard true opens the prompt.
            if(!AppUtil.isAdult(idNumber)&&checkIdCard){
                showConfirmDialog();
            }else {
                submitRealName(realName,idNumber);
            }

        }else if(cancelButton==v){
            // Goes through the overridden dismiss, so the host still receives resultJson, which is
            // the cancel result unless a submission has answered.
            dismiss();
        }
    }


    private void showConfirmDialog() {
        // Confirm submits the realName and idNumber stored by the last click; cancel re-shows this
        // dialog only while its Activity is not finishing.
        RealNameConfirmDialog confirmDialog = new RealNameConfirmDialog(this.context,this);
        confirmDialog.setConfirmListener(new ConfirmListener() {
            @Override
            public void onCancel() {
                confirmDialog.dismiss();
                if(isContextAlive()){
                    show();
                }

            }

            @Override
            public void onConfirm() {
                confirmDialog.dismiss();
                submitRealName(realName,idNumber);
            }
        }).show();
    }

    /**
     * ResponseCallback handles codes 101, 102 and 110 itself, so only code 1 and other ordinary
     * codes reach onResult here.
     */
    public void submitRealName(final String realName,final String idNumber){
        AccountApi.getInstance().attestUser(context, realName, idNumber, new ResponseCallback(context) {
            @Override
            public void onResult(int code, String message) {
                try {
                    // Order matters: resultJson is set first, then authListener and userInfo are
                    // updated, and dismiss runs last so onRealNameRegister receives the success
                    // status.
                    if(code==1) {
                        showToast(RealNameDialog.this.getString("commit_succeed"));
                        resultJson = "{\"status\":\"success\",\"msg\":\"" + ZenvoNoPaySdk.getStringByName("af_real_name_auth_succ") + "\"}";
                        if(authListener!=null){
                            authListener.onAuthSuccess();
                        }
                        if (userInfo != null) {
                            userInfo.setRealName(realName);
                            userInfo.setIdNumber(idNumber);
                            userInfo.setRealNameVerified(true);
                        }
                        dismiss();
                    }else {
                        // 弹窗提示
                        resultJson = "{\"status\":\"fail\",\"msg\":\"" + ZenvoNoPaySdk.getStringByName("af_real_name_auth_fail") + "\"}";
                        // On failure the dialog is shown again while its Activity lives and the
                        // server message is toasted; closing it later reports the fail status.
                        if(RealNameDialog.this.isContextAlive()){
                            RealNameDialog.this.show();
                        }
                        showToast(message);
                    }
                } catch (Exception e) {
                    // Exceptions here are only printed, so a throw skips the rest of that branch,
                    // including dismiss on the success path.
                    e.printStackTrace();
                }
            }

            @Override
            public void beginOnNetWork() {

            }

            @Override
            public void failedOnError(int errorCode, String errorMsg) {

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        listener.onRealNameRegister(resultJson);
    }

    public boolean isContextAlive() {
        return context!=null && !((Activity)context).isFinishing();
    }
}
