/*
 * Holds at most one pending Push in a process-wide singleton until an activity calls check. A push
 * with enType "HM" brings the main screen to the home tab. Any other type opens the web list page
 * for that enType and eventSeq. The push is then cleared, so each one is handled only once.
 */
package zaltanex.zillersong.mobile.activity.Firebase;

import android.content.Intent;
import android.util.Log;

import zaltanex.zillersong.mobile.activity.Activity.BaseActivity;
import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.WebViewActivity;
import zaltanex.zillersong.mobile.activity.Model.Push;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public enum LinkManager {
    INSTANCE;

    private static final String TAG = LinkManager.class.getSimpleName();

    private Push push;

    public Push getPush() {
        return push;
    }

    public void setPush(Push push) {
        this.push = push;
    }

    /**
     * Callers set the push first, usually from a notification tap, and then call check from an
     * activity; with nothing set, the method only logs.
     */
    public void check(BaseActivity activity) {
        if ( push == null ) {
            Logger.d(TAG, "push null return!");
            return;
        }

        Log.d("LinkManager", push.toString());



        if (this.push.getEnType().equals("HM")) {

            MainActivity.startMainActivitySingleTopHome(activity);

        } else{

            Intent intent = new Intent(activity, WebViewActivity.class);

            WebViewActivity.startActivity(activity,
                    "https://www.service.example/enList.jsp?specId=11"+"&gubun=ANDROID"+"&enType="+push.getEnType()+"&eventSeq=" +push.getEventSeq(),
                    null,
                    push.getEnType().equals("E") ? "이벤트" : "공지/소식",
                    false
            );

        }



        // Clearing after routing keeps a later check call from opening the same destination again.
        clearPush();
    }

    public void clearPush() {
        push = null;
    }
}
