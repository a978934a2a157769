/*
 * Feeds push payloads straight into the Firebase messaging service and checks where each one ends
 * up. With no activity shown, a push becomes a notification and raises the badge count. When the
 * app is in front, or was opened from the push, it becomes a dialog, and when the SDK listener
 * claims it, nothing is shown. Each case also checks the statistic the test server receives, typed
 * appclosed, appopen or open. Other tests check that the internal broadcast stays in the app's
 * package and that a new token is posted for the device.
 */
package com.milerix.manager.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.milerix.AppTestBase;
import com.milerix.MileRixSDK;
import com.milerix.MileRixSDKInterface;
import com.milerix.albuz.MainActivity;
import com.milerix.manager.push.fcm.APFirebaseMessagingService;
import com.milerix.util.APDeviceUtils;
import com.milerix.util.APPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

public class PushTest extends AppTestBase {

    /**
     * Builds and creates a new service instance on every call, so each push goes through its own
     * service object.
     */
    private APFirebaseMessagingService fcm() {
        return Robolectric.buildService(APFirebaseMessagingService.class).create().get();
    }

    /**
     * The payload uses the idPush and message keys, and RemoteMessage is built directly from that
     * bundle.
     */
    private void push(String id, String message) {
        Bundle data = new Bundle();
        data.putString("idPush", id);
        data.putString("message", message);
        fcm().onMessageReceived(new RemoteMessage(data));
        advance(0);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushWithNoActivityShownBecomesANotificationAndCountsTheBadge() {
        push("41", "Alerte mildiou dans votre zone");

        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Alerte mildiou dans votre zone", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, APPrefUtils.readInteger("BADGE_PREF_KEY", 0));
        // The notification's tap intent carries the whole payload under EXTRA_PUSH_PAYLOAD, the
        // same extra the launch test puts in by hand.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("41", open.getBundleExtra("EXTRA_PUSH_PAYLOAD").getString("idPush"));
        waitFor("push stat", () -> !server.received("push").isEmpty());
        assertEquals("appclosed", server.received("push").get(0).get("type"));
    }

    @Test
    public void aPushStaysInsideTheApp() {
        push("45", "Vent fort demain");

        // The first broadcast sent must carry the service's own action and be limited to this
        // package.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(APFirebaseMessagingService.INTENT_FILTER, sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
        int flags = shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(APFirebaseMessagingService.INTENT_FILTER)).findFirst().get().flags;
        // Only the not-exported bit is tested; other flag bits may also be set.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void aPushWhileTheAppIsInFrontShowsTheDialog() {
        // Starting the app first puts an activity in front, which turns the push into a dialog
        // instead of a notification.
        startApp();
        push("42", "Nouvelle buse disponible");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nouvelle buse disponible", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        waitFor("push stat", () -> server.received("push").stream().anyMatch(s -> "appopen".equals(s.get("type"))));
    }

    @Test
    public void thePushTheAppWasOpenedFromIsShownOnStart() {
        Bundle payload = new Bundle();
        payload.putString("idPush", "44");
        payload.putString("message", "Traitement conseillé demain");
        Intent open = new Intent(app, MainActivity.class).putExtra("EXTRA_PUSH_PAYLOAD", payload);
        // The activity goes through setup, then a pause and a second resume, before the test waits
        // for the dialog.
        Robolectric.buildActivity(MainActivity.class, open).setup().pause().resume();

        waitFor("push dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Traitement conseillé demain", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        waitFor("push stat", () -> server.received("push").stream().anyMatch(s -> "open".equals(s.get("type"))));
    }

    @Test
    public void aListenerThatTakesThePushStopsBoth() throws Exception {
        // mListener is a static field, hence the null owner. The listener returns true for pushes,
        // which must suppress the notification, the dialog and the badge increase.
        Field listener = MileRixSDK.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        listener.set(null, new MileRixSDKInterface() {
            @Override
            public boolean onPushReceived(Context context, Intent intent) {
                return true;
            }

            @Override
            public boolean onCrash(android.app.Activity activity, Throwable tr) {
                return false;
            }
        });
        push("43", "Pour l'application seulement");

        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, APPrefUtils.readInteger("BADGE_PREF_KEY", 0));
    }

    @Test
    public void aNewTokenReachesTheServer() {
        fcm().onNewToken("fcm-token-1");
        // The server keys devices by the same UID the SDK computes, and the test waits until that
        // record holds the new token.
        String uid = APDeviceUtils.getDeviceUID();
        waitFor("token", () -> server.device(uid) != null && "fcm-token-1".equals(server.device(uid).get("push_token")));
    }
}
