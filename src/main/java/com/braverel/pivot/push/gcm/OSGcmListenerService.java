/*
 * Receives Firebase data messages, logs their sender and contents, and forwards the "message"
 * payload string to PushManager.
 */
package com.braverel.pivot.push.gcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.braverel.pivot.push.PushManager;

public class OSGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "OSGcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        message.getData();

        Log.e(TAG, "From: " + from);
        Log.e(TAG, "Message: " + message);

        String messageString = "";
        // An empty data map sends ""; a non-empty map without a "message" key sends null, because
        // Map.get returns null for a missing key.
        if (message.getData().size() > 0) {
            messageString = message.getData().get("message");
        }
        PushManager.getInstance().OnMessageReceived(messageString);
    }
}
