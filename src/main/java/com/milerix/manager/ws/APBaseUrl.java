/*
 * Builds query-string URLs for the web service from the local configuration, Base64-encoding every
 * value with APBase64 while parameter names stay plain. getBaseUrl takes the default app domain,
 * whose query already holds the encoded app version and ends with "&". It then appends the key,
 * device id, action, optional format, extra params and a final noencode flag. getSDKDomaine builds
 * a similar prefix for the SDK host.
 */
package com.milerix.manager.ws;

import com.milerix.MileRix;
import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.util.APBase64;
import com.milerix.util.APDeviceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class that will help you to generate a base url for any request you
 * want to perform.
 */
@Deprecated
public class APBaseUrl {

    /**
     * Same as the custom-domain variant, with the default app domain.
     */
    public static String getBaseUrl(final String action,
            final Map<String, String> param, final String callback) {
        String defaultDomain = getDefaultDomain();
        return getBaseUrlWithCustomDomain(defaultDomain, action, param,
                callback);
    }

    /**
     * For example, action "list", param {id: "5"} and a null callback give the domain followed by
     * key=<b64 key>&deviceuid=<b64 uid>&action=<b64 list>&id=<b64 5>&noencode=1. Params follow the
     * map's iteration order, and their names are neither encoded nor escaped.
     */
    public static String getBaseUrlWithCustomDomain(final String domain,
            final String action, final Map<String, String> param,
            final String callback) {
        String url = "";

        MileRix mgr = MileRix.getInstance();
        APLocalConfiguration config = mgr.getLocalConfiguration();

        url += "key=" + APBase64.encodeStrtoStr(config.getAppKey());
        url += "&deviceuid=" + APBase64.encodeStrtoStr(APDeviceUtils.getDeviceUID());
        url += "&action=" + APBase64.encodeStrtoStr(action);

        // format is added only when a callback name is given.
        if (callback != null)
            url += "&format=" + APBase64.encodeStrtoStr(callback);

        if (param != null && param.size() > 0) {
            for (String i : param.keySet()) {
                url += "&" + i + "=" + APBase64.encodeStrtoStr(param.get(i));

            }
        }
        url += "&noencode=1";
        String fullUrl = "";
        // A null domain falls back to the default domain.
        if (domain != null) {
            fullUrl += domain;
        } else {
            fullUrl += APBaseUrl.getDefaultDomain();
        }
        fullUrl += url;
        return fullUrl;
    }

    /**
     * Returns a new insertion-ordered map with the source's keys in its iteration order and each
     * value Base64-encoded; null input gives null. The first loop fixes the key order, and the
     * second overwrites the values.
     */
    public static LinkedHashMap<String, String> convertMapValuesToBase64(
            Map<String, String> map) {
        if (map == null)
            return null;
        LinkedHashMap<String, String> map64 = new LinkedHashMap<String, String>();
        for (String key : map.keySet()) {
            map64.put(key, map.get(key));
        }
        for (String key : map.keySet()) {
            map64.put(key, APBase64.encodeStrtoStr(map.get(key)));
        }
        return map64;
    }

    public static String getDefaultDomain() {
        MileRix mgr = MileRix.getInstance();
        APLocalConfiguration config = mgr.getLocalConfiguration();
        // The host is the configured app name on the API domain. The version value is the app
        // version with dots removed before encoding, so "1.2.3" becomes "123".
        String url = "https://".concat(config.getAppName()).concat(
                ".ap-api.com/?version=");
        url = url.concat(
                APBase64.encodeStrtoStr(config.getAppVersion().replace(".", "")))
                .concat("&");
        return url;
    }

    /**
     * Like getDefaultDomain but on the SDK host, sending the SDK's own fixed version string
     * instead of the app version.
     */
    public static String getSDKDomaine() {
        String url = "https://";
        MileRix mgr = MileRix.getInstance();
        APLocalConfiguration config = mgr.getLocalConfiguration();
        url += config.getAppName() + ".ap-sdk.com/?sdkversion="
                + APBase64.encodeStrtoStr("4.5.8") + "&";
        return url;

    }

    
}
