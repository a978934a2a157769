/*
 * Provides localized strings from a JSON object that maps keys to text, fetched from the web
 * service per language and held in static state. setTextHashMap starts a GET request through
 * APWSManager, and its listener hands the server response, a cached response, or a bundled asset
 * file to parseHashMap. parseHashMap saves the raw text to preferences and replaces the in-memory
 * JSON. stringForKey reads that JSON, rebuilding it from preferences or the asset while it is
 * still null, and formats the value it finds.
 */
package com.milerix.manager.text;

import android.content.res.AssetManager;

import com.milerix.APConst;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APPrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class APTextManager extends MileRixModuleManagerBase {
    /**
     * Parsed key-to-text table shared by all lookups; null until the first parse or lazy load, and
     * replaced whole by parseHashMap.
     */
    private static JSONObject mCurrentContent;
    /**
     * Language of the last parsed content; stringForKey also uses it to pick the asset file when
     * nothing is stored, and it is null if no parse has happened yet.
     */
    private static String mCurrentLang;

    /**
     * Both methods run on the UI thread from the request's doBefore and doAfter hooks; passing
     * null skips them.
     */
    public interface APTextManagerCallback{
        void downloadBegin();
        void downloadFinished();
    }

    /**
     * Only starts the asynchronous request, so stringForKey calls made before the response still
     * see the previous or lazily loaded table.
     */
    public static void setTextHashMap(final String lang,final APTextManagerCallback textManagerCallback) {
        checkFile(lang, textManagerCallback);
    }

    /**
     * The raw text is saved before parsing, so invalid JSON is still stored while memory gets an
     * empty object; every lookup then misses and returns its key.
     */
    private static void parseHashMap(String lang, String content){
        APPrefUtils.writeString(APConst.PREFS_TEXTMANAGER_CONTENT,content);
        APTextManager.mCurrentLang = lang;
        try {
            mCurrentContent = new JSONObject(content);
        } catch (Exception e){
            e.printStackTrace();
            mCurrentContent = new JSONObject();
        }
    }

    /**
     * Returns the whole asset as a string, or an empty string if listing or opening fails. For
     * example, "de" reads "apnl_strings_de.json" when that asset exists; a null lang builds a name
     * containing "null", which is not found, so the French file is used.
     */
    private static String getLocalTextFile(final String lang){
        String text = "";
        AssetManager assetManager = getContext().getAssets();
        final String fileName = "apnl_strings_"+lang+".json";
        String fileToUse = fileName;
        try {
            // Listing the asset root first lets a missing language fall back instead of failing on
            // open.
            List<String> files = Arrays.asList(getContext().getAssets().list(""));
            if(files.contains(fileName)){
                fileToUse = fileName;
            } else {
                // fall back to the French strings when the language has no asset
                fileToUse = "apnl_strings_fr.json";
            }
            InputStream input = assetManager.open(fileToUse);
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();
            // Bytes are decoded with the platform default charset.
            text = new String(buffer);
            APLog.printAPLog(APTextManager.class, "Local file name loaded : "+fileToUse);
        } catch (IOException e) {
            APLog.printAPLog(APTextManager.class,"Fail while loading file from asset : "+fileToUse);
        }
        return text;
    }

    /**
     * Reads a count stored under its own preference key; nothing in this class writes it.
     */
    public static int numberOfKey(){
        return APPrefUtils.readInteger(APConst.PREFS_TEXTMANAGER_COUNT,0);
    }

    /**
     * Always returns a string: on any exception, such as a missing key or unparseable content, the
     * key itself comes back unchanged.
     */
    public static String stringForKey(final String key){
        String string = key;
        try {
            if(mCurrentContent == null){
                // Content saved by an earlier parse wins over the bundled asset, so the last
                // downloaded language survives a process restart.
                String localFile = APPrefUtils.readString(APConst.PREFS_TEXTMANAGER_CONTENT,null);
                if(localFile == null) {
                    localFile = getLocalTextFile(mCurrentLang);
                }
                mCurrentContent = new JSONObject(localFile);
            }
            string = mCurrentContent.getString(key);
            // An empty translation counts as missing.
            if (string.isEmpty()) {
                string = key;
            }
            // Turns the literal two-character backslash-n sequence into the system line separator.
            if (string.contains("\\n")) {
                string = string.replace("\\n", System.getProperty("line.separator"));
            }
            // Placeholders of the form ##name## become %s for String.format, so "Hello ##user##"
            // becomes "Hello %s".
            string = string.replaceAll("##[^#]+##", "%s");
        } catch (Exception e){}

        return string;
    }

    private static void checkFile(final String lang,final APTextManagerCallback textManagerCallback){
        // GET to the text action with the language as a query parameter; setUseLocalIfNoChange
        // asks the web layer to reuse a local copy when the server reports no change.
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.GET, APConst.ACTION_TEXTMANAGER);
        request.addGetParam("lang",lang);
        request.setIsSdkRequest(true);
        request.setUseLocalIfNoChange(true);
        request.setOnAPWSCallListener(new OnAPWSCallListener<String>() {
            @Override
            public void onNoConnection(APWSRequest request, String response, long cacheTimestamp) {
                super.onNoConnection(request, response, cacheTimestamp);
                String langUsed = (String) request.getGetParams().get("lang");
                // Without a cached response (null, or a timestamp of zero or less) the bundled
                // asset is used, so the table is filled even offline on first launch.
                if(response == null || cacheTimestamp <= 0){
                    parseHashMap(langUsed, getLocalTextFile(langUsed));
                } else {
                    parseHashMap(langUsed,response);
                }
            }

            @Override
            public void onResponse(APWSRequest request, String response) {
                // A null body or the literal "error" is ignored, and the previous table stays in
                // place.
                if (response != null && !response.equals("error")){
                    try{
                        String langUsed = (String) request.getGetParams().get("lang");
                        parseHashMap(langUsed,response);
                    }catch (Exception e){
                        APLog.printError(APTextManager.class, e);
                    }

                }
            }

            @Override
            public void doBefore(APWSRequest request) {
                super.doBefore(request);
                if(textManagerCallback != null) {
                    // Posted to the UI thread so the caller's callback may update views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textManagerCallback.downloadBegin();
                        }
                    });

                }
            }

            @Override
            public void doAfter(APWSRequest request) {
                super.doBefore(request);
                if(textManagerCallback != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textManagerCallback.downloadFinished();
                        }
                    });
                }
            }
        });
        APWSManager.doRequest(request);
    }


}
