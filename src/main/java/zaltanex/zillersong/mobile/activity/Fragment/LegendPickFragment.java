/*
 * Shows a paged list in one of two modes: mode 0 asks for the "PICK" list and any other mode asks
 * for "NOW". The mode goes into the arguments bundle through the constructor, and
 * onArgumentReceive can read it back. initMembers turns it into listType, initViews builds the
 * adapter and fetches page 1, and a scroll at the bottom edge advances nPageNo and fetches the
 * next page. getLegendPickNowList sends the session id, list type, page and a row count of 20,
 * then replaces or appends rows based on nPageNo. Unlike the challenge list, the requests carry no
 * sequence numbers, and isLoading is cleared only in onComplete.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Activity.PickNowDetailActivity;
import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Adapter.LegendPickListAdapter;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class LegendPickFragment extends BaseFragment {
    private RecyclerView rv;
    private LegendPickListAdapter legendPickListAdapter;
    private ApiClient apiClient;
    /**
     * Used both as the page sent and, when a response arrives, to choose between replacing and
     * appending.
     */
    private int nPageNo = 1;
    /** True while a page request is in flight; blocks further scroll requests. */
    private boolean isLoading = false;
    /**
     * Set once a page has fewer than 20 rows and never cleared in this class, so after that this
     * instance sends no more scroll requests.
     */
    private boolean isLastPage = false;
    /**
     * Starting value only; initMembers sets it from nMode.
     */
    private String listType = "PICK";
    private HashMap<String, String> requestMap = null;
    /**
     * 0 selects "PICK" and any other value selects "NOW"; the constructor sets it and
     * onArgumentReceive can read it from a bundle.
     */
    private int nMode ;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_MODE = "mode";

    private String mParam1;
    private String mParam2;

    /**
     * Leaves nMode at 0 unless onArgumentReceive reads it from a bundle.
     */
    public LegendPickFragment() {
        // Required empty public constructor
    }

    /**
     * The mode is also written into the arguments bundle, so a fragment the system rebuilds keeps it.
     */
    public LegendPickFragment(int nMode) {
        this.nMode = nMode;
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, nMode);
        setArguments(args);
    }

    public static LegendPickFragment newInstance(int nMode) {
        LegendPickFragment fragment = new LegendPickFragment(nMode);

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
        return inflater.inflate(R.layout.fragment_legend_pick, container, false);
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
        if (requestMap == null) {
            requestMap = new HashMap<>();
        }

        apiClient = new ApiClient(getActivity());
        // Only 0 gives "PICK", e.g. both 1 and 2 give "NOW".
        if(nMode == 0)
            listType = "PICK";
        else
            listType = "NOW";
    }

    @Override
    protected void initViews() {
        rv = findViewById(R.id.rv);
        legendPickListAdapter = new LegendPickListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(View view, HashMap<String, String> item, int position) {
                try {
                    PickNowDetailActivity.startActivity(LegendPickFragment.this.getActivity(), item);
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }
        });
        rv.setAdapter(legendPickListAdapter);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new VerticalSpaceDecoration(32));

        // Page 1 is fetched during view setup, not on resume, so coming back to the screen keeps
        // the rows already loaded.
        getLegendPickNowList();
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
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // At the bottom edge a scroll callback advances the page and requests it, unless a
                // request is still in flight or the last page has been reached.
                if (!rv.canScrollVertically(1) && !isLoading && !isLastPage) {
                    nPageNo++;
                    getLegendPickNowList();
                }
            }
        });
    }

    @Override
    protected void onArgumentReceive(Bundle bundle) {
        nMode = bundle.getInt(ARG_MODE);
    }

    private void getLegendPickNowList() {
        if(apiClient ==null){
            apiClient = new ApiClient(getActivity());
        }

        new HashMap<>();
        requestMap.put("sessId", App.userInfo.getSessId());
        requestMap.put("listType",listType);
        requestMap.put("pageNo", Integer.valueOf(nPageNo).toString());
        requestMap.put("rowCnt", "20");

        // Blocks scroll requests until onComplete clears it.
        isLoading = true;
        apiClient.getLegendPickNowList(requestMap, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                // This is the only callback that clears the loading flag.
                isLoading = false;
            }

            @Override
            public void onSuccess(ApiResult result) {
                ArrayList<HashMap<String, String>> list = result.getResult(0);
                // Fewer than 20 rows stops further paging, e.g. a page of 7 rows.
                if (list.size() < 20) {
                    isLastPage = true;
                }
                // An empty page leaves the adapter untouched, and that includes an empty page 1.
                if (list.size() > 0) {
                    try {
                        // Reads nPageNo at response time, so page 1 replaces the rows and a later
                        // page such as 2 appends to them.
                        if(nPageNo == 1){
                            legendPickListAdapter.updateData(list);
                        }else{
                            legendPickListAdapter.appendData(list);
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }
            @Override
            public void onFailure(ApiResult result, String sDetailCode, String message) {
                // Steps the page back so the next bottom scroll retries it; no message is shown to
                // the user.
                if (nPageNo > 1) nPageNo--;
            }
            @Override
            public void onError(Exception ex) {
                // Same step-back as onFailure, and the exception is also logged.
                if (nPageNo > 1) nPageNo--;
                Logger.e(ex);
            }
        });
    }

}
