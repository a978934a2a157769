/*
 * Asks the web service whether a newer app version exists and, if so, prompts the user to update.
 * start waits the given number of seconds, then runManager sends the installed versionName, and
 * the shared listener opens a dialog when the response reports a newer version. Accepting either
 * opens the URL in a viewer (store case) or downloads the file into the cache directory and starts
 * the package installer through a FileProvider. For a forced update the dialog can't be cancelled
 * and the negative button ends the process.
 */
package com.milerix.manager.version;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import com.milerix.APConst;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.log.APLog;
import com.milerix.manager.version.bean.APVersionBean;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.util.APLangUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class APVersionManager extends MileRixModuleManagerBase {

    private static final String TAG = APVersionManager.class.getName();
    /**
     * One listener shared by every check; a null response or one without a newer version does
     * nothing.
     */
    private static OnAPWSCallListener<APVersionBean> mOnVersionResult = new OnAPWSCallListener<APVersionBean>() {
        @Override
        public void onResponse(APWSRequest request, APVersionBean response) {
            if (response != null && response.getHasNewer()) {
                showDialog(response.getNewVersion(), response.getUrl(), response.getFromStore(), response.getMessage(), response.getForced());
            }
        }
    };

    /**
     * The delay is in seconds, so 3 becomes 3000 ms. new Handler() binds to the calling thread's
     * Looper, so start must be called on a thread that has one, such as the main thread.
     */
    public static final void start(final int delay) {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                APLog.printAPLog(TAG, "STARTED AFTER DELAY (in seconds): "+delay);
                runManager();
            }
        }, delay*1000);
    }

    private static void runManager() {
        APWSRequest<APVersionBean> request = new APWSRequest<APVersionBean>(APWSManager.HttpMethod.GET, APConst.ACTION_VERSION) {
            @Override
            public Class<APVersionBean> getResponseObjectClass() {
                return APVersionBean.class;
            }
        };
        // If the package lookup fails, version stays null and is still sent as the "current"
        // parameter.
        String version = null;
        try {
            version = getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            APLog.printAPLog(APLog.Level.ERROR, TAG, "Cannot get current versin: " + e.getMessage());
        }
        request.addGetParam("current", version);
        request.setOnAPWSCallListener(mOnVersionResult);
        request.setIsSdkRequest(true);
        APWSManager.doRequest(request);
    }

    /**
     * fromStore and forced are unboxed when tested, so they must be non-null Booleans.
     */
    private static void showDialog(final String newVersion, final String url, final Boolean fromStore, final String message, final Boolean forced) {
        APLog.printAPLog(TAG, "Show dialog");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);

                // A forced update can't be dismissed with back or an outside tap, so the user has
                // to press a button.
                if(forced){
                    builder.setCancelable(false);
                }


                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // fromStore chooses between handing the URL to a viewer
                                        // and downloading the package in the app.
                                        if (fromStore) {
                                            openUrl(url);
                                        } else {
                                            downloadFileAndRun(url);
                                        }
                                    }
                                });
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // Declining a forced update ends the process with status 1, so the
                                // outdated version can't keep running.
                                if(forced){
                                    System.exit(1);
                                }
                                break;
                        }
                    }
                };
                builder.setPositiveButton(APLangUtils.getInstance().getString(APVersionManager.getContext(), APLangUtils.TextKey.OPEN_LINK), dialogClickListener);
                builder.setNegativeButton(APLangUtils.getInstance().getString(APVersionManager.getContext(), APLangUtils.TextKey.CANCEL), dialogClickListener);
                builder.show();
            }
        });
    }

    private static void openUrl(String url) {
        APLog.printAPLog(TAG, "Open URL");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets startActivity work from a context that may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Downloads on a background thread; the progress dialog shown in onPreExecute is dismissed in
     * onPostExecute whatever the result.
     */
    private static void downloadFileAndRun(final String url) {
        new AsyncTask<Void, Void, Boolean>() {
            private ProgressDialog mProgress;
            public String mFilepath;

            @Override
            protected void onPreExecute() {
                mProgress = ProgressDialog.show(getActivity(), null, APLangUtils.getInstance().getString(APVersionManager.getContext(), APLangUtils.TextKey.DOWNLOADING), true);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The file name is guessed from the URL, so a URL ending in "/app-release.apk"
                    // saves to the cache directory as "app-release.apk", overwriting any earlier
                    // file of that name.
                    String file = URLUtil.guessFileName(url, null, null);
                    mFilepath = getContext().getCacheDir().getAbsolutePath() + "/" + file;

                    URL apkUrl = new URL(url);
                    URLConnection connection = apkUrl.openConnection();
                    connection.connect();

                    // download the file; the streams are closed, and the connection released, even on an error
                    try (InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                         OutputStream output = new FileOutputStream(mFilepath)) {

                        // Copies in 1024-byte chunks until read returns -1, writing only the count
                        // of bytes actually read each time.
                        byte data[] = new byte[1024];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }

                        output.flush();
                    }
                    APLog.printAPLog(TAG, "End request");
                    return true;
                } catch (Exception e) {
                    // Any failure is logged and yields false, so no installer is launched.
                    APLog.printAPLog(APLog.Level.ERROR, TAG, "Error: " + e.getMessage());
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                mProgress.dismiss();
                if (result) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The read grant lets the installer open the content URI returned by the
                    // FileProvider.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The installer reads the file through the app's FileProvider (res/xml/ap_file_paths.xml).
                    Uri apk = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".apfileprovider", new File(mFilepath));
                    // The package-archive MIME type routes the view intent to the system
                    // installer.
                    intent.setDataAndType(apk, "application/vnd.android.package-archive");
                    getContext().startActivity(intent);
                }
            }
        }.execute();
    }
}
