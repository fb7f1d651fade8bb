/*
 * Classifies the active network as a small integer code through ConnectivityManager. A missing or
 * disconnected network gives 0 and Wi-Fi gives 4. Any other link is sorted by its subtype into the
 * 2G, 3G, 4G and 5G groups, and a subtype in none of them gives 6. getNetWorkTypeString turns that
 * code into a label by indexing NAMES.
 */
package com.tencent.go.obb.cdn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of the active network: 0 none, 1 2G, 2 3G, 3 4G, 4 Wi-Fi, 5 5G, 6 any other link
 * (an unknown mobile kind, Ethernet, Bluetooth).
 */
public class NetworkTypeHelper {
    /**
     * Index equals code: NAMES[3] is "4G", so the order must match the values returned by
     * getNetWorkType.
     */
    private static final String[] NAMES = {"NONE", "2G", "3G", "4G", "WIFI", "5G", "OTHER"};

    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network are handled alike and both
        // give 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Wi-Fi is decided by type before the subtype switch; any other non-mobile type, such as
        // Ethernet, falls through to the switch.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 4;
        }
        switch (info.getSubtype()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
        case TelephonyManager.NETWORK_TYPE_GSM:
            return 1;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            return 2;
        case TelephonyManager.NETWORK_TYPE_LTE:
        // IWLAN is grouped with LTE, so it reports 3, shown as "4G".
        case TelephonyManager.NETWORK_TYPE_IWLAN:
            return 3;
        case TelephonyManager.NETWORK_TYPE_NR:
            return 5;
        // Any subtype not listed, such as NETWORK_TYPE_UNKNOWN, gives 6 ("OTHER").
        default:
            return 6;
        }
    }

    public static String getNetWorkTypeString(Context context) {
        // getNetWorkType only returns 0 to 6, so the index always stays inside the seven names;
        // for example, LTE gives 3 and then "4G".
        return NAMES[getNetWorkType(context)];
    }
}
