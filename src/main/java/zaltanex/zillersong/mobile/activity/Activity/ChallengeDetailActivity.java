/*
 * Shows one challenge post (its video, title, author, date, recommend and reply counts, and the
 * reply list) from a detail request keyed by the "seq" extra. The ExoPlayer is built in initViews
 * and prepared by the detail callback. It is paused in onPause, stopped in onStop, prepared again
 * in onResume, and released in onDestroy. A heart toggle sends a recommend request and shows the
 * returned count. A reply panel with the soft keyboard posts a reply, then reloads the detail
 * without preparing the video again. All three requests share one requestMap field, so keys
 * written by an earlier request stay in it for later ones.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Adapter.ChatListAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.OtherUtils;

@ActivityConfig(R.layout.activity_challenge_detail)
//툴바 없는 화면
public class ChallengeDetailActivity extends BaseActivity {
    private String TAG = ChallengeDetailActivity.class.getSimpleName();


    private LinearLayout llRoot;
    private LinearLayout llBack;    //뒤로가기

    private TextView tvTitle, tvTitle2, tvSinger, tvDate, tvRecommCnt, tvReplyCnt, tvReplyCnt2, tvWrite;
    private ImageView ivHeart;  //추천

    private RecyclerView rv;
    private ChatListAdapter chatListAdapter;

    private PlayerView playerView; //player
    private SimpleExoPlayer player; //player

    private LinearLayout llInfo;

    private ApiClient apiClient = null; //api

    private boolean isKeyboardShowing = false;
    private int keypadBaseHeight = 0;

    private FrameLayout frEdit; //댓글 작성

    private EditText etReply;   //댓글

    private TextView tvDone;    // done

    /**
     * Post number taken from the launch intent; every request sends it as "seq", and it is null
     * when the extra was absent.
     */
    private String seq;

    /**
     * Created on first use and reused by all three request methods; each call overwrites sessId
     * and seq, and the "contents" key added by ChallengeReply stays in the map for later detail
     * and recommend requests.
     */
    private HashMap<String, String> requestMap = null;


    /**
     * Only the "seq" entry of data is forwarded, so data must be non-null. FLAG_ACTIVITY_NEW_TASK
     * is needed when starting from a non-Activity context such as the application context, because
     * Android refuses that start otherwise.
     */
    public static void startActivity(Context context, HashMap<String, String> data) {
        Intent intent = new Intent(context, ChallengeDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("seq", data.get("seq"));    //게시글 번호

        context.startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Brings back the media released by stop() in onStop.
        if (player != null && player.getPlaybackState() == Player.STATE_IDLE && player.getMediaItemCount() > 0) {
            // The item-count check skips prepare until getChallengeDetail has set a video source.
            // Playback does not resume on its own, because onPause and onStop both cleared
            // playWhenReady.
            player.prepare();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This class never sets playWhenReady back to true, so playback after a pause is started
        // from the player view by the user.
        player.pause();
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stop() returns the player to idle; it is prepared again by onResume or
        // getChallengeDetail(false).
        player.stop();
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        try {
            // getStringExtra returns null for a missing extra, and that null is then sent as seq.
            seq = intent.getStringExtra("seq");

        } catch (Exception e) {
            Logger.e(e);
        }
    }


    @Override
    protected void initMembers() {
        // The request methods also create a client when this field is null, so they work even if
        // called before initMembers.
        apiClient = new ApiClient(this);
    }


    @Override
    protected void initViews() {
        llRoot = findViewById(R.id.llRoot);

        llBack = findViewById(R.id.llBack);

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle2 = findViewById(R.id.tvTitle2);
        tvSinger = findViewById(R.id.tvSinger);
        tvDate = findViewById(R.id.tvDate);
        tvRecommCnt = findViewById(R.id.tvRecommCnt);
        ivHeart = findViewById(R.id.ivHeart);
        tvReplyCnt = findViewById(R.id.tvReplyCnt);
        tvReplyCnt2 = findViewById(R.id.tvReplyCnt2);
        tvWrite = findViewById(R.id.tvWrite);
        rv = findViewById(R.id.rv);


        playerView = findViewById(R.id.playerView);
        llInfo = findViewById(R.id.llInfo);


        frEdit = findViewById(R.id.frEdit);

        etReply = findViewById(R.id.etReply);
        tvDone = findViewById(R.id.tvDone);


        // The player must exist before getChallengeDetail(false) at the end of this method,
        // because its success callback prepares this player.
        player = new SimpleExoPlayer.Builder(getApplicationContext()).build();
        //Attach player to the view
        playerView.setPlayer(player);

        // Only STATE_READY is acted on, to resize the player view once the video is ready; the
        // other callbacks do nothing beyond the default.
        player.addListener(new Player.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_READY) {
                    //화면 높이를 넘지 않도록 플레이어 높이 조정
                    int screenHeight = OtherUtils.getScreenHeight(ChallengeDetailActivity.this);
                    int backButtonHeight = llBack.getHeight();
                    int statusbarHeight = OtherUtils.getStatusBarHeight(ChallengeDetailActivity.this);
                    int playerViewHeight = playerView.getHeight();
                    int infoHeight = llInfo.getHeight();
                    // maxHeight is how far the stacked status bar, back bar, player and info block
                    // overflow the screen. Example: screen 2000, back 150, status 80, player 1200,
                    // info 700 gives 2130 − 2000 = 130, so the player shrinks to 1070. A sum at or
                    // below the screen height leaves the height unchanged, so later READY events
                    // after the shrink keep 1070.
                    int maxHeight = backButtonHeight + statusbarHeight + playerViewHeight + infoHeight - screenHeight;

                    int finalHeight = maxHeight > 0 ? playerViewHeight - maxHeight : playerViewHeight;
                    // Width -1 is MATCH_PARENT, and 49 is the layout weight. Building new
                    // LinearLayout params means the player view's parent must be a LinearLayout.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, finalHeight, 49.0f);
                    playerView.setLayoutParams(lp);
                }
            }

            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
                Player.EventListener.super.onMediaMetadataChanged(mediaMetadata);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

        });


        // A touch anywhere on the root closes the open reply panel; hideKeyboard also clears any
        // typed reply. Returning true consumes the touch.
        llRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (frEdit.getVisibility() == View.VISIBLE) {
                    frEdit.setVisibility(View.GONE);    //키보드 안보임

                    hideKeyboard();
                }

                return true;
            }
        });


        //Adapter
        chatListAdapter = new ChatListAdapter(this, new ItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(View v, HashMap<String, String> data, int pos) {


            }
        });

        rv.setAdapter(chatListAdapter);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new VerticalSpaceDecoration(1));


        // bReply false makes the success callback prepare the video as well as fill the text and
        // reply list.
        getChallengeDetail(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached before release, and player is set to null so the null check in
        // onResume holds afterwards.
        playerView.setPlayer(null);
        player.release();
        player = null;
        // Pairs with registerReceiver in initEventListener; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(wifiEventReceiver);
    }


    @Override
    protected void initEventListener() {


        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver also runs once right after
        // registering, with the current state.
        registerReceiver(wifiEventReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


        //댓글 작성
        tvWrite.setOnClickListener(view -> {
            // Unlike the heart and count taps, this one also opens LoginActivity when the user is
            // not logged in.
            if (!isLogin()) {
                App.showToast("로그인이 필요합니다.");
                LoginActivity.startActivity(this, null);
                return;
            }

            // The panel toggles, and closing it discards the draft because hideKeyboard empties
            // etReply.
            if (frEdit.getVisibility() == View.VISIBLE) {
                frEdit.setVisibility(View.GONE);

                hideKeyboard();
            } else {
                frEdit.setVisibility(View.VISIBLE);

                showKeyboard();
            }
        });

        //추천
        ivHeart.setOnClickListener(v -> {
            if (!isLogin()) {
                App.showToast("로그인이 필요합니다.");
                return;
            }

            // The icon and flag flip before the request is sent. The request carries no recommend
            // state, and only the count shown comes from the response.
            if (!bRecommend) {
                ivHeart.setBackgroundResource(R.drawable.ic_heart_fill);
            } else {
                ivHeart.setBackgroundResource(R.drawable.outline_ic_heart_medium);
            }
            bRecommend = !bRecommend;

            ChallengeRecommend();
        });


        //추천 count
        tvRecommCnt.setOnClickListener(v -> {
            if (!isLogin()) {
                App.showToast("로그인이 필요합니다.");
                return;
            }

            // Tapping the count can only recommend; when bRecommend is already true it does
            // nothing, so it never removes a recommendation.
            if (!bRecommend) {
                ivHeart.setBackgroundResource(R.drawable.ic_heart_fill);
                ChallengeRecommend();

                bRecommend = true;
            }
        });


        //Done
        tvDone.setOnClickListener(v -> {
            // ChallengeReply must run before hideKeyboard, because it reads etReply while building
            // the request and hideKeyboard clears the field. An empty reply is sent as is.
            ChallengeReply();

            frEdit.setVisibility(View.GONE);

            hideKeyboard();
        });


        //뒤로가기
        llBack.setOnClickListener(v -> {
            finish();
        });


        //EditText 글자수 제한
        etReply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //입력하기 전
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //타이핑 되는 텍스트에 변화가 있을 때
            }

            @Override
            public void afterTextChanged(Editable s) {

                //입력이 끝났을 때
                String value = s.toString();

                InputFilter[] fArray = etReply.getFilters();
                // Stays -1 when etReply has no LengthFilter, and then the comparison below can
                // never match.
                int maxLength = -1;
                for (InputFilter f : fArray) {
                    if (f instanceof InputFilter.LengthFilter) {
                        maxLength = ((InputFilter.LengthFilter) f).getMax();
                        break;
                    }
                }
                // A LengthFilter blocks input past its max, so the length can only reach it. With
                // a max of 200, the toast appears when the 200th character is typed and on any
                // later edit that leaves the length at 200.
                if (value.length() == maxLength) {
                    App.showToast("입력 가능한 글자수가 초과되었습니다.");
                }
            }
        });
    }



    private void hideKeyboard() {
        // Clearing the text here discards an unsent draft on every close path: the touch on the
        // root, tapping Write again, and Done after the reply was read.
        etReply.setText("");

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etReply.getWindowToken(), 0);
    }


    private void showKeyboard() {
        // Focusable-in-touch-mode and focus come first, because showSoftInput acts on the focused
        // view.
        etReply.setFocusableInTouchMode(true);
        etReply.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etReply, 0);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the closing animation for the system back key only; llBack calls finish() and
        // keeps the default transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Set true by the detail response when recommYn is "Y", and flipped by the heart tap; a
     * response without "Y" changes only the icon, not this flag.
     */
    private boolean bRecommend = false;
    private boolean bWifi = false;
    private final BroadcastReceiver wifiEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //wifi network connected!
                NetworkInfo networkInfo = intent.getParcelableExtra(
                        WifiManager.EXTRA_NETWORK_INFO);
                // bWifi is true only when the broadcast network is Wi-Fi and connected; any other
                // connectivity change sets it false.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && networkInfo.isConnected()) {
                    bWifi = true;
                }
                else    bWifi = false;
            }
        }
    };




    /**
     *  get challenge detail 챌린지 상세
     */
    private void getChallengeDetail(boolean bReply) {
        if( apiClient == null )
            apiClient = new ApiClient(this);

        if(requestMap == null){
            requestMap = new HashMap<>();
        }

        // App.userInfo must be set before any request, since all three read the session id from
        // it.
        requestMap.put("sessId", App.userInfo.getSessId());
        requestMap.put("seq", seq);

        apiClient.getChallengeDetail(requestMap, new ApiCallback() {


            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(final ApiResult result) {
                // Set 0 holds the post row and set 1 holds the reply rows; only the first row of
                // set 0 is read.
                ArrayList<HashMap<String, String>> resultList = result.getResult(0);
                ArrayList<HashMap<String, String>> resultList1 = result.getResult(1);

                if (resultList.size() > 0) {
                    try {
                        tvTitle2.setText(resultList.get(0).get("title"));
                        tvSinger.setText(resultList.get(0).get("nickname"));
                        tvDate.setText(resultList.get(0).get("cdate"));

                        tvRecommCnt.setText(resultList.get(0).get("recommCnt"));
                        tvReplyCnt.setText(resultList.get(0).get("replyCnt"));


                        //추천
                        if ("Y".equals(resultList.get(0).get("recommYn"))) {
                            ivHeart.setBackgroundResource(R.drawable.ic_heart_fill);

                            bRecommend = true;
                        } else {
                            ivHeart.setBackgroundResource(R.drawable.outline_ic_heart_medium);
                        }


                        // After a reply is posted bReply is true, so only the text and list
                        // refresh and the loaded video is not prepared again.
                        if( !bReply ) {
                            //Create a DataSource Factory
                            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ChallengeDetailActivity.this, "Ex89VideoAndExoPlayer");

                            // This is the MediaSource representing the media to be played.
                            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(resultList.get(0).get("videoUrl")));
                            player.prepare(videoSource);
                        }
                    }
                    catch (Exception e){
                        Logger.e(e);
                    }
                }

                // An empty reply set leaves the adapter's previous rows in place rather than
                // clearing them.
                if (resultList1.size()>0 ) {
                    chatListAdapter.updateData(resultList1);
                }
            }

            @Override
            public void onFailure(ApiResult result, String errCode, String errMsg) {
                App.showToast(errMsg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }


    /**
     *  ChallengeRecommend 추천
     */
    private void ChallengeRecommend() {
        if( apiClient == null )
            apiClient = new ApiClient(this);

        if(requestMap == null){
            requestMap = new HashMap<>();
        }

        requestMap.put("sessId", App.userInfo.getSessId());
        requestMap.put("seq", seq);

        // The same sessId and seq go out whether the heart was just filled or emptied.
        apiClient.ChallengeRecommend(requestMap, new ApiCallback() {


            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(final ApiResult result) {
                ArrayList<HashMap<String, String>> resultList = result.getResult(0);

                if (resultList.size() > 0) {
                    try {
                        // Only the count is taken from the response; the heart icon was already
                        // set by the caller.
                        tvRecommCnt.setText(resultList.get(0).get("recommCnt"));

                    }
                    catch (Exception e){
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult result, String errCode, String errMsg) {
                App.showToast(errMsg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }



    /**
     *  ChallengeReply 챌린지 댓글
     */
    private void ChallengeReply() {
        if( apiClient == null )
            apiClient = new ApiClient(this);

        if(requestMap == null){
            requestMap = new HashMap<>();
        }

        requestMap.put("sessId", App.userInfo.getSessId());
        requestMap.put("seq", seq);
        // Read at call time, before the Done handler's hideKeyboard empties the field.
        requestMap.put("contents", etReply.getText().toString());

        apiClient.ChallengeReply(requestMap, new ApiCallback() {


            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(final ApiResult apiResult) {
                // Reloads with bReply true so the reply count and list update while the video
                // keeps playing.
                getChallengeDetail(true);
              }

            @Override
            public void onFailure(ApiResult result, String errCode, String errMsg) {
                App.showToast(errMsg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }


}
