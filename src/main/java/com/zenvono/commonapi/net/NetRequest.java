/*
 * Runs one HTTP call per request on an AsyncTask and reports the outcome through a RequestCallback
 * on the main thread. Both entry points turn the relative url into a full address with
 * ApiUrl.buildUrl, attach the extra headers and start the task, or return false without starting
 * anything. The task calls beginOnNetWork first, then in the background sends a POST when form
 * data is given and a GET otherwise. It hands the resulting string array to handleResult, which
 * picks the success or failure callback.
 */
package com.zenvono.commonapi.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.zenvono.commonapi.util.HttpUtil;
import com.zenvono.commonapi.util.Logger;
import com.zenvono.pay.ZenvoNoPaySdk;

import java.util.Map;

/**
 * @类名：NetRequest
 * @类路径：com.zenvono.commonapi.net.NetRequest
 */
public class NetRequest {

    /**
     * 开始http请求
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean request(Context context, String url, Map<String, String> pairs, RequestCallback callback,
                                  String... headers) {
        // On false no task exists, so the callback is never invoked.
        if (TextUtils.isEmpty(url) || callback == null || context == null) {
            return false;
        }
        // The task is given the full address, so the host choice is fixed when the request is
        // made, not when it runs.
        GetDataTask<String> getDataTask = new GetDataTask<String>(context, ApiUrl.buildUrl(url), pairs, callback);
        getDataTask.setHeaders(headers);
        // With the shared thread pool several requests can run at once; the fallback execute()
        // uses AsyncTask's default scheduling.
        if (ThreadConfig.isThreadPoolSupported()) {
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            getDataTask.execute();
        }

        return true;
    }

    /**
     * 开始http请求
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean requestShowingErrors(Context context, String url, Map<String, String> formData,
                                               RequestCallback callback, boolean showErrorToast, String... headers) {
        if (TextUtils.isEmpty(url) || callback == null || context == null) {
            return false;
        }
        // Same as request, except the caller sets showErrorToast instead of keeping its default of
        // true.
        GetDataTask<String> getDataTask = new GetDataTask<String>(context, ApiUrl.buildUrl(url), formData, callback,
                showErrorToast);
        getDataTask.setHeaders(headers);
        if (ThreadConfig.isThreadPoolSupported()) {
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            getDataTask.execute();
        }
        return true;
    }

    /**
     * 请求数据
     *
     * @param <T>
     */
    private static class GetDataTask<T> extends AsyncTask<T, Void, String[]> {
        /**
         * Runs on the background thread and returns null when the network is unavailable or the
         * HTTP call throws; the exception is only logged, so callers see it as a missing result.
         */
        protected String[] fetchData(T... urls) {
            String responseStr[] = null;
            if (NetworkUtil.isNetworkAvailable(context)) {
                try {
                    // A non-null form map sends a POST with isCommon and the extra headers; a
                    // null map sends a GET with just the url.
                    if (formData != null) {
                        responseStr = HttpUtil.postForm(url, formData, isCommon, headers);
                    } else {
                        responseStr = HttpUtil.get(url);
                    }
                } catch (Exception e) {
                    Logger.logError("GetDataTask", "请求数据异常：srcUrl" + url + "  Exception " + e.getMessage());
                    e.printStackTrace();
                }
            }
            return responseStr;
        }

        protected void handleResult(String[] result) {
            // Success needs a non-null array whose second element, taken as the response body, is
            // non-null; anything else goes to the failure branch, including fetchData's null.
            if (result != null && result[1] != null) {
                if (parser != null) {
                    try {
                        T obj = parser.parse(result[1]);
                        callback.succeedOnResult(obj);
                    } catch (Exception ex) {
                        Logger.logInfo("GetDataTask", "转json异常：srcUrl" + url + "  Exception " + ex.getMessage());
                        if (this.context != null) {
                            // A parse exception becomes failedOnError with code 0 and a message
                            // looked up by resource name.
                            this.callback.failedOnError(0, ZenvoNoPaySdk.getStringByName("af_json_error"));
                        }
                    }
                } else {
                    this.callback.succeedOnResult(result[1]);
                }
            } else {
                // With showErrorToast true and the network up, the message is the first result
                // element followed by a colon, or empty when result is null; otherwise it is
                // empty. No toast is shown in this method.
                if (showErrorToast && NetworkUtil.isNetworkAvailable(context)) {
                    String message = "";
                    if (result != null) {
                        message = result[0] + ":";
                    }
                    this.callback.failedOnError(0, message);
                } else {
                    this.callback.failedOnError(0, "");
                }
            }
        }

        String url;
        Map<String, String> formData;
        private Context context;
        private String[] headers;
        private JsonParser<T> parser;
        private boolean showErrorToast = true;
        private int isCommon;
        private RequestCallback callback;

        public GetDataTask(Context context, String url, Map<String, String> formData, RequestCallback callback) {
            this.url = url;
            this.formData = formData;
            this.context = context;
            this.callback = callback;
        }

        public void setHeaders(String[] headers) {
            this.headers = headers;
        }

        public GetDataTask(Context context, String url, Map<String, String> formData, RequestCallback callback,
                           boolean showErrorToast) {
            this(context, url, formData, callback);
            this.showErrorToast = showErrorToast;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the callback hears of the request
            // before any network work starts.
            this.callback.beginOnNetWork();
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(T[] params) {
            // The varargs are ignored; fetchData reads url, formData and headers from fields set in
            // the constructor.
            return fetchData(params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            // onPostExecute runs on the main thread, so the success and failure callbacks can
            // touch UI.
            handleResult(result);
        }
    }
}
