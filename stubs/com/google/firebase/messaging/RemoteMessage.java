// Stand-in for Firebase Cloud Messaging: a push message, made by the host from its data map.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    /** The message's data payload (the receiver may add to it). */
    public Map<String, String> getData() {
        return data;
    }
}
