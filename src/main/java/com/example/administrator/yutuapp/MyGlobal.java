/*
 * Holds server addresses fixed at class load, a process-wide singleton for the login state, and
 * static formatting helpers. AccountLogined and AccountExit set and clear the single LoginInfo.
 * HasLogined, GetMemberID and GetSSID read it and fall back to false, 0 or "" when nobody is
 * logged in.
 */
package com.example.administrator.yutuapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.model.LoginInfo;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shop addresses, the logged-in account and small formatting helpers. The Java system property
 * "yutuapp.server" points every shop, news, article and company address at another server, such as
 * a stand-in on this machine.
 */
public class MyGlobal {
    /**
     * Read once when the class loads; setting the property later does not change the constants
     * below.
     */
    private static final String SERVERURL = System.getProperty("yutuapp.server");
    public static final String BASEURL = SERVERURL != null ? SERVERURL : "http://www.shop.example";
    /**
     * API calls go to the same host as BASEURL.
     */
    public static final String APIURL = BASEURL;
    public static final String NEWSURL = SERVERURL != null ? SERVERURL : "http://news.shop.example";
    public static final String PORTALURL = SERVERURL != null ? SERVERURL : "http://news.portal.example";
    public static final String COMPANYURL = SERVERURL != null ? SERVERURL : "http://www.company.example";
    /**
     * Built from BASEURL, so it follows the override too.
     */
    public static final String UPDATEINFOURL = BASEURL + "/app/update.json";

    private static MyGlobal ourInstance = new MyGlobal();
    private LoginInfo mLoginInfo = null;

    public static MyGlobal getInstance() {
        return ourInstance;
    }

    private MyGlobal() {
    }

    public void AccountLogined(LoginInfo li) {
        mLoginInfo = li;
    }

    public void AccountExit() {
        mLoginInfo = null;
    }

    public boolean HasLogined() {
        return mLoginInfo != null;
    }

    public int GetMemberID() {
        return mLoginInfo == null ? 0 : mLoginInfo.member_id;
    }

    public String GetSSID() {
        return mLoginInfo == null ? "" : mLoginInfo.ssid;
    }

    public static String MD5(String str) {
        try {
            // Each byte is masked to 0..255 and printed as two lowercase hex digits, giving 32
            // characters; e.g. byte -1 becomes "ff".
            byte[] tmpBytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder result = new StringBuilder();
            for (byte b : tmpBytes) {
                result.append(String.format("%02x", b & 0xff));
            }
            return result.toString();
        } catch (Exception ex) {
            // MD5 and UTF-8 are always present on Java platforms, so the checked exceptions are
            // only rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

    public static String PriceFormater(float price) {
        return "¥" + PriceFormaterWithOutTag(price);
    }

    public static String PriceFormaterWithOutTag(float price) {
        // Locale.US keeps the decimal point a dot whatever the device language; e.g. 12.5f gives
        // "12.50".
        return String.format(Locale.US, "%.2f", price);
    }

    public static String TimeStampToDTStr(long timeStamp, String format) {
        // The timestamp is in seconds, hence the ×1000 for Date's milliseconds. The text is
        // formatted in the device's default time zone.
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(timeStamp * 1000));
    }

    public static boolean isMobileNO(String mobile) {
        // Accepts exactly eleven digits starting with 1 followed by 3–9; e.g. "13912345678"
        // matches and "12345678901" does not.
        return mobile.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isDigit(String str) {
        // Because of "*", the empty string also passes.
        return str.matches("\\d*");
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest whole number; e.g. 31 px at density 2.0
        // gives 15.5 + 0.5 = 16.
        return (int) (pxValue / scale + 0.5f);
    }

    public static Bitmap Bytes2Bimap(byte[] bytes) {
        // Null or empty input returns null without calling the decoder.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
