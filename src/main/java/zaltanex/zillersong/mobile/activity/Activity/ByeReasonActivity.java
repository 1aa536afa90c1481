/*
 * Asks for a required reason for leaving, then tells the app, inside its own process, that
 * withdrawal may go ahead. BaseActivity's onCreate binds the views in initViews and then attaches
 * their click handlers in initEventListener. Back only closes the screen.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.R;

/**
 * Asks why the member leaves. Confirming sends the "dropout" broadcast with "result" = "pass",
 * on which ModifyInfoActivity withdraws the account; this screen calls no server itself.
 */
@ActivityConfig(R.layout.activity_bye_reason)
public class ByeReasonActivity extends BaseActivity {

    private LinearLayout llBack;
    private RadioGroup rgReason;
    private TextView tvBye;

    @Override
    protected void onReceiveIntent(Intent intent) {

    }

    @Override
    protected void initMembers() {

    }

    @Override
    protected void initViews() {
        llBack = findViewById(R.id.llBack);
        rgReason = findViewById(R.id.rgReason);
        tvBye = findViewById(R.id.tvBye);
    }

    @Override
    protected void initEventListener() {
        llBack.setOnClickListener(v -> finish());

        tvBye.setOnClickListener(v -> {
            // -1 means that no radio button is checked. Only the fact that a reason was chosen
            // matters, because the choice itself is never sent.
            if (rgReason.getCheckedRadioButtonId() == -1) {
                App.showToast("탈퇴 사유를 선택해주세요.");
                return;
            }
            // LocalBroadcastManager delivers this only to receivers registered in this process for
            // the action "dropout".
            Intent intent = new Intent("dropout");
            intent.putExtra("result", "pass");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        });
    }
}
