/*
 * Runs HTTP requests with HttpURLConnection. generalRequest builds a form-encoded query and sends
 * it by GET or POST on a new thread, then delivers the body or a fixed failure JSON to the
 * listener on the main thread. GetNetIp does a blocking GET for a full URL. Both read the body
 * through readAll as UTF-8.
 */
package com.telvatia.doudian;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 网络访问: 在子线程中请求，结果回到主线程
 */
public class MyHttp {

    /** 服务器连接失败时的应答 */
    private static final String CONNECTION_FAIL = "{\"res_code\":3,\"res_msg\":\"服务器连接失败，请稍后重试\"}";

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 访问返回监听 */
    public interface HttpResponseListener<T> {
        void responseListener(T result);
    }

    /**
     * @param url 短地址(如 "xxx.do")，或完整地址
     * @param listener 在主线程中回调
     * @param params 参数名
     * @param values 参数值
     * @param isAddHost true: 在url前加上 GlobalConfig.HOST
     * @param isGet true：GET请求，false：POST请求
     */
    public void generalRequest(final String url, final HttpResponseListener<String> listener,
            final ArrayList<String> params, final ArrayList<String> values, final boolean isAddHost,
            final boolean isGet) {
        new Thread() {
            @Override
            public void run() {
                String result = null;
                try {
                    StringBuilder query = new StringBuilder();
                    // A null params list sends no parameters. values must have at least as many
                    // entries as params, paired by index, and a null value is sent as an empty
                    // string.
                    for (int i = 0; params != null && i < params.size(); i++) {
                        if (i > 0) {
                            query.append("&");
                        }
                        String value = values.get(i) == null ? "" : values.get(i);
                        query.append(URLEncoder.encode(params.get(i), "UTF-8")).append("=")
                                .append(URLEncoder.encode(value, "UTF-8"));
                    }
                    String fullUrl = isAddHost ? GlobalConfig.HOST + url : url;
                    if (isGet && query.length() > 0) {
                        // The query goes after "?", or after "&" if the URL already has a "?";
                        // e.g. "a.do?x=1" with page=2 becomes "a.do?x=1&page=2".
                        fullUrl += (fullUrl.contains("?") ? "&" : "?") + query;
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    // For POST, the same encoded query is written as the body.
                    if (!isGet) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(query.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    // Only a 200 response sets result; any other status falls through to the
                    // failure JSON.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        result = readAll(conn.getInputStream());
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception or non-200 status yields CONNECTION_FAIL with res_code 3, so a
                // non-null listener always receives a string, never null.
                final String answer = result == null ? CONNECTION_FAIL : result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener makes the request fire-and-forget.
                        if (listener != null) {
                            listener.responseListener(answer);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * GET访问完整地址(在子线程中调用)
     * 
     * @return 返回的内容，失败时为null
     */
    public static String GetNetIp(String url) {
        // This call blocks on the network, so it must run off the main thread; any failure or
        // non-200 status returns null.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            String result = null;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = readAll(conn.getInputStream());
            }
            conn.disconnect();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads in 4 KB chunks until the end of the stream, then decodes the whole body at once as
        // UTF-8, so multibyte characters split across chunks stay intact.
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        in.close();
        return bos.toString("UTF-8");
    }
}
