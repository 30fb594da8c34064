package com.zenvono.commonapi.net;

/**
 * @类名：RequestCallback
 * @类路径：com.zenvono.commonapi.net.RequestCallback
 */
public interface RequestCallback<T> {

    /**
     * 请求开始前（UI线程）
     */
    void beginOnNetWork();

    /**
     * 请求成功（UI线程）
     */
    void succeedOnResult(T result);

    /**
     * 请求失败（UI线程）
     */
    void failedOnError(int statusCode, String error);
}
