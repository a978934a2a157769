/*
 * Receives Firebase Cloud Messaging events. Each incoming data message is copied, key by key, into
 * an Intent that is broadcast only within this app. Each new registration token is handed to the
 * push manager to be sent to the server. Receivers get the messages by listening for the
 * INTENT_FILTER action.
 */
package com.milerix.manager.push.fcm;

import android.content.Intent;
import android.util.Log;

import com.milerix.MileRixSDK;
import com.milerix.manager.push.APPushManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class APFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * This is evaluated once, when the class loads, so the SDK configuration must already be set
     * by then; receivers must register for this exact action string.
     */
    public static final String INTENT_FILTER = "INTENT_FILTER_" + MileRixSDK.getConfiguration().getGoogleProjectID();

    private static final String TAG = "Apps Panel";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "APFirebaseMessagingService/onMessageReceived " + message.getData());

        // Only these six data keys are forwarded and any other key in the payload is dropped; an
        // absent key leaves its extra unset.
        Intent intent = new Intent(INTENT_FILTER);

        // Extraction de toutes les valeurs
        if(message.getData().containsKey("idPush")) {
            intent.putExtra("idPush", message.getData().get("idPush"));
        }

        if(message.getData().containsKey("sender")) {
            intent.putExtra("sender", message.getData().get("sender"));
        }

        if(message.getData().containsKey("aps")) {
            intent.putExtra("aps", message.getData().get("aps"));
        }

        if(message.getData().containsKey("datas")) {
            intent.putExtra("datas", message.getData().get("datas"));
        }

        if(message.getData().containsKey("message")) {
            intent.putExtra("message", message.getData().get("message"));
        }

        if(message.getData().containsKey("url")) {
            intent.putExtra("url", message.getData().get("url"));
        }

        // Envoi, to this app only
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // The token is sent before the superclass call; Firebase calls this method whenever it
        // issues a new token.
        APPushManager.sendRegistrationToServer(token);
        super.onNewToken(token);
    }
}
