/*
 * Sets up the process when it starts, then serves as a shared holder for app-wide state and
 * helpers. onCreate stores the instance in a static field, registers an activity lifecycle
 * monitor, builds device and user info, creates a notification channel for each push type,
 * initializes the Kakao SDK, and then initializes Firebase if no Firebase app exists yet. The
 * static toast helpers and userInfo depend on this having run. Activities use it to show and hide
 * a single loading dialog, to query foreground and back-stack state through the monitor, to fetch
 * or reuse the push token, and to keep flags and references such as the current player activity.
 */
package zaltanex.zillersong.mobile.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kakao.sdk.common.KakaoSdk;

import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Activity.IntroActivity;
import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Data.UserInfo;
import zaltanex.zillersong.mobile.activity.Type.TypePush;
import zaltanex.zillersong.mobile.activity.Util.AppStatusMonitor;
import zaltanex.zillersong.mobile.activity.Util.DeviceInfo;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class App extends MultiDexApplication {

    public static final String GUBUN = "ANDROID";
    public static Toast toast = null;
    private boolean isSplashActivityStarted = false;
    private boolean isNewsDetailActivityStarted = false;

    private static App app;
    public static UserInfo userInfo;
    private AppStatusMonitor appStatusMonitor;

    private DeviceInfo deviceInfo;

    private AppCompatDialog progressDialog;

    private PopupWindow helpDialog;
    private boolean isShowHelp = false;
    private boolean isIpFetched = false;
    private boolean isAutoLogin = false;
    private boolean isNetworkPopup = false;
    private Activity mActivity = null;
    private Activity myListActivity = null;
    private int nPlaying = 0;


    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else, because the static helpers and UserInfo read this instance.
        app = this;

        appStatusMonitor = new AppStatusMonitor(getPackageName());
        // Registered before any activity starts, so the monitor sees every activity lifecycle
        // event of the process.
        registerActivityLifecycleCallbacks(appStatusMonitor);

        init();
        // Firebase 수동 초기화
        try {
            // Initializes only when no Firebase app exists yet, which avoids creating a second
            // default app; checkPushKey repeats the same check.
            if (FirebaseApp.getApps(this).isEmpty()) {
                FirebaseApp.initializeApp(this);
                Logger.d("App", "FirebaseApp initialized manually");
            }
        } catch (Exception e) {
            Logger.e(e); // Firebase 초기화 실패 시 크래시 로그 기록
        }
    }

    public void handleUncaughtException(Thread thread, Throwable throwable) {
        // Restarts at IntroActivity: the flags open it in a new task and clear any activities
        // above an existing instance.
        Intent intent = new Intent(this, IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), Integer.MAX_VALUE, intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (mgr != null) {
            // ELAPSED_REALTIME counts 10 seconds from now on the since-boot clock, but it does not
            // wake a sleeping device; the alarm waits until the device wakes.
            mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 10000L, pendingIntent);
        }
    }

    /**
     * App 인스턴스 반환
     */
    public static App getApp() {
        return app;
    }

    /**
     * 토스트 메세지 제어 메서드
     */
    public static void showToast(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Uses the application context, so it works without an activity but needs onCreate to have
        // set app; a null or empty message shows nothing.
        Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(app, message, Toast.LENGTH_LONG).show();
    }

    private void init() {
        initDeviceInfo();
        // Created after device info and before the channels and SDKs, from the stored app
        // instance.
        userInfo = new UserInfo(app);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            for (TypePush typePush : TypePush.values()) {
                // Creates one channel per TypePush value, keyed by its channel id; the enclosing
                // version check limits this to Android 8.0 and later, where channels exist.
                initNotificationChannel(typePush.getChannelId(), typePush.getChannelName());
            }
        }

        initSdk();
    }

    private void initDeviceInfo() {
        deviceInfo = new DeviceInfo(this);
    }

    private void initNotificationChannel(String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Once a channel with this id exists on a device, creating it again updates only
                // its name and description. Changes here to importance, lights, vibration or sound
                // therefore reach only new installs or a new id.
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(channelName);
                channel.enableVibration(true);
                channel.enableLights(true);
                channel.setShowBadge(true);
                channel.setLightColor(Color.YELLOW);
                // The pattern holds only the initial delay of zero, with no vibration segment
                // after it.
                channel.setVibrationPattern(new long[]{0});

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                // Plays the raw resource named silence from this package, with notification usage.
                channel.setSound(Uri.parse("android.resource://" + getPackageName() + "/raw/silence"), audioAttributes);

                manager.createNotificationChannel(channel);
            }
        }
    }

    private void initSdk() {
        // Reads the app key from the string resource kakao_app_key.
        KakaoSdk.init(this, getResources().getString(R.string.kakao_app_key));
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isAppForeground() {
        // Foreground and back-stack answers come from the lifecycle monitor registered in
        // onCreate.
        return appStatusMonitor.isAppForeground();
    }

    public boolean isPreviousActivityExist(Activity activity) {
        return appStatusMonitor.isPreviousActivityExist(activity);
    }

    public boolean isParentActivityExist(Activity activity) {
        return appStatusMonitor.isParentActivityExist(activity);
    }

    public void showProgress(final Activity activity, boolean cancelable) {
        // A null or finishing activity cannot host a dialog, so any open loader is closed instead.
        if (activity == null || activity.isFinishing()) {
            hideProgress();
            return;
        }
        try {
            // Builds a dialog only when none is showing. A repeated call reuses the open dialog
            // and keeps its original cancelable setting, but still reloads the animation below.
            if (null == progressDialog || !progressDialog.isShowing()) {
                progressDialog = new AppCompatDialog(activity);
                progressDialog.setCancelable(cancelable);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                progressDialog.setContentView(R.layout.popup_loading);
                progressDialog.show();
            }

            // APNGDrawable 로딩 (APNG 애니메이션 설정)
            AssetStreamLoader loader = new AssetStreamLoader(this.getApplicationContext(), "loading.png");
            APNGDrawable drawable = new APNGDrawable(loader);

            // AppCompatDialog 내부의 ImageView에 APNGDrawable 설정
            ImageView imageView = progressDialog.findViewById(R.id.ivLoading);
            imageView.setImageDrawable(drawable);

            // 애니메이션 설정
            drawable.setLoopLimit(100); // 반복 횟수 설정
        } catch (Exception e) {
        }
    }

    /**
     * A dialog that exists but is no longer showing stays referenced; showProgress replaces it on
     * its next call.
     */
    public void hideProgress() {
        try {
            // The reference is cleared when a showing dialog is dismissed or its dismissal fails.
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            progressDialog = null;
        }
    }

    public void setSplashActivityStarted(boolean isSplashActivityStarted) {
        this.isSplashActivityStarted = isSplashActivityStarted;
    }

    public boolean isSplashActivityStarted() {
        return isSplashActivityStarted;
    }

    public boolean isAppRunning(Context context) {
        return appStatusMonitor.isAppRunning(context);
    }

    public interface ActionCallback {
        void onSuccess();

        void onFailure();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Releases Glide's in-memory cache when the system is low on memory.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the system's trim level to Glide so it can shrink its caches for that level.
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.d("App", "onTerminate");
        // onTerminate is called only in emulated processes, so this unregistering does not run on
        // real devices.
        unregisterActivityLifecycleCallbacks(appStatusMonitor);
    }

    public boolean isIpFetched() {
        return isIpFetched;
    }

    public void setIpFetched(boolean ipFetched) {
        isIpFetched = ipFetched;
    }

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setNetworkPopup(boolean networkPopup) {
        this.isNetworkPopup = networkPopup;
    }

    public boolean getNetworkPopup() {
        return isNetworkPopup;
    }

    public void setPlayer(Activity activity) {
        mActivity = activity;
    }

    public Activity getPlayer() {
        return mActivity;
    }

    public void setMyListActivity(Activity activity) {
        myListActivity = activity;
    }

    public Activity getMyListActivity() {
        return myListActivity;
    }

    public void startMain(Context context, HashMap<String, String> dataMap) {
        Intent intent = new Intent(context, MainActivity.class);
        if (dataMap != null) {
            // The map travels under the extra key mapdata; a null map adds no extra.
            intent.putExtra("mapdata", dataMap);
        }
        context.startActivity(intent);
    }

    /**
     * push token 생성 및 요청 처리
     */
    public void checkPushKey(final ActionCallback callback) {
        // A stored push key is reused without contacting Firebase; callback must not be null,
        // because every path calls it.
        if (!TextUtils.isEmpty(userInfo.getPushKey())) {
            callback.onSuccess();
            return;
        }

        try {
            if (FirebaseApp.getApps(getApp()).isEmpty()) {
                FirebaseApp.initializeApp(getApp());
            }

            // The token arrives asynchronously and is saved to UserInfo before onSuccess runs, so
            // later calls return early at the stored-key check.
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(token -> {
                        userInfo.setPushKey(getApp().getApplicationContext(), token);
                        callback.onSuccess();
                    })
                    .addOnFailureListener(e -> {
                        Logger.e("PushKey : Failed to get FCM token", e.getMessage());
                        callback.onFailure();
                    });
        } catch (Exception e) {
            // Failures while initializing Firebase or attaching listeners are reported through
            // onFailure instead of being thrown.
            Logger.e("PushKey : Firebase initialization failed", e.getMessage());
            callback.onFailure();
        }
    }

    public String getSavefileVideoPath() {
        String path;
        String subPath = "/TJ";
        if (userInfo.isLogin()) {
            // Logged-in users get a subfolder named by customer number, so number 1234 gives
            // Movies/TJ/1234 under shared storage; everyone else gets Movies/TJ.
            subPath = subPath + "/" + userInfo.getCustNo();
        }

        // Only builds the path; the directory is not created here.
        path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + subPath;
        return path;
    }

    public String getSavefileAudioPath() {
        String path;
        String subPath = "/TJ";
        // Uses the same layout as the video path, under the shared Music directory.
        if (userInfo.isLogin()) {
            subPath = subPath + "/" + userInfo.getCustNo();
        }

        path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + subPath;
        return path;
    }

    public void setPlayInfo(int state) {
        nPlaying = state;
    }

    public int getPlaying() {
        return nPlaying;
    }

}
