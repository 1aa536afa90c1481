/*
 * Bottom sheet that lists the songs behind one entry of the user's singing analysis and offers a
 * jump to a related screen. onCreate copies the taste, title and genreCode arguments into mapData.
 * onCreateView builds the views and the list adapter, sets the heading, then requests the list
 * through ApiClient with mapData as the parameters. The success callback rewrites each row's play
 * count and hands the rows to the adapter, and onComplete reveals tvRecommend. Tapping a song
 * opens BottomMenuFragment with that song's map.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Adapter.BaseSongsListAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.Spannable.MultipleSpannableBuilder;

public class BottomAnalysisFragment extends BottomSheetDialogFragment {
    private String TAG = "BottomAnalysisFragment";

    /**
     * Request parameters for getMyAnalisysDetailList; when arguments exist it holds exactly the
     * keys taste, title and genreCode.
     */
    private HashMap<String, String> mapData;
    private String taste = "";
    private String title = "";
    private String genreCode = "";
    private RecyclerView rv;
    private TextView tvTitle;
    private TextView tvRecommend;
    private ImageView ivClose;
    private BaseSongsListAdapter songsListAdapter;
    /**
     * Passed unchanged to the adapter's updateData with every result list.
     */
    private String sType = "COUNT";

    private ApiClient apiClient;

    private BottomSheetCallback mCallback;

    public BottomAnalysisFragment() {
        // Required empty public constructor
    }

    /**
     * Gives the fragment an empty argument Bundle, so onCreate reads "" for taste, title and
     * genreCode, and mapData holds those three empty values.
     */
    public static BottomAnalysisFragment newInstance(String param1, String param2) {
        BottomAnalysisFragment fragment = new BottomAnalysisFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mapData stays null and the three fields keep their "" defaults.
        if (getArguments() != null) {
            taste = getArguments().getString("taste", "");
            title = getArguments().getString("title", "");
            genreCode = getArguments().getString("genreCode", "");

            // Cleared and refilled, so a second onCreate on the same instance replaces the earlier
            // values instead of merging with them.
            if (mapData == null)
                mapData = new HashMap<>();
            mapData.clear();
            mapData.put("taste", taste);
            mapData.put("title", title);
            mapData.put("genreCode", genreCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_bottom_analysis, container, false);
        rv = v.findViewById(R.id.rv);
        tvTitle = v.findViewById(R.id.tvTitle);
        ivClose = v.findViewById(R.id.ivClose);
        tvRecommend = v.findViewById(R.id.tvRecommend);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tvRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Taste "PS" calls startMainActivitySingleTopSearch with title; any other
                    // value calls startMainActivitySingleTopSongGenre with genreCode.
                    if (taste.equals("PS")) {
                        MainActivity.startMainActivitySingleTopSearch(getActivity(), title);
                    }else{
                        MainActivity.startMainActivitySingleTopSongGenre(getActivity(), genreCode);
                    }
                }catch(Exception e){
                    Logger.e(e);
                }
            }
        });
        songsListAdapter = new BaseSongsListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(View v, HashMap<String, String> item, int position) {
                try {
                    // Marks the clicked song map with type "PS" before handing it to
                    // BottomMenuFragment under "songinfo".
                    item.put("type", "PS");
                    Bundle bundle = new Bundle(1);
                    ArrayList<String> list = new ArrayList<>();
                    // mCallback is read at click time, by which point onCreateView has already
                    // assigned it further down.
                    BottomMenuFragment bottomSheetDialogFragment = new BottomMenuFragment(mCallback);
                    bundle.putSerializable("songinfo", item);
                    bottomSheetDialogFragment.setArguments(bundle);
                    bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });

        rv.setAdapter(songsListAdapter);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new VerticalSpaceDecoration(32));
        String streamMsg = "";
        // With taste "PS" and title "X", the heading reads "내가 많이 부른 #X 노래"; other tastes omit the
        // trailing " 노래". The "#" + title part is the span target given to addSpan.
        streamMsg = "내가 많이 부른 #" + title;
        if (taste.equals("PS")) {
            streamMsg += " 노래";
        }

        tvTitle.setText(MultipleSpannableBuilder.create(streamMsg)
                .addSpan("#" + title, Color.WHITE, "#f23568", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());


        // All three methods are empty, so choices reported back by BottomMenuFragment cause
        // nothing in this sheet.
        mCallback = new BottomSheetCallback(){

            @Override
            public void onClickWithMap(HashMap<String, String> response) {

            }

            @Override
            public void onClickOk() {

            }

            @Override
            public void onClickCancel() {

            }
        };
        // Started last, so the adapter and tvRecommend already exist when the callbacks touch
        // them.
        getMyAnalysisDetailList();

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The window and, on show, the design_bottom_sheet frame are both made transparent, so
        // only the inflated layout's own background is drawn.
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    //상태를 항상 확장되게
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    // Skipping the collapsed state and turning off dragging keep the sheet fully
                    // open and stop a swipe from closing it; ivClose calls dismiss.
                    bottomSheetBehavior.setSkipCollapsed(true);
                    bottomSheetBehavior.setDraggable(false);

                }
            }
        });

        return bottomSheetDialog;
    }

    private int getBottomSheetDialogDefaultHeight() {
        // Full window height: for a 2000-pixel window this returns 2000 * 100 / 100 = 2000.
        return getWindowHeight() * 100 / 100;
    }

    private int getWindowHeight() {
        // The context is cast to Activity, so the fragment must be attached to an Activity;
        // heightPixels comes from the default display.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setUI() {

    }

    private void getMyAnalysisDetailList() {
        // Created on the first request and reused afterwards for this fragment.
        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());

        }

        HashMap<String, String> mapParam = new HashMap<>();
        apiClient.getMyAnalisysDetailList(mapData, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                tvRecommend.setVisibility(View.VISIBLE);
            }


            @Override
            public void onSuccess(ApiResult result) {
                HashMap<String, String> map = new HashMap<>();
                // Only the first result set is used, and an empty list leaves the adapter
                // untouched.
                ArrayList<HashMap<String, String>> list = result.getResult(0);
                if (list.size() > 0) {
                    try {
                        for (int i = 0; i < list.size(); i++) {
                            // Each row map is changed in place: playCnt "12" becomes commingDate
                            // "12회".
                            String playCnt = list.get(i).get("playCnt");
                            list.get(i).put("commingDate", playCnt + "회");
                        }
                        // Rows get background #2a2a2a and are passed with sType "COUNT"; any
                        // exception in the loop or the update is logged and not rethrown.
                        songsListAdapter.setBgColor(Color.parseColor("#2a2a2a"));
                        songsListAdapter.updateData(list, sType);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }

            }

            @Override
            public void onFailure(ApiResult result, String errorCode, String errorMessage) {
                // Server-reported failures show errorMessage as a toast, while exceptions go only
                // to the log.
                App.showToast(errorMessage);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    public void onButtonPressed(Uri uri) {

    }

}
