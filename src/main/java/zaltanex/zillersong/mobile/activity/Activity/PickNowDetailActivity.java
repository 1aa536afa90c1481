/*
 * Plays a PICK NOW video inside a WebView by loading a hosted player page with the video id as a
 * query parameter, and shows the title above it. The id and title arrive as string extras copied
 * from the launcher's map. Tapping the YouTube frame hands the same id to the YouTube app or,
 * failing that, to a browser. A receiver registered in initEventListener and unregistered in
 * onDestroy keeps bWifi in step with whether the active network is a connected Wi-Fi link.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Adapter.ChatListAdapter;
import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;

// PICK NOW Detail Activity
@ActivityConfig(R.layout.activity_picknow_detail)
public class PickNowDetailActivity extends BaseActivity {
    private String TAG = "ChallengeDetailActivity";

    private LinearLayout llRoot;
    private LinearLayout llBack;

    private TextView tvTitle;
    private FrameLayout frYoutube;
    private String videoId;
    private String title;
    private WebView wv;

    private ChatListAdapter chatListAdapter;
    private ApiClient apiClient = null;

    private HashMap<String, String> requestMap;

    private boolean isKeyboardShowing = false;
    private int keypadBaseHeight = 0;

    private boolean bRecommend = false;

    private boolean bWifi = false;
    /**
     * Recomputes bWifi on each connectivity broadcast: true only when the network in the extra is
     * Wi-Fi and connected, false for mobile data or a dropped link.
     */
    private final BroadcastReceiver wifiEventReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo activeNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected()) {
                    bWifi = true;
                } else {
                    bWifi = false;
                }

            }
        }
    };

    /**
     * mapData must be non-null. A missing videoId key gives a null extra, and the URL
     * concatenation in initViews then appends the text "null".
     */
    public static void startActivity(Context context, HashMap<String, String> mapData) {
        Intent i = new Intent(context, PickNowDetailActivity.class);
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        i.putExtra("videoId", mapData.get("videoId"));
        i.putExtra("title", mapData.get("title"));

        context.startActivity(i);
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        try {
            videoId = intent.getStringExtra("videoId");
            title = intent.getStringExtra("title");

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    protected void initMembers() {
        apiClient = new ApiClient(this);
    }

    @Override
    protected void initViews() {
        llRoot = findViewById(R.id.llRoot);
        llBack = findViewById(R.id.llBack);
        tvTitle = findViewById(R.id.tvTitle);
        frYoutube = findViewById(R.id.frYoutube);

        wv = findViewById(R.id.wv);
        wv.setWebViewClient(new WebViewClient());
        // A minimal initial scale, together with wide viewport and overview mode, makes the page
        // zoom out to fit the view's width.
        wv.setInitialScale(1);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.getSettings().setJavaScriptEnabled(true); // enable javascript

        wv.getSettings().setUseWideViewPort(true);

        // Lets page scripts open windows without a user gesture.
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // chrome://inspect/#devices 이동하게되면 현재 WebView가 실행되고 있는 Device 기기가 표기되는데
        // 개발자 도구를 활성화하여 inspect를 클릭하게 되면 현재 WebView의 정보를 볼 수 있다.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);


        // Lets the HTTPS player page load HTTP resources as well.
        wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // videoId is appended to the query string as is, without URL encoding.
        wv.loadUrl("https://www.karaoke-app.example/yt_player.html?videoId=" + videoId);

        tvTitle.setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initEventListener; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(wifiEventReceiver);
    }

    // 유튜브 재생 (Intent 유/무 체크후 재생)
    private void viewVideo() {
        // The vnd.youtube URI is handled by the YouTube app; when no activity can handle it,
        // ActivityNotFoundException switches to the web watch URL.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));

        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }

    @Override
    protected void initEventListener() {
        // Uses the raw connectivity-change action string, the same action the receiver compares
        // against.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(wifiEventReceiver, filter);

        llBack.setOnClickListener(v -> {
            finish();
        });

        frYoutube.setOnClickListener(v -> {
            viewVideo();
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
}
