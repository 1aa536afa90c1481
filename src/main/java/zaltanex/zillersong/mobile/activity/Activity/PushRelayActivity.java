/*
 * Relays a tapped push notification. The Push object from the intent's "push" extra is handed to
 * the shared LinkManager, whose check call acts on it with this activity as context, and the
 * activity then finishes.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.content.Intent;
import android.os.Bundle;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Firebase.LinkManager;
import zaltanex.zillersong.mobile.activity.Model.Push;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;

@ActivityConfig(R.layout.activity_push_relay)
public class PushRelayActivity extends BaseActivity {
    private static final String TAG = PushRelayActivity.class.getSimpleName();

    String mode;

    ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        try {
            // A wrongly typed extra throws ClassCastException, which is logged. finish in the
            // finally block runs whether the hand-off succeeds or fails, so this relay screen does
            // not stay open.
            Push push = (Push)intent.getSerializableExtra("push");

            LinkManager.INSTANCE.setPush(push);
            LinkManager.INSTANCE.check(this);

        } catch (Exception e) {
            Logger.e(e, false);
        } finally {
            finish();
        }
    }

    @Override
    protected void initMembers() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEventListener() {

    }
}
