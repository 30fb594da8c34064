/*
 * Blocking HTTP helpers built on HttpURLConnection. get and postForm return a two-element array
 * holding the status code as a string and, for 200 only, the body text. postForm first adds
 * locale, platform and version fields, then signs the sorted form body with MD5 through
 * signParams. appId, channelId, signKey and the token held by AccountApi are read on every
 * common-signed post, and the platform value requires a successful ConfigUtil.init. downloadFile
 * runs on an AsyncTask: it writes to a temporary file in the public downloads directory and
 * renames it on completion, and listener calls arrive on the UI thread.
 */
package com.zenvono.commonapi.util;

import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.zenvono.commonapi.account.AccountApi;
import com.zenvono.commonapi.net.UrlEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HttpUtil {

    public static String appId = "2";

    public static String channelId = "1";

    /**
     * Appended after "key=" when signing in common mode.
     */
    public static String signKey = "";

    public static String reserved = "";

    /**
     * Blocks for up to 10 seconds each on connect and read, so it must not run on the Android main
     * thread.
     */
    public static String[] get(String url) throws Exception {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(
                url).openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setReadTimeout(10000);
        urlConnection.setConnectTimeout(10000);
        urlConnection.setDoOutput(false);
        urlConnection.setDoInput(true);
        int code = urlConnection.getResponseCode();
        String[] result = null;
        // Only 200 reads the body; any other code gives {code, null}, e.g. {"404", null}.
        if (code == HttpURLConnection.HTTP_OK) {
            String response = readResponse(urlConnection);
            result = new String[] { String.valueOf(code), response };
        } else {
            result = new String[] { String.valueOf(code), null };
        }
        return result;
    }

    public static String[] postForm(String url, Map<String, String> params, int isCommon,String[] headers) throws Exception {
        Logger.logError("HttpUtil","请求网址"+url);
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        // Headers are applied before the method and body are set, while the connection is still
        // unconnected.
        setHeaders(urlConnection, headers);
        urlConnection.setRequestMethod("POST");
        urlConnection.setReadTimeout(10000);
        urlConnection.setConnectTimeout(10000);
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setInstanceFollowRedirects(true);
        
        Logger.logError("HttpUtil","加密前"+params.toString());
        // Only the language and country are used: exactly "zh-CN" maps to zh-cn, any other tag
        // containing "zh" (e.g. "zh-TW") maps to zh-tw, and a tag containing "en" maps to en-us;
        // any other tag sends no _locale.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        String localeTag = locale.getLanguage() + "-"+ locale.getCountry();
 
        if(localeTag.equals("zh-CN")){
        	// These puts write into the caller's map, so it must be mutable; an unmodifiable map
        	// would throw here.
        	params.put("_locale", "zh-cn");
        }else if(localeTag.contains("zh")){
        	params.put("_locale", "zh-tw");
        }else if(localeTag.contains("en")){
        	params.put("_locale", "en-us");
        }
        // Throws IllegalArgumentException if ConfigUtil has not loaded.
        params.put("platform", ConfigUtil.getValue("platform"));
        params.put("_version", "4.8.9");
        // The request body is the signed query string itself.
        String sign = signParams(params, isCommon);
        Logger.logError("HttpUtil","加密后"+sign);
        urlConnection.getOutputStream().write(sign.getBytes());
        urlConnection.getOutputStream().flush();
        urlConnection.getOutputStream().close();
        int code = urlConnection.getResponseCode();
        Logger.logError("HttpUtil","code="+code);
        String[] result = null;
        if (code == HttpURLConnection.HTTP_OK) {
            String response = readResponse(urlConnection);
            Logger.logError("HttpUtil","返回结果res:"+response);
            result = new String[] { String.valueOf(code), response };
        } else {
            result = new String[] { String.valueOf(code), null };
        }

        return result;
    }

    /**
     * Expects flat name/value pairs: {"A","1","B","2"} sets two headers, while an odd length such
     * as {"A","1","B"} sets none.
     */
    private static void setHeaders(HttpURLConnection conn, String[] headers) {
        if (headers != null) {
            int length = headers.length;
            if (length % 2 == 0) {
                for (int i = 0; i < length; i += 2) {
                    conn.setRequestProperty(headers[i], headers[i + 1]);
                }
            }
        }
    }

    private static Map<String, String> commonParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("_appid", appId);
        params.put("_type", "json");
        // The timestamp is in milliseconds and is taken on each call, so it differs on every
        // request.
        params.put("_timestamp", "" + System.currentTimeMillis());
        params.put("_rid", channelId);
        params.put("_sign_type", "md5");
        params.put("_device_id", PhoneUtil.uuid);
        params.put("_imei", PhoneUtil.uuid);
        params.put("_os", "0");
        // _token is added only when AccountApi holds a non-empty token.
        if (!TextUtils.isEmpty(AccountApi.getInstance().getToken())) {
            params.put("_token", AccountApi.getInstance().getToken());
        }
        return params;
    }

    	/**
		 * @param paramsMap
		 * @param isCommon  为0时加入公共参数并用signKey签名，否则用参数中的key签名
		 * @return
		 * @throws Exception
		 */
    private static String signParams(Map<String, String> paramsMap,int isCommon) throws Exception {
        StringBuilder query = new StringBuilder();
        Map<String, String> params = new HashMap<String, String>();
        // With isCommon 0 the map starts from the common fields; otherwise it starts empty.
        if(isCommon == 0){
            params = commonParams();
        }
        // The caller's fields are copied after the common ones, so a caller key such as _token
        // replaces the common value.
        params.putAll(paramsMap);
        List<String> keys = new ArrayList<String>(params.keySet());
        // Keys are sorted by String order so the signed text does not depend on HashMap order;
        // "_appid" comes before "body" because '_' sorts before lowercase letters.
        Collections.sort(keys);
        StringBuilder toSign = new StringBuilder();
        String password = "";
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // In non-common mode the "key" entry is kept out of the body and used only as the
            // secret at the end; without it the secret is "".
            if(key.equals("key")&&isCommon != 0){
                password = params.get(key);
                continue;
            }
            String value = params.get(key);
            // Null or empty values are still sent as key= with an empty value, so the key takes
            // part in the signature.
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            // The body and the signed text get identical encoded pairs, so the signature covers
            // the URL-encoded values.
            query.append(key + "=" + UrlEncoder.encode(value, "utf-8") + "&");
            toSign
                    .append(key + "=" + UrlEncoder.encode(value, "utf-8") + "&");
        }
        String sign;
        if(isCommon==0){
            // Common mode signs "a=1&...&key=" followed by signKey and appends the lowercase hex
            // digest as _sign.
            sign = Md5Util.md5(toSign.append("key=").append(signKey).toString()).toLowerCase();
            query.append("_sign=").append(sign);

        }else{
            // For example, {b:"2", a:"1", key:"s"} signs "a=1&b=2&key=s" and sends
            // "a=1&b=2&sign=<digest>".
            String signSource = toSign.append("key="+password).toString();
            sign = Md5Util.md5(signSource).toLowerCase();
            Logger.logError("HttpUtil","签名后sign: "+sign);

            query.append("sign=").append(sign);

        }
        return query.toString();
    }

    /**
     * Lines are joined without separators, so "a\nb" comes back as "ab"; the reader is closed and
     * the connection disconnected even when reading fails.
     */
    private static String readResponse(HttpURLConnection conn) throws IOException {
        BufferedReader responseReader = null;
        String response = null;
        try {
            responseReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer result = new StringBuffer();
            String lines = null;
            while ((lines = responseReader.readLine()) != null) {
                result.append(lines);
            }
            response = result.toString();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (responseReader != null) {
                responseReader.close();
            }
            conn.disconnect();
        }
        return response;
    }

    /**
     * Calls come in the order onStart, then zero or more onProgress, then one onSuccess or
     * onFailure.
     */
    public interface DownloadListener2 {
        public void onFailure();

        public void onProgress(int progress);

        public void onSuccess(File downloadFile);

        public void onStart();
    }

    public static void downloadFile(final String url, final DownloadListener2 listener) {
        Uri uri = Uri.parse(url);
        // A URL with no path segment gives null here and fails on the next line; a name without
        // ".apk" makes the temp name equal the target name.
        String filepath = uri.getLastPathSegment();
        String fileTemp = filepath.replace(".apk", ".tmp");

        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creates the downloads directory if it is missing.
        if (download != null) {
            if (!download.isDirectory())
                download.mkdirs();
        }
        final File temp = new File(download, "" + fileTemp);
        final File target = new File(download, filepath);

        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                InputStream is = null;
                FileOutputStream fos = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    is = conn.getInputStream();
                    // getContentLength returns -1 when the server sends no length.
                    long contentLength = conn.getContentLength();
                    fos = new FileOutputStream(temp);
                    byte[] buffer_temp = new byte[8192];
                    long totalSize = 0;
                    int read;
                    int progress = 0;
                    int lastProgress = 0;
                    while (-1 != (read = is.read(buffer_temp))) {
                        fos.write(buffer_temp, 0, read);
                        totalSize += read;
                        // 服务器没给长度（分块传输）时无从算进度，读到流尾即下载完成
                        progress = contentLength > 0 ? (int) ((100 * totalSize) / contentLength) : 0;
                        // Progress is published only when the percentage changes, e.g. 50000 of
                        // 200000 bytes reports 25 once.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            publishProgress(progress);
                            Logger.logInfo("HttpUtil", "下载进度：" + progress);
                        }
                    }
                    // A stream that ends before 100 percent returns false and leaves the temp
                    // file; only an exception deletes it.
                    if (progress >= 100 || contentLength <= 0) {
                        Logger.logInfo("HttpUtil", "重新命名");
                        temp.renameTo(target);
                        return true;
                    } else {
                        return false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    temp.delete();
                    Logger.logInfo("HttpUtil", "下载失败删除临时文件");
                    return false;
                } finally {
                    // Runs on every path, closing the file, the stream and the connection.
                    try {
                        if (fos != null) fos.close();
                        if (is != null) is.close();
                        if (conn != null) conn.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onProgress(values[0]);
            }

            @Override
            protected void onPreExecute() {
                listener.onStart();
            }

            @Override
            protected void onPostExecute(Boolean download) {
                // Runs on the UI thread and hands onSuccess the renamed target, not the temp file.
                if (download) listener.onSuccess(target);
                else listener.onFailure();
            }
        }.execute();
    }

}
