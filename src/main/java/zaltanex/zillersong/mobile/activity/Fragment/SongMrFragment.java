/*
 * Shows a paged song list of list type MRS in one of two modes, PMS and NMS. Two frames switch the
 * mode, and only one of them is visible at a time. initViews sets up the list and the base query,
 * then loads the first PMS page. A tap on a frame switches the mode and reloads from page 1, and
 * scrolling to the bottom appends the next page. getSongList keeps a list generation that only
 * replacing loads raise, so replies for an older list are dropped while appends to the current
 * list still apply.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Adapter.BaseSongsListAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.recyclerviewenhanced.RecyclerTouchListener;

public class SongMrFragment extends BaseFragment {
    private ApiClient apiClient;

    private RecyclerView rv;
    /**
     * Shared query for all requests; mrType selects the mode, and getSongList rewrites pageNo from
     * nPageNo on every request.
     */
    private HashMap<String, String> requestMap;
    private BaseSongsListAdapter mrSongAdapter;
    private FrameLayout frNew;
    private FrameLayout frTop;
    private BottomSheetCallback mCallback;

    private int nPageNo = 1;
    /**
     * Generation of the displayed list, raised by each replacing load; appends reuse the current
     * value.
     */
    private int nListGen = 0;
    /**
     * Set when a request starts and cleared in onComplete only by a reply of the current
     * generation; while set, bottom scrolls start no new load.
     */
    private boolean bLoading = false;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RecyclerTouchListener onTouchListener;

    private String type = "MRS";
    private String mParam1;
    private String mParam2;

    public SongMrFragment() {
    }

    public static SongMrFragment newInstance( ) {
        return new SongMrFragment();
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
        return inflater.inflate(R.layout.fragment_song_mr, container, false);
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
        if (this.requestMap == null) {
            this.requestMap = new HashMap<>();
        }

        apiClient = new ApiClient(getActivity());
    }

    @Override
    protected void initViews() {
        rv = findViewById(R.id.rv);
        frNew = findViewById(R.id.frNew);
        frTop = findViewById(R.id.frTop);

        // A tap writes the type into that row's map and opens the bottom menu with it as songinfo;
        // mCallback is read at tap time, so the callback set later in initEventListener is the one
        // used.
        mrSongAdapter = new BaseSongsListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
            public void onItemClick(View v, HashMap<String, String> list, int position) {
                try {
                    list.put("type", type);
                    Bundle bundle = new Bundle(1);
                    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                    BottomMenuFragment bottomMenuFragment = new BottomMenuFragment(mCallback);
                    bundle.putSerializable("songinfo", list);
                    bottomMenuFragment.setArguments(bundle);
                    bottomMenuFragment.show(getActivity().getSupportFragmentManager(), bottomMenuFragment.getTag());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }
            , getViewLifecycleOwner());

        rv.setAdapter(mrSongAdapter);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new VerticalSpaceDecoration(32));

        // Base query: page 1 with 50 rows. The later PMS entry replaces the NMS one, so the first
        // load is PMS, which matches frTop being the visible frame.
        requestMap.put("sessId", "10000");
        requestMap.put("listType", "MRS");
        requestMap.put("genre", "");
        requestMap.put("agType", "");
        requestMap.put("mrType", "NMS"); // NMS, PMS
        requestMap.put("pageNo", Integer.valueOf(nPageNo).toString());
        requestMap.put("rowCnt", "50");
        frNew.setVisibility(View.GONE);
        frTop.setVisibility(View.VISIBLE);
        requestMap.put("mrType", "PMS"); // NMS, PMS
        getSongList(requestMap, false);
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
            @Override public void onScrollChange(View v, int scrollX, int scrollY, int oldscrollX, int oldscrollY) {
                // A scroll event at the bottom edge requests the next page and appends it, unless a request is still loading.
                if (!bLoading && !rv.canScrollVertically(1)) {
                    // Only bLoading gates this; an empty page does not stop a later bottom scroll
                    // from asking for the next page.
                    nPageNo++;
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
            public void onClickWithMap(HashMap<String, String> map) {

            }
        };

        // The visible frame switches to the other mode: frNew loads PMS and then shows frTop, and
        // frTop loads NMS and then shows frNew. Each tap resets to page 1 and replaces the list.
        frNew.setOnClickListener(v -> {
            nPageNo = 1;
            frNew.setVisibility(View.GONE);
            frTop.setVisibility(View.VISIBLE);
            requestMap.put("mrType", "PMS"); // NMS, PMS
            getSongList(requestMap, false);
        });
        frTop.setOnClickListener(v -> {
            nPageNo = 1;
            frNew.setVisibility(View.VISIBLE);
            frTop.setVisibility(View.GONE);
            requestMap.put("mrType", "NMS"); // NMS, PMS
            getSongList(requestMap, false);
        });
    }

    private void getSongList(HashMap<String, String> requestMap, boolean bContinues) {
        // Progress shows only for page-1 loads, which covers the first load and each mode switch.
        if (nPageNo == 1) {
            App.getApp().showProgress(getActivity(), false);
        }
        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        }

        // pageNo is copied from nPageNo here, so the frame taps only need to reset nPageNo.
        requestMap.put("pageNo", Integer.valueOf(nPageNo).toString());
        // Only replacing loads start a new generation: switching mode while page 2 loads makes
        // that page's reply return early, while appends to the current list keep its generation.
        if (!bContinues) {
            nListGen++;
        }
        final int nGen = nListGen;
        final String mrType = requestMap.get("mrType");
        bLoading = true;
        apiClient.getSongList(requestMap, new ApiCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                if (nGen != nListGen) {
                    return;
                }
                ArrayList<HashMap<String, String>> list = result.getResult(0);
                int nTotalCount = result.getResultCount();

                if (nTotalCount > 0) {
                    try {
                        // PMS rows are shown as "GS", anything else as "NS". mrType is the value
                        // taken when the request was sent.
                        String songType = mrType.equals("PMS") ? "GS" : "NS";
                        // false replaces the list and scrolls to the top, while true appends. A
                        // count of 0 clears the list when replacing and leaves it when appending.
                        if (!bContinues) {
                            mrSongAdapter.updateData(list, songType);
                            rv.scrollToPosition(0);
                        } else {
                            mrSongAdapter.appendData(list, songType);
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                } else if (!bContinues) {
                    mrSongAdapter.updateData(new ArrayList<>(), mrType.equals("PMS") ? "GS" : "NS");
                }
            }

            @Override
            public void onFailure(ApiResult result, String detail, String orgMessage) {

            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Only a reply of the current generation clears bLoading, so an outdated reply
                // cannot unlock paging; progress is hidden for every reply.
                if (nGen == nListGen) {
                    bLoading = false;
                }
                App.getApp().hideProgress();
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });

    }
}
