/*
 * Wraps runtime permission checks and a one-time request for the fixed permissions the SDK lists.
 * requestSdkPermissions asks only on API 23 and above with a target of 23 or more, and only while
 * a preference flag keyed by an MD5 of the list is unset. It then sets the flag to false, and
 * stopBeforeResponse deletes it so the next call asks again.
 */
package com.milerix.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.milerix.APConst;

import java.util.Arrays;

public class APPermissionUtils {

    private static final String[] sdkPermissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
    };

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean requestSdkPermissions(Activity activity) {
        // Stays 0 if the package lookup fails, which makes the check below return false.
        int targetSdk = 0;

        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
            if (appInfo != null) targetSdk = appInfo.targetSdkVersion;
        } catch (Exception e) {
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || targetSdk < Build.VERSION_CODES.M) // Uses old permission policy .
            return false;

        // Hashing the list text means any change to sdkPermissions gives a new key, so a changed
        // list is requested again.
        String hashedKey = APHashUtil.encryptToMd5(Arrays.toString(sdkPermissions).getBytes());

        boolean needsRequest = APPrefUtils.readBoolean(APConst.PREFS_NEED_ASK_PERMISSIONS + "_" + hashedKey, true);
        if (!needsRequest) return false;

        requestPermissions(activity, sdkPermissions);

        // The flag is set right after the request is sent, whatever the user answers.
        APPrefUtils.writeBoolean(APConst.PREFS_NEED_ASK_PERMISSIONS + "_" + hashedKey, false);
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        if (activity == null) return;

        int REQUEST_CODE = 1;

        ActivityCompat.requestPermissions(
                activity,
                permissions,
                REQUEST_CODE
        );
    }

    public static void stopBeforeResponse() {
        String hashedKey = APHashUtil.encryptToMd5(Arrays.toString(sdkPermissions).getBytes());
        APPrefUtils.remove(APConst.PREFS_NEED_ASK_PERMISSIONS + "_" + hashedKey);
    }
}
