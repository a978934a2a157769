package com.milerix.manager.feedback.network;

import android.os.AsyncTask;
import android.util.Log;

import com.milerix.manager.feedback.home.APAPIData;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class APNetworkData {

    private int file_size;
    private long timeBeginDownload;
    /**
     * Stays -1 until a background run has finished at least once.
     */
    long kbps = -1;

    private static String mURL = "";

    public long testOfBandwidth() {
        try {
            // get() blocks the calling thread until doInBackground returns, so the kbps returned
            // below comes from this run.
            new RunInBackGround().execute(mURL).get();
        } catch (Exception e) {
            String.valueOf(e);
            APAPIData.getInstance().increaseAppelApiEchec();
            // No speed from a run that failed.
            kbps = -1;
        }
        return kbps;
    }

    private class RunInBackGround extends AsyncTask<String, String, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            String url = params[0];
            try {
                URL uri = new URL(url);
                URLConnection connection = uri.openConnection();
                connection.setUseCaches(false);
                // The clock starts before connect(), so the measured time includes connection
                // setup as well as the response.
                timeBeginDownload = System.currentTimeMillis();

                connection.connect();
                // The body is read whole: the speed is what came down, over the time it took.
                file_size = 0;
                InputStream inputStream = connection.getInputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = inputStream.read(buffer)) != -1; ) {
                    file_size += read;
                }
                inputStream.close();
                APAPIData.getInstance().countCallWS(HttpURLConnection.HTTP_OK);

            } catch (IOException e) {
                // Nothing was measured: no speed and no time are recorded.
                Log.e("Network Data", String.valueOf(e));
                return null;
            }
            long diffTime = System.currentTimeMillis() - timeBeginDownload;

            // Integer division of bytes by milliseconds, which is roughly kilobytes per second:
            // 50000 bytes in 200 ms gives 250. A download under a millisecond counts as one.
            kbps = Math.round(file_size / Math.max(diffTime, 1));

            APAPIData.getInstance().addDownloadTime(diffTime);

            return null;

        }

    }

    public static void setmURL(String sURL) {
        mURL = sURL;
    }

}
