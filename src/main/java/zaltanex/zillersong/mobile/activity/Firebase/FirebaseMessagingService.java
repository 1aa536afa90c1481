/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a local notification.
 * For each message it reads an id from PushQueuePreference, tags the payload with group code
 * "100", wraps both in a Push and hands it to FirebaseNotificationManager.
 */
package zaltanex.zillersong.mobile.activity.Firebase;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import zaltanex.zillersong.mobile.activity.Model.Push;
import zaltanex.zillersong.mobile.activity.Preference.PushQueuePreference;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    String CHANNEL_ID = "channel_id";
    String CHANNEL_NAME = "알림";
    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

    public FirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // The id read here becomes the Push's notification index, so notifications that share an
        // id replace each other.
        int id = new PushQueuePreference(getApplicationContext()).getId();
        Logger.d(TAG, "onMessageReceived() counter ==> " + id);

        Map<String, String> data = message.getData();
        // Map.put overwrites any "group_code" the sender included, so every message gets "100".
        data.put("group_code", "100");

        Push push = new Push(data, id);

        Logger.i(TAG, "onMessageReceived() : " + push);

        showPushMessage(push);
    }


    private void showPushMessage(Push push) {
        FirebaseNotificationManager.showNotification(getApplicationContext(), push);
    }

}
