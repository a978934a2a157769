/*
 * Shared string constants: server endpoint paths under the common "/v4/sdk/" prefix, stat event
 * type values, preference keys and intent extra names. MileRixManager and MileRixSDK read and
 * write the keys through APPrefUtils. Changing a key's value leaves data stored under the old key
 * unreachable. When PREF_DEBUGGABLE is present in preferences, its stored boolean overrides the
 * manifest debuggable flag in MileRixManager.isDebuggable.
 */
package com.milerix;

public class APConst
{
    public static final String SDK_PLATFORM = "android";

    // Constants.
    public static final String ACTION_AD = "/v4/sdk/ad/",
            ACTION_LOCATION = "/v4/sdk/location/",
            ACTION_DIALOG = "/v4/sdk/dialog/",
            ACTION_DEVICE = "/v4/sdk/devices/",
            ACTION_CRASHREPORT = "/v4/sdk/crash/",
            ACTION_TEXTMANAGER = "/v4/sdk/textmanager/",
            ACTION_STAT = "/v4/sdk/stat/",
            ACTION_VERSION = "/v4/sdk/version/",
            ACTION_POLL = "/v4/sdk/poll/",
            ACTION_CONFIGURATION = "/v4/sdk/configuration/",
            ACTION_BASE = "/v4/sdk/";

    // Keys for push types.
    public static final String ACTION_STAT_TYPE_PUSH_OPEN = "open",
            ACTION_STAT_TYPE_PUSH_OPENAPPOPEN = "openappopen",
            ACTION_STAT_TYPE_PUSH_APPOPEN = "appopen",
            ACTION_STAT_TYPE_PUSH_APPCLOSED = "appclosed",
            ACTION_STAT_TYPE_PUSH_URLOAD = "urload";

    /*
     * Preferences keys
     */
    // Device uid.
    public static final String PREFS_DEVICEUID = "PREFS_DEVICEUID";

    // Stats.
    public static final String PREFS_STATS_START = "start_timestamp";
    public static final String PREFS_STATS_STOP = "stop_timestamp";
    public static final String PREFS_STATS_OLD_VIEW = "old_view";

    public static final String PREFS_STATS_ARRAY = "PREFS_STATS_ARRAY";

    /**
     * MileRixSDK.install overwrites this key with an empty JSON array "[]" a single time, guarded
     * by the separate "eraseLastRequestsOnce" boolean.
     */
    public static final String PREFS_LAST_REQUEST = "PREFS_LAST_REQUEST";

    // Device
    public static final String PREFS_DEVICE = "PREFS_DEVICE";

    // Textmanager
    public static final String PREFS_TEXTMANAGER_CONTENT = "PREFS_TEXTMANAGER_CONTENT";
    public static final String PREFS_TEXTMANAGER_COUNT = "PREFS_TEXTMANAGER_COUNT";

    // Configuration
    public static final String PREFS_CONFIGURATION = "PREFS_CONFIGURATION";
    /**
     * MileRixManager.initApplication stores the local configuration here as Jackson JSON.
     * getSavedLocalConfiguration reads it back when the in-memory copy is null.
     */
    public static final String PREFS_LOCAL_CONF = "PREFS_LOCAL_CONF";

    // Debugging
    public static final String PREF_DEBUGGABLE = "PREF_DEBUGGABLE";
    /**
     * Integer incremented on each startMileRixManager run. The default is 0, so the first session
     * stores 1 and the fifth stores 5.
     */
    public static final String PREFS_COMPTEUR_LANCEMENT = "cpt_lancement";
    public static final String PREFS_PUSH_SON_NOTIF = "appush_sonNotif";
    public static final String PREFS_PUSH_TYPE_NOTIF = "appush_typeNotif";
    /**
     * When stored as true, the startup routine skips the note module even if the online
     * configuration enables it; an absent value reads as false.
     */
    public static final String PREFS_A_NOTE = "aVoter";
    public static final String PREFS_WS_LOCAL_CACHE_CONTENT = "PREFS_WS_LOCAL_CACHE_CONTENT";
    public static final String PREFS_WS_LOCAL_CACHE_CONTENT_MD5 = "PREFS_WS_LOCAL_CACHE_CONTENT_MD5";
    public static final String PREFS_WS_LOCAL_CACHE_TIMESTAMP = "PREFS_WS_LOCAL_CACHE_TIMESTAMP";
    public static final String PREFS_WS_LOCAL_CACHE_IV = "PREFS_WS_LOCAL_CACHE_IV";

    public static final String PREFS_NEED_ASK_PERMISSIONS = "PREFS_NEED_ASK_PERMISSIONS";

    // Push.
    public static final String EXTRA_PUSH_CANCELED = "EXTRA_PUSH_CANCELED";
    public static final String EXTRA_PUSH_PAYLOAD = "EXTRA_PUSH_PAYLOAD";
    public static final String PREFS_PUSH_OPENED = "PREFS_PUSH_OPENED";
}
