/*
 * Shows the user's recently played songs in a list without delete or play-all, whose row menu can
 * only close the parent list screen. initMembers creates the request map, row list and API client;
 * initViews hides the parts of the shared layout this list does not use, builds the adapter and
 * starts the load; initEventListener sets the menu callback. A load that returns rows replaces
 * listData and pushes it to the adapter.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Activity.MyListActivity;
import zaltanex.zillersong.mobile.activity.Adapter.BaseMyListAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class MyRecentFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ApiClient apiClient;

    private HashMap<String, String> requestMap;
    /**
     * Rows from the latest load that returned any; replaced, not appended, on each such load.
     */
    private ArrayList<HashMap<String, String>> listData;

    private BaseMyListAdapter recentSongAdapter;

    private FrameLayout frPlayAll;
    private RecyclerView rv;
    private LinearLayout llColumn, llAutoPlay;
    private TextView tvSongCount, tvPlayAll, tvKey, tvTempo;

    /**
     * Menu result handler, set in initEventListener and read when a row is tapped.
     */
    private BottomSheetCallback mCallback;

    public static MyRecentFragment newInstance() {
        MyRecentFragment fragment = new MyRecentFragment();

        return fragment;
    }

    @Override
    protected void onArgumentReceive(Bundle bundle) {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initMembers() {
        // Created only when absent, so a repeated call keeps their contents, while the API client
        // is replaced each time.
        if (requestMap == null)
            requestMap = new HashMap<>();

        if (listData == null)
            listData = new ArrayList<>();

        apiClient = new ApiClient(getActivity());
    }

    @Override
    protected void initViews() {
        rv = findViewById(R.id.rv);
        frPlayAll = findViewById(R.id.frPlayAll);
        tvPlayAll = findViewById(R.id.tvPlayAll);
        tvSongCount = findViewById(R.id.tvSongCount);
        llColumn = findViewById(R.id.llColumn);
        tvKey = findViewById(R.id.tvKey);
        tvTempo = findViewById(R.id.tvTempo);
        llAutoPlay = findViewById(R.id.llAutoPlay);

        // Trims the shared layout for this list: no play-all button, key, tempo or auto-play row,
        // but the column header stays visible.
        frPlayAll.setVisibility(View.GONE);
        llColumn.setVisibility(View.VISIBLE);
        tvKey.setVisibility(View.GONE);
        tvTempo.setVisibility(View.GONE);
        llAutoPlay.setVisibility(View.GONE);

        recentSongAdapter = new BaseMyListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(View view, HashMap<String, String> item, int position) {
                try {
                    // The row map itself is tagged RECENT and handed to the menu under "songinfo";
                    // mCallback is read at tap time.
                    item.put("type", "RECENT");

                    Bundle bundle = new Bundle(1);
                    ArrayList<HashMap<String, String>> menuList = new ArrayList<>();

                    BottomMenuFragment bottomFragment = new BottomMenuFragment(mCallback);

                    bundle.putSerializable("songinfo", item);
                    bottomFragment.setArguments(bundle);
                    bottomFragment.show(getActivity().getSupportFragmentManager(), bottomFragment.getTag());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });

        rv.setAdapter(recentSongAdapter);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new VerticalSpaceDecoration(32));

        // Requests page 1 with a row count of 50; no later page is requested.
        requestMap.put("sessId", App.userInfo.getSessId());
        requestMap.put("pageNo", "1");
        requestMap.put("rowCnt", "50");

        getRecentSongList(requestMap);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initEventListener() {
        mCallback = new BottomSheetCallback() {
            @Override
            public void onClickOk() {

            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void onClickWithMap(HashMap<String, String> item) {
                // Only P is handled: it finishes the list screen registered in App when that is a
                // MyListActivity; other commands, and P with any other activity, do nothing.
                switch (item.get("cmd")) {
                    case "P":
                        Activity activity = App.getApp().getMyListActivity();

                        if (activity instanceof MyListActivity) {
                            activity.finish();
                        }

                        break;
                }
            }
        };
    }

    private void getRecentSongList(HashMap<String, String> requestMap) {
        // Progress shown here is hidden again in onComplete.
        App.getApp().showProgress(getActivity(), false);

        if (apiClient == null)
            apiClient = new ApiClient(getActivity());

        apiClient.getRecentSongList(requestMap, new ApiCallback() {
            @Override
            public void onSuccess(ApiResult res) {
                ArrayList<HashMap<String, String>> rList = res.getResult(0);

                // Nothing is removed from this list, so there is no empty-state switch. With no
                // results the list area simply stays empty, and listData is replaced by each
                // load's rows.
                if (res.getResultCount() > 0) {
                    try {
                        // Cleared only once rows have arrived, so a load that returns none leaves
                        // the earlier rows in place.
                        listData.clear();
                        listData.addAll(rList);
                        recentSongAdapter.updateData(listData, "RECENT");

                        // The count label is set here, because this fragment has no setUI; it
                        // stays as it was when a load returns no rows.
                        tvSongCount.setText(listData.size() + "곡");
                        tvSongCount.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult res, String resultCode, String resultMsg) {

            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();

                App.getApp().hideProgress();
            }
        });
    }
}
