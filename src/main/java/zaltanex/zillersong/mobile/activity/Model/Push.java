/*
 * Holds one push message read from a string map and builds the PendingIntents a notification uses:
 * a tap opens PushRelayActivity or IntroActivity, depending on whether App reports the splash as
 * started, and a dismissal broadcasts to NotificationDismissReceiver. Both intents carry this
 * object as the serializable "push" extra, so every field must stay serializable.
 * removeNotification cancels the system notification whose id is pushIdx.
 */
package zaltanex.zillersong.mobile.activity.Model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

import zaltanex.zillersong.mobile.activity.Activity.IntroActivity;
import zaltanex.zillersong.mobile.activity.Activity.PushRelayActivity;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Receiver.NotificationDismissReceiver;
import zaltanex.zillersong.mobile.activity.Type.TypePush;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class Push implements Serializable {

    private String type;
    private String title;
    private String message;
    private String enType;
    private String eventSeq;
    private TypePush typePush = TypePush.GENERAL;
    private String group_code;
    private int pushIdx;


    public Push(Map<String, String> setting,int idx) {
        // Missing keys leave fields null; any exception, such as a null map, is logged and leaves
        // the remaining fields at their defaults.
        try {
            type = setting.get("type");
            title = setting.get("title");
            message = setting.get("message");
            enType = setting.get("enType");
            eventSeq = setting.get("eventSeq");
            group_code = setting.get("group_code");

            try{
                pushIdx = idx;
            }catch(Exception e){
                pushIdx = 0;
            }

            try{
                // Every numeric group code, 100 or any other, maps to GENERAL, and a non-numeric
                // code throws NumberFormatException, which also ends in GENERAL.
                if (!TextUtils.isEmpty(group_code)){
                    int code = Integer.valueOf(group_code);
                    switch (code){
                        case 100:
                            typePush                = TypePush.GENERAL;
                            break;

                         default :
                            typePush                = TypePush.GENERAL;
                            break;
                    }
                }
            }catch(Exception e){
                typePush                = TypePush.GENERAL;
            }

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getEnType() {
        return enType;
    }

    public String getEventSeq() {
        return eventSeq;
    }

    public int getPushIdx() {return pushIdx;}

    public TypePush getTypePush() {
        return typePush;
    }
    //클릭 Intent
    public PendingIntent createClickPendingIntent(Context context) {
        final Intent intent;
        if (App.getApp().isSplashActivityStarted()) {
            intent = new Intent(context, PushRelayActivity.class);
        } else {
            intent = new Intent(context, IntroActivity.class);
        }

        intent.putExtra("push", this);
        intent.putExtra("test", "1");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request code is hashCode(), which Push does not override, so distinct Push objects
        // usually get distinct PendingIntents, and FLAG_UPDATE_CURRENT replaces the extras when
        // one already matches.
        return PendingIntent.getActivity(context, hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    //삭제 Intent
    public PendingIntent createDeletePendingIntent(Context context) {
        final Intent intent = new Intent(context, NotificationDismissReceiver.class);
        intent.putExtra("push", this);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        return PendingIntent.getBroadcast(context, hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void removeNotification(Context context) {
        Logger.d("Push", "removeNotification ==> " + toString());
        try {
            final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels by pushIdx, so it matches only a notification posted with that same id;
            // failures are logged, not thrown.
            nm.cancel(pushIdx);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public String toString() {
        // Used by removeNotification's debug log.
        return "Push{" +
                "type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", enType='" + enType + '\'' +
                ", eventSeq='" + eventSeq + '\'' +
                ", pushIdx=" + pushIdx +
                ", typePush=" + typePush +
                ", group_code='" + group_code + '\'' +
                '}';
    }
}
