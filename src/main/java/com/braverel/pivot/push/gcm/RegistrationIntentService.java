package com.braverel.pivot.push.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.braverel.pivot.push.PushManager;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    private void subscribeTopics(String token) {
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic );
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int i = 0;
        while (i < 3) {
            try {
                // Get the latest token
                String token = FirebaseInstanceId.getInstance().getToken();
                Log.i(TAG, "GCM Registration Token received");
                //Save token for main app and notify push notification manager
                PushManager.getInstance().sendRegistrationToServer(3, token);
                subscribeTopics(token);
                break;
            } catch (Exception e) {
                // Retry up to three times if fetching the token or registering it fails.
                Log.d(TAG, "Failed to complete token refresh", e);
            }
            i++;
        }
    }
}
