/*
 * Shows the settings screen with indicators for notifications, marketing consent and location
 * permission, plus current and latest version info. onResume re-reads the notification state from
 * the system and the consent flag from App.userInfo.agreeYn. initViews hides the marketing row for
 * logged-out users and starts the version and location checks. Taps open system settings pages,
 * request location permissions, open the store listing or the terms page, or call markettingAgree.
 * markettingAgree posts the new consent flag and updates userInfo and the icon only after the
 * server replies. One ApiClient is created in initMembers and shared by the version check and the
 * consent call.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.OtherUtils;

@ActivityConfig(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {

    private String TAG = SettingsActivity.class.getSimpleName();

    private LinearLayout llBack;

    private LinearLayout llPush;
    private ImageView ivPush;
    private LinearLayout llMarketting;
    private ImageView ivMarketting;

    private LinearLayout llVersion;
    private TextView tvVersion;
    private LinearLayout llNewVersion;
    private TextView tvNewVersion;
    private LinearLayout llTerms;
    private ImageView ivLocation;

    private boolean bPush = false;
    /**
     * True only when every entry in permissions is granted. The location tap uses it to choose
     * between the app details page and a permission request.
     */
    private boolean bLocation = false;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume because the notification tap sends the user to the system page,
        // and the state may have changed on return.
        bPush = checkDeviceNotificationEnable();
        if (bPush) {
            ivPush.setBackgroundResource(R.drawable.state_on);
        } else {
            ivPush.setBackgroundResource(R.drawable.state_off);
        }

        // Only "Y" shows on; "N", "P" and any other value show off. equals is called on agreeYn,
        // so it has to be non-null here.
        if (App.userInfo.agreeYn.equals("Y")) {
            ivMarketting.setBackgroundResource(R.drawable.state_on);
        } else {
            ivMarketting.setBackgroundResource(R.drawable.state_off);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onReceiveIntent(Intent intent) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void initMembers() {
        // Uses the application context. The null checks in checkVersion and markettingAgree create
        // an activity-bound client only if this one is missing.
        apiClient = new ApiClient(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        llBack = findViewById(R.id.llBack);
        llPush = findViewById(R.id.llPush);
        ivPush = findViewById(R.id.ivPush);
        llMarketting = findViewById(R.id.llMarketting);
        ivMarketting = findViewById(R.id.ivMarketting);
        llVersion = findViewById(R.id.llVersion);
        tvVersion = findViewById(R.id.tvVersion);
        tvNewVersion = findViewById(R.id.tvNewVersion);
        llTerms = findViewById(R.id.llTerms);
        llNewVersion = findViewById(R.id.llNewVersion);
        ivLocation = findViewById(R.id.ivLocation);

        // Consent is stored per account, so the row is hidden when no user is logged in.
        if (!App.userInfo.isLogin()) {
            llMarketting.setVisibility(View.GONE);
        }
        checkVersion();
        checkLocation();
    }

    @Override
    protected void initEventListener() {
        llBack.setOnClickListener((view) -> {
            finish();
        });
        // Both branches open the same settings action. API 26 and above take the package through
        // Settings.EXTRA_APP_PACKAGE, while older releases read the "app_package" and "app_uid"
        // extras. Any exception, such as no matching settings screen, is only logged.
        ivPush.setOnClickListener((view) -> {
            try {
                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT > 25) {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                } else {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                }
                startActivity(intent);
            } catch (Exception e) {
                Logger.e(e);
            }
        });
        // "P" first shows the consent dialog, and only confirming sends "Y". Otherwise "Y" sends
        // "N" and "N" sends "Y", and any other value does nothing. The icon is not changed here;
        // markettingAgree updates it after the server replies.
        ivMarketting.setOnClickListener((view) -> {
            if (App.userInfo.agreeYn.equals("P")) {
                CustomDialog.showAgreementDialog2(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markettingAgree("Y");
                        CustomDialog.mDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();
                    }
                });
            } else {
                if (App.userInfo.agreeYn.equals("Y")) {
                    markettingAgree("N");
                } else if (App.userInfo.agreeYn.equals("N")) {
                    markettingAgree("Y");
                }
            }
        });
        llNewVersion.setOnClickListener((view) -> {
            Uri uri = Uri.parse("market://details?id=zaltanex.zillersong.mobile.activity");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });
        llTerms.setOnClickListener((view) -> {
            WebViewActivity.startActivity(this, "https://www.terms-host.example/common/html/setting_terms.html", null, "서비스 이용 약관", false);
        });
        // When both permissions are granted, the app details page is opened, since a granted
        // permission can only be revoked there. Otherwise both permissions are requested with
        // request code 0.
        ivLocation.setOnClickListener(view -> {
            if(bLocation) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(this, permissions, 0);
            }
        });
    }

    /**
     * One array shared by the permission request and checkLocation, so both always cover the same
     * two permissions.
     */
    String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkLocation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private boolean checkDeviceNotificationEnable() {
        return NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();
    }

    private ApiClient apiClient;

    /**
     * Reads "appsVersion" and "updateFlag" from the first row of result 0. Both must be non-empty,
     * or neither version label is updated. updateFlag is only tested for emptiness.
     */
    private void checkVersion() {
        if (apiClient == null)
            apiClient = new ApiClient(this);

        apiClient.checkUpdate(new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult result) {
                ArrayList<HashMap<String, String>> arrayList = result.getResult(0);
                // An empty result list leaves both version rows as the layout defines them.
                if (arrayList.size() > 0) {
                    try {
                        String newVersion = arrayList.get(0).get("appsVersion");
                        String sForce = arrayList.get(0).get("updateFlag");

                        String curVersion = App.getApp().getDeviceInfo().getAppVersion();
                        if (!TextUtils.isEmpty(newVersion) && !TextUtils.isEmpty(sForce)) {
                            // Versions are compared part by part as numbers. A positive result
                            // shows the newer version, and anything else hides the new-version row.
                            int nCompare = OtherUtils.compareVersion(newVersion, curVersion);
                            // For example, server "1.2.0" against installed "1.1.9" shows the
                            // latest-version row. Equal versions, or a server version lower than
                            // the installed one, hide that row.
                            if (nCompare > 0) {
                                tvNewVersion.setText("최신버전\t" + newVersion);
                            } else {
                                llNewVersion.setVisibility(View.GONE);
                            }
                            tvVersion.setText("현재버전\t" + curVersion);
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult result, String code, String msg) {
                App.showToast(msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    /**
     * Counts how many of the two permissions are not granted, and the state is on only when the
     * count is 0. For example, coarse granted and fine denied gives nCnt 1, so the icon is off and
     * the next tap asks again.
     */
    private void checkLocation() {
        int nCnt = 0;
        for(String permission : permissions) {
            if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                nCnt++;
            }
        }
        if(nCnt == 0) {
            ivLocation.setBackgroundResource(R.drawable.state_on);
            bLocation = true;
        } else {
            ivLocation.setBackgroundResource(R.drawable.state_off);
            bLocation = false;
        }
    }

    /**
     * Sends flag ("Y" or "N"). Only when the return code is the string "true" does it store the
     * flag in userInfo, set the icon to match, and show the server's message in a one-button
     * dialog.
     */
    private void markettingAgree(String flag) {
        if (apiClient == null)
            apiClient = new ApiClient(this);

        apiClient.markettingAgree(flag, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult result) {
                ArrayList<HashMap<String, String>> arrayList = result.getResult(0);
                if (result.getReturnCode().equals("true")) {
                    App.userInfo.setAgreeYn(SettingsActivity.this, flag);

                    if (flag.equals("Y"))
                        ivMarketting.setBackgroundResource(R.drawable.state_on);
                    else
                        ivMarketting.setBackgroundResource(R.drawable.state_off);

                    CustomDialog.showDialogOneTextOneBtn(SettingsActivity.this, result.getReturnMsg(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialog.mDialog.dismiss();
                        }
                    });
                } else {
                    // On a refused request the icon is forced off whatever it showed before, while
                    // agreeYn is left unchanged. The next onResume redraws the icon from agreeYn.
                    App.showToast(result.getReturnMsg());
                    ivMarketting.setBackgroundResource(R.drawable.state_off);
                }
            }

            @Override
            public void onFailure(ApiResult result, String code, String msg) {
                App.showToast(msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }
}
