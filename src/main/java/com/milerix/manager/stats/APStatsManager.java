/*
 * Collects three kinds of usage statistics: session opens, named events and screen paths, each
 * stored as a JSON array string. The lines move between static lists, shared preferences (one key
 * per kind) and a POST to the stats action. processStartStats pulls saved lines back into memory
 * and stamps the start time; processEndStats records an open from the start and stop stamps and
 * flushes the lists to prefs. Reading a kind with loadArray empties that pref, so building the
 * payload consumes the saved lines, and the error listener puts them back.
 */
package com.milerix.manager.stats;

import com.milerix.APConst;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APNetworkUtils;
import com.milerix.util.APPrefUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Les stats (open, event, parcours) sont regroupées en mémoire, sauvées dans les shared prefs,
 * puis envoyées au serveur ; les tableaux sauvés sont vidés si l'envoi réussit.
 */
public class APStatsManager extends MileRixModuleManagerBase {

    private static final String KEY_EVENT = "event";
    private static final String KEY_OPEN = "open";
    private static final String KEY_PARCOURS = "parcours";

    /**
     * saveArrays replaces each list with a new one, so a reference held elsewhere stops seeing new
     * lines.
     */
    public static List<String> eventArray = new ArrayList<>();
    public static List<String> openArray = new ArrayList<>();
    public static List<String> parcoursArray = new ArrayList<>();

    public static void sendStats() {
        // When offline nothing is sent, and the lines stay in prefs for a later call.
        if (APNetworkUtils.isConnected(getContext())) {
            sendSavedStats();
        }
    }

    private static void sendSavedStats() {
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.POST, APConst.ACTION_STAT);
        request.setIsSdkRequest(true);
        request.setOnAPWSCallListener(mOnStatsResultListener);
        // makeSessionJSONArray is evaluated here, and it empties the three saved prefs as it reads
        // them.
        request.addPostParam("data", makeSessionJSONArray());
        request.addPostParam("last_requests", APWSManager.getStackJSON());
        request.setUseLocalOnError(false);
        request.setUseLocalIfNoChange(false);
        request.setUseLocalCache(false);
        APWSManager.doRequest(request);
    }

    public static void processStartStats() {

        // The open and path lists are replaced by the saved lines, while saved events are
        // appended, so events registered before start are kept; each load also clears its pref.
        openArray = loadArray(KEY_OPEN);
        eventArray.addAll(loadArray(KEY_EVENT));
        parcoursArray = loadArray(KEY_PARCOURS);

        // Both stamps are in whole seconds since the epoch.
        APPrefUtils.writeLong(APConst.PREFS_STATS_START, System.currentTimeMillis() / 1000);
    }

    public static void processEndStats() {
        // Without a start stamp no open line is made, but the lists are still saved below.
        if (isStarted()) {
            APPrefUtils.writeLong(APConst.PREFS_STATS_STOP, System.currentTimeMillis() / 1000);
            registerOpenInMileRix();
        } else {
            APLog.printAPLog(APStatsManager.class, "Can't stop stats before it start !");
        }
        saveArrays();
    }

    /**
     * 0 is both the default and the "not set" marker for the start and stop stamps.
     */
    private static boolean isStarted() {
        return APPrefUtils.readLong(APConst.PREFS_STATS_START, 0) != 0;
    }

    private static boolean isStopped() {
        return APPrefUtils.readLong(APConst.PREFS_STATS_STOP, 0) != 0;
    }

    public static long getStartTime() {
        return APPrefUtils.readLong(APConst.PREFS_STATS_START, 0);
    }

    public static long getSessionDuration() {
        final long now = System.currentTimeMillis() / 1000;
        final long startTime = getStartTime();
        // Example: a start stamp of 1000 and now at 1090 gives 90 seconds; with no start stamp the
        // result is 0.
        if (startTime == 0) {
            return 0;
        } else {
            return now - startTime;
        }
    }
    // **** OPEN **** //

    private static void registerOpenInMileRix() {

        final long endStamp = APPrefUtils.readLong(APConst.PREFS_STATS_STOP, 0);
        final long startStamp = APPrefUtils.readLong(APConst.PREFS_STATS_START, 0);

        String newOpenLine = formatJSONOpenline(startStamp, endStamp);
        openArray.add(newOpenLine);
        // The stop stamp is reset to 0 after use, while the start stamp is left as it is.
        APPrefUtils.writeLong(APConst.PREFS_STATS_STOP, 0);
    }

    public static void registerEventInMileRix(String event) {
        String newEventLine = formatJSONEventline(event);
        eventArray.add(newEventLine);
    }

    public static void registerPathInMileRix(String fromView, String initialView) {
        // The stored line is [time, view saved by the previous call, fromView, initialView];
        // fromView is then saved as the previous view for the next call.
        String newRouteLine = formatJSONParcoursline(initialView, fromView, APPrefUtils.readString(APConst.PREFS_STATS_OLD_VIEW, ""));
        parcoursArray.add(newRouteLine);
        APPrefUtils.writeString(APConst.PREFS_STATS_OLD_VIEW, fromView);
    }

    private static String formatJSONOpenline(long start, long end) {
        JSONArray newOpenArray = new JSONArray();
        // Open lines store their stamps as numbers, unlike event and path lines, which store the
        // timestamp as a string.
        newOpenArray.put(start);
        newOpenArray.put(end);
        String jsonNewOpen = newOpenArray.toString();
        APLog.printAPLog(APStatsManager.class, "new open stat : " + jsonNewOpen);
        return newOpenArray.toString();
    }

    private static String formatJSONEventline(String event) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        JSONArray newEventArray = new JSONArray();
        newEventArray.put(timestamp);
        newEventArray.put(event);
        String jsonNewEvent = newEventArray.toString();
        APLog.printAPLog(APStatsManager.class, "new stat event : " + jsonNewEvent);
        return newEventArray.toString();
    }

    private static String formatJSONParcoursline(String fromView, String toView, String initialView) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        JSONArray newParcoursArray = new JSONArray();
        newParcoursArray.put(timestamp);
        newParcoursArray.put(initialView);
        newParcoursArray.put(toView);
        newParcoursArray.put(fromView);
        String jsonNewParcours = newParcoursArray.toString();
        APLog.printAPLog(APStatsManager.class, "new record stat : " + jsonNewParcours);
        return newParcoursArray.toString();
    }

    public static String makeSessionJSONArray() {
        JSONArray sessionArray = new JSONArray();
        // The payload is always [{open:[...]}, {event:[...]}, {parcours:[...]}] in this fixed
        // order, and onError relies on that order to restore the lines.
        sessionArray.put(makeJSONObject(KEY_OPEN)); /** Open */
        sessionArray.put(makeJSONObject(KEY_EVENT)); /** Event */
        sessionArray.put(makeJSONObject(KEY_PARCOURS)); /** Parcours */
        String json = sessionArray.toString();
        APLog.printAPLog(APStatsManager.class, "MAKE JSONARRAY : " + json);
        return sessionArray.toString();
    }

    public static JSONObject makeJSONObject(String key) {
        // Reads from prefs, not from the in-memory lists, so only lines already saved are sent; a
        // kind with no saved lines yields {}.
        List<String> array = loadArray(key);
        JSONObject objectJSON = new JSONObject();
        try {
            if (array != null && array.size() > 0) {
                JSONArray newArray = new JSONArray();
                for (String value : array) {
                    // Each saved string is parsed back into a JSON array so the payload nests
                    // arrays rather than strings; a bad line aborts this kind, which is then sent
                    // as {}.
                    newArray.put(new JSONArray(value));
                }
                objectJSON.put(key, newArray);
            }
        } catch (JSONException e) {
            APLog.printAPLog(APStatsManager.class, "Error while making JSONObject");
        }
        return objectJSON;
    }

    public static void clearSavedArrays() {
        APLog.printAPLog(APStatsManager.class, "Reinit stats array");
        // Called after a successful send; it also resets the PREFS_LAST_REQUEST pref.
        APPrefUtils.writeString(APConst.PREFS_STATS_ARRAY + "_" + KEY_OPEN, "[]");
        APPrefUtils.writeString(APConst.PREFS_STATS_ARRAY + "_" + KEY_EVENT, "[]");
        APPrefUtils.writeString(APConst.PREFS_STATS_ARRAY + "_" + KEY_PARCOURS, "[]");
        APPrefUtils.writeString(APConst.PREFS_LAST_REQUEST, "[]");
    }

    public static void saveArrays() {

        APLog.printAPLog(APStatsManager.class, "Save APStats arrays");

        final int openLength = openArray.size();
        APLog.printAPLog(APStatsManager.class, "OPEN = " + openLength);

        final int eventLength = eventArray.size();
        APLog.printAPLog(APStatsManager.class, "EVENT = " + eventLength);

        final int routeLength = parcoursArray.size();
        APLog.printAPLog(APStatsManager.class, "ROUTE = " + routeLength);

        // Each kind is merged with what is already in prefs, then its list is replaced by a new
        // empty one.
        synchronized (parcoursArray) {
            saveArray(KEY_PARCOURS, parcoursArray);
            parcoursArray = new ArrayList<>();
        }
        synchronized (eventArray) {
            saveArray(KEY_EVENT, eventArray);
            eventArray = new ArrayList<>();
        }
        synchronized (openArray) {
            saveArray(KEY_OPEN, openArray);
            openArray = new ArrayList<>();
        }
    }

    private static List<String> loadArray(String statsType) {
        List<String> array;

        try {
            final String arrayJson = APPrefUtils.readString(APConst.PREFS_STATS_ARRAY + "_" + statsType, "");
            // Any read or parse failure returns an empty list and leaves the pref unchanged.
            array = new ObjectMapper().readValue(arrayJson, new TypeReference<List<String>>() {
            });
            // Reading consumes the data: the pref is emptied right after a successful parse, so
            // callers must save the returned list again to keep it.
            APPrefUtils.writeString(APConst.PREFS_STATS_ARRAY + "_" + statsType, "[]");
        } catch (Exception e) {
            array = new ArrayList<>();
        }
        return array;
    }

    public static void saveArray(String statType, List<String> array) {
        try {
            // Appends the saved lines to the caller's own list, so they follow the new ones; for
            // example, a list [a] with [b] in prefs is written as [a, b].
            array.addAll(loadArray(statType));
            String json = new ObjectMapper().writeValueAsString(array);
            APPrefUtils.writeString(APConst.PREFS_STATS_ARRAY + "_" + statType, json);
        } catch (Exception e) {
            APLog.printError(APStatsManager.class, e);
        }
    }

    private static OnAPWSCallListener<String> mOnStatsResultListener = new OnAPWSCallListener<String>() {
        @Override
        public void onResponse(APWSRequest request, String response) {
            APLog.printAPLog(APStatsManager.class, response);
            clearSavedArrays();
        }

        @Override
        public void onError(APWSRequest request, int code, String msg) {
            super.onError(request, code, msg);
            APLog.printAPLog(APStatsManager.class, "Fail sending stats : new attempt at the next launch");

            // Lines saved since the payload was built are pulled into memory. They are written
            // back here only when neither stamp is set; otherwise a later saveArrays writes them.
            List<String> array = loadArray(KEY_EVENT);
            eventArray.addAll(array);

            array = loadArray(KEY_OPEN);
            openArray.addAll(array);

            array = loadArray(KEY_PARCOURS);
            parcoursArray.addAll(array);

            if (!isStarted() && !isStopped()) {
                saveArrays();
            }

            // The lines sent were taken out of prefs as the payload was built: they go back there,
            // to be sent again.
            try {
                // This reads back the array built by makeSessionJSONArray, so index i matches
                // keys[i].
                JSONArray sent = new JSONArray(request.getPostParams().get("data").toString());
                String[] keys = {KEY_OPEN, KEY_EVENT, KEY_PARCOURS};
                for (int i = 0; i < keys.length; i++) {
                    JSONArray lines = sent.getJSONObject(i).optJSONArray(keys[i]);
                    List<String> sentArray = new ArrayList<>();
                    // A kind sent as {} has no array, so lines is null and an empty list is saved,
                    // which leaves that pref's content as it was.
                    for (int j = 0; lines != null && j < lines.length(); j++) {
                        sentArray.add(lines.get(j).toString());
                    }
                    saveArray(keys[i], sentArray);
                }
            } catch (JSONException e) {
                APLog.printError(APStatsManager.class, e);
            }
        }

        @Override
        public void onNoConnection(APWSRequest request, String msg, long cacheTimestamp) {
            super.onNoConnection(request, msg, cacheTimestamp);
        }
    };
}
