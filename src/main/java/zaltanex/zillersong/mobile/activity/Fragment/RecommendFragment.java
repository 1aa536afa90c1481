/*
 * A fragment that shows one recommendation category: a coloured title bar and a paged list of
 * songs fetched from the server. The arguments bundle supplies the category map ("title", "seq",
 * "singer"), which selects the icon and bar colour and is sent with each list request. Page 1
 * replaces the adapter contents and later pages are appended. Tapping a song opens a
 * BottomMenuFragment with that song. A vertical fling turns into SWIPE_UP or SWIPE_DOWN messages
 * on a static handler that every instance shares.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Adapter.TjSongsListAdapter;
import zaltanex.zillersong.mobile.activity.Annotation.FragmentConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.CHandler;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.OtherUtils;

@FragmentConfig( R.layout.fragment_recommend )
public class RecommendFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so all instances share it, and each newInstance call replaces it; swipe messages
     * from any instance go to whichever handler was passed last.
     */
    public static CHandler mHandler;
    private String mParam1;
    private String mParam2;
    private ViewParent vParent;
    private RecyclerView rv;
    private FrameLayout frNoData;
    private LinearLayout llTitle;
    private NestedScrollView nsv;
    private ImageView ivIcon;
    private TextView tvTitle;
    private String title = "";
    /**
     * Category index parsed from mapData's "seq"; it picks the header styling and is sent as the
     * request's "seq" parameter.
     */
    private int seq = 0;
    private String singer = "";
    /**
     * One-based page number for getRecommendList; the value 1 means the response replaces the
     * list, and any higher value means it is appended.
     */
    private int nPageNo = 1;
    private PointF p1;
    /**
     * Last fling direction seen: 0 before any fling, 1 after a downward swipe, 2 after an upward
     * one.
     */
    private int iUpDown = 0;
    private GestureDetector gestureDetector = null;
    private ArrayList<HashMap<String, String>> listData;
    private HashMap<String, String> mapData;
    private ApiClient apiClient = null;
    private TjSongsListAdapter tjSongsListAdapter;
    private BottomSheetCallback mCallback;

    /**
     * Stores the handler in the shared static field before building the arguments. When mapData is
     * null the bundle stays empty, so onArgumentReceive leaves both data fields null.
     */
    public static RecommendFragment newInstance(HashMap<String, String> mapData,
                                                ArrayList<HashMap<String, String>> listData, CHandler handler) {
        RecommendFragment fragment = new RecommendFragment();
        mHandler = handler;
        Bundle args = new Bundle();
        if(mapData != null) {
            args.putSerializable("MapData", mapData);
            args.putSerializable("ListData", listData);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the arguments bundle wholesale, with no null check, so null values are stored as
     * they are.
     */
    public void setData(HashMap<String, String> mapData,
                        ArrayList<HashMap<String, String>> listData){
        Bundle args = new Bundle();
        args.putSerializable("MapData", mapData);
        args.putSerializable("ListData", listData);
        setArguments(args);
    }

    @Override
    protected void onArgumentReceive(Bundle args) {
        try {
            this.mapData = (HashMap<String, String>) args.getSerializable("MapData");
            this.listData = (ArrayList<HashMap<String, String>>) args.getSerializable("ListData");
        } catch(Exception e) {
            Logger.e(e);
        }
    }

    @Override
    protected void initMembers() {
        p1 = new PointF();
        apiClient = new ApiClient(getContext());
        // The click listener reads mCallback when an item is tapped, not when the listener is
        // built, so it uses whatever callback initEventListener has assigned by then.
        tjSongsListAdapter = new TjSongsListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(View v, HashMap<String, String> item, int position) {
                // Mutates the adapter's own item map, so the "type" entry stays on that row after
                // the menu closes.
                item.put("type", "PS");

                Bundle b = new Bundle(1);
                ArrayList<HashMap<String, String>> al = new ArrayList<>();

                BottomMenuFragment dlg = new BottomMenuFragment(mCallback);
                b.putSerializable("songinfo", item);
                dlg.setArguments(b);
                dlg.show(getActivity().getSupportFragmentManager(), dlg.getTag());
            }
        });
    }


    @Override
    protected void initViews() {
        rv = findViewById( R.id.rv );
        ivIcon = findViewById(R.id.ivIcon);
        tvTitle = findViewById(R.id.tvTitle);
        frNoData = findViewById(R.id.frNoData);
        nsv = findViewById(R.id.nsv);
        llTitle = findViewById(R.id.llTitle);
        // Requires a non-null mapData whose "seq" holds an integer string; otherwise
        // Integer.valueOf or the map lookup throws before the list is requested.
        title = mapData.get("title");
        seq = Integer.valueOf(mapData.get("seq"));
        singer = mapData.get("singer");
        tvTitle.setText(title);

        // Each of seq 0 to 4 picks a matching icon and bar background, e.g. seq 2 gives the
        // analysis icon on the 612e1b bar; any other value keeps the layout's defaults.
        switch (seq){
            case 0:
                ivIcon.setBackgroundResource(R.drawable.outline_ic_album_disabled);
                llTitle.setBackgroundResource(R.drawable.rect_radius_10_solid_28184c);
                break;
            case 1:
                ivIcon.setBackgroundResource(R.drawable.outline_ic_cassette_disabled);
                llTitle.setBackgroundResource(R.drawable.rect_radius_10_solid_61152a);
                break;
            case 2:
                ivIcon.setBackgroundResource(R.drawable.outline_ic_analysis_disabled);
                llTitle.setBackgroundResource(R.drawable.rect_radius_10_solid_612e1b);
                break;
            case 3:
                ivIcon.setBackgroundResource(R.drawable.outline_ic_trophy_disabled);
                llTitle.setBackgroundResource(R.drawable.rect_radius_10_solid_614f1a);
                break;
            case 4:
                ivIcon.setBackgroundResource(R.drawable.outline_ic_favorite_person_disabled);
                llTitle.setBackgroundResource(R.drawable.rect_radius_10_solid_420818);
                break;
        }
        // Marquee scrolling on the title starts only once tvTitle is selected, which happens after
        // a non-empty page arrives.
        OtherUtils.setMarquee(tvTitle);

        getRecommendList(seq);
    }

    @Override
    protected void initEventListener() {
        // Nested scrolling is turned off so the enclosing NestedScrollView scrolls the list
        // together with the header instead of the RecyclerView scrolling by itself.
        rv.setAdapter(tjSongsListAdapter);
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.addItemDecoration(new VerticalSpaceDecoration(32));

        // If the list cannot scroll further down at this point, the page number is raised (1 to 2)
        // and another page is requested, so its rows are appended rather than replacing the list.
        if (!rv.canScrollVertically(1)) {
            nPageNo += 1;
            getRecommendList(seq);
        }

        // All three callbacks are empty, so confirming or cancelling in the bottom menu has no
        // effect in this fragment.
        mCallback = new BottomSheetCallback() {
            @Override
            public void onClickCancel() {
            }

            @Override
            public void onClickOk() {
            }

            @Override
            public void onClickWithMap(HashMap<String, String> tagMap) {
            }
        };

        // Consume every touch on the title bar
        llTitle.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Every gesture callback returns true, so the detector consumes the whole gesture stream
        // that it receives.
        gestureDetector = new GestureDetector( getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    float diffAbs = Math.abs(e1.getX() - e2.getY());
                    float diff = Math.abs(e1.getY() - e2.getY());
                    Toast.makeText(getContext(),"onFling", Toast.LENGTH_SHORT).show();
                    // A fling counts as vertical only when the pointer travels more than 120 px
                    // and the vertical speed exceeds 200 px/s. For example, a fling from y=500 to
                    // y=700 at 900 px/s sends SWIPE_DOWN and sets iUpDown to 1.
                    if  (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 200) {
                        mHandler.sendEmptyMessage(CHandler.SWIPE_DOWN);
                        iUpDown = 1;
                        Toast.makeText(getContext(),"Swipe Down", Toast.LENGTH_SHORT).show();
                        return true;
                    } else if  (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200) {
                        mHandler.sendEmptyMessage(CHandler.SWIPE_UP);
                        iUpDown = 2;
                        Toast.makeText(getContext(),"Swipe UP", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } catch (Exception e) {
                    ;
                }
                return true;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach( context );
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {

        }
    }

    /**
     * Ignores the call unless both arguments are non-null and the list is non-empty. The old list
     * is cleared in place before the reference is replaced and the adapter is refilled.
     */
    public void updateData(HashMap<String, String> mapData,
                           ArrayList<HashMap<String, String>> listData){
        if(listData != null && listData.size() != 0 && mapData != null){
            if(this.listData != null)
                this.listData.clear();
            this.mapData = mapData;
            this.listData = listData;
            tjSongsListAdapter.updateData(listData);
        }
    }

    public interface iSwipeGesture {
        public void onSwipeUp();
        public void onSwipeDown();
    }

    /**
     * Builds the request from the current fields (session id, nPageNo, 10 rows, singer, seq), so
     * nPageNo must be set before calling. Results are delivered asynchronously to the callbacks
     * below.
     */
    private void getRecommendList(final int seq) {
        if(apiClient == null)
            apiClient = new ApiClient(getActivity());
        HashMap<String, String> param = new HashMap<>();
        param.put( "sessId", App.userInfo.getSessId() );
        param.put( "pageNo", Integer.toString( nPageNo ) );
        param.put("rowCnt", "10");
        param.put("singer", singer);
        param.put("seq", Integer.toString(seq));

        apiClient.getRecommendList( param, new ApiCallback() {
            @Override
            public void onSuccess( ApiResult result ) {
                // Result set 0 is read before the count check, so it may be empty or absent when
                // the count is zero.
                ArrayList<HashMap<String, String>> al = result.getResult( 0 );     // 곡 정보

                if ( result.getResultCount() > 0 ) {
                    try {
                        // The same nPageNo field is read when the response arrives, so it decides
                        // between replace and append at that moment.
                        if ( nPageNo == 1 )
                            tjSongsListAdapter.updateData( al );
                        else
                            tjSongsListAdapter.appendData( al );
                        rv.setVisibility(View.VISIBLE);
                        frNoData.setVisibility(View.GONE);
                        tvTitle.setSelected(true);
                    } catch ( Exception e ) {
                        Logger.e( e );
                    }
                } else {
                    // An empty response hides the list and shows the no-data frame, even for a
                    // later page that returned no rows.
                    rv.setVisibility(View.GONE);
                    frNoData.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onError( Exception e ) {
                Logger.e( e );
            }
            @Override
            public void onFailure( ApiResult result, String resultMsg, String errCode ) {
                // Failures are ignored here, so the list and the no-data frame keep their current
                // visibility.
                ;
            }
            @Override
            public void onComplete() {
                super.onComplete();
                // Only the request for category 4 hides the app-wide progress indicator;
                // completions for seq 0 to 3 leave it showing.
                if(seq == 4)
                    App.getApp().hideProgress();
            }
        });
    }

}
