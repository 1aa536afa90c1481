/*
 * Shows a song recommendation screen with four panels: a taste analysis of up to five rows with
 * progress bars, a pager of recommended titles, a weather song pager, and a list of "when"
 * entries. onResume calls checkSession only when the stored last screen is TypeScreen.SONG, and
 * its onComplete either starts four API requests or opens LoginActivity. Each request's success
 * handler fills its own panel, and it keeps lists such as listTitle and listRecommendSongList as
 * fields so they outlive the callbacks. Two scroll containers, nsvRecommend and nsvTj, are swapped
 * by the frRecom and frTj buttons. initViews must run before initEventListener, because the
 * listeners are set on the views that initViews looks up.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Activity.LoginActivity;
import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.MyAnalysisMoreActivity;
import zaltanex.zillersong.mobile.activity.Activity.WhenDetailActivity;
import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Adapter.RecommendPagerAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.RecommendWhenListAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.TjSongsPagerAdapter;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.Preference.LastScreenPreference;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Type.TypeScreen;
import zaltanex.zillersong.mobile.activity.Util.CHandler;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.DensityUtil;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class SongRecommendFragment extends BaseFragment {

    /**
     * Handed unchanged to each RecommendPagerAdapter that initRecommend builds.
     */
    private  CHandler mHandler;

    /**
     * Keys that onCreate reads from the arguments Bundle into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private NestedScrollView nsvRecommend;
    private NestedScrollView nsvTj;
    private LinearLayout llContainer;
    private LinearLayout llRecommend;
    private ImageView ivLocation;
    private TextView tvMore;

    private TextView tvTitle;
    private FrameLayout frData;
    private FrameLayout frRecom;
    private FrameLayout frTj;
    private FrameLayout frSearch;
    private FrameLayout frPopular;

    private LinearLayout llMyAnalysis;
    private TextView tvMyTitle;
    private LinearLayout llNoData;
    private TextView tvNoData;

    private LinearLayout llData;

    private TextView tvMy01;
    private ProgressBar pbMy01;
    private TextView tvPercent01;
    private TextView tvMy02;
    private ProgressBar pbMy02;
    private TextView tvPercent02;
    private TextView tvMy03;
    private ProgressBar pbMy03;
    private TextView tvPercent03;
    private TextView tvMy04;
    private ProgressBar pbMy04;
    private TextView tvPercent04;
    private TextView tvMy05;
    private ProgressBar pbMy05;
    private TextView tvPercent05;
    private LinearLayout llMy01;
    private LinearLayout llMy02;
    private LinearLayout llMy03;
    private LinearLayout llMy04;
    private LinearLayout llMy05;

    private LinearLayout llTj;
    private LinearLayout llRecommendWeather;
    private TextView tvRecommendWeather;
    private TextView tvWeather;
    private LinearLayout llWeather;
    private ImageView ivWeather;
    private RecyclerView rvRecommendWhen;

    private LinearLayout llWhenTitle;

    public SongRecommendFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments Bundle, so a fragment built here reaches onCreate with getArguments()
     * returning null and both params stay null.
     */
    public static SongRecommendFragment newInstance() {
        SongRecommendFragment fragment = new SongRecommendFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against the no-arguments case that newInstance produces.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_song_recommend, container, false);
        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created in initMembers. getMyAnalysis, getRecommendTitleList and getRecommendWhenList create
     * it again if it is still null when they run. checkSession builds its own local client
     * instead.
     */
    private ApiClient apiClient;
    @Override
    protected void initMembers() {
        apiClient = new ApiClient(getActivity());
    }

    /**
     * Binds every view field and sets up the "when" list. vpRecommendWeather is found here and
     * looked up again in initRecommendWeather. The list adapter is created once here, and
     * getRecommendWhenList later only updates its data.
     */
    @Override
    protected void initViews() {
        nsvRecommend = findViewById(R.id.nsvRecommend);
        frRecom = findViewById(R.id.frRecom);

        frTj = findViewById(R.id.frTJ);
        llData = findViewById(R.id.llData);

        llNoData = findViewById(R.id.llNoData);
        tvTitle = findViewById(R.id.tvTitle);
        llContainer = findViewById(R.id.llContainer);
        llRecommend = findViewById(R.id.llRecommend);
        tvMore = findViewById(R.id.tvMore);

        ivLocation = findViewById(R.id.ivLocation);
        frSearch = findViewById(R.id.frSearch);
        frPopular = findViewById(R.id.frPopular);

        llMyAnalysis = findViewById(R.id.llMyAnalysis);
        tvMyTitle = findViewById(R.id.tvMyTitle);

        llNoData = findViewById(R.id.llNoData);
        frData = findViewById(R.id.frData);
        tvNoData = findViewById(R.id.tvNoData);

        llMy01 = findViewById(R.id.llMy01);
        tvMy01 = findViewById(R.id.tvMy01);
        pbMy01 = findViewById(R.id.pbMy01);
        tvPercent01 = findViewById(R.id.tvPercent01);

        llMy02 = findViewById(R.id.llMy02);
        tvMy02 = findViewById(R.id.tvMy02);
        pbMy02 = findViewById(R.id.pbMy02);
        tvPercent02 = findViewById(R.id.tvPercent02);

        llMy03 = findViewById(R.id.llMy03);
        tvMy03 = findViewById(R.id.tvMy03);
        pbMy03 = findViewById(R.id.pbMy03);
        tvPercent03 = findViewById(R.id.tvPercent03);

        llMy04 = findViewById(R.id.llMy04);
        tvMy04 = findViewById(R.id.tvMy04);
        pbMy04 = findViewById(R.id.pbMy04);
        tvPercent04 = findViewById(R.id.tvPercent04);

        llMy05 = findViewById(R.id.llMy05);
        tvMy05 = findViewById(R.id.tvMy05);
        pbMy05 = findViewById(R.id.pbMy05);
        tvPercent05 = findViewById(R.id.tvPercent05);

        nsvTj = findViewById(R.id.nsvTj);
        llTj = findViewById(R.id.llTj);
        llRecommendWeather = findViewById(R.id.llRecommendWeather);
        tvRecommendWeather = findViewById(R.id.tvRecommendWeather);

        tvWeather = findViewById(R.id.tvWeather);
        llWeather = findViewById(R.id.llWeather);
        ivWeather = findViewById(R.id.ivWeather);

        vpRecommendWeather = findViewById(R.id.vpRecommendWeather);
        rvRecommendWhen = findViewById(R.id.rvRecommendWhen);
        llWhenTitle = findViewById(R.id.llWhenTitle);

        // A tap opens WhenDetailActivity with that row's map. Any exception from starting it is
        // logged, so a bad row does not stop the tap handler.
        recommendWhenListAdapter = new RecommendWhenListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(View view, HashMap<String, String> hm, int position) {
                try {
                    WhenDetailActivity.startActivity(getActivity(), hm);
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });

        rvRecommendWhen.setAdapter(recommendWhenListAdapter);
        // Stacks the rows vertically, and the decoration puts a gap of 32 between items.
        rvRecommendWhen.setLayoutManager(new LinearLayoutManager(rvRecommendWhen.getContext()));
        rvRecommendWhen.addItemDecoration(new VerticalSpaceDecoration(32));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Data reloads on every resume, but only while the saved last screen is TypeScreen.SONG;
        // on any other saved screen nothing is fetched here.
        LastScreenPreference lastScreenPreference = new LastScreenPreference(getActivity());
        if (lastScreenPreference.loadLastScreen() == TypeScreen.SONG) {
            checkSession(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onArgumentReceive(@NonNull Bundle bundle) {
    }

    /**
     * Recomputed on each llWeather click from the current permission state; it is not cached
     * across clicks.
     */
    private boolean bPermitLocation = false;

    /**
     * Both location permissions are requested together, with request code 0, from the weather
     * dialog.
     */
    String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Stays null until the end of initEventListener. The llContainer touch listener calls it, so
     * touches must only arrive after that method has finished.
     */
    private GestureDetector gestureDetector = null;

    /**
     * Set true once a downward scroll of rvRecommendWhen has moved nsvTj, and reset to false when
     * nsvTj is back at its top. This limits the jump to one per trip away from the top.
     */
    private boolean bUp = false;
    @Override
    protected void initEventListener() {

        nsvTj.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                // canScrollVertically(-1) is false only when nsvTj cannot scroll further up, which
                // means it sits at its top edge.
                if ( !nsvTj.canScrollVertically(-1) ) {
                    bUp = false;
                }
            }
        });

        rvRecommendWhen.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                // The View.OnScrollChangeListener arguments are scrollX, scrollY, oldScrollX and
                // oldScrollY, so this branch runs only when scrollY has grown.
                if (i1 > i3) {
                    if ( !bUp ) {
                        int tjHeight1 = llTj.getHeight();
                        int tjHeight2 = llWhenTitle.getHeight();
                        int tjHeight3 = rvRecommendWhen.getHeight();

                        // Scrolls nsvTj so that only the title-plus-list height of llTj stays
                        // below the top edge. For example, with llTj 2000, title 100 and list
                        // 1200, it scrolls to y = 2000 - 100 - 1200 = 700.
                        nsvTj.scrollTo(0, tjHeight1 - tjHeight2 - tjHeight3);
                    }
                    // Set even when it is already true. Later downward scrolls skip the jump until
                    // the nsvTj listener sees the top again.
                    bUp = true;
                }
            }
        });

        // frRecom and frTj act as a toggle pair. Each click hides the pressed button, shows the
        // other, and swaps which scroll container is visible, so exactly one of each pair is shown
        // after either click.
        frRecom.setOnClickListener(view -> {

            frTj.setVisibility(View.VISIBLE);
            frRecom.setVisibility(View.GONE);

            nsvRecommend.setVisibility(View.GONE);
            nsvTj.setVisibility(View.VISIBLE);

        });

        frTj.setOnClickListener(view -> {

            frTj.setVisibility(View.GONE);
            frRecom.setVisibility(View.VISIBLE);

            nsvRecommend.setVisibility(View.VISIBLE);
            nsvTj.setVisibility(View.GONE);

        });

        // Opens the analysis detail screen with a null extra.
        tvMore.setOnClickListener(view -> {
            MyAnalysisMoreActivity.startActivity(getActivity(), null);
        });

        llData.setOnClickListener(view -> {
            // Sends taps on the data block through tvMore's listener, so both open the same
            // screen.
            tvMore.performClick();
        });

        // Returning true keeps the whole gesture, from down to up, coming to this listener, so the
        // detector can see a complete fling. It also means llContainer's own onTouchEvent is not
        // run.
        llContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        frSearch.setOnClickListener(view -> {
            // Opens MainActivity's single-top search with an empty string argument.
            MainActivity.startMainActivitySingleTopSearch(getActivity(), "");
        });

        frPopular.setOnClickListener(view -> {
            // Calls moveTab with 0 on the static SongFragment.sf reference.
            SongFragment.sf.moveTab(

                    0



            );
        });

        llWeather.setOnClickListener(view -> {

            // Location counts as permitted if either the fine or the coarse permission is granted.
            // When one is granted, the click does nothing more here.
            bPermitLocation = ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if ( !bPermitLocation ) {
                // The dialog offers two buttons. The first dismisses it and asks for permission;
                // the second only dismisses it.
                CustomDialog.showDialogOneText(getActivity(), "위치정보 미동의 시\n기본위치 기준으로 제공됩니다.",
                        "위치정보 제공 설정하기", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CustomDialog.mDialog.dismiss();
                                // Dismisses the shared static CustomDialog.mDialog first, then
                                // requests permissions through the host activity, which receives
                                // the result callback.
                                ActivityCompat.requestPermissions(getActivity(), permissions, 0);
                            }
                        }, "확인", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CustomDialog.mDialog.dismiss();
                            }
                        });
            }
        });

        // Only onFling changes anything. The other callbacks either do nothing or just return
        // true.
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent motionEvent) {
                        return true;
                    }

                    @Override
                    public void onShowPress(MotionEvent motionEvent) {

                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent motionEvent) {
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent motionEvent) {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Example: a down at y=800 and an up at y=600 give 200 > 120, and a
                        // velocityY of -1500 has abs 1500 > 200, so the container hides. A
                        // downward fling gives a negative difference and never passes the first
                        // test. An exception from reading the events is swallowed, and the fling
                        // is still reported as handled.
                        try {
                            // An upward fling hides the container
                            if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200) {
                                llContainer.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {

                        }
                        return true;
                    }
                });
    }

    /**
     * Found again on each initRecommend call.
     */
    private ViewPager2 vpRecommend;
    private RecommendPagerAdapter recommendPagerAdapter;
    /**
     * Kept as one list object that each title response clears and refills, then handed to the new
     * adapter.
     */
    private ArrayList<HashMap<String, String>> listTitle;
    /**
     * Kept so the next initRecommend call can unregister the previous callback before registering
     * a new one.
     */
    private ViewPager2.OnPageChangeCallback recommendPageCallback;
    /**
     * Rebuilds the title pager from listTitle and the given singer. It returns early if the
     * fragment has no activity, because the adapter and the dp conversion both need one.
     */
    private void initRecommend(String singer) {
        if (getActivity() == null) {
            return;
        }

        recommendPagerAdapter = new RecommendPagerAdapter(getActivity(), listTitle, singer, mHandler);
        vpRecommend = findViewById(R.id.vpRecommend);

        // Turning off clipping and adding 16dp side padding lets neighbouring pages show at the
        // edges. An offscreen limit of 1 keeps one page on each side laid out.
        vpRecommend.setClipToPadding(false);
        vpRecommend.setClipChildren(false);

        vpRecommend.setPadding(DensityUtil.dip2px(getContext(), 16), 0, DensityUtil.dip2px(getContext(), 16), 0);
        vpRecommend.setOffscreenPageLimit((1));
        vpRecommend.setAdapter(recommendPagerAdapter);

        // Title responses can arrive on every resume, so without this removal the callbacks would
        // pile up and each scroll would trigger several scrolls.
        if (recommendPageCallback != null) {
            vpRecommend.unregisterOnPageChangeCallback(recommendPageCallback);
        }
        recommendPageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both offsets are zero only when the pager is settled on a page. Any partial
                // swipe calls scrollToView on every scroll frame, and each call posts its own
                // delayed smooth scroll of nsvRecommend to the pager.
                if (positionOffset == positionOffsetPixels && positionOffset == 0) {

                } else {
                    scrollToView(vpRecommend, nsvRecommend, 0);
                }
            }
        };
        vpRecommend.registerOnPageChangeCallback(recommendPageCallback);
    }

    // Sums the view's top offsets up to the scroll view, then smooth-scrolls there
    public static void scrollToView(View view, final NestedScrollView scrollView, int finalCount) {
        // Adds each view's getTop, which is relative to its parent, while walking up to
        // scrollView. Example: a view at top 120 inside a layout at top 400 inside the scroll
        // content at top 0 gives 520.
        if (view != null && view != scrollView) {
            finalCount += view.getTop();
            scrollToView((View) view.getParent(), scrollView, finalCount);
        } else if(scrollView != null) {
            final int scrollX = finalCount;
            // The no-argument Handler uses the calling thread's looper. The 200 ms delay gives
            // layout time before the smooth scroll.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, scrollX);
                }
            }, 200);

        }
    }

    /**
     * Sends sessId and reads two result tables: table 0 holds the titles, and row 0 of table 1
     * gives the "singer" value.
     */
    private void getRecommendTitleList() {
        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("sessId", App.userInfo.getSessId());

        apiClient.getRecommendTitleList(param, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult result) {
                ArrayList<HashMap<String, String>> listTitle = result.getResult(0);
                ArrayList<HashMap<String, String>> listSinger = result.getResult(1);

                // Stays empty when table 1 has no rows, and that empty value is passed to the
                // adapter.
                String singer = "";
                if (listSinger.size() > 0) {
                    HashMap<String, String> hm = listSinger.get(0);
                    String fakeSinger = hm.get("singer");
                    singer = fakeSinger;
                }

                // The shared list and pager are rebuilt only when getResultCount() is positive;
                // otherwise the previous pager and list stay as they were. The local listTitle
                // hides the field, so the field is reached through SongRecommendFragment.this.
                if (result.getResultCount() > 0) {
                    try {
                        if (SongRecommendFragment.this.listTitle == null) {
                            SongRecommendFragment.this.listTitle = new ArrayList<>();
                        }
                        // Clearing and refilling keeps the same list object instead of replacing
                        // it.
                        SongRecommendFragment.this.listTitle.clear();
                        SongRecommendFragment.this.listTitle.addAll(listTitle);

                        initRecommend(singer);

                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

            }

            @Override
            public void onFailure(ApiResult result, String errorCode, String errorMessage) {
                // Only shows the server message; the current pager stays as it is.
                App.showToast(errorMessage);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });

    }

    /**
     * Table 0 row 0 supplies the "title1" heading. Each row of table 1 fills one slot with its
     * "taste" text and "tp" percentage.
     */
    private void getMyAnalysis() {
        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        }
        HashMap<String, String> param = new HashMap<>();

        apiClient.getMyAnalisys(new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult result) {
                ArrayList<HashMap<String, String>> listTitle = result.getResult(0);
                ArrayList<HashMap<String, String>> listInfo = result.getResult(1);

                if (result.getResultCount() > 0) {
                    try {

                        llData.setVisibility(View.VISIBLE);
                        llNoData.setVisibility(View.GONE);
                        tvMore.setVisibility(View.VISIBLE);

                        tvTitle.setText(listTitle.get(0).get("title1"));

                        // Row count from table 1; it sets how many slots are filled and which stay
                        // visible.
                        int canAdd = listInfo.size();

                        // One map is reused across the loop and cleared before each row is copied
                        // in.
                        HashMap<String, String> hm = new HashMap<>();

                        for (int i = 0; i < canAdd; i++) {
                            hm.clear();

                            if (i == 0) {
                                hm.putAll(listInfo.get(0));

                                tvMy01.setText(hm.get("taste"));

                                String value = hm.get("tp");
                                // Removes the percent sign before parsing. For example, "75%"
                                // becomes 75, the bar is set to 75, and the label reads "75%". A
                                // non-numeric value throws, the catch below logs it, and the
                                // remaining slots and the visibility pass are skipped.
                                int intValue = Integer.parseInt(value.replace("%", ""));

                                pbMy01.setProgress(intValue);
                                tvPercent01.setText(intValue + "%");
                            }
                            else if (i == 1) {
                                hm.putAll(listInfo.get(1));

                                tvMy02.setText(hm.get("taste"));

                                String value = hm.get("tp");
                                int intValue = Integer.parseInt(value.replace("%", ""));

                                pbMy02.setProgress(intValue);
                                tvPercent02.setText(intValue + "%");
                            }
                            else if (i == 2) {
                                hm.putAll(listInfo.get(2));

                                tvMy03.setText(hm.get("taste"));

                                String value = hm.get("tp");
                                int intValue = Integer.parseInt(value.replace("%", ""));

                                pbMy03.setProgress(intValue);
                                tvPercent03.setText(intValue + "%");
                            }
                            else if (i == 3) {
                                hm.putAll(listInfo.get(3));

                                tvMy04.setText(hm.get("taste"));

                                String value = hm.get("tp");
                                int intValue = Integer.parseInt(value.replace("%", ""));

                                pbMy04.setProgress(intValue);
                                tvPercent04.setText(intValue + "%");
                            }
                            else {
                                hm.putAll(listInfo.get(4));

                                tvMy05.setText(hm.get("taste"));

                                String value = hm.get("tp");
                                int intValue = Integer.parseInt(value.replace("%", ""));

                                pbMy05.setProgress(intValue);
                                tvPercent05.setText(intValue + "%");
                            }
                        }

                        // Slots with a row are shown and slots past the row count are hidden. For
                        // example, 3 rows hide llMy04 and llMy05. Slot 1 has no case, so it keeps its
                        // layout visibility even when there are no rows.
                        for (int i = 1; i < 5; i++) {
                            int visibility = i < canAdd ? View.VISIBLE : View.GONE;
                            if (i == 1) {
                                llMy02.setVisibility(visibility);
                            }
                            if (i == 2) {
                                llMy03.setVisibility(visibility);
                            }
                            if (i == 3) {
                                llMy04.setVisibility(visibility);
                            }
                            else if (i == 4) {
                                llMy05.setVisibility(visibility);
                            }
                        }

                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
                else {
                    // The no-data state hides the rows and the More link, and formats the user's
                    // nickname into the message through %s.
                    llData.setVisibility(View.GONE);
                    llNoData.setVisibility(View.VISIBLE);
                    tvMore.setVisibility(View.GONE);
                    tvNoData.setText(String.format("취향분석 데이터가 부족합니다.\n%s님이 좋아하는 노래를 불러주세요", App.userInfo.getNickName()));
                }
            }

            @Override
            public void onFailure(ApiResult result, String errorCode, String errorMessage) {
                // A failure shows the same no-data state as an empty result.
                llData.setVisibility(View.GONE);
                llNoData.setVisibility(View.VISIBLE);
                tvMore.setVisibility(View.GONE);
                tvNoData.setText(String.format("취향분석 데이터가 부족합니다.\n%s님이 좋아하는 노래를 불러주세요", App.userInfo.getNickName()));
            }

            @Override
            public void onError(Exception e) {
                // An error is only logged, so whichever analysis state was shown before stays on
                // screen.
                Logger.e(e);
            }
        });
    }

    /**
     * Built once in initViews. getRecommendWhenList only pushes new rows into it.
     */
    private RecommendWhenListAdapter recommendWhenListAdapter;
    private void getRecommendWhenList() {
        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("sessId", App.userInfo.getSessId());

        apiClient.getRecommendWhenList(new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult result) {
                ArrayList<HashMap<String, String>> listWhen = result.getResult(0);

                // An empty response leaves the rows already shown in place.
                if (listWhen.size() > 0) {
                    try {
                        recommendWhenListAdapter.updateData(listWhen);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

            }

            @Override
            public void onFailure(ApiResult result, String errorCode, String errorMessage) {
                App.showToast(errorMessage);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });

    }

    private ViewPager2 vpRecommendWeather;
    /**
     * Replaced with a new adapter on each successful weather response.
     */
    private TjSongsPagerAdapter recommendWeatherPagerAdapter;
    /**
     * Filled from table 1 of the weather response. It keeps the same list object across responses.
     */
    private ArrayList<HashMap<String, String>> listRecommendSongList;
    /**
     * Builds a new adapter over listRecommendSongList and applies the same peek padding and
     * offscreen limit as the title pager.
     */
    private void initRecommendWeather() {
        recommendWeatherPagerAdapter = new TjSongsPagerAdapter(getActivity(), listRecommendSongList);
        vpRecommendWeather = findViewById(R.id.vpRecommendWeather);

        vpRecommendWeather.setClipToPadding(false);
        vpRecommendWeather.setClipChildren(false);

        vpRecommendWeather.setPadding(DensityUtil.dip2px(getContext(), 16), 0, DensityUtil.dip2px(getContext(), 16), 0);
        vpRecommendWeather.setOffscreenPageLimit((1));
        vpRecommendWeather.setAdapter(recommendWeatherPagerAdapter);

        vpRecommendWeather.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    private void getWeatherSongList() {
        // Uses the apiClient field directly, so it depends on initMembers having set it.
        apiClient.getWeatherSongList(App.userInfo.getSessId(), new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult result) {
                ArrayList<HashMap<String, String>> listTitle = result.getResult(0);
                ArrayList<HashMap<String, String>> listDetail = result.getResult(1);

                // Success depends on the title table, not the detail table. If titles are present
                // but details are empty, the heading is set and the pager is built with no pages.
                if (listTitle.size() > 0) {
                    try {
                        if (SongRecommendFragment.this.listRecommendSongList == null) {
                            SongRecommendFragment.this.listRecommendSongList = new ArrayList<>();
                        }
                        SongRecommendFragment.this.listRecommendSongList.clear();
                        SongRecommendFragment.this.listRecommendSongList.addAll(listDetail);

                        String title = listTitle.get(0).get("title");

                        tvRecommendWeather.setText(title);
                        initRecommendWeather();
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

            }

            @Override
            public void onFailure(ApiResult result, String errorCode, String errorMessage) {
                App.showToast(errorMessage);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });

    }

    /**
     * Uses its own local ApiClient. onFailure and onError clear the stored user info. onComplete
     * then chooses what to do based on whether App.userInfo.isLogin() is true when it runs.
     */
    private void checkSession(Context context) {

        ApiClient apiClient = new ApiClient(context);
        apiClient.checkSession(App.userInfo.getSessId(), new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();

                if (App.userInfo.isLogin()) {
                    // The four loads are started one after another without waiting, and each
                    // writes to its own views and lists.
                    getMyAnalysis();
                    getRecommendTitleList();

                    getWeatherSongList();
                    getRecommendWhenList();
                }

                else {
                    // Opens LoginActivity with a null extra when no login remains.
                    LoginActivity.startActivity(getActivity(), null);
                }
            }

            @Override
            public void onSuccess(ApiResult result) {

            }

            @Override
            public void onFailure(ApiResult result, String errorCode, String errorMessage) {
                App.userInfo.clearUserInfo(context);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
                App.userInfo.clearUserInfo(context);
            }
        });

    }
}
