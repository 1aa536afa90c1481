// Stand-in for Firebase Cloud Messaging: the base of the app's push service. With no push service here, a message
// reaches it when the host hands it one: either onMessageReceived(new RemoteMessage(data)) on the service, or
// starting the service with an intent whose string extras are the data.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    /** Called with a new token; the base keeps nothing (the token lives in FirebaseMessaging). */
    public void onNewToken(String token) {
    }

    /** Called with each message; subclasses show it. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) data.put(key, (String) value);
            }
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
