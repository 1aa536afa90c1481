/*
 * Hands out rolling notification ids from a stored counter.
 */
package zaltanex.zillersong.mobile.activity.Preference;

import android.content.Context;

import zaltanex.zillersong.mobile.activity.Util.BasePreferences;

public class PushQueuePreference extends BasePreferences {
    private static final String PUSH_ID = "PUSH_ID";

    public PushQueuePreference(Context context) {
        super(context, "PushQueuePreference");
    }

    private void setPushId(int id) {
        setInt(PUSH_ID, id);
    }

    public int getId(){
        // The first call reads the default -1 and returns 0; later calls return 1 to 50, then wrap
        // to 0, giving 51 ids, each stored before it is returned.
        int id = getInt(PUSH_ID,-1) ;

        if(id== 50) //최대50개
            id = 0;
        else
            id++;

        setPushId(id);


        return id;
    }
}
