/*
 * Shows the user's list popup with three tabs (reservations, recent songs and favourite songs),
 * each backed by its own fragment placed in the container view. The starting tab comes from the
 * "type" entry of the map passed by the launcher, kept as the code sType ("10", "20" or "30").
 * initViews checks the matching radio button and showFragment swaps in that tab's fragment.
 * Checking another radio button later rewrites sType and replaces the fragment again. The activity
 * registers itself with the App object while alive and clears that reference, and the static
 * context, in onDestroy.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Explode;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Fragment.BaseFragment;
import zaltanex.zillersong.mobile.activity.Fragment.BottomSheetCallback;
import zaltanex.zillersong.mobile.activity.Fragment.MyLikeFragment;
import zaltanex.zillersong.mobile.activity.Fragment.MyRecentFragment;
import zaltanex.zillersong.mobile.activity.Fragment.MyReserveFragment;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;

// 내목록 Popup Activity
@ActivityConfig(R.layout.activity_my_list)
public class MyListActivity extends BaseActivity {

    private String TAG = MyListActivity.class.getSimpleName();

    private HashMap<String, String> mapData = null;
    /**
     * Stays "10", the reservation tab, when the incoming map has no usable type.
     */
    private String sType = "10";  //10 : 예약, 20 : 최근, 30 : 애창곡
    
    private LinearLayout llBg;
    private FrameLayout frClose;
    private RadioGroup rgMenu;
    private RadioButton rbReserv;
    private RadioButton rbRecentSong;
    private RadioButton rbLikeSong;

    private FrameLayout frBottom;

    private BottomSheetCallback mCallback;

    /**
     * Static, so it outlives any single instance; only the first startActivity overload sets it,
     * and onDestroy sets it back to null.
     */
    public static Context mContext;

    /**
     * Attaches no extras, so onReceiveIntent finds no map and the reservation tab is shown. A
     * caller that is not an Activity has no task to start into, hence FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startActivity(Context context, HashMap<String, String> mapData) {
        mContext = context;
        Intent i = new Intent(context, MyListActivity.class);
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    /**
     * Sends a logged-out user to the login screen instead of opening the list. The map travels as
     * the Serializable "MapData" extra; for example, a map of {type=20} opens on the recent-songs
     * tab. A launch from the real-song player is marked with an extra flag.
     */
    public static void startActivity(Context context, HashMap<String, String> mapData, View sharedView) {
        if (!App.userInfo.isLogin()){
            LoginActivity.startActivity(context, null);
            return;
        }

        Intent i = new Intent(context, MyListActivity.class);
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (mapData != null)
            i.putExtra("MapData", mapData);

        if (context instanceof RealSongPlayerActivity) {
            i.putExtra("RealSongPlayer", true);
        }


        context.startActivity(i);
    }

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
        try {
            // The cast is unchecked; any failure is logged and sType keeps its default.
            mapData = (HashMap<String, String>) intent.getSerializableExtra("MapData");

            // A null or empty type leaves sType at "10".
            if (mapData != null && !TextUtils.isEmpty(mapData.get("type")))
                sType = mapData.get("type");

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    protected void initMembers() {
        App.getApp().setMyListActivity(this);
    }

    @Override
    protected void initViews() {
        llBg = findViewById(R.id.llBg);
        frClose = findViewById(R.id.frClose);
        rgMenu = findViewById(R.id.rgMenu);
        rbReserv = findViewById(R.id.rbReserv);
        rbRecentSong = findViewById(R.id.rbRecentSong);
        rbLikeSong = findViewById(R.id.rbLikeSong);
        frBottom = findViewById(R.id.frBottom);

        // The slide-in lasts 200 ms from the top edge, the same delay used below before the
        // background is revealed.
        Slide slide = new Slide();
        slide.setDuration(200);
        slide.setSlideEdge(Gravity.TOP);
        getWindow().setEnterTransition(slide);
        getWindow().setExitTransition(new Explode());



        // An sType outside the three codes checks no button, and showFragment then attaches
        // nothing.
        switch (sType){
            case "10":
                rgMenu.check(R.id.rbReserv);
                break;
            case "20":
                rgMenu.check(R.id.rbRecentSong);
                break;
            case "30":
                rgMenu.check(R.id.rbLikeSong);
                break;
        }
        showFragment();

        // Reveals the background 200 ms later, matching the slide duration so it appears once the
        // sheet has finished sliding in.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                llBg.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getApp().setMyListActivity(null);
        mContext = null;
    }

    @Override
    protected void initEventListener() {
        frClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing 0,0 asks for no transition animation on close; the back button does the
                // same.
                overridePendingTransition(0,0);
            }
        });


        rgMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button back to its type code before rebuilding; every selection
                // creates a new fragment instance, even for a tab shown before.
                if (checkedId == R.id.rbReserv) {
                    sType = "10";
                } else if (checkedId == R.id.rbRecentSong) {
                    sType = "20";
                } else if (checkedId == R.id.rbLikeSong) {
                    sType = "30";
                }

                showFragment();
            }
        });

        mCallback = new BottomSheetCallback() {
            @Override
            public void onClickWithMap(HashMap<String, String> map) {
            }

            @Override
            public void onClickOk() {
            }

            @Override
            public void onClickCancel() {
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    /**
     * Builds a fresh fragment for the current sType; an unmatched code leaves it null, which
     * replaceFragment ignores.
     */
    private void showFragment(){
        BaseFragment fragment = null;
        switch (sType){
            case "10":
                fragment = MyReserveFragment.newInstance();
                break;
            case "20":
                fragment = MyRecentFragment.newInstance();
                break;
            case "30":
                fragment = MyLikeFragment.newInstance();
                break;
        }

        replaceFragment(fragment);
    }
    private void replaceFragment(Fragment fragment) {
        if (fragment == null)
            return;

        // replace removes whatever fragment occupies the container, so only one tab's fragment is
        // attached at a time.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.llContainer,
                        fragment
                )
                .commit();
    }


}
