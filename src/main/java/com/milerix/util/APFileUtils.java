/*
 * Copies the body of a URL response into a local file in 1 KB chunks on the calling thread,
 * logging the start, the target and the elapsed time. Any I/O failure, including a malformed URL,
 * is logged and swallowed, so callers get no signal that it failed.
 */
package com.milerix.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class APFileUtils {


    public void DownloadFromUrl(String urlToDownload, String filePathToSave) {
        try {
            URL url = new URL(urlToDownload);
            File file = new File(filePathToSave);

            long startTime = System.currentTimeMillis();
            Log.d("ImageManager", "download begining");
            Log.d("ImageManager", "download url:" + url);
            Log.d("ImageManager", "downloaded file name:" + filePathToSave);

            URLConnection ucon = url.openConnection();

            // The streams are closed when the copy ends, or fails.
            try (InputStream is = ucon.getInputStream();
                 BufferedInputStream bis = new BufferedInputStream(is);
                 FileOutputStream fos = new FileOutputStream(file)) {

                // Each read returns up to 1024 bytes, and only the count actually read is written,
                // so a short final chunk is not padded.
                final int numberBytes = 1024;
                byte[] data = new byte[numberBytes];
                int current = 0;

                while ((current = is.read(data)) != -1) {
                    fos.write(data, 0, current);
                }
            }

            // Elapsed time is in whole seconds by integer division, so 2500 ms logs 2.
            Log.d("ImageManager", "download ready in" + ((System.currentTimeMillis() - startTime) / 1000) + " sec");

        } catch (IOException e) {
            Log.d("FileManager", "Error: " + e);
        }
    }
}
