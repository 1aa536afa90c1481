/*
 * Runs when a notification is dismissed. It reads the Push stored under the "push" extra and only
 * logs it.
 */
package zaltanex.zillersong.mobile.activity.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zaltanex.zillersong.mobile.activity.Model.Push;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class NotificationDismissReceiver extends BroadcastReceiver {
    private final static String TAG = NotificationDismissReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // getSerializableExtra gives null when the extra is absent, so a null push is logged
            // as such. An object of another type throws ClassCastException, which the catch logs
            // instead of letting the receiver crash.
            Push push = (Push) intent.getSerializableExtra("push");
            Logger.d(TAG, "onReceive ==> " + push);
        } catch (Exception e) {
            Logger.e(e);
        }
    }
}
