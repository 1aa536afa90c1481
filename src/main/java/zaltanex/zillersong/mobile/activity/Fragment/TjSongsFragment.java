/*
 * Shows up to three song rows from a list of string maps passed in the argument bundle.
 * onArgumentReceive unpacks the bundle into mapData and listData, and initViews binds three
 * parallel view sets named 01 to 03. initEventListener then calls updateData to fill the rows and
 * attaches tap listeners that open OtherUtils' song menu for entries that are real songs.
 * updateData maps each list index to its view set, fills it or shows its placeholder, and hides
 * the outer rows that have no entry.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Annotation.FragmentConfig;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.OtherUtils;

@FragmentConfig(R.layout.fragment_tj_songs)
public class TjSongsFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Both are filled from the argument bundle; listData holds one map per row, read by the keys
     * "title", "song", "orgkey", "mr", "gender", "ago" and "nodata".
     */
    private HashMap<String, String> mapData;
    private ArrayList<HashMap<String, String>> listData;		// 전달받는 값
    private PointF point;
    private ViewParent vParent;
    private ImageView ivAlbum01;
    private LinearLayout ll01, ll02, ll03;
    private LinearLayout llData01, llNoData01;
    private LinearLayout llData02, llNoData02;
    private LinearLayout llData03, llNoData03;
    private TextView tvTitle01, tvTitle02, tvTitle03;
    private TextView tvSinger01, tvSinger02, tvSinger03;
    private TextView tvKey01, tvKey02, tvKey03;
    private ImageView ivRank01, ivRank02, ivRank03;
    private ImageView ivAlbum02, ivAlbum03;
    private ImageView ivMr01, ivMr02, ivMr03;
    private ImageView ivGuide01, ivGuide02, ivGuide03;
    private ImageView ivMrPlus01, ivMrPlus02, ivMrPlus03;
    private ImageView ivGender01, ivGender02, ivGender03;
    private LinearLayout llRank01, llRank02, llRank03;

    public TjSongsFragment() {
        // Required empty public constructor
    }

    /**
     * Both collections are stored only when dataMap is non-null, so a null dataMap drops the list
     * too; listData then stays null and updateData hides all three rows.
     */
    public static TjSongsFragment newInstance(HashMap<String, String> dataMap, ArrayList<HashMap<String, String>> dataList) {
        TjSongsFragment fragment = new TjSongsFragment();
        Bundle args = new Bundle();

        if(dataMap != null) {   // data set 넣어 주기
            args.putSerializable("MapData", dataMap);
            args.putSerializable("ListData", dataList);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlike newInstance, this stores both values even when they are null, replacing the whole
     * bundle; it touches no views, so the rows change only after onArgumentReceive and updateData
     * run again.
     */
    public void setData(HashMap<String, String> dataKey, ArrayList<HashMap<String, String>> listData) {
        Bundle args = new Bundle();

        args.putSerializable("MapData", dataKey);
        args.putSerializable("ListData", listData);

        setArguments(args);
    }

    @Override
    protected void onArgumentReceive(Bundle arg) {
        // The unchecked casts expect a bundle filled by newInstance or setData; a failed read is
        // logged and leaves the fields as they were, while a missing key just yields null.
        try {
            mapData = (HashMap<String, String>) arg.getSerializable("MapData");
            listData = (ArrayList<HashMap<String, String>>) arg.getSerializable("ListData");
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    @Override
    protected void initMembers() {
        point = new PointF();
    }

    @Override
    protected void initViews() {
        ll01 = findViewById(R.id.ll01);
        ll02 = findViewById(R.id.ll02);
        ll03 = findViewById(R.id.ll03);
        llData01 = findViewById(R.id.llData01);
        llNoData01 = findViewById(R.id.llNoData01);
        ivAlbum01 = findViewById(R.id.ivAlbum01);
        tvTitle01 = findViewById(R.id.tvTitle01);
        tvSinger01 = findViewById(R.id.tvSinger01);
        llRank01 = findViewById(R.id.llRank01);
        ivRank01 = findViewById(R.id.ivRank01);
        llData02 = findViewById(R.id.llData02);
        llNoData02 = findViewById(R.id.llNoData02);
        ivAlbum02 = findViewById(R.id.ivAlbum02);
        tvTitle02 = findViewById(R.id.tvTitle02);
        tvSinger02 = findViewById(R.id.tvSinger02);
        llRank02 = findViewById(R.id.llRank02);
        ivRank02 = findViewById(R.id.ivRank02);
        llData03 = findViewById(R.id.llData03);
        llNoData03 = findViewById(R.id.llNoData03);
        ivAlbum03 = findViewById(R.id.ivAlbum03);
        tvTitle03 = findViewById(R.id.tvTitle03);
        tvSinger03 = findViewById(R.id.tvSinger03);
        llRank03 = findViewById(R.id.llRank03);
        ivRank03 = findViewById(R.id.ivRank03);
        ivMr01 = findViewById(R.id.ivMr01);
        ivMr02 = findViewById(R.id.ivMr02);
        ivMr03 = findViewById(R.id.ivMr03);
        ivGuide01 = findViewById(R.id.ivGuide01);
        ivGuide02 = findViewById(R.id.ivGuide02);
        ivGuide03 = findViewById(R.id.ivGuide03);
        ivMrPlus01 = findViewById(R.id.ivMrPlus01);
        ivMrPlus02 = findViewById(R.id.ivMrPlus02);
        ivMrPlus03 = findViewById(R.id.ivMrPlus03);
        ivGender01 = findViewById(R.id.ivGender01);
        ivGender02 = findViewById(R.id.ivGender02);
        ivGender03 = findViewById(R.id.ivGender03);
        tvKey01 = findViewById(R.id.tvKey01);
        tvKey02 = findViewById(R.id.tvKey02);
        tvKey03 = findViewById(R.id.tvKey03);
    }

    @Override
    protected void initEventListener() {
        // Runs before the listeners are attached and reads the view fields bound in initViews, so
        // initViews must have run first.
        updateData();

        // Every callback body is empty, so a choice made in the song menu brings nothing back into
        // this fragment.
        mCallback = new BottomSheetCallback() { @Override public void onClickOk() { } @Override public void onClickCancel() { } @Override public void onClickWithMap(HashMap<String, String> dataMap) { }};

        // A tap opens the menu only for an entry with no "nodata" flag, the same test updateData
        // uses to show a row as data; indexes 0 to 2 match the 01 to 03 view sets.
        llData01.setOnClickListener(v -> {
            if (TextUtils.isEmpty(listData.get(0).get("nodata")))
                OtherUtils.showSongMenu(getActivity(), listData.get(0), null, mCallback);
        });

        llData02.setOnClickListener(v -> {
            if (TextUtils.isEmpty(listData.get(1).get("nodata")))
                OtherUtils.showSongMenu(getActivity(), listData.get(1), null, mCallback);
        });

        llData03.setOnClickListener(v -> {
            if (TextUtils.isEmpty(listData.get(2).get("nodata")))
                OtherUtils.showSongMenu(getActivity(), listData.get(2), null, mCallback);
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private BottomSheetCallback mCallback;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llData01:
                break;
            case R.id.llData02:
                break;
            case R.id.llData03:
                break;
            default:
                break;
        }
    }

    /**
     * Fills the three fixed rows from listData and hides any row without an entry; a null list
     * becomes an empty one, so the second loop still runs and hides every row.
     */
    public void updateData() {
        if (listData == null)
            listData = new ArrayList<>();
        // listSize만큼 매우고
        for(int i = 0; i < listData.size(); i++) {
            // Every variable starts on the 01 views and the switch swaps in the 02 or 03 set for
            // index 1 or 2, which is why case 0 needs no assignments.
            TextView tvTitle = tvTitle01;
            TextView tvSinger = tvSinger01;
            LinearLayout llRank = llRank01;
            ImageView ivRank = ivRank01;
            LinearLayout llNodata = llNoData01;
            LinearLayout llData = llData01;
            TextView tvKey = tvKey01;
            ImageView ivMr = ivMr01;
            ImageView ivGuide = ivGuide01;
            ImageView ivMrPlus = ivMrPlus01;
            ImageView ivGender = ivGender01;

            switch (i) {
                case 0:
                    break;
                case 1:
                    tvTitle = tvTitle02;
                    tvSinger = tvSinger02;
                    llRank = llRank02;
                    ivRank = ivRank02;
                    llNodata = llNoData02;
                    llData = llData02;
                    tvKey = tvKey02;
                    ivMr = ivMr02;
                    ivGuide = ivGuide02;
                    ivMrPlus = ivMrPlus02;
                    ivGender = ivGender02;
                    break;
                case 2:
                    tvTitle = tvTitle03;
                    tvSinger = tvSinger03;
                    llRank = llRank03;
                    ivRank = ivRank03;
                    llNodata = llNoData03;
                    llData = llData03;
                    tvKey = tvKey03;
                    ivMr = ivMr03;
                    ivGuide = ivGuide03;
                    ivMrPlus = ivMrPlus03;
                    ivGender = ivGender03;
                    break;
            }

            HashMap<String, String> map = listData.get(i);

            // An empty or absent "nodata" value marks a real song; any non-empty value shows the
            // placeholder layout instead of the song details.
            if (TextUtils.isEmpty(map.get("nodata"))) {
                String img, title, singer, ago, orgKey = "";

                img = map.get("imgUrl");
                title = map.get("title");
                singer = map.get("song");
                ago = map.get("ago");
                orgKey = map.get("orgkey");

                // 곡제목, 아티스트
                tvTitle.setText(title);
                tvSinger.setText(singer);
                tvKey.setText(orgKey);

                // type에 따라 mr, guide, mrplus
                ivMr.setVisibility(View.GONE);
                ivGuide.setVisibility(View.GONE);
                ivMrPlus.setVisibility(View.GONE);
                // All three badges are hidden first because the views keep their state across
                // updateData calls; the switch then shows at most one, and any value other than Y,
                // E or P leaves all three hidden. Switching on a String throws on null, so each
                // song entry needs an "mr" key.
                String sTmpMr = map.get("mr");
                switch (sTmpMr) {
                    case "Y":
                        ivMr.setVisibility(View.VISIBLE);
                        break;
                    case "E":
                        ivGuide.setVisibility(View.VISIBLE);
                        break;
                    case "P":
                        ivMrPlus.setVisibility(View.VISIBLE);
                        break;
                }

                // 여성, 남성, 혼성
                String gender = map.get("gender");
                // The same null rule holds for "gender": "0" and "1" choose the female and male
                // badges, and any other value gets the mixed one.
                switch (gender) {
                    case "0":
                        ivGender.setImageResource(R.drawable.badge_gender_female_color_24_px);
                        break;
                    case "1":
                        ivGender.setImageResource(R.drawable.badge_gender_male_color_24_px);
                        break;
                    default:
                        ivGender.setImageResource(R.drawable.badge_gender_mix_color_24_px);
                        break;
                }

                // 등수
                if (!TextUtils.isEmpty(ago)) {
                    llRank.setVisibility(View.VISIBLE);
                    // Only "0", "+" and "-" set an icon; any other non-empty ago still shows the
                    // rank layout, with whatever background ivRank already had.
                    if (ago.equals("0"))
                        ivRank.setBackgroundResource(R.drawable.navigation_minus_sm_disabled);
                    else if (ago.equals("+"))
                        ivRank.setBackgroundResource(R.drawable.navigation_ic_arrow_up_pink);
                    else if (ago.equals("-"))
                        ivRank.setBackgroundResource(R.drawable.navigation_ic_arrow_down_disabled);
                } else {
                    llRank.setVisibility(View.GONE);
                }

                // The data and placeholder layouts are switched as a pair, so each row shows
                // exactly one of them.
                llNodata.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
            } else {
                llNodata.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
            }
        }

        // Every case lacks a break, so each one falls through and hides its own row and all later
        // rows. With size 1, i = 1 hides ll02 and ll03, then i = 2 hides ll03 again; with size 3
        // or more the loop body never runs.
        for(int i = listData.size(); i < 3; i++) {
            switch (i) {
                case 0:
                    ll01.setVisibility(View.GONE);
                case 1:
                    ll02.setVisibility(View.GONE);
                case 2:
                    ll03.setVisibility(View.GONE);
            }
        }
    }
}
