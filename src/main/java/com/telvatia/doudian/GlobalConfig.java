/*
 * Holds app-wide settings: the preferences file name, the server base address (read from the
 * doudian.host system property, with a built-in default), page URLs built from it, intent extra
 * keys and the screen width. The page URLs are concatenated once when the class loads, so changing
 * HOST later does not update them.
 */
package com.telvatia.doudian;

/**
 * 全局配置
 */
public class GlobalConfig {
    /** 配置文件名 (SharedPreferences) */
    public static final String APP = "doudian";

    /** 服务器地址 */
    public static String HOST = System.getProperty("doudian.host", "http://127.0.0.1:8080/");

    /** 关于我们 */
    public static String ABOUTUS = HOST + "data/phone/about/about_us.htm";
    /** 购物保障 */
    public static String GUARANTEED = HOST + "data/phone/about/guaranteed.htm";
    /** 用户协议 */
    public static String AGREEMENT = HOST + "data/phone/about/user_agreement.htm";

    /** 界面间传递的账号、密码 */
    public static final String ACT_INTENT_PARAM_USENAME = "username";
    public static final String ACT_INTENT_PARAM_PWD = "pwd";

    /** 屏幕宽度 */
    public static int mWinwidth = 0;
}
