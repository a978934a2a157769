package com.milerix.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.milerix.APConst;
import com.milerix.MileRixManager;

import java.util.UUID;

public class APDeviceUtils {

    /**
     * Returns the stored ID when present; an empty string counts as missing. Otherwise it tries
     * the telephony device ID, where the platform still gives it, then a derived one. The result
     * is stored, so later calls return it unchanged.
     */
    public static String getDeviceUID() {
        String deviceId = APPrefUtils.readString(APConst.PREFS_DEVICEUID, null);
        Context context = MileRixManager.getInstance().getApplication();


        if (deviceId == null || deviceId.equals("")) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    deviceId = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    // From Android 10 only privileged apps may read it: the derived ID below is used.
                }
            }
            if (deviceId == null) {
                deviceId = generateDeviceId(context);
            }
            APPrefUtils.writeString(APConst.PREFS_DEVICEUID, deviceId);
        }

        return deviceId;
    }

    /**
     * Builds a UUID from the hashes of ANDROID_ID and the Wi-Fi MAC. Falls back to a random UUID
     * when the MAC is null.
     */
    private static String generateDeviceId(Context context) {
        //Unique KEY.
        String androidId;
        String wifiMac;

        if (APPermissionUtils.isPermissionGranted(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wm.getConnectionInfo();
            wifiMac = wInfo.getMacAddress();
        } else {
            // Without ACCESS_WIFI_STATE the MAC part is blank, so the ID rests on ANDROID_ID
            // alone.
            wifiMac = "";
        }

        androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        UUID deviceUuid = null;
        if (androidId != null && wifiMac != null) {
            deviceUuid = new UUID(androidId.hashCode(), wifiMac.hashCode());
        }

        if (deviceUuid == null) {
            deviceUuid = UUID.randomUUID();
        }

        return deviceUuid.toString();
    }
}
