/*
 * Shows the user's liked songs in a list, lets each row's bottom-sheet menu either close the
 * parent list screen or remove the song, and can queue every listed song into the local play list.
 * initMembers creates the shared request map, row list and clients; initViews builds the adapter
 * and starts the load; initEventListener wires the menu callback and the play-all button. listData
 * is the state every part shares: the load appends server rows to it, the delete command removes
 * rows from it, play-all reads it, and setUI picks which views to show from its size.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.Preference.PlayListPreference;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class MyLikeFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ApiClient apiClient;

    private HashMap<String, String> requestMap;
    /**
     * Rows currently shown, each a string map from the server; its size drives setUI and the count
     * labels, and menu results are matched back to a row by its "pro" value.
     */
    private ArrayList<HashMap<String, String>> listData;
    /**
     * Local play list store that the play-all button appends rows to.
     */
    private PlayListPreference playListPreference;

    private BaseMyListAdapter likeSongAdapter;

    private FrameLayout frPlayAll;
    private RecyclerView rv;
    private LinearLayout llColumn, llAutoPlay;
    private TextView tvSongCount, tvPlayAll, tvNodata;

    private ImageView ivPlayAll;

    /**
     * Menu result handler, set in initEventListener and read by the row click listener at tap
     * time, so it must be set before any row is tapped.
     */
    private BottomSheetCallback mCallback;

    public static MyLikeFragment newInstance() {
        MyLikeFragment fragment = new MyLikeFragment();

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
        // Created only when absent, so a repeated call keeps their contents, while apiClient and
        // playListPreference are replaced on every call.
        if (requestMap == null)
            requestMap = new HashMap<>();

        if (listData == null)
            listData = new ArrayList<>();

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
        ivPlayAll = findViewById(R.id.ivPlay);
        tvNodata = findViewById(R.id.tvNodata);
        llAutoPlay = findViewById(R.id.llAutoPlay);

        // The shared layout's auto-play row stays hidden on this screen.
        llAutoPlay.setVisibility(View.GONE);

        // The play-all icon becomes the add icon, because the button appends songs to the play
        // list rather than playing them.
        ivPlayAll.setBackgroundResource(R.drawable.outline_ic_add_sm_20_px);

        likeSongAdapter = new BaseMyListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(View view, HashMap<String, String> item, int position) {
                try {
                    // Tags the row map itself with type LIKE, then hands that same map to the menu
                    // under the "songinfo" key.
                    item.put("type", "LIKE");

                    Bundle bundle = new Bundle(1);
                    ArrayList<HashMap<String, String>> menuList = new ArrayList<>();

                    // mCallback is read here when the row is tapped, not when the adapter is
                    // built, so it picks up the handler assigned in initEventListener.
                    BottomMenuFragment bottomFragment = new BottomMenuFragment(mCallback);

                    bundle.putSerializable("songinfo", item);
                    bottomFragment.setArguments(bundle);
                    bottomFragment.show(getActivity().getSupportFragmentManager(), bottomFragment.getTag());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });

        rv.setAdapter(likeSongAdapter);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new VerticalSpaceDecoration(32));

        // Requests page 1 with a row count of 100 using the stored session id; this fragment never
        // asks for a later page.
        requestMap.put("sessId", App.userInfo.getSessId());
        requestMap.put("pageNo", "1");
        requestMap.put("rowCnt", "100");

        // listData is appended to by the load, so it is cleared first or the songs from an earlier
        // view would appear twice.
        listData.clear();
        getLikeSongList(requestMap);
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
                HashMap<String, String> selectedItem = null;
                int index = 0;

                // Finds the shown row whose "pro" value equals the menu item's; the first match
                // wins, and if none matches the command is ignored.
                for (int i = 0; i < listData.size(); i++) {
                    if (listData.get(i).get("pro").equals(item.get("pro"))) {
                        selectedItem = listData.get(i);
                        index = i;
                        break;
                    }
                }

                if (selectedItem == null)
                    return;

                // P closes the parent list screen and DD deletes the liked song; any other command
                // does nothing.
                switch (item.get("cmd")) {
                    case "P":
                        closeParent();

                        break;
                    case "DD":
                        // Order matters: the row is read for the server call before remove(index),
                        // since after removal that index points at the next row or past the end.
                        // Example: with rows A, B, C and index 1, B is sent with flag DEL, then
                        // dropped, leaving A, C, and setUI shows a count of 2.
                        likeSongAdapter.deleteItem(index);
                        setLikeSongUpdate(listData.get(index), "DEL");
                        listData.remove(index);

                        setUI();

                        break;
                }
            }
        };

        // Play-all asks for confirmation first, then appends every shown row, in list order, to
        // the end of the local play list and shows a toast.
        frPlayAll.setOnClickListener(v -> {
            try {
                CustomDialog.showDialogOneText(getActivity(), "애창곡을 전체\n예약하시겠습니까?", "확인", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();

                        for (int i = 0; i < listData.size(); i++) {
                            HashMap<String, String> item = listData.get(i);
                            playListPreference.addToLast(item);
                        }

                        App.showToast("전체 예약 되었습니다.");
                    }
                }, "취소", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                Logger.e(e, false);
            }


        });
    }

    private void getLikeSongList(HashMap<String, String> requestMap) {
        // Progress shown here is hidden again in onComplete.
        App.getApp().showProgress(getActivity(), false);

        if (apiClient == null)
            apiClient = new ApiClient(getActivity());

        apiClient.getLikeSongList(requestMap, new ApiCallback() {
            @Override
            public void onSuccess(ApiResult res) {
                ArrayList<HashMap<String, String>> rList = res.getResult(0);

                // Rows are added only when the server reports a count above zero; otherwise setUI
                // just reflects the current list and shows the empty state if it holds no rows.
                if (res.getResultCount() > 0) {
                    try {
                        listData.addAll(rList);
                        likeSongAdapter.updateData(listData, "LIKE");

                        tvSongCount.setText(listData.size() + "곡");
                        tvSongCount.setVisibility(View.VISIBLE);

                        setUI();
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                } else {
                    setUI();
                }
            }

            @Override
            public void onFailure(ApiResult res, String resultCode, String resultMsg) {
                // On failure the list keeps whatever it already had, and setUI shows the matching
                // state.
                setUI();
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


    /**
     * Sends a like change for one row; the flag is put into the given map itself before it is
     * sent, and in the delete path that map is the row's own.
     */
    private void setLikeSongUpdate(HashMap<String, String> requestMap, String flag) {
        if (apiClient == null)
            apiClient = new ApiClient(getActivity().getApplicationContext());

        requestMap.put("flag", flag);

        apiClient.setLikeSongUpdate(requestMap, new ApiCallback() {
            @Override
            public void onSuccess(ApiResult res) {
                res.getResult(0);
                res.getResultCount();
            }

            @Override
            public void onFailure(ApiResult res, String resultCode, String resultMsg) {
                // The server's message is shown to the user; by this point the row has already
                // been removed from the local list.
                App.showToast(resultMsg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Finishes the list screen registered in App only when it is a MyListActivity; a null or any
     * other activity is left alone.
     */
    private void closeParent() {
        Activity activity = App.getApp().getMyListActivity();

        if (activity instanceof MyListActivity) {
            activity.finish();
        }
    }

    private void setUI() {
        // Example: with 3 rows the list, column header and play-all button are shown and both
        // labels get the count 3 with the song suffix; with 0 rows only the no-data text is
        // visible.
        if (listData.size() > 0) {
            frPlayAll.setVisibility(View.VISIBLE);
            llColumn.setVisibility(View.VISIBLE);
            rv.setVisibility(View.VISIBLE);
            tvNodata.setVisibility(View.GONE);

            tvPlayAll.setText(listData.size() + "곡 전체 예약");
            tvSongCount.setText(listData.size() + "곡");
        } else {
            frPlayAll.setVisibility(View.GONE);
            llColumn.setVisibility(View.GONE);
            rv.setVisibility(View.GONE);
            tvNodata.setVisibility(View.VISIBLE);
        }
    }
}
