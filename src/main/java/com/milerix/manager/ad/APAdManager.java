/*
 * Asks a web service for an ad after a delay and shows it in a full-screen dialog. start posts a
 * delayed task to runPubManager, which sends a GET request with the location and a tag and gives
 * the single shared listener mOnAdResult as the callback. The listener takes the first ad in the
 * result, builds either a WebView or an ImageView whose picture is downloaded on a worker thread,
 * then calls showDialog. showDialog runs on the UI thread and closes the dialog after the ad's
 * duration. Each response writes its ad, view and image URL into the listener's fields, which
 * every later step then reads.
 */
package com.milerix.manager.ad;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milerix.APConst;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.MileRixSDK;
import com.milerix.manager.location.APLocationManager;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSJSONArrayRequest;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.util.APPermissionUtils;
import com.milerix.util.APScreenUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad manager
 * 
 */
public class APAdManager extends MileRixModuleManagerBase {
    private static Context mContext;

    /**
     * One static listener serves every request, so a second response that arrives before the first
     * one's image thread or dialog runs overwrites mAd, adView and imageUrl for both.
     */
    private static OnAPWSCallListener<JSONArray> mOnAdResult = new OnAPWSCallListener<JSONArray>() {
        private boolean isResumeState = false;

        public View adView;
        public String imageUrl;
        public JSONObject mAd;

        @Override
        public void onResponse(APWSRequest request, JSONArray result) {
            // Read when the response arrives, not when the request was sent.
            isResumeState = MileRixSDK.isResume();
            if (result != null) {
                // A null or empty array shows nothing, and only the first element is used.
                if (result.length() > 0) {
                    try {
                        mAd = result.getJSONObject(0);
                    } catch (JSONException e) {
                        // A first element that is not an object is dropped without logging.
                        return;
                    }

                    // Stops before any view is created when there is no activity to host it.
                    if (getActivity() == null) {
                        return;
                    }

                    // getString throws when a key such as isbackground, httporimg or picture is
                    // missing, and the catch below logs that and shows nothing.
                    try {
                        // Background-only ads are not shown while the app is resumed
                        if (mAd.getString("isbackground").equals("0") && isResumeState) {
                            return;
                        }

                        // Cleared so that a view from an earlier ad is never reused.
                        adView = null;
                        if (mAd.getString("httporimg").equals("HTML")) {
                            adView = new WebView(getActivity());
                            adView.setBackgroundColor(Color.WHITE);
                            ((WebView)adView).loadUrl(mAd.getString("url"));
                            // The dialog opens at once, while the page may still be loading.
                            showDialog();
                        } else {
                            // An empty picture leaves imageUrl null, so neither a view nor a
                            // dialog is made.
                            imageUrl = null;
                            if (mAd.getString("picture") != null && mAd.getString("picture").length() > 0) {
                                imageUrl = mAd.getString("picture");
                            }

                            if (imageUrl != null) {
                                adView = new ImageView(getActivity());
                                adView.setClickable(true);
                                adView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Reads mAd when the click happens, so it opens the
                                            // URL of the ad the listener currently holds.
                                            if (mAd.has("url") && mAd.getString("url") != null && mAd.getString("url").length() > 0) {
                                                String url = mAd.getString("url");
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(url));
                                                getActivity().startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            // Any failure, such as no app able to handle the link,
                                            // is only logged.
                                            APLog.printError(APAdManager.class, e);
                                        }

                                    }
                                });

                                adView.setBackgroundColor(Color.WHITE);

                                // The download runs off the main thread because Android does not
                                // allow network I/O on it.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            HttpURLConnection connection = (HttpURLConnection)new URL(imageUrl).openConnection();
                                            connection.setDoInput(true);
                                            connection.connect();
                                            Bitmap pictureBitmap;
                                            // try-with-resources closes the stream and finally
                                            // disconnects, even when decoding throws.
                                            try (InputStream input = connection.getInputStream()) {
                                                // decodeStream returns null for data that is not an
                                                // image, and the dialog still opens with an empty
                                                // view.
                                                pictureBitmap = BitmapFactory.decodeStream(input);
                                            } finally {
                                                connection.disconnect();
                                            }
                                            ((ImageView)adView).setImageBitmap(pictureBitmap);
                                            ((ImageView)adView).setScaleType(ImageView.ScaleType.CENTER_CROP);

                                            showDialog();
                                        } catch (Exception e) {
                                            // A failed connection or download is logged and no
                                            // dialog is shown.
                                            APLog.printError(APAdManager.class, e);
                                        }
                                    }
                                }).start();
                            }
                        }
                    } catch (Exception e) {
                        APLog.printError(APAdManager.class, e);
                    }
                }
            }
        }

        // Builds a dialog the size of the screen with adView filling it, a close button at the top
        // right and a timer that closes it.
        private void showDialog() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Touches outside the dialog do not close it.
                    dialog.setCanceledOnTouchOutside(false);

                    int[] size = APScreenUtils.getScreenSize(getActivity());

                    // size[0] is used as the width and size[1] as the height.
                    dialog.getWindow().getAttributes().width = size[0];
                    dialog.getWindow().getAttributes().height = size[1];

                    RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                    relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(size[0], size[1]));

                    RelativeLayout.LayoutParams adViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Margins of 10 raw pixels, not dp, on each side.
                    adViewLp.setMargins(10, 10, 10, 10);
                    adView.setLayoutParams(adViewLp);
                    // A view can have only one parent and addView throws if it already has one, so
                    // a view still attached to an earlier dialog is detached first.
                    if (adView.getParent() != null) {
                        ((ViewGroup)adView.getParent()).removeView(adView);
                    }

                    relativeLayout.addView(adView, adViewLp);

                    ImageView closeButton = new ImageView(getActivity());
                    closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                    closeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    RelativeLayout.LayoutParams closeButtonLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    closeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    closeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    closeButton.setLayoutParams(closeButtonLp);

                    relativeLayout.addView(closeButton, closeButtonLp);

                    dialog.setContentView(relativeLayout, new ViewGroup.LayoutParams(size[0], size[1]));
                    dialog.show();

                    // duration is in seconds, and zero or a negative value becomes 3: "5" gives
                    // 5000 ms and "0" gives 3000 ms.
                    int timeout = 0;
                    try {
                        timeout = Integer.parseInt(mAd.getString("duration"));
                        if (timeout <= 0) {
                            timeout = 3;
                        }

                        timeout *= 1000;

                        // Created inside the UI-thread runnable, so its delayed task runs on that
                        // thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (dialog != null) {
                                        // Skips a dialog the user has already closed.
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                } catch (Exception e) {
                                    APLog.printAPLog(APLog.Level.ERROR,APAdManager.class, e.getMessage());
                                }
                            }
                        }, timeout);
                    } catch (Exception e) {
                        // A missing or non-numeric duration lands here: the dialog is already
                        // shown but has no timer, so only the close button closes it.
                        APLog.printError(APAdManager.class, e);
                    }
                }
            });
        }
    };

    /**
     * Start Ad manager
     * 
     * @param durationInSeconds delay before the manager runs, in seconds
     */
    public static final void start(int durationInSeconds) {
        // The delay is durationInSeconds × 1000 ms, for example 5 gives 5000 ms. new Handler()
        // binds to the calling thread's looper, so start must be called from a thread that has
        // one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                APLog.printAPLog(APAdManager.class, "STARTED AFTER DELAY (in seconds): " + durationInSeconds);
                runManager();
            }
        }, 1000 * durationInSeconds);
    }

    protected static void runManager() {
        // Every automatic run asks for ads under the tag "HOME".
        runPubManager("HOME");
    }

    private static void runPubManager(String tag) {
        // "0", "0" is sent when location permission is missing or no location is known.
        String latitude = "0";
        String longitude = "0";

        if (APPermissionUtils.isPermissionGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            Location currentLocation = APLocationManager.getCurrentLocation();
            // A null location keeps the defaults.
            if (currentLocation != null) {
                latitude = Double.toString(currentLocation.getLatitude());
                longitude = Double.toString(currentLocation.getLongitude());
            }
        }

        try {
            // The reply is a JSON array, and mOnAdResult only looks at its first element.
            APWSJSONArrayRequest request = new APWSJSONArrayRequest(APWSManager.HttpMethod.GET, APConst.ACTION_AD);
            request.addGetParam("lat", latitude);
            request.addGetParam("lng", longitude);
            request.addGetParam("tag", tag);
            request.setIsSdkRequest(true);
            request.setOnAPWSCallListener(mOnAdResult);
            // All three local-data options are off for ad requests.
            request.setUseLocalOnError(false);
            request.setUseLocalIfNoChange(false);
            request.setUseLocalCache(false);
            APWSManager.doRequest(request);
        } catch (Exception e) {
        	// An error while building or sending the request is logged, and no ad is shown for
        	// this run.
        	APLog.printError(APAdManager.class, e);
        }
    }
}
