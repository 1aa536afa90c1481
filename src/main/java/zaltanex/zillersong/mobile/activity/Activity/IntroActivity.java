/*
 * Runs the launch screen as a chain of messages on one handler: permissions are checked or
 * requested, the network and server version are checked, a logged-in user's profile and
 * subscription state are refreshed, and then the app moves on to the update tour or the main
 * screen. Each step posts the next message code to mHandler, so the order comes from the switch in
 * initEventListener and not from direct calls. The push extra read from the launch intent, the
 * lazily created billing manager, and the global App.userInfo record are the state the steps
 * share.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.Firebase.LinkManager;
import zaltanex.zillersong.mobile.activity.Model.Push;
import zaltanex.zillersong.mobile.activity.Preference.UserPreference;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.CHandler;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.OtherUtils;
import zaltanex.zillersong.mobile.activity.billing.BillingManager;

@ActivityConfig(R.layout.activity_intro)
public class IntroActivity extends BaseActivity {

    private String TAG = "IntroActivity";

    public static String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    public static String[] permissions33 = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.POST_NOTIFICATIONS
    };

    /**
     * Created in initEventListener; onRequestPermissionsResult and every API callback post to it,
     * so initEventListener must run before any of them.
     */
    private CHandler mHandler;
    private UserPreference userPreference;
    private ApiClient apiClient;

    private BillingManager billingManager = null;
    /**
     * Stays null when the launching intent has no usable push extra; runNext passes it on either
     * way.
     */
    private Push push = null;

    /**
     * Returns one of three lists by API level: 33 and up drops storage and adds notifications, Q
     * through 32 keeps only read storage, and older levels ask for both storage permissions.
     * onRequestPermissionsResult reads grant results by index in this order, so reordering any
     * list changes which label a denial reports.
     */
    public static String[] permissions() {
        String[] returnString = null;
        if (Build.VERSION.SDK_INT >= 33) {
            returnString = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    Manifest.permission.POST_NOTIFICATIONS
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            returnString = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
        } else {
            returnString = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
        }

        return returnString;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        try {
            // A missing extra gives null, and an extra of another type throws, which is logged; in
            // both cases push remains null.
            push = (Push) intent.getSerializableExtra("push");
        } catch (Exception e) {
            Logger.e(e, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void initMembers() {
        // The API client made here may be replaced later by the null checks in checkUpdate and
        // sendSubUpdate.
        userPreference = new UserPreference(this);
        apiClient = new ApiClient(this);

        // Marks on the App singleton that the splash screen has started.
        App.getApp().setSplashActivityStarted(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!checkPermissions()) {
            ActivityCompat.requestPermissions( this, permissions(), 1);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty array means the request was cut short; no message is posted then, so the launch
        // sequence stops here.
        if (grantResults.length == 0) {
            Log.e(TAG, "onRequestPermissionsResult: No permissions returned!");
        } else {
            // The phone label starts the list and is removed only when index 0 is granted, so a
            // denied phone permission stays at the front. Example: phone granted and RECORD_AUDIO
            // denied gives str holding just the microphone label and fail equal to 1.
            String str = "전화/";
            int fail = 0;
            // The indexes follow permissions(): on 33 and up, 1 and 2 are the audio pair and 3 is
            // the camera, while the notification result at 4 is not read, so denying notifications
            // alone never counts as a failure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (grantResults[0] == -1) { fail++; } else { str = ""; }
                if (grantResults[1] == -1 || grantResults[2] == -1) {
                    str += "마이크/"; fail++;
                }
                if (grantResults[3] == -1) {
                    str += "카메라/"; fail++;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // For Q through 32, index 3 is read storage and 4 is the camera.
                if (grantResults[0] == -1) { fail++; } else { str = ""; }
                if (grantResults[1] == -1 || grantResults[2] == -1) {
                    str += "마이크/"; fail++;
                }
                if (grantResults[3] == -1) {
                    str += "저장공간/"; fail++;
                }
                if (grantResults[4] == -1) {
                    str += "카메라/"; fail++;
                }
            } else {
                // Below Q both storage entries sit at 3 and 4, and either one being denied adds a
                // single storage label.
                if (grantResults[0] == -1) { fail++; } else { str = ""; }
                if (grantResults[1] == -1 || grantResults[2] == -1) {
                    str += "마이크/"; fail++;
                }
                if (grantResults[3] == -1 || grantResults[4] == -1) {
                    str += "저장공간/"; fail++;
                }
                if (grantResults[5] == -1) {
                    str += "카메라/"; fail++;
                }
            }

            if (fail > 0) {
                // Any denial ends the launch here: the dialog names the missing groups, and its
                // button opens this app's system settings page and then closes the app.
                CustomDialog.showDialogOneTextOneBtn(IntroActivity.this,
                        "TJ노래방 이용을 위해서는\n"
                        + "반드시 " + str
                        + "권한이 필요합니다\n"
                        + "권한 설정 후 다시 실행해주세요.",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomDialog.mDialog.dismiss();

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // NEW_TASK keeps the settings screen outside this task, so it is
                                // not removed by finishAndRemoveTask below.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                                moveTaskToBack(true);
                                finishAndRemoveTask();
                                // Ends the process after the task is removed, so the next launch
                                // starts the check over from the beginning.
                                System.exit(0);
                            }
                        });
            } else {
                // All required groups were granted, so the chain continues exactly as it does when
                // the permissions were already held at startup.
                mHandler.sendEmptyMessage(CHandler.PERMISSION_OK);
            }
        }

    }

    /**
     * UpdateInfoActivity is shown with 0, then 1, until both preference flags are set.
     * MainActivity opens only after both, carrying the push extra if one arrived; a push that
     * arrived waits in LinkManager for MainActivity across the update tour.
     */
    private void runNext() {
        LinkManager.INSTANCE.setPush(push);
        if (!userPreference.getUpdateInfo()) {
            UpdateInfoActivity.startActivity(IntroActivity.this, 0);
            return;
        } else if (!userPreference.getUpdateInfo2()) {
            UpdateInfoActivity.startActivity(IntroActivity.this, 1);
            return;
        } else {
            MainActivity.startMainActivity(IntroActivity.this, push);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void initEventListener() {
        // The switch works as a state machine: PERMISSION_OK leads to NETWORK_OK, then to
        // checkUpdate, then to VERSION_CHECK_DONE. A logged-in user then goes through getUserInfo,
        // message 5 and the billing messages before INTRO_ENDED; any other user goes straight to
        // runNext.
        mHandler = new CHandler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    // create the billing manager
                    case 5:
                        // The null check keeps a single manager if 5 is posted more than once. The
                        // manager is given mHandler, so any messages it posts come back through
                        // this same switch.
                        if (billingManager == null) {
                            billingManager = new BillingManager(IntroActivity.this, mHandler);
                        }
                        break;
                    // check network, then update
                    case CHandler.PERMISSION_OK:
                        if (checkNetwork()) {
                            mHandler.sendEmptyMessage(CHandler.NETWORK_OK);
                        } else {
                            mHandler.sendEmptyMessage(CHandler.NETWORK_NOT_OK);
                        }
                        break;
                    // network error
                    case CHandler.NETWORK_NOT_OK:
                        App.showToast("네트워크 오류! 장시 후 다시 시도하세요.");
                        break;
                    // check update
                    case CHandler.NETWORK_OK:
                        checkUpdate();
                        break;
                    // load user info when logged in, otherwise move on
                    case CHandler.VERSION_CHECK_DONE:
                        // On this branch runNext is not called; the sequence continues through
                        // getUserInfo's onComplete posting 5. The push-key check runs alongside it
                        // and does not post anything to the handler.
                        if (App.userInfo.isLogin()) {
                            getUserInfo(IntroActivity.this);
                            App.getApp().checkPushKey(new App.ActionCallback() {
                                @Override
                                public void onSuccess() {
                                    sendPushKey(IntroActivity.this);
                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                        } else {
                            runNext();
                        }

                        break;
                    // move on to the next screen
                    case CHandler.INTRO_ENDED:
                        runNext();
                        break;
                    // request the purchase list
                    case 3002:
                        // Depends on case 5 having already created billingManager.
                        billingManager.requestPurchasesList();
                        break;
                    // sync subscription state with the purchase list
                    case 3001:
                        boolean updateFlag = false;

                        // Only the first auto-renewing purchase is reported, and only when the
                        // server shows both the subscription flag and the ishm flag as "N". The
                        // loop breaks after a single sendSubUpdate.
                        List<Purchase> purchaseList = billingManager.getPurchaseList();
                        int length = purchaseList.size();
                        if (length > 0) {
                            for (Purchase purchase : purchaseList) {
                                if (purchase.isAutoRenewing()) {
                                    if ("N".equals(App.userInfo.autoSettleSts) && "N".equals(App.userInfo.ishm)) {
                                        Date date = new Date(purchase.getPurchaseTime());
                                        // The purchase time in milliseconds becomes twelve digits:
                                        // year, month, day, hour and minute, in the device's time
                                        // zone.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                                        String purchaseTime = dateFormat.format(date);
                                        // Compares the product list's string form with a bracketed
                                        // single ID, so it matches only when the purchase contains
                                        // exactly that one product.
                                        boolean nOptflag = purchase.getProducts().toString().equals("[tj_car_month_2024]");
                                        sendSubUpdate("Y", purchase.getOrderId(), purchaseTime, nOptflag ? 1 : 0);
                                        updateFlag = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Covers the reverse case: the store reports no purchases, but the server
                        // still has a subscription flag set to "Y". That case is reported as "N"
                        // with an empty order id and an empty time.
                        if (purchaseList.size() == 0 && (App.userInfo.getIsHm().equals("Y") || App.userInfo.getAutoSettleSts().equals("Y"))) {
                            boolean nOptflag = App.userInfo.getIsHm().equals("Y");
                            sendSubUpdate("N", "", "", nOptflag ? 1 : 0);
                            updateFlag = true;
                        }

                        // Exactly one path posts INTRO_ENDED. If an update was sent,
                        // sendSubUpdate's onComplete posts it; otherwise it is posted here, which
                        // also covers purchases that are not auto-renewing.
                        if (!updateFlag) {
                            mHandler.sendEmptyMessage(CHandler.INTRO_ENDED);
                        }

                        break;
                }
            }
        };

        // When a permission is missing, the explanation screen is shown first and the result path
        // in onActivityResult takes over. Otherwise the chain starts right away.
        if (!checkPermissions()) {
            Intent intent = new Intent(this, PermissionNotiActivity.class);
            startActivityForResult(intent, 1);
        } else {
            mHandler.sendEmptyMessage(CHandler.PERMISSION_OK);
        }

    }

    /**
     * Stops at the first permission not granted. On 33 and up the notification permission is
     * skipped, so it alone never sends the user to PermissionNotiActivity.
     */
    private boolean checkPermissions() {
        String[] permissions = permissions();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                    continue;
                }
            }
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean checkNetwork() {
        // Returns true, so PERMISSION_OK leads straight to NETWORK_OK and the toast branch is not
        // reached.
        return true;
    }

    private void checkUpdate() {
        // Rebuilt when null, so this call does not depend on initMembers having kept the field.
        if (apiClient == null) {
            apiClient = new ApiClient(IntroActivity.this);
        }
        apiClient.checkUpdate(new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                // Only a non-empty first result set moves the sequence on; an empty one posts
                // nothing.
                ArrayList<HashMap<String, String>> result = apiResult.getResult(0);
                if (result.size() > 0) {
                    try {
                        String appsVersion = result.get(0).get("appsVersion");
                        String updateFlag = result.get(0).get("updateFlag");
                        String currentAppVersion = App.getApp().getDeviceInfo().getAppVersion();
                        // Both fields must be present. Without them a toast is shown and the
                        // version check is treated as done, so a bad reply does not block the
                        // launch.
                        if (!TextUtils.isEmpty(appsVersion) && !TextUtils.isEmpty(updateFlag)) {
                            // A positive result is taken to mean the server's version is ahead of
                            // the installed one.
                            if (OtherUtils.compareVersion(appsVersion, currentAppVersion) > 0) {
                                // When the flag is "Y", the dialog offers only update or quit. Any
                                // other flag value allows closing the dialog, which continues the
                                // launch.
                                if (updateFlag.equals("Y")) {
                                    CustomDialog.showDialogOneText(IntroActivity.this,
                                            "최신 버전으로\n업데이트 후 이용해주세요.",
                                            "업데이트 알림 - v." + appsVersion + "(버전)",
                                            "업데이트",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Opens the market details page for this package,
                                                    // then closes the intro, so the user relaunches
                                                    // after updating.
                                                    Uri uri = Uri.parse("market://details?id=zaltanex.zillersong.mobile.activity");
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            },
                                            "종료",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    CustomDialog.mDialog.dismiss();
                                                    finish();
                                                }
                                            });
                                } else {
                                    CustomDialog.showDialogOneText(IntroActivity.this,
                                            "최신 버전으로\n업데이트 후 이용해주세요.",
                                            "업데이트 알림 - v." + appsVersion + "(버전)",
                                            "업데이트",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Uri uri = Uri.parse("market://details?id=zaltanex.zillersong.mobile.activity");
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            },
                                            "닫기",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    CustomDialog.mDialog.dismiss();
                                                    mHandler.sendEmptyMessage(CHandler.VERSION_CHECK_DONE);
                                                }
                                            });
                                }
                            } else {
                                // Installed version is current or newer, so the launch continues
                                // with no dialog.
                                mHandler.sendEmptyMessage(CHandler.VERSION_CHECK_DONE);
                            }
                        } else {
                            App.showToast("버전 확인에 실패했습니다.");
                            mHandler.sendEmptyMessage(CHandler.VERSION_CHECK_DONE);
                        }
                    } catch (Exception e) {
                        // A parsing error is only logged and nothing is posted, so the launch does
                        // not move past the version check.
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult apiResult, String resultCode, String msg) {
                // Failure shows the server message, but posts nothing to the handler.
                App.showToast(msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    /**
     * The nOpt parameter is added only when nOptFlag is 1. For any other value the key is left out
     * rather than sent as "0".
     */
    private void sendSubUpdate(String autoSettleSts, String orderId, String purchaseTime, int nOptFlag) {
        if (apiClient == null) {
            apiClient = new ApiClient(IntroActivity.this);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("purchaseTime", purchaseTime);
        params.put("autoSettleSts", autoSettleSts);
        if (nOptFlag == 1) {
            params.put("nOpt", "1");
        }
        apiClient.sendSubUpdate(params, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                // Posting from onComplete instead of onSuccess means the intro moves on whether or
                // not the update reply carried data.
                mHandler.sendEmptyMessage(CHandler.INTRO_ENDED);
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                ArrayList<HashMap<String, String>> result = apiResult.getResult(0);
                if (result.size() > 0) {
                    try {
                        // Any exception, such as a remainDay that is not a number, jumps to the
                        // catch and skips the remaining fields and saveUserInfo.
                        App.userInfo.autoSettleSts = result.get(0).get("autoSettleSts");
                        App.userInfo.ishm = result.get(0).get("ishm");
                        App.userInfo.remainDay = Integer.valueOf(result.get(0).get("remainDay"));
                        App.userInfo.isinapp = result.get(0).get("isinapp");

                        App.userInfo.custNo = result.get(0).get("custNo");
                        App.userInfo.nickName = result.get(0).get("nickName");
                        App.userInfo.custName = result.get(0).get("custName");
                        App.userInfo.custId = result.get(0).get("custId");
                        App.userInfo.phoneNum = result.get(0).get("phoneNum");
                        App.userInfo.emailAddr = result.get(0).get("emailAddr");
                        // Saves the updated record so the change outlasts this screen.
                        App.userInfo.saveUserInfo(IntroActivity.this);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult apiResult, String resultCode, String msg) {
                App.showToast(msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    private void getUserInfo(Context context) {
        // A local client that hides the field, so this request does not use the activity's
        // apiClient.
        ApiClient apiClient = new ApiClient(context);
        String sessId = App.userInfo.getSessId();
        // A session id of "10000" skips the request and posts nothing, including message 5, so
        // billing setup does not start from here.
        if (sessId.equals("10000")) {
            return;
        }
        apiClient.getUserInfo(sessId, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                // Billing setup is started from onComplete, so it runs after the profile request
                // ends even when that request failed.
                mHandler.sendEmptyMessage(5);
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                ArrayList<HashMap<String, String>> result = apiResult.getResult(0);
                if (result.size() > 0) {
                    try {
                        App.userInfo.custId = result.get(0).get("custId");
                        App.userInfo.nickName = result.get(0).get("nickName");
                        App.userInfo.custName = result.get(0).get("custName");
                        App.userInfo.emailAddr = result.get(0).get("emailAddr");
                        App.userInfo.phoneNum = result.get(0).get("phoneNum");
                        App.userInfo.custNo = result.get(0).get("custNo");
                        App.userInfo.autoSettleSts = result.get(0).get("autoSettleSts");
                        App.userInfo.ishm = result.get(0).get("ishm");
                        // Parsed only when present, because Integer.valueOf throws on an empty or
                        // null string, and the catch would then skip the rest of the fields and
                        // the save.
                        if (!TextUtils.isEmpty(result.get(0).get("remainDay"))) {
                            App.userInfo.remainDay = Integer.valueOf(result.get(0).get("remainDay"));
                        }
                        App.userInfo.isinapp = result.get(0).get("isinapp");
                        App.userInfo.authType = result.get(0).get("authType");
                        App.userInfo.agreeYn = result.get(0).get("agreeYn");
                        App.userInfo.agreeDate = result.get(0).get("agreeDate");
                        App.userInfo.saveUserInfo(context);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult apiResult, String resultCode, String msg) {
                // One specific result code is not shown to the user; every other failure message
                // is shown as a toast.
                if (!resultCode.equals("오류")) {
                    App.showToast(msg);
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    private void sendPushKey(Context context) {
        // Called only after App.checkPushKey reports success; the same session id rule as
        // getUserInfo applies.
        ApiClient apiClient = new ApiClient(context);
        String sessId = App.userInfo.getSessId();
        if (sessId.equals("10000")) {
            return;
        }
        // The reply is ignored on success, and this request has no part in the handler sequence.
        apiClient.sendPushKey(App.userInfo.getPushKey(), new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
            }

            @Override
            public void onFailure(ApiResult apiResult, String resultCode, String msg) {
                App.showToast(msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }
}
