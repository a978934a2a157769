package com.milerix.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class APScreenUtils {

    /**
     * @return the screen width and height in pixels, in that order.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
