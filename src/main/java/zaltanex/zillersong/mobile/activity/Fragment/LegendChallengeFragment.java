/*
 * Shows a paged list of legend challenges that switches between the "PICK" and "NOW" list types
 * through two toggle frames. Resuming the fragment, tapping a toggle, or scrolling to the bottom
 * each sets the page number and calls getLegendChallengeList. That method sends the session id,
 * list type, page and a row count of 20 through ApiClient. Its callbacks replace the rows for page
 * 1 and append them for later pages. The fields nPageNo, isLoading, isLastPage and nRequestSeq are
 * shared by the listeners and the callbacks, and each request carries a sequence number so only
 * the newest response changes that state or the list.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Activity.ChallengeDetailActivity;
import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Adapter.LegendChallengeListAdapter;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class LegendChallengeFragment extends BaseFragment {
    private RecyclerView rv;
    private FrameLayout frPopular;
    private FrameLayout frNew;

    private ApiClient apiClient;
    private LegendChallengeListAdapter legendChallengeListAdapter;
    /**
     * Page 1 replaces the adapter contents and every later page is appended. The counter grows on
     * scrolling, goes back to 1 on a type switch and on resume, and steps back after a failed request.
     */
    private int nPageNo = 1;
    /**
     * List type sent with each request; frPopular switches it to "NOW" and frNew switches it back
     * to "PICK".
     */
    private String listType = "PICK";
    /** True while the latest request is in flight; blocks further scroll requests. */
    private boolean isLoading = false;
    /** True once a page came back with fewer than 20 rows; cleared when page 1 is requested. */
    private boolean isLastPage = false;
    /** Incremented per request so responses to superseded requests are ignored. */
    private int nRequestSeq = 0;
    /**
     * One map is reused for every request, and each call overwrites the same four keys, so nothing
     * carries over from an earlier page.
     */
    private HashMap<String, String> requestMap = null;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public LegendChallengeFragment() {
        // Required empty public constructor
    }

    public static LegendChallengeFragment newInstance() {
        LegendChallengeFragment fragment = new LegendChallengeFragment();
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
        return inflater.inflate(R.layout.fragment_legend_challenge, container, false);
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
        // Keeps an existing map if initMembers runs again.
        if (requestMap == null) {
            requestMap = new HashMap<>();
        }

        apiClient = new ApiClient(getActivity());
    }

    @Override
    protected void initViews() {
        rv = findViewById(R.id.rv);
        frPopular = findViewById(R.id.frPopular);
        frNew = findViewById(R.id.frNew);

        // A tapped row's map is handed to the detail screen, and an exception from starting it is
        // logged rather than thrown.
        legendChallengeListAdapter = new LegendChallengeListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(View view, HashMap<String, String> item, int position) {
                try {
                    ChallengeDetailActivity.startActivity(LegendChallengeFragment.this.getActivity(), item);
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }
        });
        rv.setAdapter(legendChallengeListAdapter);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new VerticalSpaceDecoration(32));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches page 1 again on every resume, with whatever list type is current at that moment.
        nPageNo = 1;
        getLegendChallengeList();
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
                // canScrollVertically(1) is false once the list sits at its bottom edge. Every
                // scroll callback there advances the page and requests it, unless a request is
                // still in flight or the last page has been reached.
                if (!rv.canScrollVertically(1) && !isLoading && !isLastPage) {
                    nPageNo++;
                    getLegendChallengeList();
                }
            }
        });

        // Only one toggle is visible at a time, so hiding the tapped one and showing the other
        // flips the choice; the restart at page 1 also takes a new sequence number, so a response
        // still pending for the old type is dropped.
        frPopular.setOnClickListener(v -> {
            frNew.setVisibility(View.VISIBLE);
            frPopular.setVisibility(View.GONE);

            listType = "NOW";
            nPageNo = 1;
            getLegendChallengeList();
        });

        // Mirror of the frPopular handler: switches back to "PICK" and restarts from page 1.
        frNew.setOnClickListener(v -> {
            frNew.setVisibility(View.GONE);
            frPopular.setVisibility(View.VISIBLE);

            listType = "PICK";
            nPageNo = 1;
            getLegendChallengeList();
        });
    }

    @Override
    protected void onArgumentReceive(Bundle bundle) {
    }

    private void getLegendChallengeList() {
        // Creates the client here if there is none yet.
        if(apiClient ==null){
            apiClient = new ApiClient(getActivity());
        }

        new HashMap<>();
        requestMap.put("sessId", App.userInfo.getSessId());
        requestMap.put("listType",listType);
        // The page goes out as text, e.g. nPageNo 3 becomes "3".
        requestMap.put("pageNo", Integer.valueOf(nPageNo).toString());
        requestMap.put("rowCnt", "20");

        // Page 1 clears the last-page flag so a type switch or resume can page again after an
        // earlier short page.
        if (nPageNo == 1) {
            isLastPage = false;
        }
        isLoading = true;
        // Sequence and page are captured per request, e.g. page 3 goes out as seq 4, then a toggle
        // tap sends page 1 as seq 5; when seq 4 answers, 4 != 5, so its rows are not appended to
        // the new list.
        final int requestSeq = ++nRequestSeq;
        final int requestPage = nPageNo;

        apiClient.getLegendChallengeList(requestMap, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult result) {
                // A stale response returns before clearing isLoading, so the flag stays set until
                // the newest request answers.
                if (requestSeq != nRequestSeq) {
                    return;
                }
                isLoading = false;
                ArrayList<HashMap<String, String>> list = result.getResult(0);
                // Fewer than 20 rows marks the end; a full page of exactly 20 lets one more
                // request run, which then comes back short or empty.
                if (list.size() < 20) {
                    isLastPage = true;
                }
                // An empty later page leaves the adapter untouched, so the rows already shown stay
                // visible. An empty first page clears the rows.
                if (list.size() > 0) {
                    try {
                        if(requestPage == 1){
                            legendChallengeListAdapter.updateData(list);
                            // Replacing the rows also scrolls back to the top.
                            rv.smoothScrollToPosition(0);
                        }else{
                            legendChallengeListAdapter.appendData(list);
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                } else if (requestPage == 1) {
                    try {
                        legendChallengeListAdapter.updateData(list);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

            }
            @Override
            public void onFailure(ApiResult result, String sDetailCode, String message) {
                if (requestSeq != nRequestSeq) {
                    return;
                }
                isLoading = false;
                // A failed later page steps the counter back, e.g. page 3 fails, nPageNo becomes
                // 2, and the next bottom scroll asks for 3 again.
                if (requestPage > 1) {
                    nPageNo = requestPage - 1;
                }
                // The server message is shown only while the fragment has a context and the
                // message is present.
                if (getContext() != null && message != null) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Exception ex) {
                // Errors are logged for every response, but only the newest request clears loading
                // or steps the page back.
                if (requestSeq == nRequestSeq) {
                    isLoading = false;
                    if (requestPage > 1) {
                        nPageNo = requestPage - 1;
                    }
                }
                Logger.e(ex);
            }
        });
    }

}
