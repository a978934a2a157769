/*
 * Gathers device, app and settings facts into an ordered string map and posts it to the device
 * action. A second path reads the Google advertising id off the main thread and sends it to the
 * same action as a PATCH. Both paths end in the two-argument sendDeviceInformations, which sets
 * caching by HTTP method. A PATCH may be served from the local cache for the device timeout in the
 * online configuration; any other method bypasses local data. Each optional piece is read in its
 * own try block, so one failure drops or replaces only that piece and the rest is still sent.
 */
package com.milerix.manager.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.milerix.APConst;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.device.bean.APDevice;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APNotificationsUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.util.LinkedHashMap;
import java.util.TimeZone;

public class APDeviceManager extends MileRixModuleManagerBase {

    private static final String TAG = APDeviceManager.class.getName();

    public APDeviceManager() { }

    /**
     * The context argument is used for the telephony service and APDevice. The package, resource
     * and notification lookups use getContext() from the base class.
     */
    public static void sendDeviceInformations(final Context context) {
        LinkedHashMap<String, String>   postParams = new LinkedHashMap<>();
        TelephonyManager                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Get and send device credentials.
        postParams.put("manufacturer", android.os.Build.MANUFACTURER);
        postParams.put("model", android.os.Build.MODEL);
        postParams.put("name", android.os.Build.DEVICE);
        postParams.put("os", APConst.SDK_PLATFORM);
        postParams.put("os_version", android.os.Build.VERSION.RELEASE);
        // Get and send app informations
        postParams.put("sdkversion", "4.5.8");
        try {
            TimeZone tz = TimeZone.getDefault();
            // The raw offset is in milliseconds and excludes daylight saving, so it is sent as
            // whole seconds: UTC+1 gives 3600000 / 1000 = "3600".
            String tmz = String.valueOf(tz.getRawOffset() / 1000);
            postParams.put("fuseau", tmz);
        } catch (Exception e) {
            APLog.printError(TAG, e);
        }
        try {
            // If getAppName throws after "appversion" was already put, the catch overwrites both
            // keys with "N/A".
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            postParams.put("appversion", version);
            postParams.put("appname", getLocalConfiguration().getAppName());
        } catch (Exception e) {
            postParams.put("appversion", "N/A");
            postParams.put("appname", "N/A");
            APLog.printAPLog(APLog.Level.WARN, APDeviceManager.class, "Can't get app informations");
        }
        // Get and send application settings
        try {
            // Lang
            String language = getContext().getResources().getConfiguration().locale.getLanguage();
            // Lang and carrier share one try block. A locale failure skips the carrier too, and a
            // null telephony manager leaves "lang" set but no "carrier".
            postParams.put("lang", language);
            // Carrier
            postParams.put("carrier", telephonyManager.getNetworkOperatorName());
        } catch (Exception e) {
            APLog.printAPLog(APLog.Level.WARN, APDeviceManager.class, "Can't get lang or carrier");
        }
        APDevice apDevice = APDevice.getCurrent(context);

        // Sent as the text "true" or "false".
        postParams.put("push_enabled", String.valueOf(APNotificationsUtils.isNotificationEnabled(getContext())));
        // Put device specific info (manufacturer, model, name, version)
        try {
            // These puts run in order, so a throw partway leaves the earlier keys in the map.
            postParams.put("deviceumachine", apDevice.getManufacturer() + " / " + apDevice.getModel());
            postParams.put("devicename", apDevice.getName());
            postParams.put("deviceversion", apDevice.getModelVersion());
        } catch (Exception e) {
            APLog.printAPLog(APLog.Level.WARN, APDeviceManager.class, "Can't get devicename");
        }

        // Components and current state go out as JSON text inside single form parameters; a
        // serialization error leaves out only that key.
        final ObjectMapper jsonMapper = new ObjectMapper();
        try {
            postParams.put("components", jsonMapper.writeValueAsString(apDevice.getComponents()));
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            APLog.printAPLog(APLog.Level.WARN, APDeviceManager.class, "Can't get components");
        }
        try {
            postParams.put("current_state", jsonMapper.writeValueAsString(apDevice.getCurrentState()));
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            APLog.printAPLog(APLog.Level.WARN, APDeviceManager.class, "Can't get current state");
        }

        sendDeviceInformations(APWSManager.HttpMethod.POST, postParams);
    }

    /**
     * Sends whatever map it is given. The full device post and the GAID-only PATCH both come
     * through here with different parameter sets.
     */
    public static void sendDeviceInformations(APWSManager.HttpMethod httpMethod, final LinkedHashMap<String, String> postParams) {
        APWSStringRequest apwsStringRequest = new APWSStringRequest(httpMethod, APConst.ACTION_DEVICE);
        apwsStringRequest.setPostParams(postParams);
        apwsStringRequest.setIsSdkRequest(true);
        if (httpMethod.equals(APWSManager.HttpMethod.PATCH)) {
            // The PATCH response may come from the local cache for the configured device patch
            // timeout.
            apwsStringRequest.setCacheMaxAge(getOnlineConfiguration().getComponents().getDevice().getTimeoutPatch());
            apwsStringRequest.setUseLocalCache(true);
        } else {
            // Any other method always asks the server, with no local fallback on error or on
            // no-change.
            apwsStringRequest.setUseLocalOnError(false);
            apwsStringRequest.setUseLocalIfNoChange(false);
            apwsStringRequest.setUseLocalCache(false);
        }

        APLog.printAPLog(TAG, "Send device information");
        APWSManager.doRequest(apwsStringRequest);
    }

    /**
     * The map here holds only "idents", so the PATCH carries just the advertising id and not the
     * fields gathered above.
     */
    public static void sendGaidInformations(final Context context) {
        APLog.printAPLog(TAG, "Send GAID");
        final LinkedHashMap<String, String>   postParams = new LinkedHashMap<>();

        // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs in
        // doInBackground. onPostExecute then sends the result from the main thread.
        AsyncTask<Void, Void, String> loadGaid = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Check Google Play
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Get
                String advertId = null;
                // idInfo stays null when the lookup throws. getId() then throws, the exception is
                // caught, and null is returned: no GAID is sent.
                try{
                    advertId = idInfo.getId();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return advertId;
            }

            @Override
            protected void onPostExecute(String result) {
                // Without an advertising id nothing is sent, so the stored one stays.
                if (result == null) return;
                // Put GAID
                postParams.put("idents", "{\"gaid\":\"" + result + "\"}");
                APDeviceManager.sendDeviceInformations(APWSManager.HttpMethod.PATCH, postParams);
            }
        };
        loadGaid.execute();
    }
}
