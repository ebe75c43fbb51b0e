/*
 * Wraps each server endpoint in a request method and, for most endpoints, a fetch method. The
 * request method turns its arguments into parallel name and value lists and passes them with the
 * endpoint's short URL to the inherited request. The fetch method reads that endpoint's last
 * stored response from MyApplication's cache. Responses are keyed only by short URL, so a newer
 * call to an endpoint replaces the older one. Login also copies user and account data into
 * preferences once the server reports success. reinitialize empties the cache for each endpoint
 * listed in URLS.
 */
package com.telvatia.doudian;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telvatia.doudian.Tools.SharedPreferencesUtil;
import com.telvatia.doudian.bean.UserBean;
import com.telvatia.doudian.bean.enums.ResultListenerCodeEnum;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 服务器协议: 每个 requestX 访问一个地址，fetchX 取该地址缓存的返回
 */
public class Protocol extends MyHttpCache {

    /**
     * Each short URL is both the request path passed to request and the key the fetch methods
     * read.
     */
    private static final String CLASS_INFO = "class_info.do";
    private static final String CODE_INFO = "code_info.do";
    private static final String EXCHANGE_SCORE = "exchange_score.do";
    private static final String NEW_NOTICE = "new_notice.do";
    private static final String USER_DETAIL = "user_detail.do";
    private static final String USER_LOGIN = "user_login.do";
    private static final String USER_INFO = "user_info.do";
    private static final String USER_REGISTER = "user_register.do";
    private static final String USER_SCORE = "user_score.do";
    private static final String YG_GOODS = "yg_goods.do";
    private static final String RECHARGE = "recharge.do";
    private static final String VERSION = "version.do";

    /**
     * A new endpoint must be listed here too, or reinitialize leaves its cached response in place.
     */
    private static final String[] URLS = { CLASS_INFO, CODE_INFO, EXCHANGE_SCORE, NEW_NOTICE, USER_DETAIL,
            USER_LOGIN, USER_INFO, USER_REGISTER, USER_SCORE, YG_GOODS, RECHARGE, VERSION };

    public Protocol(MyApplication myApp) {
        super(myApp);
    }

    /** 清空协议缓存 */
    public void reinitialize() {
        // Passing null removes each entry, so afterwards every fetch method returns null until a
        // new response is stored.
        for (String url : URLS) {
            myApp.setProtocolContent(url, null);
        }
    }

    /** 加入一个参数，值为null时不传 */
    private static void add(ArrayList<String> param, ArrayList<String> value, String name, String val) {
        // Adding the name and value together, or not at all, keeps both lists the same length, so
        // each name stays at the same index as its value.
        if (val != null) {
            param.add(name);
            value.add(val);
        }
    }

    /** 商品分类: type 0 一级分类，1 parent_id 下的分类 */
    public void requestClassInfo(Context context, boolean needCache, int parent_id, int type,
            ResultListener resultListener) {
        ArrayList<String> param = new ArrayList<String>();
        ArrayList<String> value = new ArrayList<String>();
        // int arguments become strings and are never null, so parent_id and type are always sent,
        // including 0.
        add(param, value, "parent_id", String.valueOf(parent_id));
        add(param, value, "type", String.valueOf(type));
        request(context, needCache, true, CLASS_INFO, param, value, resultListener);
    }

    /**
     * Returns the last stored CLASS_INFO response, whichever parent_id or type produced it, or
     * null if there is none.
     */
    public JSONObject fetchClassInfo() {
        return myApp.getProtocolContent(CLASS_INFO);
    }

    /** 短信验证码: smscode为null时发送验证码，否则校验验证码 */
    public void requestCodeInfo(Context context, boolean needCache, String act, String phone, String smscode,
            String type, String username, String pwd, String repwd, ResultListener resultListener) {
        ArrayList<String> param = new ArrayList<String>();
        ArrayList<String> value = new ArrayList<String>();
        add(param, value, "act", act);
        add(param, value, "phone", phone);
        // smscode is left out of the request when null, which is what separates sending a code
        // from checking one.
        add(param, value, "smscode", smscode);
        add(param, value, "type", type);
        add(param, value, "username", username);
        add(param, value, "pwd", pwd);
        add(param, value, "repwd", repwd);
        request(context, needCache, false, CODE_INFO, param, value, resultListener);
    }

    public JSONObject fetchCodeInfo() {
        return myApp.getProtocolContent(CODE_INFO);
    }

    /** 逗分兑换 */
    public void requestExchangeScore(Context context, boolean needCache, String exchange_number, String user_id,
            ResultListener resultListener) {
        ArrayList<String> param = new ArrayList<String>();
        ArrayList<String> value = new ArrayList<String>();
        add(param, value, "exchange_number", exchange_number);
        add(param, value, "user_id", user_id);
        request(context, needCache, false, EXCHANGE_SCORE, param, value, resultListener);
    }

    /** 最新公告 */
    public void requestNewNotice(Context context, boolean needCache, ResultListener resultListener) {
        // No parameters: two fresh empty lists are passed, so the request has nothing to encode.
        request(context, needCache, true, NEW_NOTICE, new ArrayList<String>(), new ArrayList<String>(),
                resultListener);
    }

    public JSONObject fetchNewNotice() {
        return myApp.getProtocolContent(NEW_NOTICE);
    }

    /** 用户明细(逗包、逗分、佣金...) */
    public void requestUserDetail(Context context, boolean needCache, String act, String user_id, String scope,
            int page, ResultListener resultListener) {
        ArrayList<String> param = new ArrayList<String>();
        ArrayList<String> value = new ArrayList<String>();
        add(param, value, "act", act);
        add(param, value, "user_id", user_id);
        add(param, value, "scope", scope);
        // page is 1-based; the invite fragment resets it to 1 to reload and adds 1 for the next
        // page.
        add(param, value, "page", String.valueOf(page));
        request(context, needCache, true, USER_DETAIL, param, value, resultListener);
    }

    public JSONObject fetchUserDetail() {
        // This response is shared by every act and page, so a detail screen must read it inside
        // its own callback, before another detail request replaces it.
        return myApp.getProtocolContent(USER_DETAIL);
    }

    /** 登录: 成功时保存用户信息、账号 */
    public void requestUserInfoLogin(final Context context, boolean needCache, String act, final String username,
            final String pwd, final ResultListener resultListener) {
        ArrayList<String> param = new ArrayList<String>();
        ArrayList<String> value = new ArrayList<String>();
        add(param, value, "act", act);
        add(param, value, "username", username);
        add(param, value, "pwd", pwd);
        // The caller's listener is wrapped so the login data is saved before the caller sees the
        // result.
        request(context, needCache, false, USER_LOGIN, param, value, new ResultListener() {
            @Override
            public boolean OnResult(boolean result, ResultListenerCodeEnum errorCode) {
                if (result) {
                    saveLogin(context, username, pwd);
                }
                // With no caller listener the wrapper returns true; otherwise it returns whatever
                // the caller's listener returns.
                return resultListener == null || resultListener.OnResult(result, errorCode);
            }
        });
    }

    public JSONObject fetchUserInfoLogin() {
        return myApp.getProtocolContent(USER_LOGIN);
    }

    /** 登录成功: 用户信息、uid、token、账号密码，并把账号放到最近登录账号的最前面 */
    private void saveLogin(Context context, String username, String pwd) {
        // Reads the response cached under USER_LOGIN, so this relies on that response being stored
        // before the listener runs; if there is none, nothing is saved.
        JSONObject json = fetchUserInfoLogin();
        if (json == null) {
            return;
        }
        // Gson maps the whole login JSON onto UserBean by field name, and the result becomes the
        // app's current user.
        UserBean useInfoVo = new Gson().fromJson(json.toString(), UserBean.class);
        myApp.setUseInfoVo(useInfoVo);
        SharedPreferences.Editor editor = myApp.getPreferences().edit();
        editor.putString("uid", useInfoVo.getUserId());
        editor.putString("token", useInfoVo.getOauth_token());
        editor.putString("username", username);
        editor.putString("password", pwd);
        // commit writes synchronously, so uid, token, username and password are stored before the
        // account list below is rebuilt.
        editor.commit();
        // The new account goes first and the earlier entries follow, without blanks or a duplicate
        // of it. E.g. stored "b,a,c" with login "a" gives "a,b,c". An empty store splits to one
        // blank entry, which is skipped, giving just "a".
        String usernameCache = username;
        for (String name : SharedPreferencesUtil.getString(GlobalConfig.APP, "usernameCache", "", context).split(",")) {
            if (!name.trim().equals("") && !name.equals(username)) {
                usernameCache += "," + name;
            }
        }
        SharedPreferencesUtil.putString(GlobalConfig.APP, "usernameCache", usernameCache, context);
    }

    /** 用户信息: act "refresh" 重新读取用户信息 */
    public void requestUserInfoLogout(Context context, boolean needCache, String act, String username, String pwd,
            ResultListener resultListener) {
        ArrayList<String> param = new ArrayList<String>();
        ArrayList<String> value = new ArrayList<String>();
        add(param, value, "act", act);
        add(param, value, "username", username);
        add(param, value, "pwd", pwd);
        // act selects the operation on USER_INFO; username and pwd are sent only when they are not
        // null.
        request(context, needCache, false, USER_INFO, param, value, resultListener);
    }

    /**
     * Responses are stored per short URL, so this USER_INFO result does not replace what
     * fetchUserInfoLogin returns.
     */
    public JSONObject fetchUserInfoLogout() {
        return myApp.getProtocolContent(USER_INFO);
    }

    /** 注册 */
    public void requestUserInfoRegister(Context context, boolean needCache, String act, String account, String pwd,
            String phone, String registerCode, ResultListener resultListener) {
        ArrayList<String> param = new ArrayList<String>();
        ArrayList<String> value = new ArrayList<String>();
        add(param, value, "act", act);
        // The account is sent under the name account here, while login sends it as username.
        add(param, value, "account", account);
        add(param, value, "pwd", pwd);
        add(param, value, "phone", phone);
        add(param, value, "register_code", registerCode);
        request(context, needCache, false, USER_REGISTER, param, value, resultListener);
    }

    public JSONObject fetchUserInfoRegister() {
        return myApp.getProtocolContent(USER_REGISTER);
    }

    /** 逗分余额、兑换比例 */
    public void requestUserInfoScore(Context context, boolean needCache, String user_id,
            ResultListener resultListener) {
        ArrayList<String> param = new ArrayList<String>();
        ArrayList<String> value = new ArrayList<String>();
        add(param, value, "user_id", user_id);
        // user_id is the only parameter; a null id sends none.
        request(context, needCache, true, USER_SCORE, param, value, resultListener);
    }

    public JSONObject fetchUserInfoScore() {
        return myApp.getProtocolContent(USER_SCORE);
    }

    /** 夺宝商品列表 */
    public void requestYgGoodsInfo(Context context, boolean needCache, String operation, String orderby,
            String plate_id, String class_id, String brand_id, int price_area, String goods_id, String stage_id,
            String keywords, int is_hot, int is_new, int page, ResultListener resultListener) {
        ArrayList<String> param = new ArrayList<String>();
        ArrayList<String> value = new ArrayList<String>();
        add(param, value, "operation", operation);
        add(param, value, "orderby", orderby);
        add(param, value, "plate_id", plate_id);
        add(param, value, "class_id", class_id);
        add(param, value, "brand_id", brand_id);
        // price_area, is_hot, is_new and page are ints and so are always sent; the string filters
        // are sent only when they are not null.
        add(param, value, "price_area", String.valueOf(price_area));
        add(param, value, "goods_id", goods_id);
        add(param, value, "stage_id", stage_id);
        add(param, value, "keywords", keywords);
        add(param, value, "is_hot", String.valueOf(is_hot));
        add(param, value, "is_new", String.valueOf(is_new));
        add(param, value, "page", String.valueOf(page));
        request(context, needCache, true, YG_GOODS, param, value, resultListener);
    }

    public JSONObject fetchYgGoodsInfo() {
        return myApp.getProtocolContent(YG_GOODS);
    }

    /** 充值订单 */
    public void requestRecharge(Context context, boolean needCache, String act, String money, String trade_type,
            ResultListener resultListener) {
        ArrayList<String> param = new ArrayList<String>();
        ArrayList<String> value = new ArrayList<String>();
        add(param, value, "act", act);
        add(param, value, "money", money);
        add(param, value, "trade_type", trade_type);
        request(context, needCache, false, RECHARGE, param, value, resultListener);
    }

    public JSONObject fetchRecharge() {
        return myApp.getProtocolContent(RECHARGE);
    }

    /** 最新版本 */
    public void requestVersionInfo(Context context, boolean needCache, String type, ResultListener resultListener) {
        ArrayList<String> param = new ArrayList<String>();
        ArrayList<String> value = new ArrayList<String>();
        // A null type sends the version request with no parameters.
        add(param, value, "type", type);
        request(context, needCache, true, VERSION, param, value, resultListener);
    }

    public JSONObject fetchVersionInfo() {
        return myApp.getProtocolContent(VERSION);
    }
}
