/*
 * Keeps the launcher badge number in step with a stored count. addOneBadge and removeOneBadge read
 * the stored value, shift it by one and pass it to setBadgeCount, which saves it and then applies
 * it through ShortcutBadger; clearBadge sets it to 0.
 */
package com.milerix.util;

import android.content.Context;

import com.milerix.manager.log.APLog;

import me.leolin.shortcutbadger.ShortcutBadger;

public class APBadgeUtils {

    private static final String TAG = "APBadgeUtils";
    private static final String BADGE_PREF_KEY = "BADGE_PREF_KEY";

    public static void addOneBadge(Context context) {
        int nbBadges = getBadgeCount();
        setBadgeCount(context.getApplicationContext(), ++nbBadges);
    }

    public static void removeOneBadge(Context context) {
        int nbBadges = getBadgeCount();
        // Nothing clamps the count, so removing from 0 stores and applies -1.
        setBadgeCount(context.getApplicationContext(), --nbBadges);
    }

    public static void clearBadge(final Context context) {
        APLog.printAPLog(APLog.Level.INFO, TAG, "Clear Badges");
        setBadgeCount(context.getApplicationContext(), 0);
    }

    private static int getBadgeCount() {
        return APPrefUtils.readInteger(BADGE_PREF_KEY, 0);
    }

    private static void setBadgeCount(Context context, int count){
        APPrefUtils.writeInteger(BADGE_PREF_KEY, count);
        ShortcutBadger.applyCount(context, count);
    }
}
