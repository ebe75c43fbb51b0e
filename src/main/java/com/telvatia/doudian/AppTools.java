/*
 * Static checks for form input: a string that is not blank, an 11-digit mobile number starting
 * with 1 whose second digit is 3 to 9, and a length of 8 to 20 characters.
 */
package com.telvatia.doudian;

/**
 * 输入检查
 */
public class AppTools {

    /** 字符串不为空 */
    public static boolean checkStringNoNull(String str) {
        return str != null && !"".equals(str.trim());
    }

    /** 手机号码: 1开头的11位 */
    public static boolean chekPhone(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /** 长度为8-20位 */
    public static boolean checkName8_20(String str) {
        return str != null && str.length() >= 8 && str.length() <= 20;
    }
}
