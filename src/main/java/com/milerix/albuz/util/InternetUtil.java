/*
 * Tells whether the device has a network connection, using APNetworkUtils.
 */
package com.milerix.albuz.util;

import android.content.Context;

import com.milerix.util.APNetworkUtils;

public class InternetUtil {

    public static boolean isOnline(Context context) {
        return APNetworkUtils.isConnected(context);
    }
}
