/*
 * Keeps the local SQLite database file in place and refreshes it. On first start, initDatabase
 * copies a bundled asset to the app database path, stores the copy's MD5 hash in preferences, and
 * then starts UpdateDBService. startUpdate runs a background task that asks a server for a JSON
 * list of versions and downloads the first entry's file beside the database under a "_new" suffix.
 * If that succeeds, the main thread deletes any journal, renames the new file over the database
 * and stores its hash.
 */
package com.milerix.albuz.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.milerix.MileRixManager;
import com.milerix.albuz.data.BDDVersion;
import com.milerix.albuz.data.UpdateDBService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Util class to manage database
 * 
 *
 */
public class DBUtil {

    /**
     * Each call to initDatabase replaces this intent before starting the service with it.
     */
    private static Intent mServiceIntent;

    /**
     * Check if database exists and make a link to the database
     * 
     * @param context
     */
    public static void initDatabase(Context context) {
        final String dbPath = getDBPath(context);
        File file = new File(dbPath);

        // Open the local database
        if (!file.exists()) {

            // Uses mkdir, which creates only the one missing parent directory level.
            file.getParentFile().mkdir();
            // Copies the asset in 1024-byte chunks, and try-with-resources closes both streams
            // even when the copy fails.
            try (InputStream myInput = context.getAssets().open("nozzles.sqlite3");
                 // Path to the just created empty db
                 OutputStream myOutput = new FileOutputStream(dbPath)) {

                // transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                // Close the streams
                myOutput.close();
                // The MD5 of the copied file is stored as the current database hash, which
                // PreferencesUtil.getDBHash later reads back.
                PreferencesUtil.setLastUpdate(getDBHash(dbPath));
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is not kept: the next start copies again.
                file.delete();
            }

        }

        // The service starts on every call, whether the copy was needed, succeeded or failed.
        mServiceIntent = new Intent(context, UpdateDBService.class);
        context.startService(mServiceIntent);

    }

    /**
     * Get the absolute path of database's location
     * 
     * @param context
     *            CONTEXT
     * @return String : Absolute path
     */
    private static String getDBPath(Context context) {
        // The "_new" download file and the "-journal" file are both named by adding a suffix to
        // this path.
        final File dbFile = context.getDatabasePath("nozzles");
        return dbFile.getAbsolutePath();
    }

    /**
     * Download the current version of database
     * 
     * @param context
     *            CONTEXT
     */
    public static void startUpdate(Context context) {
        // The download runs on a background thread, and the swap happens later in onPostExecute.
        new DownloadFileFromURL(context).execute();
    }

    /**
     * Compute Hash MD5 for a file
     * 
     * @param path
     *            FILE PATH
     * @return FILE HASH
     */
    public static final String getDBHash(String path) {
        // Reads the whole file into an array sized from its length, then returns the MD5 digest as
        // lowercase hex, always 32 characters when it succeeds. If the file is missing, or if
        // reading or the algorithm fails, it returns an empty string.
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");

            File f = new File(path);
            int size = (int) f.length();
            byte bt[] = new byte[size];
            BufferedInputStream bis;
            try {
                bis = new BufferedInputStream(new FileInputStream(f));
                bis.read(bt, 0, bt.length);
                bis.close();
                messageDigest.update(bt);

                byte[] raw = messageDigest.digest();

                StringBuilder str = new StringBuilder();

                for (byte hashByte : raw) {
                    // The mask turns a signed byte such as -1 into 255, giving "ff" instead of a
                    // sign-extended value. A single digit is padded, so 0x0A becomes "0a".
                    String h = Integer.toHexString(0xFF & hashByte);
                    while (h.length() < 2)
                        h = "0" + h;
                    str.append(h);
                }

                return str.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Manage the download file
     * 
     *
     */
    private static class DownloadFileFromURL extends AsyncTask<Void, Void, Boolean> {

        private Context mContext;

        /**
         * Constructor
         * 
         * @param context
         *            CONTEXT
         */
        public DownloadFileFromURL(Context context) {
            mContext = context;
        }

        /**
         * The file is written to the "_new" path so the live database stays untouched until
         * onPostExecute renames the new file over it. It returns true only after the whole stream
         * has been copied, and false when there is no URL or any exception occurs.
         */
        @Override
        protected Boolean doInBackground(Void... arg0) {

            final String url = getBddUrl();
            if (url == null || url.equals(""))
                return false;

            try {
                URL tmpUrl = new URL(url);
                URLConnection connection = tmpUrl.openConnection();
                // Opens the connection to the download URL given by the server before the body
                // stream is read.
                connection.connect();

                // download the file; the streams close even on an error
                try (InputStream input = new BufferedInputStream(connection.getInputStream(), 1024);
                     // Output stream
                     OutputStream output = new FileOutputStream(getDBPath(mContext) + "_new")) {

                    byte data[] = new byte[1024];
                    int count;

                    // The loop ends when read returns -1 at the end of the stream.
                    while ((count = input.read(data)) > 0) {

                        output.write(data, 0, count);
                    }
                }

                return true;
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return false;
        }

        /**
         * Returns a URL only when the device is online and the server reply parses as a non-empty
         * JSON list. Otherwise it returns null, which doInBackground treats as nothing to
         * download.
         */
        private String getBddUrl() {
            if (InternetUtil.isOnline(mContext)) {
                try {
                    String url = null;
                    BufferedReader reader = null;
                    InputStream inputStream = null;
                    String result = null;

                    // Params
                    final String deviceuid = Base64.encodeToString(
                            Base64.encodeToString(new String("12345").getBytes("UTF-8"), Base64.DEFAULT)
                                    .replace("\n", "").getBytes("UTF-8"), Base64.DEFAULT).replace("\n", "");
                    Base64.encodeToString(PreferencesUtil.getDBHash().getBytes("UTF-8"), Base64.DEFAULT).replace("\n",
                            "");

                    // The query string joins fixed parameter values with the device id, which was
                    // Base64-encoded twice with line breaks removed.
                    url = "https://backend.example/?" + "key=a2xpOHp6c2o=" + "&" + "deviceuid=" + deviceuid + "&"
                            + "format=anNvbg==" + "&" + "action=Z2V0YmRk";
                    // The app's request host (local configuration), when set, takes the given host's place.
                    final String host = MileRixManager.getInstance().getLocalConfiguration().getSpecificHostForRequests();
                    if (host != null) url = url.replace("https://backend.example", host);

                    // Connect Server
                    try {
                        URL link = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) link.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.connect();
                        // HttpURLConnection throws an IOException here for error statuses. That
                        // exception is caught below, so result stays null and no parsing happens.
                        inputStream = conn.getInputStream();
                        StringBuilder sb = new StringBuilder();
                        // A Reader for reading the stream
                        reader = new BufferedReader(new InputStreamReader(inputStream));
                        String readerLine;
                        // Append all Lines to the StringBuilders
                        while ((readerLine = reader.readLine()) != null) {
                            // readLine drops line breaks, so the body is joined into one string,
                            // which JSON parsing does not need.
                            sb.append(readerLine);
                        }
                        result = sb.toString();
                        reader.close();
                        conn.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (result != null) {
                        // Map JSON response to the BDDVersion list
                        ObjectMapper mapper = new ObjectMapper();
                        // The anonymous TypeReference keeps the generic element type, so Jackson
                        // builds BDDVersion objects rather than plain maps.
                        List<BDDVersion> list = mapper.readValue(result, new TypeReference<List<BDDVersion>>() {
                        });

                        if (list != null && list.size() > 0) {
                            // Only the first entry of the list is used.
                            return list.get(0).getUrl_bdd();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after the download, and does nothing unless the download
         * returned true.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The old journal is removed first, so SQLite does not apply a leftover rollback
                // journal from the previous file to the replacement.
                File file_journal = new File(getDBPath(mContext) + "-journal");
                if (file_journal.exists())
                    file_journal.delete();

                File file = new File(getDBPath(mContext) + "_new");
                if (file.exists()) {
                    // The downloaded file takes the database path, and the hash is then taken from
                    // the file now at that path.
                    file.renameTo(new File(getDBPath(mContext)));
                    PreferencesUtil.setLastUpdate(getDBHash(getDBPath(mContext)));
                }
            }
        }
    }

}
