/*
 * Runs the app's main screen: a bottom navigation bar switches five tab fragments in one
 * container, and the static launchers and onNewIntent route outside requests to a tab. Tab changes
 * pass through onNavigationItemSelected and handleNavigationAndCreateFragment, which keep
 * _typeScreen in step with the fragment shown and save it through LastScreenPreference. At startup
 * it may show a marketing-consent dialog, then a popup banner, and it hands any incoming push to
 * LinkManager. Static helpers refresh App.userInfo and mainData from the API. A rewarded ad can be
 * shown instead of a purchase; once it is dismissed with a reward earned, the player opens and an
 * "admob" broadcast is sent.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.Dialog.ImageBannerDialogFragment;
import zaltanex.zillersong.mobile.activity.Firebase.LinkManager;
import zaltanex.zillersong.mobile.activity.Fragment.BaseFragment;
import zaltanex.zillersong.mobile.activity.Fragment.HomeFragment;
import zaltanex.zillersong.mobile.activity.Fragment.LegendFragment;
import zaltanex.zillersong.mobile.activity.Fragment.MoreFragment;
import zaltanex.zillersong.mobile.activity.Fragment.SearchFragment;
import zaltanex.zillersong.mobile.activity.Fragment.SongFragment;
import zaltanex.zillersong.mobile.activity.Model.Push;
import zaltanex.zillersong.mobile.activity.Preference.LastScreenPreference;
import zaltanex.zillersong.mobile.activity.Preference.PlayListPreference;
import zaltanex.zillersong.mobile.activity.Preference.UserPreference;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Type.TypeScreen;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.View.BottomNavigationViewEx;

@ActivityConfig(R.layout.activity_main)
public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private static final String TAG = "ManiActivity";



    /**
     * Set to the live instance in initMembers. onDestroy clears it only while it still points to
     * the instance being destroyed, so an older instance cannot clear a newer one's reference.
     */
    public static MainActivity activityMain = null;
    /**
     * Filled by getMainHeaderInfo with putAll from the first result row and cleared when the
     * result is empty or the call fails.
     */
    public static HashMap<String, String> mainData; //마이페이지 메인데이터

    private BackPressCloseHandler backPressCloseHandler;
    /**
     * Uptime of the last accepted tab tap. Starting at 0 lets the first selection through the 100
     * ms guard in onNavigationItemSelected.
     */
    private long lPrevTime = 0;

    private ApiClient apiClient;
    private PlayListPreference playListPreference;
    private UserPreference userPreference;

    private TypeScreen previousScreen; // 직전 스크린 정보
    private TypeScreen _typeScreen; // 현재 스크린 정보

    private Menu menu;

    private LastScreenPreference _lastScreenPreference;

    /**
     * Reward amount added up while one rewarded ad is on screen. It is read and reset to 0 when
     * the ad is dismissed.
     */
    private int nRewordSum = 0;
    /**
     * The loaded rewarded ad, or null when none is ready. It is set to null after it is shown or
     * fails to show, so each loaded ad is used at most once.
     */
    private RewardedAd mRewardedVideoAd;
    private boolean isLoading;
    private boolean isLoaded = false;
    /**
     * initMembers replaces this value before the ad library is initialized, so that later value is
     * the one loadRewardedVideoAd uses.
     */
    private String AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";
    private BottomNavigationViewEx bnv;

    /**
     * Listens for the "admob" action that showRewardedVideo broadcasts. It is registered in
     * initEventListener and unregistered in onDestroy.
     */
    BroadcastReceiver broadcastReceiver;

    /**
     * Set from the "push" extra in onReceiveIntent and handed to LinkManager in initEventListener.
     */
    private Push push = null;

    private Fragment[] arrFragment = new Fragment[5];
    private Button btnHello;


    // 메인 액티비티를 싱글 탑으로 열기 요청 - 메인 페이지 이동
    public static void startMainActivitySingleTopHome(Context context) {
        // Asks for the home tab. With CLEAR_TOP and SINGLE_TOP, an existing MainActivity receives
        // the intent in onNewIntent instead of a new instance being created, and activities above
        // it are cleared.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("bMain", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    // 메인 액티비티를 싱글 탑으로 열기 요청 - 검색 이동
    public static void startMainActivitySingleTopSearch(Context context, String searchWord) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("bSearch", true);
        intent.putExtra("searchWord", searchWord);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    // 메인 액티비티를 싱글 탑으로 열기 요청 - 연령별 곡 목록 이동
    public static void startMainActivitySingleTopSongTop(Context context, int age) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("bSongTop", true);
        // An age of 0 is treated as "no age" by onNewIntent, which then opens the song tab without
        // data.
        intent.putExtra("age", age);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    // 메인 액티비티를 싱글 탑으로 열기 요청 - 장르 선택 이동
    public static void startMainActivitySingleTopSongGenre(Context context, String genreCode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("bSongGenre", true);
        // onNewIntent handles this extra by opening the song tab and passing the code through
        // openSongGenreAndSelect.
        intent.putExtra("genreCode", genreCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context. The optional push extra
     * is read back in onReceiveIntent.
     */
    public static void startMainActivity(Context context, Push model) {
        Intent intent = new Intent(context, MainActivity.class);
        if (model != null) intent.putExtra("push", model);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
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
        // Null when the intent carries no "push" extra. In that case initEventListener skips
        // LinkManager.setPush.
        push = (Push) intent.getSerializableExtra("push");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // The extras are checked in a fixed order, so only the first flag found is acted on.
            // handleNavigationAndCreateFragment runs before the tab is selected. It has already
            // set _typeScreen by then, so the selection's own trip through
            // onNavigationItemSelected finds the same screen and does nothing.
            if (intent.getBooleanExtra("bMain", false)) {
                if (_typeScreen != TypeScreen.HOME) {

                    handleNavigationAndCreateFragment(TypeScreen.HOME);
                    bnv.setSelectedItemId(R.id.mainBottomMenu1);
                }
            } else if (intent.getBooleanExtra("bSearch", false)) {
                if (_typeScreen != TypeScreen.SEARCH) {
                    String searchWord = intent.getStringExtra("searchWord");
                    if (!TextUtils.isEmpty(searchWord))
                        handleNavigationAndCreateFragment(TypeScreen.SEARCH, searchWord);
                    else
                        handleNavigationAndCreateFragment(TypeScreen.SEARCH);
                    bnv.setSelectedItemId(R.id.mainBottomMenu4);
                }
            } else if (intent.getBooleanExtra("bSongTop", false)) {
                if (_typeScreen != TypeScreen.SONG) {
                    int age = intent.getIntExtra("age", 0);
                    if (age != 0)
                        handleNavigationAndCreateFragment(TypeScreen.SONG, Integer.toString(age));
                    else
                        handleNavigationAndCreateFragment(TypeScreen.SONG);
                    bnv.setSelectedItemId(R.id.mainBottomMenu2);
                }
            } else if (intent.getBooleanExtra("bSongGenre", false)) {
                // Unlike the other branches, this one does not check the current screen, because
                // the genre must be delivered even when the song tab is already showing.
                String genreCode = intent.getStringExtra("genreCode");
                handleNavigationAndCreateFragment(TypeScreen.SONG);
                bnv.setSelectedItemId(R.id.mainBottomMenu2);
                openSongGenreAndSelect(genreCode);

            }
        } catch (Exception e) {

        }


    }

    @Override
    public void onBackPressed() {
        // On any of the five tab screens, Back first returns to home. Only on home does it go to
        // the two-press exit handler.
        if (_typeScreen == TypeScreen.SONG || _typeScreen == TypeScreen.LEGEND || _typeScreen == TypeScreen.SEARCH || _typeScreen == TypeScreen.MORE || _typeScreen == TypeScreen.HOME) {
            if (_typeScreen != TypeScreen.HOME) {
                handleNavigationAndCreateFragment(TypeScreen.HOME);
                bnv.setSelectedItemId(R.id.mainBottomMenu1);
            } else {
                // The first press shows a guide toast; a second press within 2 seconds closes the
                // app.
                backPressCloseHandler.onBackPressed();
            }
            return;
        } else if (_typeScreen != null && _typeScreen != TypeScreen.HOME) {
            bnv.setSelectedItemId(TypeScreen.HOME.getMenuId());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Genre code waiting to be delivered to the song fragment. It stays set until
     * deliverPendingGenreToSongFragment finds SongFragment.sf non-null.
     */
    private String pendingGenreCode = null;

    public void openSongGenreAndSelect(String genreCode) {
        // The code is stored before navigating so that it survives the fragment switch and can be
        // handed over afterwards.
        pendingGenreCode = genreCode;

        // 1) 바텀 선택 탭 맞추기
        bnv.setSelectedItemId(R.id.mainBottomMenu2);

        // 2) 곡 화면이 아니면 프래그먼트 전환
        if (_typeScreen != TypeScreen.SONG) {
            // replaceFragment commits synchronously, so a new SongFragment is attached by the time
            // delivery is attempted below.
            handleNavigationAndCreateFragment(TypeScreen.SONG);
        }

        // 3) 프래그먼트가 이미 떠있거나 막 생성됐으면 즉시 전달 시도
        deliverPendingGenreToSongFragment();
    }

    private void deliverPendingGenreToSongFragment() {
        // A null code means there is nothing pending, for example after a delivery has already
        // succeeded.
        if (pendingGenreCode == null) return;



        // Delivery only happens through the static SongFragment.sf reference. If it is null, the
        // code stays pending for a later call.
        if (SongFragment.sf != null) {
            SongFragment.sf.openGenreAndSelect(pendingGenreCode);
            pendingGenreCode = null;
        }
    }

    @Override
    protected void initMembers() {

        // Publishes this instance for static access by other screens.
        activityMain = this;
        _lastScreenPreference = new LastScreenPreference(getApplicationContext());
        playListPreference = new PlayListPreference(getApplicationContext());
        apiClient = new ApiClient(getApplicationContext());
        userPreference = new UserPreference(getApplicationContext());

        if (playListPreference != null) {
            // The stored play list is emptied every time the main screen is created.
            playListPreference.removeAll();
        }
        // This assignment comes before MobileAds.initialize, whose completion callback starts the
        // first rewarded-ad load with this unit id.
        AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        // The first ad load waits for the ad SDK to finish initializing and is started from the
        // completion callback.
        MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                loadRewardedVideoAd();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // Cleared only if no newer instance has replaced the reference.
        if (activityMain == this)
            activityMain = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && bnv != null) {
            bnv.getItemCount();
        }
    }

    /**
     * 레이아웃 초기화
     */
    @Override
    protected void initViews() {
        findViewById(android.R.id.content);
        findViewById(R.id.container);



        btnHello = findViewById(R.id.btnHello);


        final BottomNavigationViewEx rawBnv = findViewById(R.id.bnv);
        // A listener that returns the insets unchanged replaces the view's own inset handling, so
        // the bar does not add system-bar padding itself.
        ViewCompat.setOnApplyWindowInsetsListener(rawBnv, (v, insets) -> insets);
        bnv = rawBnv;                         // 전역 참조용
        bnv.post(() -> {
            // Posted so it runs after layout. It keeps the top padding and zeroes the left, right
            // and bottom padding.
            bnv.setPadding(0, bnv.getPaddingTop(), 0, 0);
        });
        // A null tint list shows the menu icons in their own colors.
        bnv.setItemIconTintList(null);     // 아이콘 틴트 방지
        bnv.setOnNavigationItemSelectedListener(this);
        // The listener is attached first, so this selection goes through onNavigationItemSelected
        // and loads the home fragment.
        bnv.setSelectedItemId(R.id.mainBottomMenu1);

    }


    @Override
    public void onClick(View view) {
    }


    @Override
    protected void initEventListener() {



        // Must exist before the first Back press on the home screen reaches onBackPressed.
        backPressCloseHandler = new BackPressCloseHandler(this);

        // A logged-in user whose agreeYn is "P" sees the consent dialog first. Every other user
        // goes straight to the popup banner, because getPopupBanner itself returns early while
        // agreeYn is "P".
        if (App.userInfo.isLogin()) {
            if ("P".equals(App.userInfo.agreeYn)) {

                CustomDialog.showAgreementDialog2(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The banner is not requested here; markettingAgree requests it from its
                        // onComplete callback.
                        markettingAgree("Y");
                        CustomDialog.mDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();
                        getPopupBanner(MainActivity.this);
                    }

                });

            } else
                getPopupBanner(MainActivity.this);
        } else
            getPopupBanner(MainActivity.this);

        // A push that came with the update tour waits in LinkManager (IntroActivity.runNext).
        if (push != null) {
            // Setting the push before check lets LinkManager handle it in the same call.
            LinkManager.INSTANCE.setPush(push);
        }
        LinkManager.INSTANCE.check(this);

        // Receives the same "admob" action that onAdDismissedFullScreenContent broadcasts with the
        // reward amount; this receiver's onReceive does nothing with it.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        // LocalBroadcastManager delivers only within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("admob"));

    }

    /**
     * Bottom Navigation View Click Switch
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        //100ms이내 버튼 터치 방지
        if (SystemClock.uptimeMillis() - lPrevTime < 100) {
            // Taps closer than 100 ms apart are rejected. Example: a tap accepted at 5000 ms
            // followed by one at 5080 ms gives 80 < 100, so false is returned and the tab is not
            // selected. A tap at 5120 ms gives 120 and is handled.
            return false;
        }
        // The time is stored only for accepted taps, so the 100 ms window is always measured from
        // the last accepted one.
        lPrevTime = SystemClock.uptimeMillis();
        switch (item.getItemId()) {
            case R.id.mainBottomMenu1:
                handleNavigationAndCreateFragment(TypeScreen.HOME);
                break;
            case R.id.mainBottomMenu2:
                handleNavigationAndCreateFragment(TypeScreen.SONG);
                break;
            case R.id.mainBottomMenu3:
                handleNavigationAndCreateFragment(TypeScreen.LEGEND);
                break;
            case R.id.mainBottomMenu4:
                handleNavigationAndCreateFragment(TypeScreen.SEARCH);
                break;
            case R.id.mainBottomMenu5:
                handleNavigationAndCreateFragment(TypeScreen.MORE);
                break;
        }
        // Returning true lets the bar mark the tapped item as selected.
        return true;
    }

    /**
     * Fragment 전환 관리
     */
    private void handleNavigationAndCreateFragment(TypeScreen typeScreen) {
        // 동일 스크린이면 교체하지 않음
        if (_typeScreen == typeScreen) {
            // This guard stops the repeat call that follows a programmatic setSelectedItemId from
            // rebuilding the fragment. Note that a request for the screen already shown is
            // ignored.
            return;
        }

        // The screen is saved and _typeScreen updated before the fragment is built, so any
        // selection listener fired during the switch sees the new screen.
        _lastScreenPreference.saveLastScreen(typeScreen);
        _typeScreen = typeScreen;


        BaseFragment newFragment = null;
        switch (typeScreen) {
            case HOME:
                newFragment = HomeFragment.newInstance();
                break;
            case SONG:
                newFragment = SongFragment.newInstance();
                break;
            case LEGEND:
                newFragment = LegendFragment.newInstance();
                break;
            case SEARCH:
                newFragment = SearchFragment.newInstance();
                break;
            case MORE:
                newFragment = MoreFragment.newInstance();
                break;
        }
        replaceFragment(newFragment);
    }

    private void handleNavigationAndCreateFragment(TypeScreen typeScreen, String data) {
        // 동일 스크린이면 교체하지 않음
        if (_typeScreen == typeScreen) {
            // If the target screen is already shown, the data is dropped too; a new search word or
            // age does not reach a fragment that is already open.
            return;
        }

        _lastScreenPreference.saveLastScreen(typeScreen);

        _typeScreen = typeScreen;

        getSupportFragmentManager();

        BaseFragment newFragment = null;
        switch (typeScreen) {
            case HOME:
                newFragment = HomeFragment.newInstance();
                break;
            case SONG:
                // The data is the search word for SEARCH and the age as a string for SONG. Empty
                // data falls back to the plain newInstance.
                if (!TextUtils.isEmpty(data))
                    newFragment = SongFragment.newInstance(data);
                else
                    newFragment = SongFragment.newInstance();
                break;
            case LEGEND:
                newFragment = LegendFragment.newInstance();
                break;
            case SEARCH:
                if (!TextUtils.isEmpty(data))
                    newFragment = SearchFragment.newInstance(data);
                else
                    newFragment = SearchFragment.newInstance();
                break;
            case MORE:
                newFragment = MoreFragment.newInstance();
                break;
        }
        replaceFragment(newFragment);
    }

    /**
     * Fragment 교체
     */
    private void replaceFragment(Fragment newFragment) {
        if (newFragment == null)
            return;
        // commitNow runs the replacement synchronously, so the new fragment is attached when this
        // returns. deliverPendingGenreToSongFragment depends on that.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment).commitNow();
    }

    private void addFragment(Fragment newFragment) {
        if (newFragment == null)
            return;
        getSupportFragmentManager().beginTransaction().add(R.id.container, newFragment).commitNow();
    }

    public static void getUserInfo(Context context) {
        ApiClient client = new ApiClient(context);
        String sessId = App.userInfo.getSessId();
        // When the session id equals the string "10000", no request is made and App.userInfo is
        // left unchanged.
        if ("10000".equals(sessId))
            return;

        client.getUserInfo(sessId, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                ArrayList<HashMap<String, String>> result = apiResult.getResult(0);
                if (result.size() > 0) {
                    try {
                        // Only the first row is used. Fields are copied in order, so if
                        // Integer.valueOf throws on a non-numeric remainDay, the fields before it
                        // stay updated and the later fields and saveUserInfo are skipped.
                        App.userInfo.custId = result.get(0).get("custId");
                        App.userInfo.nickName = result.get(0).get("nickName");
                        App.userInfo.custName = result.get(0).get("custName");
                        App.userInfo.emailAddr = result.get(0).get("emailAddr");
                        App.userInfo.phoneNum = result.get(0).get("phoneNum");
                        App.userInfo.custNo = result.get(0).get("custNo");
                        App.userInfo.autoSettleSts = result.get(0).get("autoSettleSts");
                        App.userInfo.ishm = result.get(0).get("ishm");
                        // An empty or null remainDay leaves the previous remainDay value in place.
                        if (!TextUtils.isEmpty(result.get(0).get("remainDay")))
                            App.userInfo.remainDay = Integer.valueOf(result.get(0).get("remainDay"));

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
            public void onFailure(ApiResult apiResult, String returnCode, String message) {
                App.showToast(message);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    /**
     * 세션 확인
     */
    public static void checkSession(Context context) {
        ApiClient client = new ApiClient(context);
        String sessId = App.userInfo.getSessId();
        if ("10000".equals(sessId)) {
            return;
        }
        // Success changes nothing; a failure reply or an error clears the stored user info.
        client.checkSession(sessId, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {

            }

            @Override
            public void onFailure(ApiResult apiResult, String returnCode, String message) {
                App.userInfo.clearUserInfo(context);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
                App.userInfo.clearUserInfo(context);
            }
        });
    }

    /**
     * 상품 정보 조회
     */
    public static void getProductInfo(Context context) {
        ApiClient client = new ApiClient(context);
        String sessId = App.userInfo.getSessId();
        if ("10000".equals(sessId))
            return;

        // Refreshes only the product-related fields and persists each one separately with
        // setUserInfo or setIsHm.
        client.getProductInfo(sessId, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                ArrayList<HashMap<String, String>> result = apiResult.getResult(0);
                if (result.size() > 0) {
                    try {
                        App.userInfo.custNo = result.get(0).get("custNo");
                        App.userInfo.autoSettleSts = result.get(0).get("autoSettleSts");
                        App.userInfo.ishm = result.get(0).get("ishm");
                        if (!TextUtils.isEmpty(result.get(0).get("remainDay")))
                            App.userInfo.remainDay = Integer.valueOf(result.get(0).get("remainDay"));

                        App.userInfo.isinapp = result.get(0).get("isinapp");
                        App.userInfo.setUserInfo(context, "custNo", App.userInfo.custNo);
                        App.userInfo.setUserInfo(context, "autoSettleSts", App.userInfo.autoSettleSts);
                        App.userInfo.setIsHm(context, "ishm", App.userInfo.ishm);
                        // remainDay is stored as text. For example, 30 is saved as "30".
                        App.userInfo.setUserInfo(context, "remainDay", Integer.toString(App.userInfo.remainDay));
                        App.userInfo.setUserInfo(context, "isinapp", App.userInfo.isinapp);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult apiResult, String returnCode, String message) {
                App.showToast(message);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    /**
     * 메인 헤더 정보 조회
     */
    public static void getMainHeaderInfo(Context context) {
        ApiClient client = new ApiClient(context);
        String sessId = App.userInfo.getSessId();
        if ("10000".equals(sessId))
            return;

        client.getMainHeaderInfo(sessId, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                ArrayList<HashMap<String, String>> result = apiResult.getResult(0);
                if (result.size() > 0) {
                    try {
                        // putAll merges the keys: keys missing from the new row keep their old
                        // values in mainData.
                        MainActivity.mainData.putAll(result.get(0));
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                } else {
                    // An empty result, a failure or an error all leave mainData empty.
                    MainActivity.mainData.clear();
                }
            }

            @Override
            public void onFailure(ApiResult apiResult, String returnCode, String message) {
                App.showToast(message);
                MainActivity.mainData.clear();
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
                MainActivity.mainData.clear();
            }
        });
    }


    /**
     * 홈 >> 팝업 배너
     */
    private void getPopupBanner(Context context) {
        UserPreference userPreference = new UserPreference(MainActivity.this);
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdf = new SimpleDateFormat("yy.MM.dd");
        String getTime = sdf.format(date);
        // The pattern "yy.MM.dd" gives two-digit year, month and day joined by dots. If it matches
        // the stored no-show date, the banner is suppressed for the rest of that day. Users whose
        // agreeYn is "P" are skipped as well.
        if (getTime.equals(userPreference.getBannerNoshowDate()))
            return;
        //마케팅 동의 팝업 대상이면 띄우지 않음
        if ("P".equals(App.userInfo.agreeYn))
            return;
        if (apiClient == null) {
            apiClient = new ApiClient(context);
        }
        // The dialog is only built when the first result set has at least one row. An exception
        // while building or showing it is logged.
        apiClient.getPopupBanner(new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                ArrayList<HashMap<String, String>> result = apiResult.getResult(0);
                if (result.size() > 0) {
                    try {
                        ImageBannerDialogFragment.Builder.create(result).show(MainActivity.this);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult apiResult, String returnCode, String message) {
                App.showToast(message);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    private void loadRewardedVideoAd() {
        // A new load starts only when no ad is held. Calling this while an ad is loaded does
        // nothing.
        if (mRewardedVideoAd == null) {
            isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, AD_UNIT_ID,
                    adRequest, new RewardedAdLoadCallback()
                    {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.getMessage());
                            // After a failed load the field stays null, and showRewardedVideo
                            // reports that no ad is ready.
                            mRewardedVideoAd = null;

                            isLoading = false;
                        }

                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {

                            // Both load outcomes clear isLoading.
                            mRewardedVideoAd = rewardedAd ;
                            Log.d(TAG, "onAdLoaded");
                            isLoading = false;
                        }
                    }
            );

        }
    }

    //홈 >> 팝업 약관동의 시 호출
    private void markettingAgree(String yn) {
        if (apiClient == null) {
            apiClient = new ApiClient(MainActivity.this);
        }
        apiClient.markettingAgree(yn, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                // The banner is requested once the consent call finishes, whether or not it
                // succeeded.
                getPopupBanner(MainActivity.this);
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                apiResult.getResult(0);

                // Success is judged by the return code string "true". Any other code shows the
                // return message as a toast instead.
                if ("true".equals(apiResult.getReturnCode())) {

                    App.userInfo.setAgreeYn(MainActivity.this, yn);

                    CustomDialog.showDialogOneTextOneBtn(MainActivity.this, apiResult.getReturnMsg(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialog.mDialog.dismiss();
                        }
                    });
                } else {
                    App.showToast(apiResult.getReturnMsg());
                }
            }

            @Override
            public void onFailure(ApiResult apiResult, String returnCode, String message) {
                App.showToast(message);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });

    }

    public class BackPressCloseHandler {
        /**
         * Start time of the current 2-second exit window. Starting at 0 makes the first press
         * always open a new window.
         */
        private long backKeyPressedTime = 0;
        private Toast toast;

        private Activity activity;

        public BackPressCloseHandler(Activity context) {
            this.activity = context;
        }

        public void onBackPressed() {
            // Example: a first press at t ms stores t and shows the toast. A press at t + 1500
            // falls inside t + 2000 and exits; a press at t + 2500 starts a new window and shows
            // the toast again.
            if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                backKeyPressedTime = System.currentTimeMillis();
                showGuide();
                return;
            }
            // The toast is non-null here because a press can only land inside the window after
            // showGuide has run for the press that opened it.
            if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                // The guide toast is cancelled, then the task is moved back, finished and removed,
                // and the process ends.
                toast.cancel();
                moveTaskToBack(true);
                finishAndRemoveTask();
                System.exit(0);
            }
        }

        public void showGuide() {
            toast = Toast.makeText(activity,
                    "뒤로가기를 한번 더 누르면 앱이 종료됩니다.", Toast.LENGTH_SHORT);
            toast.show();

        }
    }

    /**
     * The song passed by showAd or showAd2. It is handed to RealSongPlayerActivity when a reward
     * has been earned.
     */
    HashMap<String, String> songInfo;

    private void showRewardedVideo() {

        // Without a loaded ad, only a "please try again later" toast is shown and songInfo is kept
        // for the next attempt.
        if (mRewardedVideoAd == null) {
            App.showToast("광고 준비중입니다. 잠시 후에 다시시도 해주세요");
            return;
        }


        mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "onAdShowedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d(TAG, "onAdFailedToShowFullScreenContent");
                // Make sure to set your Ad instance to null
                // after the ad fails to show.
                mRewardedVideoAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                mRewardedVideoAd = null;
                // The player opens only if onUserEarnedReward added a positive amount during this
                // showing. Closing the ad early leaves nRewordSum at 0, so nothing is played or
                // broadcast.
                if(nRewordSum > 0){
                    RealSongPlayerActivity.startActivity(MainActivity.this, songInfo);
                    Intent intent = new Intent("admob");
                    intent.putExtra("reward", nRewordSum);
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                    nRewordSum = 0;
                }
                // A replacement ad is loaded after every dismissal so that the next request can be
                // served.
                loadRewardedVideoAd();
            }
        });
        mRewardedVideoAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Adds to the total rather than replacing it; the dismiss callback reads and
                // resets it.
                nRewordSum += rewardItem.getAmount();

            }
        });
    }

    public void showAd() {
        CustomDialog.showDialogOneText(MainActivity.this, "보유하신 이용권이 없습니다.\n이용권을 구매하시고\n다양한 기능을 이용해보세요.", "이용권 구매", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.mDialog.dismiss();
                PurchaseActivity.startActivity(MainActivity.this);
            }
        }, "광고시청 후 재생", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.mDialog.dismiss();
                showRewardedVideo();
            }

        });
    }

    public void showAd(Context context, HashMap<String, String> data) {
        // Stored before the dialog so it is still available when the ad is dismissed.
        songInfo = data;
        CustomDialog.showDialogOneText(context, "보유하신 이용권이 없습니다.\n이용권을 구매하시고\n다양한 기능을 이용해보세요.", "이용권 구매", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.mDialog.dismiss();
                PurchaseActivity.startActivity(MainActivity.this);
            }
        }, "광고시청 후 재생", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.mDialog.dismiss();
                showRewardedVideo();
            }

        });
    }

    public void showAd2(Context context, HashMap<String, String> data, boolean exists) {
        songInfo = data;
        // exists picks the message about starting from the first reserved song; otherwise the
        // message asks about playing the selected song. Both buttons behave as in showAd.
        String msg = exists
                ? "재생 중인 노래를 중단 후\n첫번째 예약곡부터 시작합니다\n*광고 시청 후 재생됩니다"
                : "재생 중인 노래를 중단 후\n선택하신 곡을 재생하시겠습니까?\n*광고 시청 후 재생됩니다";


        CustomDialog.showDialogOneText(context, msg, "이용권 구매", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.mDialog.dismiss();
                PurchaseActivity.startActivity(MainActivity.this);
            }
        }, "광고시청 후 재생", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.mDialog.dismiss();
                showRewardedVideo();
            }

        });
    }


    /**
     * QR 스캔 결과로 QR 로그인 처리
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult", "onActivityResult: .");
        // Only successful results are parsed. ZXing's parseActivityResult returns null for request
        // codes that are not its own, so other results never reach qrLogin.
        if (resultCode == RESULT_OK) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null)
                qrLogin(result.getContents());
        }
    }

    private void qrLogin(String qrCode) {
        if (apiClient == null) {
            apiClient = new ApiClient(MainActivity.this);
        }
        apiClient.qrLoginForHyundai(qrCode, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                App.showToast("QR 로그인에 성공했습니다.");


                // Only accounts whose ishm is "N" get the dialog that leads to the purchase
                // screen; the success toast appears for everyone.
                if ("N".equals(App.userInfo.ishm)) {

                    try {
                        SpannableString spannable = new SpannableString("이용권이 없는 계정입니다.\n이용권을 구매하여 차내에서도\nTJ노래방을 마음껏 즐겨보세요!");
                        // The message starts with this sentence, so the start position is 0.
                        int nStartPos = spannable.toString().indexOf("이용권이 없는 계정입니다.");
                        // The sentence is 14 characters long, so the color span covers positions 0
                        // to 14 and ends before the newline.
                        int nEndPos = nStartPos + "이용권이 없는 계정입니다.".length();
                        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#f23568")), nStartPos, nEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        CustomDialog.showDialogOneTextOneBtn(MainActivity.this, spannable, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomDialog.mDialog.dismiss();
                                PurchaseActivity.startActivity(MainActivity.this);
                            }
                        });
                    } catch (Exception e) {
                        Logger.e(e);
                    }

                }
            }

            @Override
            public void onFailure(ApiResult apiResult, String returnCode, String message) {
                App.showToast(message);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }
}
