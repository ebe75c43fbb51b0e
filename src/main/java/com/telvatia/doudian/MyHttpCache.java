/*
 * Adds signing, session data and response handling on top of the inherited generalRequest, for a
 * JSON protocol whose results are kept in MyApplication's protocol cache under the URL or asset
 * name. request first calls initParam, which checks connectivity through hasInternet and prepends
 * the timestamp, signature, key and version to the caller's parallel name and value lists. Only
 * after that is the HTTP call made. The reply is parsed as JSON and dispatched on res_code to the
 * ResultListener, toasts, a logout, or a forced-update dialog. loadAssetsJson fills the same cache
 * from bundled files instead of the network.
 */
package com.telvatia.doudian;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvatia.doudian.Tools.Tools;
import com.telvatia.doudian.act.main.MainAct;
import com.telvatia.doudian.bean.enums.ResultListenerCodeEnum;
import com.telvatia.doudian.util.UpdateManager;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 边肯定会用到缓存机制，除此外还要 缓存之外的操作
 */
public class MyHttpCache extends MyHttp {
    /**
     * Created on the first res_code 2 response and reused by later ones on this instance.
     */
    UpdateManager updateManger = null;
    protected String TAG = this.getClass().getSimpleName();
    /**
     * Shared application object that holds the protocol cache, the logged-in user and preferences,
     * and shows toasts; every request path reads or writes it.
     */
    public MyApplication myApp;

    public MyHttpCache(MyApplication myApp) {
        this.myApp = myApp;
    }

    /** 监听访问返回 */
    public interface ResultListener {
        /**
         * 
         * @param result true :访问成功，false:访问失败
         * @param errorCode 返回错误码
         * @return true: 要把错误信息提示用户false：不提示错误信息到前端
         */
        boolean OnResult(boolean result, ResultListenerCodeEnum errorCode);
    }

    /**
     * 是否有网络
     * 
     * @param context
     * @return
     */
    public boolean hasInternet(Context context) {

        // The device counts as online when any network reports CONNECTED; if the service is
        // unavailable the result stays false.
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    isConnected = true;
                    break;
                }
            }
        }
        return isConnected;
    }

    /**
     * MD5编码
     * 
     * @param plainText
     * @return
     */
    public static String encryption(String plainText) {
        // Returns an empty string if MD5 is unavailable; otherwise 32 lowercase hex characters,
        // two per digest byte.
        String re_md5 = new String();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed: a byte of -1 becomes 255 here and prints as ff.
                if (i < 0)
                    i += 256;
                // Pads single-digit values so 10 prints as 0a, keeping every byte two characters
                // wide.
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            re_md5 = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return re_md5;
    }

    /**
     * Completes the parameters in place and returns true, or returns false with both lists
     * untouched when there is no network. param and value are parallel lists: each name is added
     * at the same index as its value, so they must arrive with equal length.
     */
    private boolean initParam(Context context, ArrayList<String> param, ArrayList<String> value) {
        boolean result = false;
        if (hasInternet(context)) {
            // Seconds, truncated by integer division: 12345678 ms gives ts 12345.
            long ts = System.currentTimeMillis() / 1000;
            String appKey = "YOUR_APP_KEY";
            // The signature is two chained MD5 hashes: first of the secret followed by ts, then of
            // that hex string followed by the app key, uppercased at the end.
            String signamTemp = encryption("YOUR_APP_SECRET" + ts);
            signamTemp = encryption(signamTemp + appKey).toUpperCase();
            // Each pair is inserted at index 0, so later pairs end up first: the final order is
            // appversion, appkey, signa, ts, then the caller's own parameters.
            param.add(0, ("ts"));
            value.add(0, String.valueOf(ts));
            param.add(0, ("signa"));
            value.add(0, signamTemp);
            param.add(0, ("appkey"));
            value.add(0, appKey);
            param.add(0, ("appversion"));
            value.add(0, Tools.getAppVersionName(context));
            // Credentials go after the caller's parameters. The in-memory user takes priority;
            // otherwise a non-blank uid in preferences is sent with the stored token, and with
            // neither no credentials are sent.
            if (myApp.getUseInfoVo() != null) {
                param.add("uid");
                value.add(myApp.getUseInfoVo().getUserId());
                param.add("oauth_token");
                value.add(myApp.getUseInfoVo().getOauth_token());
            } else if (!"".equals(myApp.getPreferences().getString("uid", "").trim())) {
                param.add("uid");
                value.add(myApp.getPreferences().getString("uid", "").trim());
                param.add("oauth_token");
                value.add(myApp.getPreferences().getString("token", "").trim());
            }
            result = true;
        }
        return result;
    }

    /**
     * 
     * @param context
     * @param needCache 是否需要缓存
     * @param isGet true：GET请求，false：POST请求
     * @param url
     * @param param
     * @param value
     * @param resultListener
     */
    public void request(final Context context, final boolean needCache, final boolean isGet, final String url,
            ArrayList<String> param, ArrayList<String> value, final ResultListener resultListener) {
        // Without network no HTTP call is made: a res_code 0 failure object is cached under the
        // url whatever needCache says, and the listener receives false.
        if (!initParam(context, param, value)) {
            try {
                JSONObject rootJson = new JSONObject("{res_code=0; res_msg='网络连接异常,请检查无线网络是否已开启'}");
                myApp.setProtocolContent(url, rootJson);
                // The message is toasted only when a listener exists and returns false.
                if (resultListener != null && !resultListener.OnResult(false,
                        ResultListenerCodeEnum.RESULT_LISTENER_CODE_SUCCEED)) {
                    myApp.showToastInfo(rootJson.getString("res_msg").replaceAll("陆", "录"));
                }
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } else {
            // Runs when the reply arrives; each branch below calls the listener at most once, and
            // the res_code 2 branch never calls it.
            generalRequest(url, new HttpResponseListener<String>() {
                @Override
                public void responseListener(String result) {
                    try {
                        JSONObject rootJson = new JSONObject(result);
                        // Only replies that parse as JSON reach the cache, and only when needCache
                        // is set.
                        if (needCache) {
                            myApp.setProtocolContent(url, rootJson);
                        }
                        // optInt yields 0 when res_code is missing or not numeric, which falls
                        // through to the generic failure branch.
                        int res_code = rootJson.optInt("res_code");
                        if (res_code == 1) { // 请求数据成功
                            if (resultListener != null && !resultListener.OnResult(true,
                                    ResultListenerCodeEnum.RESULT_LISTENER_CODE_SUCCEED)) {
                                myApp.showToastInfo(rootJson.optString("res_msg", "消息格式错误,未找到res_msg").replaceAll("陆", "录"));
                            }
                        } else if (res_code == -1) { // session失效需要重新登录
                            // The listener is told first, then the session is torn down: protocol
                            // cache reset, user cleared, the user_info.do entry nulled, and
                            // MainAct brought forward with clear-top and single-top flags.
                            if (resultListener != null && !resultListener.OnResult(false,
                                    ResultListenerCodeEnum.RESULT_LISTENER_CODE_SUCCEED)) {
                                myApp.showToastInfo(rootJson.optString("res_msg", "消息格式错误,未找到res_msg"));
                            }
                            // 清空协议缓存
                            myApp.getProtocol().reinitialize();
                            // 删除个人信息
                            myApp.setUseInfoVo(null);
                            myApp.setProtocolContent("user_info.do", null);
                            Intent intent = new Intent(context, MainAct.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("lockpattern", "true");
                            context.startActivity(intent);
                        } else if (res_code == 2) { // 强制升级
                            // getString throws when res_msg, title, message or url is missing; the
                            // JSONException handler then reports failure and no dialog appears.
                            myApp.showToastInfo(rootJson.getString("res_msg"));
                            if (updateManger == null) {
                                updateManger = new UpdateManager(context);
                            }
                            updateManger.showForcedUpdateDialog(rootJson.getString("title"),
                                    rootJson.getString("message"), rootJson.getString("url"));
                        } else if (res_code == 3) { // 服务器连接失败
                            // Here the toast is shown whatever the listener returns, but only if a
                            // listener was supplied, and the code is CONNECTION_FAIL rather than
                            // the SUCCEED code the other failure branches pass.
                            if (resultListener != null) {
                                resultListener.OnResult(false, ResultListenerCodeEnum.RESULT_LISTENER_CODE_CONNECTION_FAIL);
                                myApp.showToastInfo("服务器连接失败，请稍后重试");
                            }
                        } else {
                            // 请求数据失败时给出提示
                            if (resultListener != null && !resultListener.OnResult(false,
                                    ResultListenerCodeEnum.RESULT_LISTENER_CODE_SUCCEED)) {
                                myApp.showToastInfo(rootJson.optString("res_msg", "消息格式错误,未找到res_msg"));
                            }
                        }

                    } catch (JSONException e) {
                        // 消息格式错误（不是JSON或缺少字段）时也告诉调用者请求失败
                        if (resultListener != null && !resultListener.OnResult(false,
                                ResultListenerCodeEnum.RESULT_LISTENER_CODE_SUCCEED)) {
                            myApp.showToastInfo("消息格式错误");
                        }
                    } catch (Throwable e) {
                    }
                }
            }, param, value, true, isGet);
        }
    }

    /**
     * 不是从网络上获取数据，数据已经写到apk包中、服务端数据更新比较少的功能
     * 
     * @param shortUri
     */
    public void loadAssetsJson(String shortUri) {
        // Reads the whole asset, decodes it as UTF-8 and caches the parsed JSON under the asset
        // name, so callers read it like a network reply.
        try {
            InputStream in = myApp.getAssets().open(shortUri);
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            String res = new String(buffer, "utf-8");
            JSONObject rootJson = new JSONObject(res);
            myApp.setProtocolContent(shortUri, rootJson);
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                // On any failure a res_code 0 object carrying the exception message is cached
                // instead; if even that cannot be parsed, the error is only logged.
                JSONObject rootJson = new JSONObject("{res_code=0; res_msg='加载Assets中json文件失败(" + e1.getMessage() + ")'}");
                myApp.setProtocolContent(shortUri, rootJson);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
