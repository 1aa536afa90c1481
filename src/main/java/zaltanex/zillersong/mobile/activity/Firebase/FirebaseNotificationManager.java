package zaltanex.zillersong.mobile.activity.Firebase;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import zaltanex.zillersong.mobile.activity.Model.Push;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Type.TypePush;
import zaltanex.zillersong.mobile.activity.Util.Logger;

/**
 * Posts each Push as a notification and then a group summary in the same group. The notification
 * id is the Push's index, and the summary id is the group key parsed as an int.
 */
public class FirebaseNotificationManager {
    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void showNotification(Context context, Push push) {
        Logger.d("FirebaseNotificationManager", "push ==> " + push);

        NotificationManager notificationManager = getNotificationManager(context);

        // Cancelling first means a push that reuses an index is posted again from scratch rather
        // than silently updating the old entry.
        notificationManager.cancel(push.getPushIdx());

        //푸시 알림
        NotificationCompat.Builder builder = buildNotification(context, push);
        notificationManager.notify(push.getPushIdx(), builder.build());

        //그룹 요약 알림
        NotificationCompat.Builder bundleBuilder = buildBundleNotification(context, push);
        // The group key must be a numeric string; otherwise parseInt throws before the summary is
        // posted. Pushes of the same type share the summary id, so each new one replaces the
        // previous summary.
        notificationManager.notify(Integer.parseInt(push.getTypePush().getGroupKey()), bundleBuilder.build());


    }

    /**
     * Builds the summary that Android shows for the grouped notifications; it carries the latest
     * push's title, text and click intent.
     */
    private static NotificationCompat.Builder buildBundleNotification(Context context, Push push) {
        // 푸시 메시지를 그룹화 하기 위한 Summary Notification 생성

        TypePush typePush = push.getTypePush();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, typePush.getChannelId());
        notificationBuilder
                .setGroup(typePush.getGroupKey())
                .setGroupSummary(true)
                .setContentTitle(push.getTitle())//실제 타이틀.
                .setContentText(push.getMessage())//실제 메세지
                .setSmallIcon(R.drawable.ic_launcher)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(push.createClickPendingIntent(context));





        // Below API 26 the priority is lowered from MAX to HIGH; from 26 on, the channel's
        // importance controls alerting.
        if ( Build.VERSION.SDK_INT < 26 ) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        notificationBuilder
                .setSubText(typePush.getChannelName())
                ;


        return notificationBuilder;
    }

    /**
     * Builds the individual notification. It joins the same group as the summary but is not itself
     * the summary.
     */
    private static NotificationCompat.Builder buildNotification(Context context, Push push) {
        TypePush typePush = push.getTypePush();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, typePush.getChannelId());
        notificationBuilder
                .setGroup(push.getTypePush().getGroupKey())
                .setGroupSummary(false)
                .setAutoCancel(true)
                .setContentTitle(push.getTitle())
                .setContentText(push.getMessage())
                .setSmallIcon(R.drawable.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(push.getMessage()))
                .setPriority(NotificationCompat.PRIORITY_MAX);

        notificationBuilder.setContentIntent(push.createClickPendingIntent(context));
        // Both pending intents come from Push, so click and dismissal handling is defined in that
        // class.
        notificationBuilder.setDeleteIntent(push.createDeletePendingIntent(context));

        return notificationBuilder;
    }

}
