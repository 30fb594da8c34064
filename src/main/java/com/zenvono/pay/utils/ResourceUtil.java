/*
 * Resolves resource ids by name at run time instead of through a generated R class. Every lookup
 * goes through getIdentifier with a resource kind and the context's package name. getStringByName
 * and inflateLayout turn that id straight into a string or a view. A misspelt name therefore
 * yields id 0, which those two then hand to the framework.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.view.View;

/**
 * 按名字取资源：SDK 以源码/jar 形式并入宿主，不能直接引用 R，统一用
 * getIdentifier(name, kind, packageName) 查找。找不到时返回 0。
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String kind) {
        // The lookup uses context.getPackageName(), so the resources must exist under these names
        // in the package of the context passed in.
        return context.getResources().getIdentifier(name, kind, context.getPackageName());
    }

    /**
     * 控件 id
     */
    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * 布局 id
     */
    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /**
     * 字符串 id
     */
    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    /**
     * 图片 id
     */
    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * 字符串数组 id
     */
    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    /**
     * 样式 id
     */
    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /**
     * 按名字取字符串内容
     */
    public static String getStringByName(Context context, String name) {
        // A name that is not found gives id 0, and Resources.getString rejects that with a
        // Resources.NotFoundException instead of returning null.
        return context.getResources().getString(getStringId(context, name));
    }

    /**
     * 按名字实例化布局
     */
    public static View inflateLayout(Context context, String name) {
        // Inflating with a null parent means the root's XML layout params are not applied until
        // the caller adds the view to a parent.
        return View.inflate(context, getLayoutId(context, name), null);
    }

    /**
     * 在 parent 中按名字查找控件
     */
    public static View findViewByName(Context context, View parent, String name) {
        return parent.findViewById(getId(context, name));
    }
}
