package zaltanex.zillersong.mobile.activity.Activity;

import android.content.Intent;
import android.widget.TextView;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.R;

/**
 * Tells which permissions the app uses and why, before IntroActivity asks for them. It asks for
 * nothing itself: confirming returns RESULT_OK, and IntroActivity then requests what is missing.
 */
@ActivityConfig(R.layout.activity_permission_noti)
public class PermissionNotiActivity extends BaseActivity {

    private TextView tvConfirm;

    @Override
    protected void onReceiveIntent(Intent intent) {

    }

    @Override
    protected void initMembers() {

    }

    @Override
    protected void initViews() {
        tvConfirm = findViewById(R.id.tvConfirm);
    }

    @Override
    protected void initEventListener() {
        tvConfirm.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
