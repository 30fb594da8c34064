/*
 * Hosts the shared screen shell for the SDK's activities and tracks every live one in a static
 * list so they can all be closed together. In onCreate it inflates a container layout with a title
 * bar, puts the subclass's view from onCreateView into it, and builds a loading dialog. It then
 * calls initView and initData, so subclasses fill in onCreateView, getAnfanTitle and the optional
 * hooks. Clicks on the back and close buttons are handled here, and every other click is passed to
 * onMyClick. Activity transitions are started and finished without animation.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.FloatBallMgr;
import com.zenvono.pay.utils.ResourceUtil;
import com.zenvono.pay.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must supply onCreateView and getAnfanTitle, and they get views by resource name
 * instead of generated ids.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    private Toast toast;
    private RelativeLayout rootLayout;
    private ImageView backButton;
    private ImageView closeButton;
    private View titleView;
    private TextView titleText;

    private LinearLayout container;

    /**
     * Each instance is added in onCreate and removed in onDestroy, so the list holds activities
     * that were created and not yet destroyed.
     */
    public static List<BaseActivity> sListActivitys = new ArrayList<BaseActivity>();
    private LoadingDialog loadingDialog;



    /**
     * finish only schedules destruction, so onDestroy's removal does not change the list while
     * this loop walks it by index.
     */
    public static void finishAll() {
        for (int i = 0; i < sListActivitys.size(); i++) {
            Activity activity = sListActivitys.get(i);
            if (activity != null) {
                if (activity instanceof UCenterActivity) {
                    FloatBallMgr.getInstance().updateRedPoint();
                }
                activity.finish();
            }
        }
        // Clearing here makes the later onDestroy removals no-ops.
        sListActivitys.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sListActivitys.add(this);
        // The shell is inflated without a parent and becomes the content view only once a subclass
        // view exists.
        rootLayout = (RelativeLayout) View.inflate(this, ResourceUtil.getLayoutId(this, "activity_container"), null);
        titleView = rootLayout.findViewById(ResourceUtil.getId(this, "anfan_title"));
        titleText = (TextView) titleView.findViewById(ResourceUtil.getId(this, "anfan_title_tv"));
        backButton = (ImageView) titleView.findViewById(ResourceUtil.getId(this, "iv_back"));
        backButton.setOnClickListener(this);
        closeButton = (ImageView) titleView.findViewById(ResourceUtil.getId(this, "iv_close"));
        closeButton.setOnClickListener(this);

        // getAnfanTitle runs before initView and initData, so a subclass title cannot rely on
        // state those hooks set.
        titleText.setText(getAnfanTitle());

        container = (LinearLayout) rootLayout.findViewById(ResourceUtil.getId(this, "anfan_container"));

        // The subclass view goes in at child index 1 with weight 1, so it takes the container's
        // remaining height. setContentView is called only when a view is returned, so a null
        // return leaves the activity without this shell.
        View target = onCreateView();
        if (target != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            container.addView(target,1, layoutParams);
            setContentView(rootLayout);
        }

        // The dialog is built after onCreateView, so showLoading called from inside onCreateView
        // finds it null and does nothing.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySdk.getStringByName("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(true);

        // These hooks run after setContentView, so the window-wide findViewByName(String) can find
        // the subclass's views here.
        initView();
        initData();
    }

    public void setContainerBackgroundWhite() {
        // Index 1 is where onCreate inserted the subclass view, so this restyles that view and
        // does nothing if none was added.
        if (container.getChildAt(1) != null) {
            container.getChildAt(1).setBackgroundResource(ResourceUtil.getDrawableId(this, "af_charge_bg"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sListActivitys.remove(this);
    }

    /**
     * 处理点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the two title buttons are handled here; any other view registered through
        // setClickListeners reaches onMyClick.
        if (v == backButton) {
            onBackPressed();
        } else if (v == closeButton) {
            // The close button ends every tracked SDK activity, not just this one.
            finishAll();
        } else {
            onMyClick(v);
        }
    }

    /**
     * 子类处理的点击事件
     * @param v
     */
    protected void onMyClick(View v) {}

    protected void initView() {}

    protected void initData() {}

    public LinearLayout getContainer() {
        return container;
    }

    /**
     * 返回按钮
     * @return
     */
    protected ImageView getBackButton() {
        return backButton;
    }

    /**
     * 关闭按钮
     * @return
     */
    protected ImageView getCloseButton() {
        return closeButton;
    }


    /**
     * 当前Activity
     * @return BaseActivity
     */
    public BaseActivity getActivity() {
        return this;
    }


    /**
     * 添加点击事件
     * @param views
     */
    protected void setClickListeners(View... views) {
        // Null entries are skipped, so callers can pass views that were not found.
        for (View view : views) {
            if(view != null){
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * 设置Title的可见性
     * @param visibility boolean
     */
    public void setAnfanTitleVisibility(boolean visibility) {
        titleView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setAnfanBackGameVisibility(boolean visibility) {
        closeButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * 按资源名查找控件
     * @param view
     * @param res
     * @return View
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByName(View view, String res) {
        // Searches only inside the given view, so it works on a freshly inflated layout before
        // setContentView.
        int id = ResourceUtil.getId(getActivity(), res);
        return (T) view.findViewById(id);
    }

    /**
     * 实例化view
     * @param xml
     * @return View
     */
    public View inflateViewByXML(String xml) {
        int id = ResourceUtil.getLayoutId(getActivity(), xml);
        return View.inflate(getActivity(), id, null);
    }

    public int getStringId(String resId) {
        return ResourceUtil.getStringId(getActivity(), resId);
    }

    public String getString(String resId) {
        // Resolves the resource name to an id first and then reads the text; this overload takes a
        // name, while the int form is Activity's own.
        return getResources().getString(getStringId(resId));
    }

    /**
     * 设置字符串文本
     * @param string
     */
    public void setTitleText(String string) {
        if (!TextUtils.isEmpty(string) && titleText != null) {
            titleText.setText(string);
        }
    }

    /**
     * 设置字符串文本
     * @param stringResId
     */
    public void setTitleText(int stringResId) {
        // A zero id is ignored, and the text is read through Activity.getString(int), not the
        // name-based overload.
        if (stringResId != 0 && titleText != null) {
            titleText.setText(getString(stringResId));
        }
    }

    /**
     * 类名作为标记
     * @return 类名
     */
    public String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * 吐司
     * @param msg
     */
    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * toast
     * @param msg
     */
    public void showShortToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // One toast is reused, so a new short message replaces the one on screen instead of
            // queuing behind it.
            if (toast == null) {
                toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * 创建视图
     * @return View
     */
    public abstract View onCreateView();

    /**
     * 标题
     * @return
     */
    public abstract String getAnfanTitle();

    @Override
    public void onBackPressed() {
        // Hides any pending short toast before the activity goes away.
        cancelToast();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // A zero enter and exit animation makes the screen change with no transition; the two
        // start overrides below do the same.
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断activity是否可用
     * @return
     */
    public boolean activityIsAvailable() {
        // getActivity returns this, so in practice the result depends only on isFinishing.
        return getActivity() != null && !getActivity().isFinishing();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByName(String name) {
        // Looks the id up through ZenvoNoPaySdk rather than ResourceUtil, and searches the whole
        // window, so it only works after setContentView.
        return (T) findViewById(ZenvoNoPaySdk.getResourceIdByName(name));
    }

    public void showLoading() {
        if (activityIsAvailable() && loadingDialog != null) {
            loadingDialog.show();
        }
    }


    public void dismissLoading() {
        // The dialog is dismissed only while the activity is not finishing and the dialog is
        // showing.
        if (activityIsAvailable() && loadingDialog.isShowing()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }
}
