package com.milerix.manager.feedback;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class APUtils {

    /**
     * @return true when the app may draw the feedback bubble over other apps.
     */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
