// Stand-in for the sign-in SDK's string helper.
package com.tencent.msdk.tools;

public class CommonUtil {
    public static boolean ckIsEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
