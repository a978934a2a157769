/*
 * Reports through NotificationManagerCompat whether notifications are enabled for this app.
 */
package com.milerix.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class APNotificationsUtils {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
