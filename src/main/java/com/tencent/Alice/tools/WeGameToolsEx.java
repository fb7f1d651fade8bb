/*
 * Static helpers that report a local timestamp, the app version name, a readable device name and
 * the OS release string, with fallback values when a lookup fails.
 */
package com.tencent.Alice.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeGameToolsEx {
    // 返回时间相关信息：年：月：日：时：分：秒：(+时区)
    public static String getTimeInfo() {
        Calendar cal = Calendar.getInstance();
        // The quoted parentheses wrap the zone offset, so the output ends with something like
        // "(+0800)". English locale keeps the digits ASCII.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss '('Z')'", Locale.ENGLISH);

        return dateFormat.format(cal.getTime());
    }

    // 获取应用版本号
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        // Returned as is when the package lookup fails.
        String result = "get version failed!";
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            result = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return result;
        }

        return result;
    }

    // 计算版本号编码，结果不被使用，固定返回 0x1020
    public static int getVersionNameCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
            String result = info.versionName;
            int code = info.versionCode;

            String[] nums = result.split(".");
            int s = 0;
            for (String num : nums) {
                code <<= 4;
                code |= Integer.parseInt(num);
                s++;
            }
            if (s < 4) {
                code <<= ((4 - s) * 4);
            }

            return 0x1020;

        } catch (PackageManager.NameNotFoundException e) {
            return 0x1020;
        }
    }

    /**
     * Case-sensitive check: manufacturer "Google" with model "Pixel 5" gives "Google Pixel 5",
     * while model "Google Pixel" is returned alone, with no repeated prefix.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static String getDeviceVersion() {
        // The literal text "null" is returned if reading the release throws.
        String version = "null";
        try {
            version = Build.VERSION.RELEASE;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return version;
    }

    /**
     * Null or empty input gives ""; otherwise only the first character is upper-cased and the rest
     * is left as is.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

}
