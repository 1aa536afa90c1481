/*
 * Builds the app's home screen as one fragment whose sections switch between a signed-in layout
 * (nickname, favorite song, taste analysis, recent songs, recommendations, same-age songs) and a
 * signed-out layout (famous artists, age-group chart, latest songs, yesterday's songs). Every
 * onResume calls checkSession, and its onComplete starts getMainData and randomHeader. getMainData
 * copies eleven result sets into the fragment's lists and maps, the make and init helpers fill
 * adapters and pagers from them, and setUI applies login-based visibility. initMembers, initViews
 * and initEventListener create the collections, bind the views and attach the listeners. For
 * non-commerce users the advertising ID is read on a worker thread and used to load a video ad
 * into rlCoviAd, which setUI shows only once bAdLoaded is set.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.transformers.Transformer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.dorlaro.coviadsdk.CoviConfig;
import kr.co.dorlaro.coviadsdk.CoviNativeAd;
import kr.co.dorlaro.coviadsdk.vast.model.VastAd;
import kr.co.dorlaro.coviadsdk.vast.model.VastAdError;
import kr.co.dorlaro.coviadsdk.view.CoviAdPlayerView;

import zaltanex.zillersong.mobile.activity.Activity.LoginActivity;
import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.MyAnalysisMoreActivity;
import zaltanex.zillersong.mobile.activity.Activity.MyListActivity;
import zaltanex.zillersong.mobile.activity.Activity.PickNowDetailActivity;
import zaltanex.zillersong.mobile.activity.Activity.WebViewActivity;
import zaltanex.zillersong.mobile.activity.Activity.WhenDetailActivity;
import zaltanex.zillersong.mobile.activity.Adapter.FamousArtistListAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.GenChartListAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Adapter.LegendListAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.TjSongsPagerAdapter;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Model.BannerItem;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Decoration.HorizontalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.DensityUtil;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.OtherUtils;
import zaltanex.zillersong.mobile.activity.Util.RoundedCornersTransformation;

public class HomeFragment extends BaseFragment implements XBanner.OnItemClickListener
{
	/**
	 * Bundle keys used by newInstance(String, String); onCreate reads the same keys back into
	 * mParam1 and mParam2.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private String mParam2;

	/**
	 * Start point of the current touch, shared by all five pager touch listeners: each ACTION_DOWN
	 * overwrites it before the ACTION_MOVE events of the same gesture read it.
	 */
	PointF p1 = new PointF(0, 0); // 처음 터치지점
	PointF p2 = new PointF(0, 0); // 끝 터치지점

	private GestureDetector.OnDoubleTapListener doublTab;
	private GestureDetector gestureDetector;

	private LinearLayout llContainer;

	private XBanner xbBanner1, xbBanner2;

	private LinearLayout llHeader;
	private ImageView ivBackground;
	private boolean scrollStop;
	private NestedScrollView nsv;

	private ApiClient apiClient;

	private Button btnLogo;
	private LinearLayout llMsg1, llMsg2, llBg;
	private TextView tvSongTJ;
	private Button btnMyList;
	private TextView tvMeetTJ;

	private LinearLayout llNotLogin;

	private LinearLayout llFamousArtist;
	private RecyclerView rvFamousArtist;
	private FamousArtistListAdapter famousArtistListAdapter;

	private LinearLayout llTjSongs;
	private ViewPager2 vpTjSongs;

	private LinearLayout llGenChart;
	private RecyclerView rvGenChart;
	private GenChartListAdapter genChartListAdapter;

	private RelativeLayout rlCoviAd;
	/**
	 * Becomes true only in loadCoviAd's success callback, after the player view has been added to
	 * rlCoviAd; setUI checks it so an empty ad container is never made visible.
	 */
	private boolean bAdLoaded = false;

	private LinearLayout llYesterdaySongs;
	private ViewPager2 vpYesterdaySongs;

	/*자기 플레이리스트 영역*/
	private LinearLayout llLogin;
	private TextView tvNickName;
	private LinearLayout llMyList;

	private LinearLayout llSongInfo;
	private ImageView ivAlbum;
	private TextView tvSong, tvSinger;
	private ImageView ivPlay;

	private LinearLayout llMyAnalysis;
	private TextView tvMyTitle;
	private LinearLayout llNoData;
	private FrameLayout frData;
	private TextView tvNoData;
	private LinearLayout llMy01, llMy02, llMy03, llMy04, llMy05;
	private TextView tvMy01, tvMy02, tvMy03, tvMy04, tvMy05;
	private ProgressBar pbMy01, pbMy02, pbMy03, pbMy04, pbMy05;
	private TextView tvPercent01, tvPercent02, tvPercent03, tvPercent04, tvPercent05;

	private LinearLayout llRecentSongs;
	private TextView tvRecentSong;
	private FrameLayout frRecentNoData;

	/*최근 들었던 노래 영역*/
	private ViewPager2 vpRecentSongs;

	/*사용자를 위한 추천 영역*/
	private LinearLayout llRecommend;
	private TextView tvRecommend;
	private ViewPager2 vpRecommend;

	/*같은 나이대가 부른 노래 영역*/
	private LinearLayout llSameAgeSongs;
	private ViewPager2 vpSameAgeSongs;

	/*테마, 레전드 영역*/
	private LinearLayout llTheme;
	private TextView tvTheme;
	private ImageView ivTheme;
	private TextView tvThemeTitle;
	private TextView tvThemeSinger;

	private LinearLayout llLegend;
	private TextView tvLegend;
	private RecyclerView rvLegend;
	private LegendListAdapter legendListAdapter;

	/*리스너 */
	private BottomSheetCallback mCallback;

	/**
	 * These fields hold the latest server data. getMainData clears and refills them on each
	 * successful response, and click handlers pass some of these same objects on, such as
	 * favoriteSong to the song menu and listTheme to the theme detail screen.
	 */
	private ArrayList<HashMap<String, String>> listMyAnalysis; //취향분석
	private ArrayList<HashMap<String, String>> listTjSongs; //태진 최신인기노래
	private ArrayList<HashMap<String, String>> listTjRecommend; //태진 추천노래
	private ArrayList<HashMap<String, String>> listYesterdaySongs; //전일 인기노래
	private ArrayList<HashMap<String, String>> listSameAgeSongs; //또래인기곡
	private ArrayList<HashMap<String, String>> listRecentSong; //최근 들었던 노래
	private ArrayList<HashMap<String, String>> listBanner; //배너
	private HashMap<String, String> listTheme; //테마 현재월
	private ArrayList<HashMap<String, String>> listFamousArtist;    //인기가수
	private ArrayList<HashMap<String, String>> listLegend;          //주목해야 할 오늘의 레전드
	private HashMap<String, String> favoriteSong;  //내취향곡
	/**
	 * Section headings from result set 0, read by key: "title02" in makeMyAnalysis, "title03" for
	 * recent songs, "title07" in makeTheme and "title09" for the legend block.
	 */
	private HashMap<String, String> listTitle;     //타이틀 정보

	/**
	 * Kept in fields so each init method can unregister the callback it registered on the previous
	 * refresh before attaching a new one; otherwise every resume would add one more callback to
	 * the same pager.
	 */
	private ViewPager2.OnPageChangeCallback tjSongsPageCallback, recommendPageCallback,
			yesterdayPageCallback, recentPageCallback;

	private TjSongsPagerAdapter tjSongsPagerAdapter,
			yesterdaySongPagerAdapter,
			recentSongPagerAdapter,
			tjReccomendPagerAdapter,
			sameAgeSongsPagerAdapter;

	/**
	 * Stores both strings in the argument bundle, which is kept when the system recreates the
	 * fragment, so onCreate can read them back.
	 */
	public static HomeFragment newInstance(String param1, String param2)
	{
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Animation/view 생성때만...첫 인스턴스 호출시..진입시마다 가 아님
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		return view;
	}


	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	public HomeFragment()
	{
		// Required empty public constructor
	}

	public static HomeFragment newInstance()
	{
		return new HomeFragment();
	}

	@Override
	protected void onArgumentReceive(Bundle bundle)
	{

	}

	@Override
	protected void initMembers()
	{
		// A new ApiClient is made on every call, but each collection is only created while still
		// null, so data already loaded survives a repeated call. getMainData depends on these
		// being non-null, because it calls clear and putAll on them directly.
		apiClient = new ApiClient(getActivity());
		if (listTitle == null)
		{
			listTitle = new HashMap<>();
		}

		if (listFamousArtist == null)
		{
			listFamousArtist = new ArrayList<>();
		}

		if (favoriteSong == null)
		{
			favoriteSong = new HashMap<>();
		}

		if (listMyAnalysis == null)
		{
			listMyAnalysis = new ArrayList<>();
		}

		if (listTheme == null)
		{
			listTheme = new HashMap<>();
		}

		if (listLegend == null)
		{
			listLegend = new ArrayList<>();
		}

		if (listTjSongs == null)
		{
			listTjSongs = new ArrayList<>();
		}

		if (listTjRecommend == null)
		{
			listTjRecommend = new ArrayList<>();
		}

		if (listYesterdaySongs == null)
		{
			listYesterdaySongs = new ArrayList<>();
		}

		if (listRecentSong == null)
		{
			listRecentSong = new ArrayList<>();
		}

		if (listBanner == null)
		{
			listBanner = new ArrayList<>();
		}
	}

	@Override
	protected void initViews()
	{
		llHeader = findViewById(R.id.llHeader);

		llMsg1 = findViewById(R.id.llMsg1);
		llMsg2 = findViewById(R.id.llMsg2);
		btnLogo = findViewById(R.id.btnLogo);
		tvSongTJ = findViewById(R.id.tvSongTJ);
		ivSongTJ = findViewById(R.id.ivSongTJ);
		btnMyList = findViewById(R.id.btnMyList);
		tvMeetTJ = findViewById(R.id.tvMeetTJ);
		ivMeetTJ = findViewById(R.id.ivMeetTJ);

		llBg = findViewById(R.id.llBg);



		llNotLogin = findViewById(R.id.llNotLogin);

		llFamousArtist = findViewById(R.id.llFamousArtist);
		rvFamousArtist = findViewById(R.id.rvFamousArtist);
		// Tapping an artist opens the main screen's search with that item's "singer" value; any
		// exception is logged rather than thrown.
		famousArtistListAdapter = new FamousArtistListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
			@Override
			public void onItemClick(View view, HashMap<String, String> data, int position) {
				try {
					MainActivity.startMainActivitySingleTopSearch(getActivity(), data.get("singer"));
				} catch (Exception e) {
					Logger.e(e);
				}
			}
		});
		LinearLayoutManager flm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		flm.setRecycleChildrenOnDetach(true);    //자식 뷰가 내려가 있으면 자원을 해제하는 옵션
		// Used when this horizontal list is nested in another scrolling container: up to five
		// items are laid out ahead, so the first visible cards are ready when the row scrolls into
		// view.
		flm.setInitialPrefetchItemCount(5);
		rvFamousArtist.setLayoutManager(flm);
		rvFamousArtist.addItemDecoration(new HorizontalSpaceDecoration(getContext(), R.dimen.famousArtistLeftRightMargin));
		rvFamousArtist.setAdapter(famousArtistListAdapter);

		llTjSongs = findViewById(R.id.llTjSongs);
		vpTjSongs = findViewById(R.id.vpTjSongs);

		llGenChart = findViewById(R.id.llGenChart);
		rvGenChart = findViewById(R.id.rvGenChart);
		rlCoviAd = findViewById(R.id.rlCoviAd);
		// The position is passed on unchanged, so position 0 is the empty-titled first entry that
		// makeGenChart adds, and positions 1 to 6 are the age groups "10대" to "60대".
		genChartListAdapter = new GenChartListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
			@Override
			public void onItemClick(View view, HashMap<String, String> data, int position) {
				try {
					MainActivity.startMainActivitySingleTopSongTop(getActivity(), position);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
		});
		LinearLayoutManager glm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		glm.setRecycleChildrenOnDetach(true);	//자식 뷰가 내려가 있으면 자원을 해제하는 옵션
		glm.setInitialPrefetchItemCount(5);
		rvGenChart.setLayoutManager(glm);
		// Asymmetric padding of 16dp on the left and 8dp on the right, on top of the per-item
		// spacing from HorizontalSpaceDecoration.
		rvGenChart.setPadding(DensityUtil.dip2px(getContext(), 16), 0, DensityUtil.dip2px(getContext(), 8), 0);
		rvGenChart.addItemDecoration(new HorizontalSpaceDecoration(getContext(), R.dimen.famousArtistLeftRightMargin));
		rvGenChart.setAdapter(genChartListAdapter);


		llYesterdaySongs = findViewById(R.id.llYesterdaySongs);
		vpYesterdaySongs = findViewById(R.id.vpYesterdaySongs);

		llLogin = findViewById(R.id.llLogin);
		tvNickName = findViewById(R.id.tvNickName);
		llMyList = findViewById(R.id.llMyList);

		llSongInfo = findViewById(R.id.llSongInfo);
		ivAlbum = findViewById(R.id.ivAlbum);
		tvSong = findViewById(R.id.tvSong);
		tvSinger = findViewById(R.id.tvSinger);
		ivPlay = findViewById(R.id.ivPlay);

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

		llRecentSongs = findViewById(R.id.llRecentSongs);
		tvRecentSong = findViewById(R.id.tvRecentSong);
		frRecentNoData = findViewById(R.id.frRecentNoData);
		vpRecentSongs = findViewById(R.id.vpRecentSongs);

		llRecommend = findViewById(R.id.llRecommend);
		tvRecommend = findViewById(R.id.tvRecommend);
		vpRecommend = findViewById(R.id.vpRecommend);

		llSameAgeSongs = findViewById(R.id.llSameAgeSongs);
		vpSameAgeSongs = findViewById(R.id.vpSameAgeSongs);

		ivBackground = findViewById(R.id.ivBackground);
		nsv = findViewById(R.id.nsv);
		llContainer = findViewById(R.id.llContainer);

		llTheme = findViewById(R.id.llTheme);
		tvTheme = findViewById(R.id.tvTheme);
		ivTheme = findViewById(R.id.ivTheme);
		tvThemeTitle = findViewById(R.id.tvThemeTitle);
		tvThemeSinger = findViewById(R.id.tvThemeSinger);

		llLegend = findViewById(R.id.llLegend);
		tvLegend = findViewById(R.id.tvLegend);
		rvLegend = findViewById(R.id.rvLegend);
		// Tapping a legend card opens the detail screen with that item's whole map.
		legendListAdapter = new LegendListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
			@Override
			public void onItemClick(View view, HashMap<String, String> data, int position) {
				try {
					PickNowDetailActivity.startActivity(getActivity(), data);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
		});
		LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		llm.setRecycleChildrenOnDetach(true);	//자식 뷰가 내려가 있으면 자원을 해제하는 옵션
		llm.setInitialPrefetchItemCount(5);
		rvLegend.setLayoutManager(llm);
		rvLegend.addItemDecoration(new HorizontalSpaceDecoration(getContext(), R.dimen.legendListLeftRightMargin));
		rvLegend.setPadding(DensityUtil.dip2px(getContext(), 16), 0, DensityUtil.dip2px(getContext(), 8), 0);
		rvLegend.setAdapter(legendListAdapter);

		xbBanner1 = findViewById(R.id.xbBanner1);
		xbBanner2 = findViewById(R.id.xbBanner2);

		// Only non-commerce users start the advertising ID lookup, and only that lookup can lead
		// to loadCoviAd, so commerce users never get an ad loaded.
		if(!App.userInfo.isCommerseUser())
		{
			fetchAndSendGAID(getActivity());
		}
		// Applies the login layout right away from the cached user state, before any server data
		// has arrived; listBanner is still empty here, so neither banner is made visible yet.
		setUI();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Restores full background opacity, since scrolling may have faded it, and hides llBg
		// until getMainData's onComplete shows it again. checkSession then starts the chain that
		// reloads all sections on every resume.
		ivBackground.getBackground().setAlpha(255);
		llBg.setVisibility(View.GONE);
		checkSession(getActivity());

	}

	@Override
	protected void initEventListener()
	{

		vpTjSongs.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Sets the no-intercept flag on vpTjSongs and, through the view hierarchy, on its
				// ancestors such as the NestedScrollView, for the current gesture. Returning false
				// leaves the event to the pager's normal handling.
				vpTjSongs.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// The background fades as the page scrolls, with alpha = 255 - min(scrollY / 2, 255) in
		// integer division. For example, scrollY 100 gives 205, scrollY 300 gives 105, and from
		// 510 onward the alpha is 0.
		nsv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// 스크롤 값의 절반만큼 배경을 투명하게 (최대 255)
				ivBackground.getBackground().setAlpha(255 - ( (scrollY/2)>255 ? 255: (scrollY/2) ));
			}
		});

		// Song-menu callback whose three handlers do nothing; it is passed to
		// OtherUtils.showSongMenu when the favorite-song row is tapped.
		mCallback = new BottomSheetCallback() {
			@Override
			public void onClickOk() {

			}

			@Override
			public void onClickCancel() {

			}

			@Override
			public void onClickWithMap(HashMap<String, String> map) {

			}
		};

		llMyList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the list screen with a map holding type "30"; the btnMyList handler below
				// opens the same screen with no map. Both pass btnMyList as the third argument.
				HashMap<String, String> listTitle = new HashMap<>();
				listTitle.put("type", "30");
				MyListActivity.startActivity(getActivity(), listTitle, btnMyList);
			}
		});

		// Tapping the empty taste-analysis panel opens the chart screen at position 0, the same
		// target as the first age-chart item.
		llNoData.setOnClickListener(
				v -> MainActivity.startMainActivitySingleTopSongTop(getActivity(), 0)
		);

		btnMyList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyListActivity.startActivity(getActivity(), null, btnMyList);
			}
		});

		llSongInfo.setOnClickListener(
				v -> {
					try
					{
						OtherUtils.showSongMenu(getActivity(), favoriteSong, null, mCallback);

					}
					catch (Exception e)
					{
						Logger.e(e, false);
					}
				}
		);

		llTheme.setOnClickListener(                            // 테마 현재월 클릭
				v -> {
					try
					{
						WhenDetailActivity.startActivity(getActivity(), listTheme);
					}
					catch (Exception e)
					{
						Logger.e(e);
					}
				}
		);

		frData.setOnClickListener(
				v -> {
					try
					{
						MyAnalysisMoreActivity.startActivity(getActivity(), null);
					} catch (Exception e)
					{
						Logger.e(e);
					}
				}
		);

		llNotLogin.setOnClickListener(
				v -> {
					try
					{
						LoginActivity.startActivity(getActivity(), null);
					} catch (Exception e)
					{
						Logger.e(e);
					}
				}
		);

		// Its onDown disallows interception on vpRecommend's parent; the other gesture callbacks
		// return false or do nothing.
		gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener()
		{
			int Y_BUFFER = 30;

			@Override
			public boolean onDown(MotionEvent event)
			{
				vpRecommend.getParent().requestDisallowInterceptTouchEvent(true);
				Log.d("HomeFragment", "down");
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				return false;
			}


			@Override
			public void onLongPress(MotionEvent event)
			{
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				return false;
			}

			@Override
			public void onShowPress(MotionEvent event)
			{
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event)
			{
				return false;
			}
		});

		// A ViewPager2's first child is its internal RecyclerView, so this listener sees the raw
		// swipe events. On DOWN the start point goes into p1; on MOVE,
		// OtherUtils.touchDisableUpDown gets the parent, the event and p1. Returning false keeps
		// normal paging, and the four listeners below repeat this for the other pagers.
		vpRecentSongs.getChildAt(0).setOnTouchListener(
				new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								p1.x = event.getX();
								p1.y = event.getY();
								break;
							case MotionEvent.ACTION_MOVE:
								OtherUtils.touchDisableUpDown(v.getParent(), event, p1);
								break;
							default:
								break;
						}
						return false;
					}
				}
		);

		// Same start-point tracking for the latest-songs pager; it works alongside the listener on
		// vpTjSongs itself, because that listener is attached to the pager, not to its inner
		// RecyclerView.
		vpTjSongs.getChildAt(0).setOnTouchListener(
				new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								p1.x = event.getX();
								p1.y = event.getY();
								break;
							case MotionEvent.ACTION_MOVE:
								OtherUtils.touchDisableUpDown(v.getParent(), event, p1);
								break;
							default:
								break;
						}
						return false;
					}
				}
		);

		// Same start-point tracking for the recommendation pager.
		vpRecommend.getChildAt(0).setOnTouchListener(
				new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								p1.x = event.getX();
								p1.y = event.getY();
								break;
							case MotionEvent.ACTION_MOVE:
								OtherUtils.touchDisableUpDown(v.getParent(), event, p1);
								break;
							default:
								break;
						}
						return false;
					}
				}
		);

		// Same start-point tracking for the yesterday's-songs pager.
		vpYesterdaySongs.getChildAt(0).setOnTouchListener(
				new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								p1.x = event.getX();
								p1.y = event.getY();
								break;
							case MotionEvent.ACTION_MOVE:
								OtherUtils.touchDisableUpDown(v.getParent(), event, p1);
								break;
							default:
								break;
						}
						return false;
					}
				}
		);

		// Same start-point tracking for the same-age pager, which initTjSongs fills with
		// listTjSongs for signed-in users.
		vpSameAgeSongs.getChildAt(0).setOnTouchListener(
				new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								p1.x = event.getX();
								p1.y = event.getY();
								break;
							case MotionEvent.ACTION_MOVE:
								OtherUtils.touchDisableUpDown(v.getParent(), event, p1);
								break;
							default:
								break;
						}
						return false;
					}
				}
		);

	}

	/**
	 * Builds the BannerItem models from listBanner in the same order, so a click position can
	 * index listBanner directly. The method runs each time banner data arrives and replaces the
	 * click listener, page listener and image loader each time.
	 */
	private void initBanner(XBanner xBanner)
	{
		List<BannerItem> models = new ArrayList<>();
		xBanner.setPageTransformer(Transformer.Default);
		// 프로모션 banner 클릭, 전달값은 필요 없음
		xBanner.setOnItemClickListener(new XBanner.OnItemClickListener()
		{
			@Override
			public void onItemClick(XBanner banner, Object model, View view, int position)
			{
				// Links containing "http" open outside the app through ACTION_VIEW. Otherwise an
				// in-app web page is built from enType and eventSeq, falling back to "seq" when
				// eventSeq is empty. For example, enType "E" with an empty eventSeq and seq "12"
				// gives enType=E&eventSeq=12 and the title "이벤트"; any other enType uses "공지/소식".
				String linkUrl = listBanner.get(position).get("moveUrl");

                if(!TextUtils.isEmpty(linkUrl) && linkUrl.contains("http")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
					startActivity(intent);
				}
                else{

                    String eventSeq = listBanner.get(position).get("eventSeq");
					if(TextUtils.isEmpty(eventSeq))
					{
						eventSeq = listBanner.get(position).get("seq");
					}

                    String url = "https://www.karaoke-app.example/enList.jsp?" + "specId=" + 11 + "&gubun=" + App.GUBUN + "&enType=" + listBanner.get(position).get("enType").toString() + "&eventSeq="+eventSeq;

                    String title;

					if(listBanner.get(position).get("enType").toString().equals("E"))
					{
						title = "이벤트";
					}
					else
						title = "공지/소식";

                    WebViewActivity.startActivity(getActivity(), url, null, title, false);
				}
			}
		});
		// 프로모션 banner 페이지 전환
		xBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				Log.i("onPageSelected===>", String.valueOf(position));
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
		xBanner.loadImage(new XBanner.XBannerAdapter()
		{
			@Override
			public void loadBanner(XBanner banner, Object model, View view, int position) {

				// Each page view is the root of xbanner_item_image cast to ImageView, and Glide
				// loads that model's image URL into it.
				ImageView ivAd = (ImageView) view;
				BannerItem item = (BannerItem) model;
				Glide.with(getActivity()).load(item.getImgurl()).into(ivAd);

			}
		});

		for (int i = 0; i<listBanner.size(); i++)
		{
			String imgUrl = listBanner.get(i).get("imgUrl");
			BannerItem item = new BannerItem();
			item.setImgurl(imgUrl);
			models.add(item);
		}

		// 배너가 한 개면 손으로 넘기는 루프와 인디케이터를 끈다
		if (listBanner.size() == 1)
		{
			xBanner.setHandLoop(false);
			xBanner.setShowIndicatorOnlyOne(false);
		}

		// Auto-play is on only for more than one model, so zero or one banner never pages by
		// itself.
		xBanner.setAutoPlayAble(models.size() > 1);

		xBanner.setIsClipChildrenMode(false);

		// Called last, after the transformer, listeners, loader and loop options are set, so the
		// pages it creates use that configuration.
		xBanner.setBannerData(R.layout.xbanner_item_image, models);

	}

	/**
	 * Required by XBanner.OnItemClickListener on the fragment but left empty; banner taps go
	 * through the listener installed in initBanner.
	 */
	@Override
	public void onItemClick(XBanner banner, Object model, View view, int position)
	{

	}

	private void getMainData()
	{
		// Shows the progress indicator; it is hidden again in onComplete.
		App.getApp().showProgress(getActivity(), false);
		if (apiClient == null)
			apiClient = new ApiClient(getActivity());

		apiClient.generalMain(new ApiCallback()
		{

			@Override
			public void onComplete()
			{
				super.onComplete();
				// Reveals llBg, which onResume hid, and calls setUI so the login-based layout is
				// applied again once the request completes.
				llBg.setVisibility(View.VISIBLE);
				setUI();
				App.getApp().hideProgress();
			}

			@Override
			public void onSuccess(ApiResult result)
			{
				// Result sets are read by fixed index 0 to 10, so this order must match the server
				// response. For example, index 2 is the taste analysis and index 10 the banners.
				ArrayList<HashMap<String, String>> listTitle = result.getResult(0); //타이틀
				ArrayList<HashMap<String, String>> listFavorite = result.getResult(1); //찜곡
				ArrayList<HashMap<String, String>> listMyAnalysis = result.getResult(2); //취향분석
				ArrayList<HashMap<String, String>> listRecentSong = result.getResult(3); //최근 들었던 노래
				ArrayList<HashMap<String, String>> listTjRecommend = result.getResult(4); //태진 추천 노래
				ArrayList<HashMap<String, String>> listFamousArtist = result.getResult(5);     //인기가수
				ArrayList<HashMap<String, String>> listYesterdaySongs = result.getResult(6);   //전일 태진 인기곡
				ArrayList<HashMap<String, String>> listTheme = result.getResult(7); //테마 현재월
				/*레전드 유명 가수*/
				ArrayList<HashMap<String, String>> listLegend = result.getResult(8);    //주목해야할 오늘의 레전드

				ArrayList<HashMap<String, String>> listTjSongs = result.getResult(9);    //태진 신곡 인기곡
				ArrayList<HashMap<String, String>> listBanner = result.getResult(10);    //배너

				// Sections are filled only when at least one result set came back. Each section
				// clears its field first, so a shorter response leaves no stale rows. An exception
				// in any section is logged and skips all sections after it.
				if (result.getResultCount() > 0)
				{
					try
					{
						//Title
						{
							// Only the first row of the title set is kept.
							HomeFragment.this.listTitle.clear();
							if (listTitle.size() > 0)
							{
								HomeFragment.this.listTitle.putAll(listTitle.get(0));
							}
						}

						//FamousArtist
						{
							HomeFragment.this.listFamousArtist.clear();
							if (listFamousArtist.size() > 0)
							{
								HomeFragment.this.listFamousArtist.addAll(listFamousArtist);
								famousArtistListAdapter.updateData(HomeFragment.this.listFamousArtist);
							}
						}

						//genChard
						makeGenChart();

						//MyFavorite
						{
							// makeFavoriteSong runs only when a row exists; with no row, tvSong
							// and tvSinger keep their previous text.
							favoriteSong.clear();
							if (listFavorite.size() > 0)
							{
								favoriteSong.putAll(listFavorite.get(0));
								makeFavoriteSong();
							}
						}

						//MyAnalysis
						{
							HomeFragment.this.listMyAnalysis.clear();
							if (listMyAnalysis.size() > 0)
							{
								HomeFragment.this.listMyAnalysis.addAll(listMyAnalysis);
							}
							makeMyAnalysis();
						}

						//Theme
						{
							HomeFragment.this.listTheme.clear();
							if (listTheme.size() > 0)
							{
								HomeFragment.this.listTheme.putAll(listTheme.get(0));
							}
							makeTheme();
						}

						//Legend
						{
							HomeFragment.this.listLegend.clear();
							if (listLegend.size() > 0)
							{
								// The legend heading comes from "title09" and is set only when
								// legend entries exist.
								tvLegend.setText(HomeFragment.this.listTitle.get("title09"));
								OtherUtils.setMarquee(tvLegend);

								HomeFragment.this.listLegend.addAll(listLegend);
								legendListAdapter.updateData(HomeFragment.this.listLegend);
							}
						}

						//TjSongs
						{
							HomeFragment.this.listTjSongs.clear();
							if (listTjSongs.size() > 0)
							{
								HomeFragment.this.listTjSongs.addAll(listTjSongs);
							}
							initTjSongs();
						}

						//TjReccomend
						{
							HomeFragment.this.listTjRecommend.clear();

							if (listTjRecommend.size() > 0)
							{
								HomeFragment.this.listTjRecommend.addAll(listTjRecommend);
							}
							initTjRecommend();

						}

						//ListYesterday
						{
							HomeFragment.this.listYesterdaySongs.clear();

							if (listYesterdaySongs.size() > 0)
							{
								HomeFragment.this.listYesterdaySongs.addAll(listYesterdaySongs);
							}
							initYesterdaySongs();
						}

						//RecentSongs
						{
							HomeFragment.this.listRecentSong.clear();
							// Recent songs are copied only for a signed-in user; otherwise the
							// list stays empty and initRecentSong shows its no-data panel.
							if (listRecentSong.size() > 0 && App.userInfo.isLogin())
							{
								tvRecentSong.setText(HomeFragment.this.listTitle.get("title03"));
								OtherUtils.setMarquee(tvRecentSong);
								HomeFragment.this.listRecentSong.addAll(listRecentSong);
							}
							initRecentSong();
						}

						//배너
						{
							HomeFragment.this.listBanner.clear();
							XBanner xbBanner;

							// Signed-in users get xbBanner2 and others get xbBanner1. Both are fed
							// from listBanner, and an empty list hides the chosen one.
							if (App.userInfo.isLogin())
							{
								xbBanner = xbBanner2;
							} else
							{
								xbBanner = xbBanner1;
							}

							if (!listBanner.isEmpty())
							{
								HomeFragment.this.listBanner.addAll(listBanner);
								initBanner(xbBanner);
								xbBanner.setVisibility(View.VISIBLE);
							}
							else
							{
								xbBanner.setVisibility(View.GONE);
							}
						}


					}
					catch (Exception e)
					{
						Logger.e(e);
					}
				}
			}

			@Override
			public void onFailure(ApiResult result, String errCode, String errMsg)
			{
				// A failed call shows the server's message as a toast; an exception is only
				// logged.
				App.showToast(errMsg);
			}

			@Override
			public void onError(Exception errLog)
			{
				Logger.e(errLog);
			}

		});

	}

	/**
	 * 찜곡 세팅
	 */
	private void makeFavoriteSong()
	{
		// Fills the favorite-song row from the "title" and "song" keys of the first favorite row.
		tvSong.setText(favoriteSong.get("title"));
		tvSinger.setText(favoriteSong.get("song"));
	}

	/**
	 * 취향분석 세팅
	 */
	private void makeMyAnalysis()
	{
		// Sets the heading from "title02". With no analysis rows, a message containing the
		// nickname replaces the chart; otherwise up to five rows are filled in order.
		tvMyTitle.setText(listTitle.get("title02").toString());
		OtherUtils.setMarquee(tvMyTitle);

		if (listMyAnalysis.size() == 0)
		{
			frData.setVisibility(View.GONE);
			llNoData.setVisibility(View.VISIBLE);
			tvNoData.setText(String.format("취향분석 데이터가 부족합니다.\n%s님이 좋아하는 노래를 불러주세요", App.userInfo.getNickName()));
		}
		else
		{
			llNoData.setVisibility(View.GONE);
			frData.setVisibility(View.VISIBLE);

			int iMaxSize = listMyAnalysis.size();

			HashMap<String, String> analysis = new HashMap<>();

			for (int i = 0; i < iMaxSize; i++)
			{
				analysis.clear();
				if (i == 0)
				{
					analysis.putAll(listMyAnalysis.get(0));
					tvMy01.setText(analysis.get("taste"));

					String tp = analysis.get("tp");
					// Example: tp "72%" becomes "72", then 72, which sets the progress to 72 and
					// the label to "72%". A non-numeric value throws NumberFormatException, which
					// getMainData's catch logs before it skips the sections after this one.
					int iProgress = Integer.parseInt(tp.replace("%", ""));
					pbMy01.setProgress(iProgress);
					tvPercent01.setText(iProgress + "%");
				}
				else if (i == 1)
				{
					analysis.putAll(listMyAnalysis.get(1));
					tvMy02.setText(analysis.get("taste"));

					String tp = analysis.get("tp");
					int iProgress = Integer.parseInt(tp.replace("%", ""));
					pbMy02.setProgress(iProgress);
					tvPercent02.setText(iProgress + "%");
				}
				else if (i == 2)
				{
					analysis.putAll(listMyAnalysis.get(2));
					tvMy03.setText(analysis.get("taste"));

					String tp = analysis.get("tp");
					int iProgress = Integer.parseInt(tp.replace("%", ""));
					pbMy03.setProgress(iProgress);
					tvPercent03.setText(iProgress + "%");
				}
				else if (i == 3)
				{
					analysis.putAll(listMyAnalysis.get(3));
					tvMy04.setText(analysis.get("taste"));

					String tp = analysis.get("tp");
					int iProgress = Integer.parseInt(tp.replace("%", ""));
					pbMy04.setProgress(iProgress);
					tvPercent04.setText(iProgress + "%");
				}
				else
				{
					analysis.putAll(listMyAnalysis.get(4));
					tvMy05.setText(analysis.get("taste"));

					String tp = analysis.get("tp");
					int iProgress = Integer.parseInt(tp.replace("%", ""));
					pbMy05.setProgress(iProgress);
					tvPercent05.setText(iProgress + "%");
				}
			}

			// Shows the rows that have data and hides the others, from index 1 up to 4. With 3
			// entries, llMy04 and llMy05 are hidden. llMy01 is never hidden because this branch
			// needs at least one entry.
			for (int i = 1; i < 5; i++)
			{
				int visibility = i < iMaxSize ? View.VISIBLE : View.GONE;
				if (i == 1) llMy02.setVisibility(visibility);
				if (i == 2) llMy03.setVisibility(visibility);
				if (i == 3) llMy04.setVisibility(visibility);
				else if (i == 4) llMy05.setVisibility(visibility);
			}
		}
	}

	/**
	 * 테마 현재월 세팅
	 */
	private void makeTheme()
	{
		// With no theme row the card is hidden; otherwise its heading, image, title and singer are
		// filled.
		if (listTheme.size() == 0)
		{
			llTheme.setVisibility(View.GONE);
		}
		else
		{
			llTheme.setVisibility(View.VISIBLE);
			tvTheme.setText(listTitle.get("title07"));
			String imgUrl = listTheme.get("imgUrl");
			OtherUtils.setMarquee(tvTheme);
			RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(DensityUtil.dip2px(getContext(), 10), 0, RoundedCornersTransformation.CornerType.ALL);

			// The memory cache is skipped, so the image is loaded again on each refresh.
			// Center-crop runs first, then corners of 10dp radius with no margin are rounded.
			RequestOptions options = new RequestOptions()
					.skipMemoryCache(true)
					.centerCrop()
					.transform(new MultiTransformation<>(new CenterCrop(), roundedCornersTransformation));

			Glide.with(getContext()).load(imgUrl).apply(options).into(ivTheme);
			OtherUtils.roundTop(ivTheme, 10);

			tvThemeTitle.setText(listTheme.get("title"));
			tvThemeSinger.setText(listTheme.get("song"));

			// Stores the heading in listTheme under "themeTitle", so the llTheme click passes it
			// to WhenDetailActivity together with the theme row.
			listTheme.put("themeTitle", listTitle.get("title07")); // 월 Title

		}
	}

	private void makeGenChart()
	{
		// Builds seven entries: an empty title at index 0, then i * 10 + "대" for i = 1 to 6,
		// giving "10대" to "60대". The list does not depend on server data.
		ArrayList<HashMap<String, String>> genList = new ArrayList<>();
		HashMap<String, String> gen1 = new HashMap<>();
		gen1.put("title", "");

		genList.add(gen1);
		for (int i = 1; i <= 6; i++)
		{
			HashMap<String, String> map = new HashMap<>();
			map.put("title", Integer.toString(i * 10) + "대");
			genList.add(map);
		}

		genChartListAdapter.updateData(genList);
	}

	/**
	 * 태진 최신 인기곡 ViewPager 세팅
	 */
	private void initTjSongs()
	{
		// Returns when the fragment has no Activity, since the pager adapter is created with one.
		if (getActivity() == null) return;

		if (listTjSongs.size() == 0)
		{
			llTjSongs.setVisibility(View.GONE);
		}
		else
		{
			ViewPager2 vp;
			// Both branches show the same listTjSongs data: signed-in users see it in the same-age
			// pager and others in the latest-songs pager, and the unused section is hidden.
			if(App.userInfo.isLogin()){
				vp = vpSameAgeSongs;
				llTjSongs.setVisibility(View.GONE);
				llSameAgeSongs.setVisibility(View.VISIBLE);
			}else{
				vp = vpTjSongs;
				llTjSongs.setVisibility(View.VISIBLE);
				llSameAgeSongs.setVisibility(View.GONE);
			}
			TjSongsPagerAdapter adapter = new TjSongsPagerAdapter(getActivity(), listTjSongs);

			// With clipping off and 16dp padding on both sides, the neighbouring pages show at the
			// edges. setOffscreenPageLimit(1) keeps one page on each side laid out.
			vp.setClipToPadding(false);

			vp.setClipChildren(false);

			vp.setPadding(DensityUtil.dip2px(getContext(), 16), 0, DensityUtil.dip2px(getContext(), 16), 0);

			vp.setOffscreenPageLimit(1);
			vp.setAdapter(adapter);

			// The previous callback may be registered on either pager, because the login state can
			// change between refreshes, so it is removed from both.
			if (tjSongsPageCallback != null)
			{
				vpTjSongs.unregisterOnPageChangeCallback(tjSongsPageCallback);
				vpSameAgeSongs.unregisterOnPageChangeCallback(tjSongsPageCallback);
			}
			tjSongsPageCallback = new ViewPager2.OnPageChangeCallback()
			{
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}

				@Override
				public void onPageSelected(int position) {
					super.onPageSelected(position);

				}
			};
			vp.registerOnPageChangeCallback(tjSongsPageCallback);
		}
	}

	/**
	 * 태진 추천노래 ViewPager 세팅
	 */
	private void initTjRecommend()
	{
		if (getActivity() == null) return;

		if (listTjRecommend.size() == 0)
		{
			llRecommend.setVisibility(View.GONE);
		}
		else
		{
			llRecommend.setVisibility(View.VISIBLE);
			tjReccomendPagerAdapter = new TjSongsPagerAdapter(getActivity(), listTjRecommend);
			// Looks the pager up again from the layout before configuring it, in the same way as
			// the peek-layout setup in initTjSongs.
			vpRecommend = findViewById(R.id.vpRecommend);

			vpRecommend.setClipToPadding(false);

			vpRecommend.setClipChildren(false);

			vpRecommend.setPadding(DensityUtil.dip2px(getContext(), 16), 0, DensityUtil.dip2px(getContext(), 16), 0);

			vpRecommend.setOffscreenPageLimit(1);
			vpRecommend.setAdapter(tjReccomendPagerAdapter);

			if (recommendPageCallback != null)
			{
				// Removes the previous refresh's callback so each refresh leaves exactly one
				// registered on vpRecommend.
				vpRecommend.unregisterOnPageChangeCallback(recommendPageCallback);
			}
			recommendPageCallback = new ViewPager2.OnPageChangeCallback()
			{
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}

				@Override
				public void onPageSelected(int position)
				{
					super.onPageSelected(position);
				}
			};
			vpRecommend.registerOnPageChangeCallback(recommendPageCallback);

		}
	}

	private void initYesterdaySongs()
	{
		if (getActivity() == null) return;

		if (listYesterdaySongs.size() == 0)
		{
			llYesterdaySongs.setVisibility(View.GONE);
		}
		else
		{
			// Same peek layout and callback replacement as initTjRecommend, applied to yesterday's
			// songs.
			yesterdaySongPagerAdapter = new TjSongsPagerAdapter(getActivity(), listYesterdaySongs);
			vpYesterdaySongs = findViewById(R.id.vpYesterdaySongs);

			vpYesterdaySongs.setClipToPadding(false);

			vpYesterdaySongs.setClipChildren(false);

			vpYesterdaySongs.setPadding(DensityUtil.dip2px(getContext(), 16), 0, DensityUtil.dip2px(getContext(), 16), 0);

			vpYesterdaySongs.setOffscreenPageLimit(1);
			vpYesterdaySongs.setAdapter(yesterdaySongPagerAdapter);

			if (yesterdayPageCallback != null)
			{
				vpYesterdaySongs.unregisterOnPageChangeCallback(yesterdayPageCallback);
			}
			yesterdayPageCallback = new ViewPager2.OnPageChangeCallback()
			{
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}

				@Override
				public void onPageSelected(int position)
				{
					super.onPageSelected(position);
				}
			};
			vpYesterdaySongs.registerOnPageChangeCallback(yesterdayPageCallback);

		}
	}

	/**
	 * 최근들었던 노래 세팅
	 */
	private void initRecentSong()
	{
		if (getActivity() == null) return;

		// The section is made visible before the data check, so an empty list shows frRecentNoData
		// instead of hiding the whole block.
		llRecentSongs.setVisibility(View.VISIBLE);

		if (listRecentSong.size() == 0)
		{
			vpRecentSongs.setVisibility(View.GONE);
			frRecentNoData.setVisibility(View.VISIBLE);
		}
		else
		{
			String title = listTitle != null ? listTitle.get("title03") : "";

			vpRecentSongs.setVisibility(View.VISIBLE);
			frRecentNoData.setVisibility(View.GONE);
			// Passes 2 as the last adapter argument when the heading equals "최근 부른 노래", otherwise
			// 1. A null listTitle gives an empty heading and therefore 1.
			recentSongPagerAdapter = new TjSongsPagerAdapter(getActivity(), listRecentSong, TextUtils.equals("최근 부른 노래", title) ? 2 : 1);
			vpRecentSongs = findViewById(R.id.vpRecentSongs);

			vpRecentSongs.setClipToPadding(false);

			vpRecentSongs.setClipChildren(false);

			vpRecentSongs.setPadding(DensityUtil.dip2px(getContext(), 16), 0, DensityUtil.dip2px(getContext(), 16), 0);

			vpRecentSongs.setOffscreenPageLimit(1);
			vpRecentSongs.setAdapter(recentSongPagerAdapter);

			if (recentPageCallback != null)
			{
				vpRecentSongs.unregisterOnPageChangeCallback(recentPageCallback);
			}
			recentPageCallback = new ViewPager2.OnPageChangeCallback()
			{
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}

				@Override
				public void onPageSelected(int position)
				{
					super.onPageSelected(position);

				}
			};
			vpRecentSongs.registerOnPageChangeCallback(recentPageCallback);
		}
	}

	private void setUI()
	{
		// Signed in: shows the personal sections and hides the public ones. Signed out: the
		// reverse. Banners are shown only when listBanner has entries.
		if (App.userInfo.isLogin())
		{
			tvNickName.setText(App.userInfo.getNickName());
			tvRecommend.setText(App.userInfo.getNickName() + "님을 위한 추천");
			OtherUtils.setMarquee(tvRecommend);

			llLogin.setVisibility(View.VISIBLE);
			llSongInfo.setVisibility(View.VISIBLE);
			llMyAnalysis.setVisibility(View.VISIBLE);

			llSameAgeSongs.setVisibility(View.VISIBLE);
			if (listBanner.size() != 0)
			{
				xbBanner2.setVisibility(View.VISIBLE);
			}
			llNotLogin.setVisibility(View.GONE);
			llFamousArtist.setVisibility(View.GONE);
			llTjSongs.setVisibility(View.GONE);
			llGenChart.setVisibility(View.GONE);
			// Commerce users never see the ad container. Others see it only after an ad has
			// loaded, and moveCoviAd then places it directly before the recent-songs section.
			if(App.userInfo.isCommerseUser())
			{
				rlCoviAd.setVisibility(View.GONE);
			}
			else if(bAdLoaded)
			{
				rlCoviAd.setVisibility(View.VISIBLE);
				moveCoviAd();
			}

			llYesterdaySongs.setVisibility(View.GONE);
			xbBanner1.setVisibility(View.GONE);
		}
		else
		{
			llLogin.setVisibility(View.GONE);
			llSongInfo.setVisibility(View.GONE);
			llMyAnalysis.setVisibility(View.GONE);
			llRecentSongs.setVisibility(View.GONE);
			llRecommend.setVisibility(View.GONE);
			llSameAgeSongs.setVisibility(View.GONE);
			xbBanner2.setVisibility(View.GONE);
			llNotLogin.setVisibility(View.VISIBLE);
			llFamousArtist.setVisibility(View.VISIBLE);
			llTjSongs.setVisibility(View.VISIBLE);
			llGenChart.setVisibility(View.VISIBLE);
			// In the signed-out layout the ad container is shown in its layout position without
			// being moved.
			if(bAdLoaded) rlCoviAd.setVisibility(View.VISIBLE);

			llYesterdaySongs.setVisibility(View.VISIBLE);
			if (listBanner.size() != 0)
			{
				xbBanner1.setVisibility(View.VISIBLE);
			}
		}
	}





	private void getMainHeaderInfo(Context context)
	{

		ApiClient client = new ApiClient(context);

		String sessId = App.userInfo.getSessId();
		// Returns without any request when the session id equals that fixed value.
		if ("10000".equals(sessId)) return;
		client.getMainHeaderInfo(sessId, new ApiCallback()
		{
			@Override
			public void onComplete()
			{
				super.onComplete();

			}

			@Override
			public void onFailure(ApiResult result, String errCode, String errMsg)
			{
				App.showToast(errMsg);
			}

			@Override
			public void onError(Exception errLog)
			{
				Logger.e(errLog);
			}

			@Override
			public void onSuccess(ApiResult result)
			{
				ArrayList<HashMap<String, String>> list = result.getResult(0);

				if (list.size() > 0)
				{
					try
					{
						// Code "S2" shows llMsg1 with the title in tvSongTJ; any other code shows
						// llMsg2 with the title in tvMeetTJ. A missing "code" throws, and the
						// exception is logged.
						if (list.get(0).get("code").equals("S2"))
						{
							llMsg1.setVisibility(View.VISIBLE);
							llMsg2.setVisibility(View.GONE);
							tvSongTJ.setText(list.get(0).get("title"));
						}
						else
						{
							llMsg1.setVisibility(View.GONE);
							llMsg2.setVisibility(View.VISIBLE);
							tvMeetTJ.setText(list.get(0).get("title"));
						}
					}
					catch (Exception e)
					{
						Logger.e(e);
					}
				}
			}
		});
	}

	private ImageView ivSongTJ;
	private ImageView ivMeetTJ;

	/**
	 * 로그인이면 헤더 메시지 조회, 비로그인은 헤더 메시지 숨김
	 */
	private void randomHeader()
	{
		// Signed-out users get both header messages hidden without a request.
		if (App.userInfo.isLogin())
		{
			getMainHeaderInfo(getActivity());
		}
		else
		{
			llMsg1.setVisibility(View.GONE);
			llMsg2.setVisibility(View.GONE);
		}
	}

	private void checkSession(Context context)
	{

		ApiClient client = new ApiClient(context);

		// The reload is triggered from onComplete rather than onSuccess, so the home data and
		// header are requested whatever the session check returns. Failure and error clear the
		// stored user info.
		client.checkSession(App.userInfo.getSessId(), new ApiCallback()
		{
			@Override
			public void onComplete()
			{
				super.onComplete();
				getMainData();
				randomHeader();
			}

			@Override
			public void onSuccess(ApiResult result)
			{

			}

			@Override
			public void onFailure(ApiResult result, String errCode, String errMsg)
			{
				App.userInfo.clearUserInfo(context);
			}

			@Override
			public void onError(Exception errLog)
			{
				Logger.e(errLog);
				App.userInfo.clearUserInfo(context);
			}
		});
	}

	/**
	 * Builds the ad configuration around the given advertising ID and requests one native video
	 * ad.
	 */
	private void loadCoviAd(String adId)
	{
		CoviConfig coviConfig = new CoviConfig.Builder()
				.type("prod")
				.pcode("YOUR_COVI_PCODE")
				.category("YOUR_COVI_CATEGORY")
				.playtype("atp")
				.adid(adId)
				.build();
		CoviNativeAd coviNativeAd = new CoviNativeAd(coviConfig);

		coviNativeAd.loadAd(new CoviNativeAd.LoadListener() {
			@Override
			public void onLoadSuccess(VastAd vastAd) {

				// 대상 container에 vastAd 를 할당한 AdPlayerView 를 append

				CoviAdPlayerView coviAdPlayerView = new CoviAdPlayerView(getActivity());
				// A new player view is created for each successful load. addObserver ties it to
				// the fragment's lifecycle, so it receives the fragment's lifecycle events.
				coviAdPlayerView.setInAppLanding(true);
				coviAdPlayerView.setVastAd(vastAd);
				coviAdPlayerView.setPlaytype(coviConfig.getPlaytype());
				coviAdPlayerView.setAdListener(new CoviAdPlayerView.AdListener() {
					@Override
					public void onReadyToPlay() {
						// 재생 준비 완료
					}

					@Override
					public void onVideoStarted() {
						// 동영상 재생 시작
					}

					@Override
					public void onVideoEnded() {
						// 영상 재생 종료
					}

					@Override
					public void onError() {
						// 영상 재생 실패
					}

					@Override
					public void onPause() {
						// 영상 일시정지
					}

					@Override
					public void onResume() {
						// 영상 재생 재개
					}

					@Override
					public void onReplay() {
						// 영상 다시 재생시 호출
					}

					@Override
					public void onBufferingStart() {
						// 버퍼 시작
					}

					@Override
					public void onBufferingEnd() {
						// 버퍼 종료
					}

					@Override
					public void onLanding() {
						// 랜딩페이지 호출시 호출
					}
				});
				getLifecycle().addObserver(coviAdPlayerView);

				rlCoviAd.addView(coviAdPlayerView);
				// Set after the view is added, so any later setUI call may show rlCoviAd.
				bAdLoaded = true;

				String videoAspectRatio = vastAd.getVideoAspectRatio();

				switch (videoAspectRatio) {
					case "1:1":
					case "4:5":
						break;
					case "9:16":
						break;
					case "16:9":
						break;
				}

				rlCoviAd.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadFailure(VastAdError vastAdError) {
				String errorCode = vastAdError.getErrorCode();
				vastAdError.getErrorMessage();

				// A failed load hides the container; bAdLoaded is not changed here.
				rlCoviAd.setVisibility(View.GONE);
				switch (errorCode) {
					case "200":
						break;
					case "205":
						break;
					case "900":
						break;
				}
			}
		}, null);
	}

	// 광고 영역을 최근 부른 노래 영역 바로 앞에 배치
	private void moveCoviAd() {

		// Commerce users never get the container moved.
		if(App.userInfo.isCommerseUser()) return;

		LinearLayout llBg = findViewById(R.id.llBg);

		RelativeLayout rlCoviAd = findViewById(R.id.rlCoviAd);
		LinearLayout llRecentSongs = findViewById(R.id.llRecentSongs);
		// The container is removed first because a view that still has a parent cannot be added
		// again. The index of llRecentSongs is read after the removal, so the container is
		// inserted directly before it.
		llBg.removeView(rlCoviAd);

		llBg.addView(rlCoviAd, llBg.indexOfChild(llRecentSongs));

	}

	private void fetchAndSendGAID(Context context)
	{
		// getAdvertisingIdInfo blocks, so it runs on a single worker thread. shutdown after
		// execute still lets the queued task run, then ends the thread.
		ExecutorService gaidExecutor = Executors.newSingleThreadExecutor();
		gaidExecutor.execute(() -> {
			try
			{
				AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);

				if (info == null) {
					Log.w("GAID", "Info is null");
					return;
				}

				boolean isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled();

				String gaid = info.getId();

				// When ad tracking is limited or the ID is null or empty, no ad is requested, so
				// bAdLoaded stays false.
				if (isLimitAdTrackingEnabled || gaid == null || gaid.isEmpty())
				{
					Log.w("GAID", "Tracking restricted or empty");
					return;
				}
				loadCoviAd(gaid);

			}
			catch (Exception e) {
				Log.e("GAID", "Fetch failed", e);
			}
		});
		gaidExecutor.shutdown();
	}


	/**
	 * 스크롤 값(0~650)을 알파값(0~255)으로 변환
	 * @param alpha
	 * @return
	 */
	private int getAlphaforActionBar(int alpha)
	{
		// Maps 0 to 650 linearly onto 0 to 255 and clamps outside that range. For example, 325
		// gives 255 / 650 * 325 = 127.5, truncated to 127; 700 gives 255 and -5 gives 0.
		int max = 650;
		if ((alpha > max))
		{
			return 255;
		}

		if (alpha < 0)
		{
			return 0;
		}
		return (int) (((double) 255 / max) * alpha);
	}

	/**
	 * Static nested task, so it holds only the target ImageView and no reference to the fragment.
	 * The image is downloaded and decoded in doInBackground, and onPostExecute sets it as the
	 * view's background.
	 */
	private static class DownloadFilesTask extends AsyncTask<String, Void, Bitmap> {
		ImageView iv;

		public DownloadFilesTask(ImageView v){
			this.iv = v;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Bitmap doInBackground(String... urls) {
			try {
				String imageURL = urls[0];
				try (InputStream is = new URL(imageURL).openConnection().getInputStream()) {
					return BitmapFactory.decodeStream(is);
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Both URL and I/O failures fall through to this null result, which onPostExecute
			// receives as the bitmap.
			return null;
		}

		protected void onPostExecute(Bitmap imageurl) {
			iv.setBackground(new BitmapDrawable(imageurl));
		}

	}

}
