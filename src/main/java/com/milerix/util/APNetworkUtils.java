/*
 * Reads the active network from the system ConnectivityManager to tell whether the device is
 * online and, when it is, what kind of link it uses. Both public methods use the same lookup, so a
 * missing connectivity service counts as offline: isConnected returns false and getSpeedConnection
 * returns "none". For mobile links the telephony subtype is sorted into a generation, with every
 * subtype not listed counted as 3g.
 */
package com.milerix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class APNetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * The kind of connection in use: "none", "wifi", "2g", "3g", "4g", "5g" or the network type
     * name for other kinds.
     */
    public static String getSpeedConnection(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected())
            return "none";
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return "wifi";
        // Other types, such as Ethernet, return the system's type name in lower case.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE)
            return info.getTypeName().toLowerCase();
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                // Every mobile subtype not named above, including unknown ones, is reported as 3g.
                return "3g";
        }
    }
}
