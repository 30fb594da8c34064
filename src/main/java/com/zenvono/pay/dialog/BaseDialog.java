package com.zenvono.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK弹框基类
 * Every shown dialog is registered in show() and removed in dismiss(), so dismissAll() can close
 * all open SDK dialogs at once (used when the user is changed).
 */
public class BaseDialog extends Dialog {

    /**
     * Dialogs shown and not yet dismissed; a dialog only hidden through hide() stays listed.
     */
    private static List<BaseDialog> sShownDialogs = new ArrayList<BaseDialog>();

    /**
     * Uses the style "af_dialog_style" when the host app has it; without it (id 0) the platform
     * default dialog theme is used.
     */
    public BaseDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "af_dialog_style"));
        // This must run before any content is set, because requestWindowFeature throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 关闭所有打开的弹框
     */
    public static void dismissAll() {
        // A copy is walked, since each dismiss() removes its dialog from the list.
        List<BaseDialog> dialogs = new ArrayList<BaseDialog>(sShownDialogs);
        for (BaseDialog dialog : dialogs) {
            try {
                // The copy holds every dialog that was listed when dismissAll started.
                dialog.dismiss();
            } catch (Exception e) {
                // The window can already be gone with its destroyed Activity.
                e.printStackTrace();
            }
        }
        sShownDialogs.clear();
    }

    @Override
    public void show() {
        // The dialog is registered only after super.show() returns. A show that throws, e.g. on a
        // finished Activity, leaves nothing listed.
        super.show();
        // Calling show() again on a showing dialog does not list it twice.
        if (!sShownDialogs.contains(this)) {
            sShownDialogs.add(this);
        }
    }

    @Override
    public void dismiss() {
        // Removed before super.dismiss(), so the entry is gone even if the window is already gone
        // and dismiss throws.
        sShownDialogs.remove(this);
        super.dismiss();
    }

    /**
     * 按资源名查找控件
     */
    public View findViewByName(View view, String res) {
        return view.findViewById(ResourceUtil.getId(getContext(), res));
    }

    /**
     * 按布局名实例化view
     */
    public View inflateViewByXML(String xml) {
        // With a null root, the layout's root layout params are dropped.
        return getLayoutInflater().inflate(ResourceUtil.getLayoutId(getContext(), xml), null);
    }

    /**
     * 按资源名取字符串
     */
    public String getString(String resId) {
        return getContext().getResources().getString(ResourceUtil.getStringId(getContext(), resId));
    }

    /**
     * 设置内容：透明窗口背景、点外部不关闭、按屏幕宽度设置对话框宽度
     */
    protected void setDialogContent(View contentView) {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(contentView);
        // Only outside touches are blocked. Back still cancels, since cancelable is left at its
        // default.
        setCanceledOnTouchOutside(false);
        AppUtil.setDialogWidth(getContext(), this);
    }
}
