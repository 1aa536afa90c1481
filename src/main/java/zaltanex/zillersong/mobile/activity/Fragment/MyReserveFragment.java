/*
 * Shows the user's reserved songs, read from PlayListPreference, in a RecyclerView with an
 * ItemTouchHelper attached, and lets the user start playback from the first one. Tapping a row
 * opens a BottomMenuFragment, and the menu's choice comes back through mCallback, which edits the
 * preference, listData and the adapter together. The play-all button refreshes product info
 * through getProductInfo, a static method that reaches this fragment's list through the static mf,
 * so it needs an instance alive between onCreate and onDestroy. A local "admob" broadcast,
 * registered in onCreate and unregistered in onDestroy, finishes the hosting MyListActivity.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.app.Activity;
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
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.MyListActivity;
import zaltanex.zillersong.mobile.activity.Activity.PurchaseActivity;
import zaltanex.zillersong.mobile.activity.Activity.RealSongPlayerActivity;
import zaltanex.zillersong.mobile.activity.Adapter.BaseMyListAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.Helper.ItemTouchHelperCallback;
import zaltanex.zillersong.mobile.activity.Preference.PlayListPreference;
import zaltanex.zillersong.mobile.activity.Preference.UserPreference;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.recyclerviewenhanced.RecyclerTouchListener;

public class MyReserveFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static handle to the latest instance, set in onCreate and cleared in onDestroy;
     * getProductInfo reads the song list and context through it.
     */
    public static MyReserveFragment mf;
    BroadcastReceiver broadcastReceiver;

    public static MyReserveFragment newInstance() {
        MyReserveFragment fragment = new MyReserveFragment();

        return fragment;
    }

    private String mParam1;
    private String mParam2;

    private FrameLayout frPlayAll;
    private LinearLayout llColumn;
    private TextView tvPlayAll, tvSongCount;
    private AppCompatCheckBox accbAutoPlay;
    private LinearLayout llAutoPlay;
    private ImageView ivAutoPlayLock;

    private FrameLayout frBuyTicket;
    private TextView tvBuyTicket;

    private ApiClient apiClient;
    private UserPreference userPreference;
    private PlayListPreference playListPreference;

    private RecyclerView rv;
    private BaseMyListAdapter reserveSongAdapter;
    private RecyclerTouchListener onTouchListener;
    private ItemTouchHelper helper;
    private ItemTouchHelperCallback callback;
    private HashMap<String, String> requestMap;
    private ArrayList<HashMap<String, String>> listData;
    /**
     * Position of the last tapped row; the bottom-menu commands act on this index, not on the row
     * they look up by "pro".
     */
    private int nCurIndex = 0;

    /**
     * Created in initEventListener; the adapter's click handler reads this field at tap time, so
     * it only has to be set before the first tap.
     */
    private BottomSheetCallback mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        mf = this;
        // Any "admob" broadcast closes the parent list screen, whatever the intent carries.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closeParent();
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((broadcastReceiver), new IntentFilter("admob"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_reserve, container, false);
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
    protected void onArgumentReceive(Bundle args) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver((broadcastReceiver));
        // Cleared only if it still points here, so a newer instance that already replaced mf keeps
        // its handle.
        if (mf == this) mf = null;
    }

    @Override
    protected void initMembers() {
        userPreference = new UserPreference(getContext());

        // The null checks keep an existing map and list when initMembers runs again on the same
        // instance.
        if (requestMap == null) {
            requestMap = new HashMap<>();
        }
        if (listData == null) {
            listData = new ArrayList<>();
        }

        apiClient = new ApiClient(getActivity());
        playListPreference = new PlayListPreference(getActivity());
    }

    @Override
    protected void initViews() {
        rv = findViewById(R.id.rv);
        frPlayAll = findViewById(R.id.frPlayAll);
        llColumn = findViewById(R.id.llColumn);
        tvPlayAll = findViewById(R.id.tvPlayAll);
        tvSongCount = findViewById(R.id.tvSongCount);
        llAutoPlay = findViewById(R.id.llAutoPlay);
        accbAutoPlay = findViewById(R.id.accbAutoPlay);
        ivAutoPlayLock = findViewById(R.id.ivAutoPlayLock);
        frBuyTicket = findViewById(R.id.frBuyTicket);
        tvBuyTicket = findViewById(R.id.tvBuyTicket);

        reserveSongAdapter = new BaseMyListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(View view, HashMap<String, String> item, int position) {
                try {
                    nCurIndex = position;
                    // A position of -1 opens no menu; it only copies the adapter's current rows
                    // into listData, so listData matches what the list shows for later index-based
                    // commands.
                    if (position == -1) {

                        listData = new ArrayList<>(reserveSongAdapter.getList());
                        return;
                    }

                    // Marks the row as coming from the reserve list before it goes to the bottom
                    // menu as "songinfo".
                    item.put("type", "RESERVE");
                    Bundle bundle = new Bundle(1);
                    ArrayList<String> arState = new ArrayList<>();

                    BottomMenuFragment bottomMenuFragment = new BottomMenuFragment(mCallback);
                    bundle.putSerializable("songinfo", item);
                    bottomMenuFragment.setArguments(bundle);
                    bottomMenuFragment.show(getActivity().getSupportFragmentManager(), bottomMenuFragment.getTag());

                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });
        rv.setAdapter(reserveSongAdapter);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new VerticalSpaceDecoration(32));

        callback = new ItemTouchHelperCallback(reserveSongAdapter);
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(rv);

        // Starts from the saved auto-play choice; for a known non-commerce user it is forced off,
        // disabled and shown with the lock icon. When App.userInfo is null the saved choice stays.
        accbAutoPlay.setChecked(userPreference.getAutoPlay());
        if (App.userInfo != null && !App.userInfo.isCommerseUser()) {
            accbAutoPlay.setChecked(false);
            accbAutoPlay.setEnabled(false);
            ivAutoPlayLock.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list from the preference on every resume; this needs initMembers and
        // initViews to have run, since it uses playListPreference, the adapter and the header
        // views.
        getSongList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initEventListener() {

        mCallback = new BottomSheetCallback() {
            @Override
            public void onClickWithMap(HashMap<String, String> map) {
                // Finds the row whose "pro" matches the menu's map. When no row matches, the
                // command is ignored.
                int nIndex = 0;
                HashMap<String, String> curInfo = null;
                for (nIndex = 0; nIndex < listData.size(); nIndex++) {
                    if (listData.get(nIndex).get("pro").equals(map.get("pro"))) {
                        curInfo = listData.get(nIndex);
                        break;
                    }
                }
                if (curInfo != null) {
                    // The matched row only gates the command; each case below works on nCurIndex
                    // from the last tap.
                    String strBtn = map.get("cmd");
                    switch (strBtn) {
                        case "P":
                            closeParent();
                            break;
                        case "R":
                            App.showToast("예약");
                            break;
                        case "F":
                            // Removes the entry one past the last tapped position from both the
                            // stored play list and listData, e.g. a tap on row 2 removes entry 3,
                            // then reloads and, 200 ms later, pushes listData to the adapter
                            // again.
                            getSongList();
                            playListPreference.removeAt(nCurIndex + 1);
                            listData.remove(nCurIndex + 1);
                            getSongList();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    reserveSongAdapter.updateData(listData, "RESERVE");
                                }
                            }, 200);
                            break;
                        case "DD":
                            // Removes the same index from the adapter, the stored play list and
                            // listData so all three stay aligned, then refreshes the count label,
                            // e.g. 5 songs become 4.
                            reserveSongAdapter.deleteItem(nCurIndex);
                            playListPreference.removeAt(nCurIndex);
                            listData.remove(nCurIndex);
                            tvPlayAll.setText(listData.size() + "곡 전체 시작");
                            break;
                    }
                }
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void onClickOk() {

            }
        };

        frPlayAll.setOnClickListener((View v) -> {
            try {
                // An empty list does nothing. While something plays, a commerce user confirms in a
                // dialog before product info is refreshed and playback starts from the first song;
                // other users get a "stop" broadcast and then showAd2 with the first song. When
                // nothing plays, product info is fetched directly.
                if (listData.size() > 0) {
                    if (App.getApp().getPlaying() == 1) {
                        if (App.userInfo.isCommerseUser()) {
                            CustomDialog.showDialogOneText(getContext(), "재생 중인 노래를 중단 후\n첫번째 예약곡부터 시작합니다", "확인", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CustomDialog.mDialog.dismiss();
                                    getProductInfo(getActivity());
                                }
                            }, "취소", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CustomDialog.mDialog.dismiss();
                                }
                            });

                        } else {
                            Intent intent = new Intent("stop");
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            MainActivity.activityMain.showAd2(getContext(), listData.get(0), true);
                        }
                    } else {
                        getProductInfo(getActivity());
                    }
                }
            } catch (Exception e) {
                Logger.e(e, false);
            }
        });

        // Known non-commerce users see the ticket overlay instead of toggling; otherwise
        // performClick flips the checkbox, which fires the listener below and saves the choice. A
        // null userInfo falls through to the toggle.
        llAutoPlay.setOnClickListener(v -> {
            if (App.userInfo != null && !App.userInfo.isCommerseUser()) {
                frBuyTicket.setVisibility(View.VISIBLE);
            } else {
                accbAutoPlay.performClick();
            }
        });

        accbAutoPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    userPreference.setAutoPlay(true);
                } else {
                    userPreference.setAutoPlay(false);
                }
            }
        });

        // Tapping anywhere on the overlay hides it.
        frBuyTicket.setOnClickListener(v -> {
            frBuyTicket.setVisibility(View.GONE);
        });
        tvBuyTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the overlay through its own click handler before opening the purchase
                // screen.
                frBuyTicket.performClick();
                PurchaseActivity.startActivity(getActivity());
            }
        });
    }

    /**
     * Replaces listData with the stored play list and shows or hides the play-all button and
     * column header to match; the previous list object is cleared before it is replaced.
     */
    private void getSongList() {
        if (listData == null) {
            listData = new ArrayList<>();
        } else {
            listData.clear();
        }

        listData = playListPreference.getPlayList();
        reserveSongAdapter.updateData(listData, "RESERVE");
        if (listData.size() > 0) {
            frPlayAll.setVisibility(View.VISIBLE);
            llColumn.setVisibility(View.VISIBLE);
            tvPlayAll.setText(listData.size() + "곡 전체 시작");
        } else {
            // An empty play list hides the play-all button, the column header and the song count.
            frPlayAll.setVisibility(View.GONE);
            llColumn.setVisibility(View.GONE);
            tvSongCount.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes the activity App reports as the list screen, only when it is a MyListActivity; a
     * null value fails the instanceof test and nothing happens.
     */
    private void closeParent() {
        Activity parent = App.getApp().getMyListActivity();
        if (parent instanceof MyListActivity) {
            parent.finish();
        }
    }

    /**
     * Fetches the user's product info, copies it into App.userInfo and saves it with setUserInfo,
     * then starts playback of mf's first song: commerce users go straight to
     * RealSongPlayerActivity, others through showAd. A session id of "10000" returns without a
     * request. App.userInfo must be set before this is called.
     */
    public static void getProductInfo(Context context) {
        ApiClient apiClient = new ApiClient(context);
        String strSessID = App.userInfo.getSessId();
        if (strSessID.equals("10000")) {
            return;
        } else {
            apiClient.getProductInfo(strSessID, new ApiCallback() {
                @Override
                public void onComplete() {
                    super.onComplete();
                }

                @Override
                public void onSuccess(ApiResult result) {
                    // Only the first row of the first result set is used; an empty result changes
                    // nothing and starts no playback.
                    ArrayList<HashMap<String, String>> listData = result.getResult(0);
                    if (listData.size() > 0) {
                        try {
                            App.userInfo.custNo = listData.get(0).get("custNo");
                            App.userInfo.autoSettleSts = listData.get(0).get("autoSettleSts");
                            App.userInfo.ishm = listData.get(0).get("ishm");
                            // remainDay is parsed only when present; otherwise the previous value
                            // is kept and saved again below. A non-numeric value throws into the
                            // catch, and nothing after it runs.
                            if (!TextUtils.isEmpty(listData.get(0).get("remainDay"))) {
                                App.userInfo.remainDay = Integer.valueOf(listData.get(0).get("remainDay"));
                            }
                            App.userInfo.isinapp = listData.get(0).get("isinapp");

                            App.userInfo.setUserInfo(context, "custNo", App.userInfo.custNo);
                            App.userInfo.setUserInfo(context, "autoSettleSts", App.userInfo.autoSettleSts);
                            App.userInfo.setUserInfo(context, "ishm", App.userInfo.ishm);
                            App.userInfo.setUserInfo(context, "remainDay", Integer.toString(App.userInfo.remainDay));
                            App.userInfo.setUserInfo(context, "isinapp", App.userInfo.isinapp);

                            // Needs mf to be a live fragment with at least one song; otherwise the
                            // exception is caught and logged and no playback starts.
                            if (App.userInfo.isCommerseUser()) {
                                App.showToast("첫번째 곡부터 재생합니다.");
                                RealSongPlayerActivity.startActivity(context, mf.listData.get(0));
                            } else {
                                MainActivity.activityMain.showAd(mf.getContext(), mf.listData.get(0));
                                App.showToast("첫번째 곡부터 재생합니다.");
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
    }
}
