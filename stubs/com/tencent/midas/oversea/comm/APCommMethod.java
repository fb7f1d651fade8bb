// Stand-in for the billing SDK's helpers: the app's resources looked up by name, and amounts in
// minor units (fen) shown in major ones.
package com.tencent.midas.oversea.comm;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

public class APCommMethod {
    private static int resId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getStringId(Context context, String name) {
        return context.getString(resId(context, name, "string"));
    }

    public static int getLayoutId(Context context, String name) {
        return resId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return resId(context, name, "id");
    }

    // Hundredths to units, with at most the currency's own decimals (none for JPY, say).
    public static String fenToYuan(String fen, int scale, String currency) {
        int digits = scale;
        try {
            digits = Math.min(scale, Currency.getInstance(currency).getDefaultFractionDigits());
        } catch (RuntimeException e) {
            // not an ISO currency: keep scale
        }
        return new BigDecimal(fen).movePointLeft(2).setScale(Math.max(digits, 0), RoundingMode.HALF_UP).toPlainString();
    }
}
