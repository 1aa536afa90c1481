/*
 * Runs a song search screen that switches between a popular-searches pager and a paged list of
 * search results. A term typed in the edit text, or a title sent as a local broadcast on the
 * "popularSearch" action, resets paging to page 1 and calls search(), whose callback either
 * replaces or appends adapter rows. Scrolling to the bottom of the list asks for the next page,
 * with isLoading preventing overlapping requests. For users who are not commerce users, the
 * advertising ID is read on a worker thread and then used to load a video ad into the ad
 * container.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.dorlaro.coviadsdk.CoviConfig;
import kr.co.dorlaro.coviadsdk.CoviNativeAd;
import kr.co.dorlaro.coviadsdk.vast.model.VastAd;
import kr.co.dorlaro.coviadsdk.vast.model.VastAdError;
import kr.co.dorlaro.coviadsdk.view.CoviAdPlayerView;

import zaltanex.zillersong.mobile.activity.Activity.MyListActivity;
import zaltanex.zillersong.mobile.activity.Adapter.BaseSongsListAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Adapter.PopularSearchPagerAdapter;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.DensityUtil;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class SearchFragment extends BaseFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private FrameLayout frEdit;
    private LinearLayout llSearch;
    private ImageView ivSearch;
    private EditText etSearch;
    private ImageView ivDelete;
    private TextView tvSearch;
    private RecyclerView rvSearch;
    private RelativeLayout rlCoviAd;

    private LinearLayout llPopular;
    private ViewPager2 vpPopular;

    private Button btnMyList;

    private String mParam1;
    private String mParam2;

    private ApiClient apiClient;

    private BaseSongsListAdapter searchSongsListAdapter;

    private BottomSheetCallback mCallback;

    private ArrayList<HashMap<String, String>> listPopularSearch;

    private PopularSearchPagerAdapter popularSearchPagerAdapter;

    /**
     * One-based page number sent as pageNo. Each new search resets it to 1, and each
     * bottom-of-list scroll raises it by one.
     */
    private int nPageNo = 1;
    /**
     * Set just before a search request and cleared in onComplete, so the scroll listener asks for
     * at most one page at a time.
     */
    private boolean isLoading = false;

    private BroadcastReceiver broadcastReceiver;

    private TextView tvReqeust1, tvReqeust2, tvReqeust3;

    /**
     * Last submitted term, kept with its spaces, which is used in the results header. search()
     * sends a copy with the spaces removed.
     */
    private String searchWord;

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance(String param1, String param2) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets the host activity's window so the soft keyboard overlays the screen without
        // resizing or panning it. Because the setting is made on the window, it stays in force
        // after this fragment goes away.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initMembers so the receiver does not outlive the
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    public static SearchFragment newInstance(String searchWord) {
        SearchFragment fragment = new SearchFragment();
        // Nothing is scheduled for a null or empty term, so the fragment opens on the
        // popular-searches view.
        if (!TextUtils.isEmpty(searchWord))
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("popularSearch");
                    intent.putExtra("title", searchWord);
                    LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
                }
            }, 500);
        return fragment;
    }

    @Override
    protected void onArgumentReceive(Bundle bundle) {

    }

    @Override
    protected void initMembers() {
        apiClient = new ApiClient(getActivity());
        listPopularSearch = new ArrayList<>();
        // Handles titles picked from popular searches or passed to newInstance(String). It resets
        // paging, mirrors the title into the edit text, and switches to the results view.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                nPageNo = 1;
                searchWord = intent.getStringExtra("title");
                etSearch.setText(searchWord);
                search();

                toggleUI(true);
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("popularSearch"));
    }

    @Override
    protected void initViews() {
        frEdit = findViewById(R.id.frEdit);
        ivSearch = findViewById(R.id.ivSearch);
        etSearch = findViewById(R.id.etSearch);
        ivDelete = findViewById(R.id.ivDelete);
        llSearch = findViewById(R.id.llSearch);
        tvSearch = findViewById(R.id.tvSearch);
        rvSearch = findViewById(R.id.rvSearch);
        rlCoviAd = findViewById(R.id.rlCoviAd);
        llPopular = findViewById(R.id.llPopular);
        vpPopular = findViewById(R.id.vpPopular);
        btnMyList = findViewById(R.id.btnMyList);
        tvReqeust1 = findViewById(R.id.tvRequest1);
        tvReqeust2 = findViewById(R.id.tvRequest2);
        tvReqeust3 = findViewById(R.id.tvRequest3);

        // Commerce users never see the ad container. The same check also skips the advertising-ID
        // fetch further down.
        if (App.userInfo.isCommerseUser()) {
            rlCoviAd.setVisibility(View.GONE);
        }

        searchSongsListAdapter = new BaseSongsListAdapter(getActivity(), new ItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(View v, HashMap<String, String> item, int position) {
                try {
                    // Tags the clicked row's own map with "type" = "GS" before it is passed, as
                    // "songinfo", to the bottom menu.
                    item.put("type", "GS");
                    Bundle bundle = new Bundle(1);
                    ArrayList<HashMap<String, String>> listSongs = new ArrayList<>();
                    // mCallback is read when the row is clicked, so the menu receives whatever
                    // initEventListener assigned to it by then.
                    BottomMenuFragment bottomSheetPickFragment = new BottomMenuFragment(mCallback);
                    bundle.putSerializable("songinfo", item);
                    bottomSheetPickFragment.setArguments(bundle);
                    bottomSheetPickFragment.show(getActivity().getSupportFragmentManager(), bottomSheetPickFragment.getTag());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });
        rvSearch.setAdapter(searchSongsListAdapter);
        rvSearch.setLayoutManager(new LinearLayoutManager(rvSearch.getContext()));
        // Adds 32 of vertical spacing between rows, as given to VerticalSpaceDecoration.
        rvSearch.addItemDecoration(new VerticalSpaceDecoration(32));

        // Popular terms are requested once per view setup and added to listPopularSearch.
        popularSearch();

        // The screen starts in popular mode, with the results list hidden.
        toggleUI(false);

        if (!App.userInfo.isCommerseUser()) {
            fetchAndSendGAID(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void initEventListener() {
        //콜백 초기화
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // Replaces the layout manager installed in initViews with an explicitly vertical one.
        rvSearch.setLayoutManager(layoutManager);

        mCallback = new BottomSheetCallback() {
            @Override
            public void onClickWithMap(HashMap<String, String> map) {

            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void onClickOk() {

            }
        };

        rvSearch.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // canScrollVertically(1) is false at the bottom of the list. Calls where all four
                // offsets are zero are skipped, so a list that only gets laid out does not request
                // the next page; nor does a scroll while a page is still loading.
                if (!isLoading && !rvSearch.canScrollVertically(1) &&
                        (scrollX != 0 || scrollY != 0 || oldScrollX != 0 || oldScrollY != 0)) {
                    // For example, after page 1 has loaded, reaching the bottom asks for page 2.
                    // With 50 rows per page, that covers rows 51 to 100.
                    nPageNo++;
                    search();
                }
            }
        });

        btnMyList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyListActivity.startActivity(getActivity(), null, btnMyList);
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // doSearchAction reads the edit text again, so this assignment and the one there
                // hold the same value.
                searchWord = etSearch.getText().toString();
                doSearchAction();
            }
        });

        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    ivSearch.setImageResource(R.drawable.navigation_ic_search_primary_24_px);
                else
                    ivSearch.setImageResource(R.drawable.navigation_ic_search_outline);
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Some editor actions, such as an IME action button, arrive with no key event, and
                // these are ignored.
                if (keyEvent == null)
                    return false;

                // Only the key-down half triggers a search, so one Enter press does not search
                // twice. Returning false leaves the default editor handling in place.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    doSearchAction();
                }
                return false;
            }
        });

        ivDelete.setOnClickListener(view -> {
            // Clearing the text also returns the screen to popular mode. The result rows stay in
            // the adapter until the next search replaces them.
            etSearch.setText("");
            toggleUI(false);
        });

        tvReqeust1.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.songrequest.example/song/accompaniment_apply_agree"))));
        // The second and third request links share the first link's action, which opens the
        // request page in a browser through ACTION_VIEW.
        tvReqeust2.setOnClickListener(view -> tvReqeust1.performClick());
        tvReqeust3.setOnClickListener(view -> tvReqeust1.performClick());

    }

    /**
     * Sends the current searchWord for page nPageNo. The success callback then fills the list,
     * updates the header, and toggles the request links and ad container.
     */
    private void search() {
        HashMap<String, String> hmap = new HashMap<>();
        String s = StringReplace(searchWord);
        // All spaces are removed before sending, so "blue sky" is sent as "bluesky".
        s = s.replace(" ", "");

        // A term that is empty once spaces are removed returns here, before the progress dialog or
        // isLoading is set, so nothing needs undoing.
        if (TextUtils.isEmpty(s))
            return;

        App.getApp().showProgress(getActivity(), false);

        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        }

        hmap.put("sessId", App.userInfo.getSessId());
        hmap.put("searchWord", s);
        hmap.put("pageNo", Integer.toString(nPageNo));
        // Fixed page size. The scroll listener assumes each page holds at most this many rows.
        hmap.put("rowCnt", "50");

        isLoading = true;
        apiClient.search(hmap, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                // onComplete is where the loading flag and progress dialog are reset, so they are
                // reset in the same place for every outcome.
                isLoading = false;

                App.getApp().hideProgress();
            }

            @Override
            public void onSuccess(ApiResult result) {
                ArrayList<HashMap<String, String>> searchsonglist = result.getResult(0);
                if (result.getResultCount() > 0) {
                    try {
                        // Page 1 replaces the rows, sets the quoted-term header and scrolls to the
                        // top. Later pages are appended below the rows already shown.
                        if (nPageNo == 1) {
                            String headTxt = String.format("'%s' 검색 결과", searchWord);
                            tvSearch.setText(headTxt);
                            searchSongsListAdapter.updateData(searchsonglist, "SEARCH");
                            rvSearch.scrollToPosition(0);
                        } else {
                            searchSongsListAdapter.appendData(searchsonglist, "SEARCH");
                        }

                        // When there are results, the second request link is shown and the third
                        // hidden. The ad container is hidden to make room for the list.
                        tvReqeust3.setVisibility(View.GONE);
                        tvReqeust2.setVisibility(View.VISIBLE);
                        rlCoviAd.setVisibility(View.GONE);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                } else {
                    // A zero result count clears the list and shows the no-results prompt, the
                    // third request link and the ad container.
                    searchSongsListAdapter.deleteAll();
                    tvSearch.setText("검색 결과가 없습니다.\n원하는 노래가 없으신가요?");
                    tvReqeust3.setVisibility(View.VISIBLE);
                    tvReqeust2.setVisibility(View.GONE);
                    rlCoviAd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(ApiResult result, String errorCode, String errorMessage) {
                // A failure on a later page leaves the rows already loaded in place. Only a failed
                // first page clears the list.
                if (nPageNo == 1) {
                    searchSongsListAdapter.deleteAll();
                    tvSearch.setText("검색 결과가 없습니다.\n원하는 노래가 없으신가요?");
                    tvReqeust3.setVisibility(View.VISIBLE);
                    tvReqeust2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
                searchSongsListAdapter.deleteAll();
                tvSearch.setText("검색 결과가 없습니다.");
            }
        });
    }

    /**
     * Fetches the first 20 popular search terms and hands them to initPopularSearch. A failure
     * leaves the pager empty.
     */
    private void popularSearch() {
        App.getApp().showProgress(getActivity(), false);

        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        }

        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("pageNo", "1");
        hmap.put("rowCnt", "20");

        apiClient.popularSearch(hmap, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();

                App.getApp().hideProgress();
            }

            @Override
            public void onSuccess(ApiResult result) {
                ArrayList<HashMap<String, String>> populars = result.getResult(0);
                if (result.getResultCount() > 0) {
                    try {
                        // Rows are added to the existing list instead of replacing it, and the
                        // pager adapter is rebuilt over that list.
                        listPopularSearch.addAll(populars);
                        initPopularSearch();
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult result, String errorCode, String errorMessage) {

            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    /**
     * Switches between search mode (true), which shows the results section and hides the popular
     * one, and popular mode (false), which does the reverse. Popular mode also shows the ad
     * container for users who are not commerce users.
     */
    private void toggleUI(boolean beSearch) {
        if (beSearch) {
            llSearch.setVisibility(View.VISIBLE);
            llPopular.setVisibility(View.GONE);
        } else {
            llSearch.setVisibility(View.GONE);
            llPopular.setVisibility(View.VISIBLE);
            if (!App.userInfo.isCommerseUser())
                rlCoviAd.setVisibility(View.VISIBLE);
        }
    }

    private void initPopularSearch() {
        // The response can arrive after the fragment has been detached, and with no activity there
        // is nothing to build the adapter with.
        if (getActivity() == null)
            return;

        popularSearchPagerAdapter = new PopularSearchPagerAdapter(getActivity(), listPopularSearch);
        vpPopular = findViewById(R.id.vpPopular);

        // With clipping turned off and padding of 16 dp on the left and 48 dp on the right, the
        // edge of the next page shows beside the current one.
        vpPopular.setClipToPadding(false);
        vpPopular.setClipChildren(false);
        vpPopular.setPadding(DensityUtil.dip2px(getContext(), 16), 0, DensityUtil.dip2px(getContext(), 48), 0);
        // Keeps one neighbouring page on each side attached, so the visible edge of the next page
        // is already laid out.
        vpPopular.setOffscreenPageLimit(1);
        vpPopular.setAdapter(popularSearchPagerAdapter);
        vpPopular.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    private void moveCoviAd(boolean show) {
    }

    /**
     * Builds a production ad config keyed by the given advertising ID, and on success adds a
     * player view to the ad container.
     */
    private void loadCoviAd(String adId) {
        CoviConfig coviConfig = new CoviConfig.Builder()
                .type("prod")
                .pcode("YOUR_COVI_PCODE")
                .category("YOUR_COVI_CATEGORY")
                .adid(adId) // 사용자 매체 ADID
                .build();

        CoviNativeAd coviNativeAd = new CoviNativeAd(coviConfig);

        coviNativeAd.loadAd(new CoviNativeAd.LoadListener() {
            @Override
            public void onLoadSuccess(VastAd vastAd) {
                CoviAdPlayerView coviAdView = new CoviAdPlayerView(getActivity());
                // Landing pages from the ad open inside the app rather than in an external
                // browser.
                coviAdView.setInAppLanding(true);
                coviAdView.setVastAd(vastAd);
                coviAdView.setPlaytype(coviConfig.getPlaytype());
                coviAdView.setAdListener(new CoviAdPlayerView.AdListener() {
                    @Override
                    public void onVideoStarted() {

                    }

                    @Override
                    public void onVideoEnded() {

                    }

                    @Override
                    public void onLanding() {
                    }

                    @Override
                    public void onPause() {
                    }

                    @Override
                    public void onResume() {
                    }

                    @Override
                    public void onReplay() {
                    }

                    @Override
                    public void onBufferingStart() {
                    }

                    @Override
                    public void onReadyToPlay() {

                    }

                    @Override
                    public void onBufferingEnd() {
                    }

                    @Override
                    public void onError() {

                    }
                });

                Lifecycle lifecycle = SearchFragment.this.getLifecycle();
                // Registering the player as a lifecycle observer lets it follow this fragment's
                // pause, resume and destroy events.
                lifecycle.addObserver(coviAdView);
                rlCoviAd.addView(coviAdView);

                String ratio = vastAd.getVideoAspectRatio();

                switch (ratio) {
                    case "9:16":
                    case "4:5":
                        break;
                    case "1:1":
                        break;
                    case "16:9":
                    default:
                        break;
                }
            }

            @Override
            public void onLoadFailure(VastAdError vastError) {
                String errorCode = vastError.getErrorCode();
                String errorMsg = vastError.getErrorMessage();
                switch (errorCode) {
                    default:
                        break;
                }
            }
        }, null);
    }

    /**
     * Reads the advertising ID off the main thread, because
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and may not be called on the main thread.
     * Only a usable ID leads to an ad load.
     */
    private void fetchAndSendGAID(final Context context) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (adInfo == null) {
                    Log.w("GAID", "Info is null");
                    return;
                }
                boolean isLimited = adInfo.isLimitAdTrackingEnabled();
                final String gaid = adInfo.getId();
                // When the user has limited ad tracking, or the ID is null or empty, no ad is
                // requested and the container stays empty.
                if (isLimited || gaid == null || gaid.isEmpty()) {
                    Log.w("GAID", "Tracking restricted or empty");
                    return;
                }
                loadCoviAd(gaid);

            } catch (Exception e) {
                // Any failure, such as Play services being unavailable, is logged and ends the
                // task without an ad.
                Log.e("GAID", "Fetch failed", e);
            }
        });
        // shutdown lets the one queued task finish and then ends the worker thread, so each call
        // leaves no idle executor behind.
        executor.shutdown();
    }

    /**
     * Starts a new search from the edit text, beginning at page 1. Input that is blank once spaces
     * are removed, such as "   ", leaves the current view as it is.
     */
    private void doSearchAction() {
        nPageNo = 1;
        searchWord = etSearch.getText().toString();

        if (TextUtils.isEmpty(StringReplace(searchWord).replace(" ", ""))) {
            etSearch.setFocusable(true);
            return;
        }

        // Clearing focus switches the search icon back to its outline form through the focus
        // listener. The keyboard is then closed before results load.
        etSearch.clearFocus();
        hideSoftKeyboard();
        search();
        toggleUI(true);
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // etSearch supplies the window token, so the keyboard can only be closed while that view
        // exists.
        if (inputMethodManager != null && etSearch != null) {
            inputMethodManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
    }

    /**
     * Returns its argument unchanged, so callers' checks depend only on the space removal done
     * after it.
     */
    public static String StringReplace(String str) {
        return str;
    }
}
