/*
 * Shows one themed song list, fetched in pages of 20 rows and keyed by the seq passed in the
 * intent. onReceiveIntent reads the extras, initViews builds the list and requests page 1, and
 * initEventListener adds a scroll listener that requests the next page when the list reaches its
 * bottom. isLoading stops overlapping requests, an empty page sets isLastPage to stop further
 * paging, and failed requests step the page number back so the same page is asked for again.
 * Tapping a song opens a bottom menu with that song's data.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Adapter.BaseSongsListAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Fragment.BottomMenuFragment;
import zaltanex.zillersong.mobile.activity.Fragment.BottomSheetCallback;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.Logger;

@ActivityConfig(R.layout.activity_when_detail)
public class WhenDetailActivity extends BaseActivity {
    private String TAG = WhenDetailActivity.class.getSimpleName();
    /**
     * The page number starts at 1 and rises by one for each bottom-of-list request.
     */
    private int nPageNo = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private String themeTitle;
    private String title;
    private String seq;
    private String imgUrl;
    private BottomSheetCallback mCallback;
    private TextView tvTitle;
    private RecyclerView rv;
    private LinearLayout llBack;
    private BaseSongsListAdapter whenSongAdapter;
    /**
     * requestMap is created on the first fetch and then reused, so every later request carries the
     * same session, seq and row count.
     */
    private HashMap<String, String> requestMap = null;
    private ImageView ivBg;
    private ApiClient apiClient;


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {

        super.onPause();
    }


    @Override
    protected void onReceiveIntent(Intent intent) {
        // Extras are read only when "title" is present. A missing theme title falls back to the
        // plain title.
        if(intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
            seq = intent.getStringExtra("seq");
            imgUrl = intent.getStringExtra("imgUrl");
            themeTitle = intent.getStringExtra("themeTitle");
            if(themeTitle == null){
                themeTitle = title;
            }
        }
    }


    @Override
    protected void initMembers() {
        apiClient = new ApiClient(this);
    }



    @Override
    protected void initViews() {
        llBack = findViewById(R.id.llBack);
        tvTitle = findViewById(R.id.tvTitle);
        ivBg = findViewById(R.id.ivBg);
        rv = findViewById(R.id.rv);

        // The listener uses mCallback at tap time, so it sees the object that initEventListener
        // set.
        whenSongAdapter = new BaseSongsListAdapter(this, new ItemClickListener<HashMap<String,String>>() {
            @Override
            public void onItemClick(View v, HashMap<String,String> songinfo, int position) {
                try {

                    // The tapped row's own map is tagged with type "GS" and passed whole to the
                    // bottom menu as "songinfo".
                    songinfo.put("type","GS");
                    Bundle args = new Bundle(1);
                    ArrayList<Object> arSongs = new ArrayList<>();

                    BottomMenuFragment bottomMenuFragment = new BottomMenuFragment(mCallback);
                    args.putSerializable("songinfo", songinfo);
                    bottomMenuFragment.setArguments(args);
                    bottomMenuFragment.show(getSupportFragmentManager(), bottomMenuFragment.getTag());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });

        rv.setAdapter(whenSongAdapter);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new VerticalSpaceDecoration(32));

        // The background image and the header come from the intent extras. With no themeTitle
        // extra, the plain title is shown.
        Glide.with(this).load(imgUrl).into(ivBg);
        tvTitle.setText(themeTitle);

        // The first page is requested as soon as the views exist. This also creates requestMap
        // before any scroll can write to it.
        getWhenDetailList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initEventListener() {
        // The bottom menu receives this callback, and all three of its handlers do nothing.
        mCallback = new BottomSheetCallback() {
            @Override
            public void onClickWithMap(HashMap<String, String> values) {
            }

            @Override
            public void onClickOk() {
            }

            @Override
            public void onClickCancel() {
            }
        };
        rv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                 // canScrollVertically(1) is false only at the bottom of the list. For example,
                 // reaching the end of page 2 raises nPageNo to 3 and requests it, unless a
                 // request is still running or an empty page was already returned.
                 if (rv.canScrollVertically(1) == false && !isLoading && !isLastPage) {
                    nPageNo++;
                    requestMap.put("pageNo", Integer.valueOf(nPageNo).toString());
                    getWhenDetailList();
                }
            }
        });

        // 뒤로가기
        llBack.setOnClickListener(v -> {
            finish();
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0, 0 turns off the closing animation for the back key. The header back button
        // calls finish() without this.
        overridePendingTransition(0, 0);
    }

    /**
     * The four map values are copied into extras of the same names. A missing key gives a null
     * extra.
     */
    public static void startActivity(Context context, HashMap<String, String> params) {
        Intent intent = new Intent(context, WhenDetailActivity.class);

        if ( !(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("title", params.get("title"));
        intent.putExtra("seq", params.get("seq"));
        intent.putExtra("imgUrl", params.get("imgUrl"));
        intent.putExtra("themeTitle", params.get("themeTitle"));
        context.startActivity(intent);
    }


    /**
     * Called for page 1 from initViews and for later pages from the scroll listener. The isLoading
     * flag is set here and cleared in each callback except onComplete.
     */
    private void getWhenDetailList() {
        if (apiClient == null) {
            apiClient = new ApiClient(this);
        }

        if (requestMap == null) {
            requestMap = new HashMap<>();
        }
        // The session id is read again on every request, so a changed session is picked up.
        requestMap.put("sessId", App.userInfo.getSessId());



        requestMap.put("seq", seq);
        requestMap.put("pageNo", Integer.valueOf(nPageNo).toString());
        requestMap.put("rowCnt", "20");

        // API 호출
        isLoading = true;
        apiClient.getWhenDetailList(requestMap, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult result) {
                isLoading = false;
                ArrayList<HashMap<String, String>> map = result.getResult(0);
                // An empty page ends paging for good. Later scrolling to the bottom then makes no
                // more requests.
                if (map.size() == 0) {
                    isLastPage = true;
                }

                if (map.size()> 0) {
                    try {
                        // Page 1 replaces the adapter's rows and later pages are appended, both
                        // with the list type "THEME".
                        if (nPageNo == 1) {
                            whenSongAdapter.updateData(map, "THEME");

                        }else{
                            whenSongAdapter.appendData(map, "THEME");
                        }

                    } catch (Exception e) {
                        Logger.e(e);
                    }

                }
            }

            @Override
            public void onFailure(ApiResult result, String code, String msg) {
                isLoading = false;
                // The page number steps back so the next bottom scroll retries the same page. For
                // example, a failed page 3 leaves nPageNo at 2, and the next scroll asks for 3
                // again. Page 1 is never lowered.
                if (nPageNo > 1) {
                    nPageNo--;
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
                isLoading = false;
                if (nPageNo > 1) {
                    nPageNo--;
                }
            }
        });
    }


}
