/*
 * Single enum instance that sends in-process broadcasts through LocalBroadcastManager.
 * postClickEvent turns a ClickEvent into an Intent whose action is its event name, so only
 * receivers registered for that action receive it.
 */
package zaltanex.zillersong.mobile.activity.Util.Event;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zaltanex.zillersong.mobile.activity.Util.Logger;

public enum EventBroadcastSender {
    INSTANCE;

    public void postClickEvent(Context context, ClickEvent clickEvent) {
        Logger.d("EventBroadcastSender", "clickEvent => " + clickEvent);
        Intent intent = clickEvent.toIntent();
        postEvent(context, intent);
    }

    public void postEvent(Context context, Intent intent) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }

}
