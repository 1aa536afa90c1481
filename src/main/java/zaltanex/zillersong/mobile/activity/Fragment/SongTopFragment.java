/*
 * Shows a paged list of popular songs filtered by an age band and a gender, each picked from its
 * own popup anchored on tvSp1 or tvSp2. initViews fills both option lists, wires the popups and
 * the adapter, puts fixed fields into requestMap, then loads page 1. loadSongList encodes the two
 * selections into the "agType" entry and restarts at page 1. Scrolling to the bottom writes the
 * next page number into requestMap and appends the result. requestMap is shared by all requests;
 * getSongList reads "pageNo" from it to decide whether to show progress. onError and onFailure
 * roll nPageNo back for a failed appended page.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Adapter.BaseSongsListAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.BaseSpinnerAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.DensityUtil;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class SongTopFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static SongTopFragment newInstance() {
        return new SongTopFragment();
    }

    //연결 전문 클래스
    private HashMap<String, String> requestMap;

    //============ 파라메터 변수들 ================================================================//
    private String mParam1;
    private String mParam2;

    //============ 뷰 선언 ======================================================================//
    private RecyclerView rv;
    private Spinner sp1;
    private Spinner sp2;
    private TextView tvSp1;
    private TextView tvSp2;
    /**
     * Option lists whose index is the selection value: listSpAge has 7 entries (0 = all, 1..6 =
     * decades), listSpGender has 3 (all, male, female).
     */
    private ArrayList<HashMap<String, String>> listSpAge;
    private ArrayList<HashMap<String, String>> listSpGender;
    private ListPopupWindow popupAge;
    private ListPopupWindow popupGender;
    private BottomSheetCallback mCallback;
    //============ 네트워킹 관련 ================================================================//
    private ApiClient apiClient;
    /**
     * Sent to the server as "listType", passed to the adapter, and added to a tapped row's map.
     */
    private String type = "PS";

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
        return inflater.inflate(R.layout.fragment_song_top, container, false);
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
    protected void onArgumentReceive(Bundle bundle) {
    }

    @Override
    protected void initMembers() {
        if (requestMap == null) {
            requestMap = new HashMap<String, String>();
        }

        // Created here but filled in initViews, which appends to them, so initMembers must run
        // before initViews.
        if (listSpAge == null) {
            listSpAge = new ArrayList<>();
        }
        if (listSpGender == null) {
            listSpGender = new ArrayList<>();
        }
        apiClient = new ApiClient(getActivity());
    }

    @Override
    protected void initViews() {

        rv = findViewById(R.id.rv);
        sp1 = findViewById(R.id.sp1);
        sp2 = findViewById(R.id.sp2);
        tvSp1 = findViewById(R.id.tvSp1);
        tvSp2 = findViewById(R.id.tvSp2);

        HashMap<String, String> hashMap;
        // Index 0 is the "all" label; any other index n becomes n followed by "0대", for example 3
        // gives "30대".
        for (int nIndex = 0; nIndex < 7; nIndex++) {
            hashMap = new HashMap<>();
            if (nIndex == 0) {
                hashMap.put("title", "전체");
            } else {
                hashMap.put("title", String.valueOf(nIndex) + "0대");
            }
            listSpAge.add(hashMap);
        }

        for (int nIndex = 0; nIndex < 3; nIndex++) {
            hashMap = new HashMap<>();
            switch (nIndex) {
                case 0:
                    hashMap.put("title", "전체");
                    break;
                case 1:
                    hashMap.put("title", "남성");
                    break;
                case 2:
                    hashMap.put("title", "여성");
                    break;
            }
            listSpGender.add(hashMap);
        }

        baseSpinnerAdapter1 = new BaseSpinnerAdapter(getContext(), listSpAge, nSelAge);
        popupAge = new ListPopupWindow(getContext());
        popupAge.setAdapter(baseSpinnerAdapter1);
        popupAge.setAnchorView(tvSp1);
        popupAge.setModal(true);
        popupAge.setVerticalOffset(DensityUtil.dip2px(getContext(), 0));

        baseSpinnerAdapter2 = new BaseSpinnerAdapter(getContext(), listSpGender, nSelGender);
        popupGender = new ListPopupWindow(getContext());
        popupGender.setAdapter(baseSpinnerAdapter2);
        popupGender.setAnchorView(tvSp2);
        popupGender.setModal(true);
        popupGender.setVerticalOffset(DensityUtil.dip2px(getContext(), 0));

        topSongAdapter = new BaseSongsListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(View v, HashMap<String, String> parm, int pos) {
                try {
                    parm.put("type", type);
                    Bundle bundle;
                    ArrayList<String> listSong = new ArrayList<>();
                    bundle = new Bundle(1);
                    BottomMenuFragment bottomMenuFargment = new BottomMenuFragment(mCallback);
                    bundle.putSerializable("songinfo", parm);
                    bottomMenuFargment.setArguments(bundle);
                    bottomMenuFargment.show(getActivity().getSupportFragmentManager(), bottomMenuFargment.getTag());
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }
        }, getViewLifecycleOwner());
        rv.setAdapter(topSongAdapter);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new VerticalSpaceDecoration(32));

        // Every request sends these fixed values. "agType" and "pageNo" are overwritten by
        // loadSongList and by the scroll listener; "rowCnt" asks for 50 rows per page.
        requestMap.put("sessId", "10000");
        requestMap.put("listType", type);
        requestMap.put("genre", "");
        requestMap.put("agType", "");
        requestMap.put("mrType", "");
        requestMap.put("pageNo", Integer.valueOf(nPageNo).toString());
        requestMap.put("rowCnt", "50");

        // Shows the starting labels (index 0 for both), then loadSongList sends "ALLALL" as agType
        // for page 1.
        updateAgeSelection(nSelAge);
        updateGenderSelection(nSelGender);
        loadSongList();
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
        rv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // No last-page flag is kept here, so each scroll event at the bottom while idle
                // asks for the next page, even after empty pages.
                if (!bLoading && !rv.canScrollVertically(1)) {   //세로로 스크롤 끝에 와있는지 체크
                    nPageNo++;
                    // The page number goes into the shared map as text because getSongList and the
                    // request read it from there.
                    requestMap.put("pageNo", Integer.valueOf(nPageNo).toString());
                    getSongList(requestMap, true);
                }
            }
        });
        mCallback = new BottomSheetCallback() {
            @Override
            public void onClickOk() {

            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void onClickWithMap(HashMap<String, String> datamap) {

            }

        };

        tvSp1.setOnClickListener(view -> {
            tvSp1.setBackgroundResource(R.drawable.bg_spinner_base);
            popupAge.show();
        });

        popupAge.setOnDismissListener(() -> {
            tvSp1.setBackgroundResource(R.drawable.rect_radius_4_solid_f23568);
        });

        // Changing a filter always restarts at page 1 with a fresh agType.
        popupAge.setOnItemClickListener((adapterView, view, position, l) -> {
            updateAgeSelection(position);
            loadSongList();
            popupAge.dismiss();
        });

        tvSp2.setOnClickListener(view -> {
            tvSp2.setBackgroundResource(R.drawable.bg_spinner_base);
            popupGender.show();
        });

        popupGender.setOnDismissListener(() -> {
            tvSp2.setBackgroundResource(R.drawable.rect_radius_4_solid_f23568);
        });

        popupGender.setOnItemClickListener((adapterView, view, position, l) -> {
            updateGenderSelection(position);
            loadSongList();
            popupGender.dismiss();
        });
    }

    private BaseSpinnerAdapter baseSpinnerAdapter1;
    private BaseSpinnerAdapter baseSpinnerAdapter2;
    private BaseSongsListAdapter topSongAdapter;
    private int nPageNo = 1;
    /**
     * Set by getSongList and cleared in onComplete; only the scroll listener checks it.
     */
    private boolean bLoading = false;
    /**
     * Index into listSpAge; loadSongList turns it into the age part of agType.
     */
    private int nSelAge = 0;
    private int nSelGender = 0;

    private void updateAgeSelection(int position) {
        nSelAge = position;
        baseSpinnerAdapter1.setSelect(nSelAge);
        tvSp1.setVisibility(View.VISIBLE);
        tvSp1.setText(listSpAge.get(nSelAge).get("title"));
        tvSp1.setBackgroundResource(R.drawable.rect_radius_4_solid_f23568);
    }

    /**
     * The label comes from the switch, not from listSpGender; an index outside 0..2 keeps "전체".
     */
    private void updateGenderSelection(int position) {
        nSelGender = position;
        baseSpinnerAdapter2.setSelect(nSelGender);
        tvSp2.setVisibility(View.VISIBLE);
        String sTitle = "전체";
        switch (nSelGender) {
            case 0:
                sTitle = "전체";
                break;
            case 1:
                sTitle = "남성";
                break;
            case 2:
                sTitle = "여성";
                break;
        }
        tvSp2.setText(sTitle);
        tvSp2.setBackgroundResource(R.drawable.rect_radius_4_solid_f23568);
    }

    /**
     * agType is the gender code followed by the age part. For example, nSelGender 1 and nSelAge 3
     * give "M" + "30" = "M30"; both at 0 give "ALLALL"; nSelGender 2 and nSelAge 0 give "FALL".
     */
    private void loadSongList() {
        nPageNo = 1;

        String sAge;
        String sGender;
        if (nSelAge == 0) {
            sAge = "ALL";
        } else {
            sAge = Integer.toString(nSelAge * 10);
        }
        switch (nSelGender) {
            case 0:
                sGender = "ALL";
                break;
            case 1:
                sGender = "M";
                break;
            case 2:
                sGender = "F";
                break;
            default:
                sGender = "ALL";
        }

        requestMap.put("agType", sGender + sAge);
        requestMap.put("pageNo", Integer.valueOf(nPageNo).toString());
        getSongList(requestMap, false);
    }

    /**
     * bContinues false replaces the list and scrolls to the top; true appends. nReqPage records
     * the page this request was made for, so the error handlers can tell whether a newer request
     * has since changed nPageNo.
     */
    private void getSongList(HashMap<String, String> requestMap, boolean bContinues) {
        bLoading = true;
        final int nReqPage = nPageNo;
        if(requestMap.get("pageNo").equals("1")) {
            App.getApp().showProgress(getActivity(), false);
        }

        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        }

        apiClient.getSongList(requestMap, new ApiCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                // If the result count is 0 for an appended page, the adapter is not touched, so
                // an empty page keeps the rows already shown.
                ArrayList<HashMap<String, String>> obj = result.getResult(0);
                // A fresh load (bContinues false) always replaces the adapter data, even with a
                // count of 0.
                if (result.getResultCount() > 0 || !bContinues) {
                    try {
                        if (!bContinues) {
                            topSongAdapter.updateData(obj, type);
                            // 새 목록은 처음 위치부터 보여준다
                            rv.scrollToPosition(0);
                        } else {
                            topSongAdapter.appendData(obj, type);
                        }
                    } catch (Exception ex) {
                        Logger.e(ex);
                    }
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                App.getApp().hideProgress();
                // Cleared after hiding progress, so the next bottom scroll can request another
                // page.
                bLoading = false;
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
                // Undoes the increment only if nPageNo still equals the page that failed. For
                // example, if a request for page 3 fails, nPageNo returns to 2 and the next bottom
                // scroll asks for 3 again. If loadSongList has reset it to 1 in the meantime,
                // nothing changes.
                if (bContinues && nPageNo == nReqPage) {
                    nPageNo--;
                }
            }

            @Override
            public void onFailure(ApiResult result, String url, String param) {
                if (bContinues && nPageNo == nReqPage) {
                    nPageNo--;
                }
            }
        });
    }

    /**
     * nAge is an index into listSpAge (0..6). This must only be called after initViews, because it
     * uses baseSpinnerAdapter1, tvSp1 and topSongAdapter.
     */
    public void setAge(int nAge) {
        updateAgeSelection(nAge);
        loadSongList();
    }
}
