/*
 * processPush first offers the push intent to the app's listener. If the listener declines it, the
 * known extras are copied into a payload Bundle and the badge is raised when configured. The push
 * is then shown as a dialog on the foreground activity, or as a notification whose tap opens the
 * app with the payload. showDialogOnStart reads that payload back from the launch intent and marks
 * it in the intent so it is shown once. Each step posts a stat request with the push id and a
 * type.
 */
package com.milerix.manager.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.milerix.APConst;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.MileRixSDK;
import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.device.APDeviceManager;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APBadgeUtils;
import com.milerix.util.APLangUtils;
import com.milerix.util.APPrefUtils;

import java.util.LinkedHashMap;

/**
 * Shows the pushes that the app's listener does not take: a notification that opens the app with
 * the push as its payload, or a dialog when the app is in front. Each step is reported to the
 * server with its push stat type.
 */
public class APPushManager extends MileRixModuleManagerBase {

    private static final String TAG = "APPushManager";
    private static final String CHANNEL_ID = "milerix_push";
    /**
     * Only these extras are copied, and only as strings; anything else on the intent is dropped.
     */
    private static final String[] PUSH_EXTRAS = {"idPush", "sender", "aps", "datas", "message", "url"};

    public static void processPush(Context context, Intent intent) {
        // A listener returning true ends everything here: no badge, stat or display.
        if (MileRixSDK.getListener() != null && MileRixSDK.getListener().onPushReceived(context, intent)) {
            APLog.printAPLog(TAG, "Push taken by the application");
            return;
        }
        Bundle payload = new Bundle();
        for (String key : PUSH_EXTRAS) {
            if (intent.hasExtra(key))
                payload.putString(key, intent.getStringExtra(key));
        }
        // The badge raised here is taken off in showDialogOnStart when the app is opened from the
        // notification.
        if (getLocalConfiguration().isBadgeShowed())
            APBadgeUtils.addOneBadge(context);

        // A foreground activity decides the path and both stat types. For example, with the app
        // open the stat is APPOPEN and a dialog follows; with it closed, the stat is APPCLOSED and
        // a notification follows.
        Activity activity = getActivity();
        if (activity != null) {
            sendStat(payload, APConst.ACTION_STAT_TYPE_PUSH_APPOPEN);
            showDialog(activity, payload, APConst.ACTION_STAT_TYPE_PUSH_OPENAPPOPEN);
        } else {
            sendStat(payload, APConst.ACTION_STAT_TYPE_PUSH_APPCLOSED);
            showNotification(context, payload);
        }
    }

    /**
     * Shows the push the app was opened from, once.
     */
    public static void showDialogOnStart() {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        Intent intent = activity.getIntent();
        // Reads the payload that showNotification put on the launch intent.
        final Bundle payload = intent == null ? null : intent.getBundleExtra(APConst.EXTRA_PUSH_PAYLOAD);
        if (payload == null || intent.getBooleanExtra(APConst.EXTRA_PUSH_CANCELED, false))
            return;
        // The mark is written into the activity's own intent, so later calls with that same intent
        // return early.
        intent.putExtra(APConst.EXTRA_PUSH_CANCELED, true);
        if (getLocalConfiguration().isBadgeShowed())
            APBadgeUtils.removeOneBadge(activity);
        // The dialog is posted to the UI thread, which it needs, so this method can be called from
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(activity, payload, APConst.ACTION_STAT_TYPE_PUSH_OPEN);
            }
        });
    }

    public static void sendRegistrationToServer(String token) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("push_token", token);
        // The token is sent as a PATCH of the device information.
        APDeviceManager.sendDeviceInformations(APWSManager.HttpMethod.PATCH, params);
    }

    /**
     * The push's message in a dialog; its link button reports the open and the URL load.
     */
    private static void showDialog(final Activity activity, final Bundle payload, final String openType) {
        // For a launch from the notification, the open is counted as soon as the dialog shows. For
        // a push that arrives while the app is open, it is counted only when the link is tapped.
        if (openType.equals(APConst.ACTION_STAT_TYPE_PUSH_OPEN))
            sendStat(payload, openType);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(getLocalConfiguration().getAppName())
                .setMessage(payload.getString("message"))
                .setNegativeButton(APLangUtils.getInstance().getString(activity, APLangUtils.TextKey.CLOSE), null);
        final String url = payload.getString("url");
        // Without a URL the dialog only has its close button.
        if (url != null && !url.isEmpty()) {
            builder.setPositiveButton(APLangUtils.getInstance().getString(activity, APLangUtils.TextKey.OPEN_LINK),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This mirrors the check at the top, so each open type is sent at most
                            // once per dialog, and before the URL load stat.
                            if (!openType.equals(APConst.ACTION_STAT_TYPE_PUSH_OPEN))
                                sendStat(payload, openType);
                            sendStat(payload, APConst.ACTION_STAT_TYPE_PUSH_URLOAD);
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    });
        }
        builder.show();
    }

    private static void showNotification(Context context, Bundle payload) {
        APLocalConfiguration configuration = getLocalConfiguration();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O on. Creating one with an existing id updates its name
        // rather than adding a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, configuration.getAppName(),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null)
            open = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        open.putExtra(APConst.EXTRA_PUSH_PAYLOAD, payload);
        // The current time in milliseconds cut to an int is both the request code and the
        // notification id. Each push therefore gets its own PendingIntent and notification, rather
        // than FLAG_UPDATE_CURRENT overwriting the payload of an earlier one.
        int id = (int) System.currentTimeMillis();
        PendingIntent pending = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The icon is the configured push icon, otherwise the app's icon, and the builder falls
        // back to the system info icon if both are 0.
        int icon = configuration.getPushIcon() != 0 ? configuration.getPushIcon() : context.getApplicationInfo().icon;
        // With no stored type, lights and vibration are used. Sound is added while its preference
        // is true, which is the default; for example, a stored 0 with sound on gives sound only.
        int defaults = APPrefUtils.readInteger(APConst.PREFS_PUSH_TYPE_NOTIF, NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE);
        if (APPrefUtils.readBoolean(APConst.PREFS_PUSH_SON_NOTIF, true))
            defaults |= NotificationCompat.DEFAULT_SOUND;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(configuration.getAppName())
                .setContentText(payload.getString("message"))
                .setDefaults(defaults)
                .setContentIntent(pending)
                .setAutoCancel(true);
        // The background colour is applied and the notification colorized only when the
        // configuration asks for it.
        if (configuration.isDisplayPushBackgroundColor())
            builder.setColor(configuration.getPushBackgroundColor()).setColorized(true);
        manager.notify(id, builder.build());
    }

    private static void sendStat(Bundle payload, String type) {
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.POST, APConst.ACTION_BASE + "push/");
        request.setIsSdkRequest(true);
        // A push without idPush is reported with an empty id.
        request.addPostParam("id_push", payload.getString("idPush", ""));
        request.addPostParam("type", type);
        request.setUseLocalOnError(false);
        request.setUseLocalIfNoChange(false);
        APWSManager.doRequest(request);
    }
}
