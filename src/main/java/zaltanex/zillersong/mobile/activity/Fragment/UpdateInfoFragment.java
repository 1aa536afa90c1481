/*
 * Shows one page of an update guide. initViews chooses the background, top and bottom images from
 * the static type and the "page" value in mapData, and on the last page makes tvStart visible;
 * tapping it calls App.startMain. Type 0 has pages "0" to "3" and type 1 has pages "0" to "2"; any
 * other page or type leaves the views as the layout defines them.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Annotation.FragmentConfig;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;

@FragmentConfig(R.layout.fragment_update_info)
public class UpdateInfoFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Holds the "page" entry that selects this page's images.
     */
    private HashMap<String, String> mapData;
    /**
     * Static: the value is shared by every instance and is restored from the argument bundle.
     */
    private static int type;        // 업데이트 안내 종류 (0, 1)

    private ImageView ivBg, ivTop, ivBottom;
    private TextView tvStart;

    public UpdateInfoFragment() {
        // Required empty public constructor
    }

    /**
     * A null dataMap stores no "MapData", so onArgumentReceive later reads null into mapData.
     */
    public static UpdateInfoFragment newInstance(HashMap<String, String> dataMap, int updateType) {
        UpdateInfoFragment fragment = new UpdateInfoFragment();
        Bundle args = new Bundle();

        if(dataMap != null) {   // data set 넣어 주기
            args.putSerializable("MapData", dataMap);
        }
        args.putInt("UpdateType", updateType);

        fragment.setArguments(args);
        // Whichever newInstance call ran last sets type for all instances. onArgumentReceive
        // restores it when the fragment is recreated from its bundle.
        type = updateType;
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onArgumentReceive(Bundle arg) {
        try {
            // The current static value is the default, so a bundle without "UpdateType" keeps
            // whichever type was last set.
            type = arg.getInt("UpdateType", type);
            mapData = (HashMap<String, String>) arg.getSerializable("MapData");
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    @Override
    protected void initMembers() {

    }

    @Override
    protected void initViews() {
        ivBg = findViewById(R.id.ivBg);
        ivTop = findViewById(R.id.ivTop);
        ivBottom = findViewById(R.id.ivBottom);
        tvStart = findViewById(R.id.tvStart);

        // Needs mapData with a "page" entry, since switching on a null String throws a
        // NullPointerException. Backgrounds alternate by page between the two round shapes; for
        // example, page "2" of type 0 pairs bg_round_01 with the third image pair.
        if (type == 0) {
            switch (mapData.get("page")) {
                case "0":
                    ivBg.setBackgroundResource(R.drawable.bg_round_01);
                    ivTop.setBackgroundResource(R.drawable.update_img_01);
                    ivBottom.setBackgroundResource(R.drawable.update_01);
                    break;
                case "1":
                    ivBg.setBackgroundResource(R.drawable.bg_round_02);
                    ivTop.setBackgroundResource(R.drawable.update_img_02);
                    ivBottom.setBackgroundResource(R.drawable.update_02);
                    break;
                case "2":
                    ivBg.setBackgroundResource(R.drawable.bg_round_01);
                    ivTop.setBackgroundResource(R.drawable.update_img_03);
                    ivBottom.setBackgroundResource(R.drawable.update_03);
                    break;
                case "3":
                    ivBg.setBackgroundResource(R.drawable.bg_round_02);
                    ivTop.setBackgroundResource(R.drawable.update_img_04);
                    ivBottom.setBackgroundResource(R.drawable.update_04);
                    // Page "3" is the last page of type 0, so only that page shows the start
                    // button.
                    tvStart.setVisibility(View.VISIBLE);
                    break;
            }
        }
        else if (type == 1){
            switch (mapData.get("page")) {
                case "0":
                    ivBg.setBackgroundResource(R.drawable.bg_round_01);
                    ivTop.setBackgroundResource(R.drawable.update_2308_img_01);
                    ivBottom.setBackgroundResource(R.drawable.update_2308_01);
                    break;
                case "1":
                    ivBg.setBackgroundResource(R.drawable.bg_round_02);
                    ivTop.setBackgroundResource(R.drawable.update_2308_img_02);
                    ivBottom.setBackgroundResource(R.drawable.update_2308_02);
                    break;
                case "2":
                    ivBg.setBackgroundResource(R.drawable.bg_round_01);
                    ivTop.setBackgroundResource(R.drawable.update_2308_img_03);
                    ivBottom.setBackgroundResource(R.drawable.update_2308_03);
                    // For type 1 the last page is "2", so the start button appears here rather
                    // than on a page "3".
                    tvStart.setVisibility(View.VISIBLE);
                    break;
            }
        }


    }

    @Override
    protected void initEventListener() {
        // The listener is attached on every page, but initViews makes tvStart visible only on the
        // last one.
        tvStart.setOnClickListener(v -> App.getApp().startMain(getActivity(), null));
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
    public void onClick(View v) {
        v.getId();
    }

    public void updateData(HashMap<String, String> dataMap, ArrayList<HashMap<String, String>> listData) {
        int listSize = 0;

        if(listData != null)
            listSize = listData.size();



    }

}
