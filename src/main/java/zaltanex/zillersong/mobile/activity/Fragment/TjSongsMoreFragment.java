/*
 * Shows a "see more" prompt whose title, button text and tap target depend on moreType from the
 * arguments. Type 1 opens a search for searchWord in MainActivity, and any other value opens
 * MyListActivity with a map whose "type" is "20".
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.MyListActivity;
import zaltanex.zillersong.mobile.activity.Annotation.FragmentConfig;
import zaltanex.zillersong.mobile.activity.R;

@FragmentConfig(R.layout.fragment_tj_songs_more)
public class TjSongsMoreFragment extends BaseFragment {

    private int moreType = 0;       // 0: 최근 부른 노래, 1: 가수
    private String searchWord = "";
    private TextView tvMoreTitle, tvMore;
    private FrameLayout frMore;

    public TjSongsMoreFragment() { }

    public static TjSongsMoreFragment newInstance(int moreType, String searchWord) {
        TjSongsMoreFragment fragment = new TjSongsMoreFragment();
        Bundle args = new Bundle();
        args.putInt("moreType", moreType);
        args.putString("searchWord", searchWord);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onArgumentReceive(Bundle arg) {
        // Missing keys fall back to type 0 and an empty search word; a value such as 2 takes the
        // type 0 branches, because only 1 is checked.
        moreType = arg.getInt("moreType", 0);
        searchWord = arg.getString("searchWord", "");
    }

    @Override
    protected void initMembers() { }

    @Override
    protected void initViews() {
        tvMoreTitle = findViewById(R.id.tvMoreTitle);
        frMore = findViewById(R.id.frMore);
        tvMore = findViewById(R.id.tvMore);

        // If the layout yields no title view, both texts are left as the layout defines them.
        if(tvMoreTitle == null)
            return;

        if(moreType == 1) {
            tvMoreTitle.setText("해당 가수의 다른 노래를 더 살펴볼까요?");
            tvMore.setText("다른 노래 찾아 보기");
        }
        else {
            tvMoreTitle.setText("최근 부른 노래를 더 살펴 볼까요?");
            tvMore.setText("리스트 바로 가기");
        }
    }

    @Override
    protected void initEventListener() {
        if(frMore == null)
            return;

        // getActivity returns null once the fragment is detached, so a tap arriving after that
        // does nothing.
        frMore.setOnClickListener(onClickListener -> {
            if(getActivity() == null)
                return;

            if(moreType == 1) {
                MainActivity.startMainActivitySingleTopSearch(getActivity(), searchWord);
            }
            else {
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("type", "20");
                MyListActivity.startActivity(getActivity(), dataMap, frMore);
            }
        });
    }

}
