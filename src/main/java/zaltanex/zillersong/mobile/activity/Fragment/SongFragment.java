/*
 * Hosts a song-browsing screen whose tab bar (rgMenu) swaps one of five child fragments into
 * llContainer, keyed by the type code sType ("10" top, "20" new, "30" genre, "40" MR, "50"
 * recommend). Arguments can preset the type before initViews checks the matching radio button and
 * shows the first child. Later tab changes update sType and prevId, then showFragment replaces the
 * child and records it in curFragment. A local "top_age" broadcast forwards an age to the
 * top-chart child, a pending genre code is handed to the genre child once it is created, and each
 * resume refreshes a header message for logged-in users.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Activity.LoginActivity;
import zaltanex.zillersong.mobile.activity.Activity.MyListActivity;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class SongFragment extends BaseFragment {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private BroadcastReceiver broadcastReceiver;

	private String mParam1;
	private String mParam2;
	private HashMap<String,String> mapData;
	private ArrayList<HashMap<String,String>> listData;
	
	private LinearLayout llHeader;
	private LinearLayout llMsg1,llMsg2;

	private Button btnLogo;
	private TextView tvSongTJ;
	private ImageView ivSongTJ;
	private Button btnMyList;
	private TextView tvMeetTJ;
	private ImageView ivMeetTJ;

	/**
	 * Default "10" selects the top tab; the same code drives both the radio selection in initViews
	 * and the child chosen in showFragment, so the two switches must stay in step.
	 */
	private String sType = "10";

	/**
	 * The child last passed to replaceFragment; the broadcast receiver and the genre routing both
	 * test its type before calling into it.
	 */
	private Fragment curFragment;
	/**
	 * Last accepted tab id, used to restore the selection when a tab is refused and to ignore a
	 * re-check of the tab already shown.
	 */
	private int prevId = R.id.rbTop;
	private RadioGroup rgMenu;

	/**
	 * Set in initMembers and cleared in onDestroy only while it still points to this instance, so
	 * destroying an older instance does not null out a newer one.
	 */
	public static SongFragment sf;

	// 선택한 장르 코드를 장르 화면으로 넘기기 위한 임시 저장
	private String pendingGenreCode = null;

	public SongFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment SongFragment.
	 */
	public static SongFragment newInstance(String param1, String param2) {
		SongFragment fragment = new SongFragment();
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
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_song, container, false);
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
		// 안전하게 해제
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
		if (sf == this) sf = null;
	}

	public static SongFragment newInstance() {

		SongFragment songFragment = new SongFragment();
		return songFragment;
	}
	/**
	 * When addInfo is non-empty, a "top_age" broadcast carrying it as "age" is sent 500 ms later;
	 * it only reaches this fragment if initMembers has registered the receiver by then.
	 */
	public static SongFragment newInstance(String addInfo) {

		final SongFragment songFragment = new SongFragment();
		if(!TextUtils.isEmpty(addInfo)){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent("top_age");
					intent.putExtra("age", addInfo);
					LocalBroadcastManager.getInstance(songFragment.getActivity()).sendBroadcast(intent);
				}
			},500);
		}
		return songFragment;
	}


	@Override
	protected void onArgumentReceive(Bundle args) {

		try {
			// A missing or wrongly typed argument throws here and is logged, leaving sType at its
			// default "10".
			mapData = (HashMap<String, String>) args.getSerializable("MapData");
			listData = (ArrayList<HashMap<String, String>>) args.getSerializable("ListData");

			// The type only overrides the default when it is non-empty.
			if(!TextUtils.isEmpty(mapData.get("type")))sType = mapData.get("type");


		} catch (Exception e){
			Logger.e(e);
		}
	}

	@Override
	protected void initMembers() {
		// Empty ages are ignored; otherwise the text is parsed as an integer and handed to
		// SongTopFragment only while that child is current, so other tabs drop the message.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String age  = intent.getStringExtra("age");
				// SongTopFragment의 setAge 메서드 호출
				if (TextUtils.isEmpty(age)) return;
				if (curFragment instanceof SongTopFragment) {
					((SongTopFragment) curFragment).setAge(Integer.valueOf(age));
				}
			}
		};

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("top_age"));

		sf = this;
	}

	@Override
	protected void initViews() {

		llHeader = findViewById(R.id.llHeader);
		llMsg1 = findViewById(R.id.llMsg1);
		llMsg2 = findViewById(R.id.llMsg2);

		btnLogo = findViewById(R.id.btnLogo);
		tvSongTJ = findViewById(R.id.tvSongTJ);
		ivSongTJ = findViewById(R.id.ivSongTJ);
		btnMyList = findViewById(R.id.btnMyList);
		tvMeetTJ = findViewById(R.id.tvMeetTJ);
		ivMeetTJ = findViewById(R.id.ivMeetTJ);

		rgMenu = findViewById(R.id.rgMenu);
		btnMyList = findViewById(R.id.btnMyList);

		// A code outside "10" to "50" leaves the group unchanged, and showFragment then builds no
		// child.
		switch (sType) {
			case "10": {
				rgMenu.check(R.id.rbTop);
			}
			break;
			case "20": {
				rgMenu.check(R.id.rbNew);
			}
			break;
			case "30": {
				rgMenu.check(R.id.rbGenre);
			}
			break;
			case "40": {
				rgMenu.check(R.id.rbMr);
			}
			break;
			case "50": {
				rgMenu.check(R.id.rbRecommend);
			}
			break;
		}
		// Read back from the group so later comparisons use the button that is actually checked.
		prevId = rgMenu.getCheckedRadioButtonId();
		showFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
		randomHeader();
	}

	@Override
	protected void initEventListener() {
		rgMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The recommend tab needs a login: check(prevId) re-enters this listener with
				// prevId, which returns at the equality test below, then a toast appears and the
				// login screen opens.
				if (App.userInfo.isLogin() == false && checkedId == R.id.rbRecommend) {
					rgMenu.check(prevId);
					App.showToast("로그인 후 이용 해주세요.");
					LoginActivity.startActivity(getActivity(), null);
					return;
				}
				// Re-checking the current tab does nothing, so the child is not rebuilt.
				if (prevId == checkedId) return;
				switch (checkedId) {
					case R.id.rbTop: {
						sType = "10";
					}
					break;
					case R.id.rbNew: {
						sType = "20";
					}
					break;
					case R.id.rbGenre: {
						sType = "30";
					}
					break;
					case R.id.rbMr: {
						sType = "40";
					}
					break;
					case R.id.rbRecommend: {
						sType = "50";
					}
					break;
				}
				prevId = checkedId;
				showFragment();
			}
		});
		btnMyList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyListActivity.startActivity(getActivity(), null, btnMyList);
			}
		});
	}

	/**
	 * Builds a fresh child on every call, so the previous child's state is not carried over.
	 */
	private void showFragment() {
		BaseFragment fragment = null;
		switch (sType) {
			case "10": {
				fragment = SongTopFragment.newInstance();
			}
			break;
			case "20": {
				fragment = SongNewFragment.newInstance();
			}
			break;
			case "30": {
				fragment = SongGenreFragment.newInstance();
			}
			break;
			case "40": {
				fragment = SongMrFragment.newInstance();
			}
			break;
			case "50": {
				fragment = SongRecommendFragment.newInstance();
			}
			break;
		}
		replaceFragment(fragment);
		// commit only schedules the transaction, so the child is stored here before it is
		// attached.
		curFragment = fragment;
		// 장르 탭이면, 대기 중인 장르코드 전달
		if (curFragment instanceof SongGenreFragment && pendingGenreCode != null) {
			((SongGenreFragment) curFragment).selectGenreByCode(pendingGenreCode);
			pendingGenreCode = null; // 1회만 적용
		}

	}

	/**
	 * A null child, from an unknown sType, is ignored.
	 */
	private void replaceFragment(Fragment fragment) {
		if(fragment == null) return;

		FragmentTransaction tran = getChildFragmentManager().beginTransaction();
		tran.replace(R.id.llContainer, fragment);
		tran.commit();
	}

	private void getMainHeaderInfo(Context context) {
		ApiClient client = new ApiClient(context);
		String sess = App.userInfo.getSessId();
		// Returns without a request when the session id equals "10000".
		if("10000".equals(sess))return;

		client.getMainHeaderInfo(sess, new ApiCallback() {
			@Override
			public void onComplete() {
				super.onComplete();
			}

			@Override
			public void onSuccess(ApiResult result) {

				// Only the first row of result set 0 is used; for example a row with code "S2" and
				// title "X" shows llMsg1 with "X" in tvSongTJ, and any other code shows llMsg2
				// with the title in tvMeetTJ. A missing code throws and is logged.
				ArrayList<HashMap<String, String>> listData = result.getResult(0);

				if (listData.size() > 0) {
					try {
						if (listData.get(0).get("code").equals("S2")) {
							llMsg1.setVisibility(View.VISIBLE);
							llMsg2.setVisibility(View.GONE);
							tvSongTJ.setText(listData.get(0).get("title"));
						} else {
							llMsg1.setVisibility(View.GONE);
							llMsg2.setVisibility(View.VISIBLE);
							tvMeetTJ.setText(listData.get(0).get("title"));
						}
					} catch (Exception e){
						Logger.e(e);
					}
				}
			}

			@Override
			public void onFailure(ApiResult result, String errorCode, String errorMsg) {
				// Failures show the server's message; errors are only logged.
				App.showToast(errorMsg);
			}

			@Override
			public void onError(Exception e) {
				Logger.e(e);
			}
		});
	}

	/**
	 * Called on every resume, so the header updates after a login; logged-out users see neither
	 * message row.
	 */
	private void randomHeader(){

		if(App.userInfo.isLogin()){
			getMainHeaderInfo(getActivity());
		} else {
			llMsg1.setVisibility(View.GONE);
			llMsg2.setVisibility(View.GONE);
		}
	}

	// 인기탭으로
	public void moveTab(int id) {
		// Goes through rgMenu.check so the change listener updates sType and prevId and swaps the
		// child, as a tap would.
		rgMenu.check(R.id.rbTop);
	}

	/**
	 * If the genre tab was not selected, check() runs the listener, whose showFragment consumes
	 * the pending code; if it already was, the listener returns at the prevId test and the block
	 * below applies the code to the existing child.
	 */
	public void openGenreAndSelect(String genreCode) {
		pendingGenreCode = genreCode;
		sType = "30";                 // 장르 탭으로
		rgMenu.check(R.id.rbGenre);   // UI 반영
		// 이미 장르 탭이면 즉시 적용
		if (curFragment instanceof SongGenreFragment && pendingGenreCode != null) {
			((SongGenreFragment) curFragment).selectGenreByCode(pendingGenreCode);
			pendingGenreCode = null;
		}
	}
}
