/*
 * Shows a song action popup that slides in from the top with the song's title and singer, plus
 * rows for play, reserve, priority reserve, favourite, lyrics and delete. The launcher copies
 * fields from a map into string extras, and onReceiveIntent reads them back only when a title
 * extra is present. Play opens a confirmation dialog whose two buttons both dismiss it through the
 * shared CustomDialog.mDialog; the other rows show a toast. Tapping the root area or pressing back
 * closes the popup with no exit animation.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.R;

//팝업메뉴
@ActivityConfig(R.layout.activity_popup_menu)
public class PopupMenuActivity extends BaseActivity {

    private String TAG = PopupMenuActivity.class.getSimpleName();

    /**
     * The empty defaults leave the text views blank when no title extra arrives; sType has no
     * default.
     */
    private String title = "";
    private String singer = "";
    private String pro = "";
    private String imgUrl = "";
    private String sType;
    
    private LinearLayout llRoot;
    private ImageView ivAlbum;
    private TextView tvTitle;
    private TextView tvSinger;

    private LinearLayout llStart;
    private ImageView ivStart;
    private LinearLayout llReserve;
    private ImageView ivReserve;
    private LinearLayout llReserveFirst;
    private ImageView ivReserveFirst;
    private LinearLayout llLikeSong;
    private ImageView ivLikeSong;
    private LinearLayout llLyrics;
    private ImageView ivLyrics;
    private LinearLayout llDelete;
    private ImageView ivDelete;


    /**
     * mapData must be non-null. The singer extra is taken from the map's "song" key. The slide-in
     * animation is applied only when the caller is an Activity, because overridePendingTransition
     * belongs to Activity.
     */
    public static void startActivity(Context context, HashMap<String, String> mapData) {
        Intent i = new Intent(context, PopupMenuActivity.class);
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("title", mapData.get("title"));
        i.putExtra("singer", mapData.get("song"));
        i.putExtra("pro", mapData.get("pro"));
        i.putExtra("imgUrl", mapData.get("imgUrl"));
        i.putExtra("type", mapData.get("type"));
        context.startActivity(i);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.in_top, 0);
        }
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
        // All five fields are read under this one check. A map without a title key still puts a
        // null title extra, and hasExtra is true for a key stored with a null value.
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
            singer = intent.getStringExtra("singer");
            pro = intent.getStringExtra("pro");
            imgUrl = intent.getStringExtra("imgUrl");
            sType = intent.getStringExtra("type");
        }
    }

    @Override
    protected void initMembers() {

    }

    @Override
    protected void initViews() {
        llRoot = findViewById(R.id.llRoot);
        ivAlbum = findViewById(R.id.ivAlbum);
        tvTitle = findViewById(R.id.tvTitle);
        tvSinger = findViewById(R.id.tvSinger);

        llStart = findViewById(R.id.llStart);
        ivStart = findViewById(R.id.ivStart);
        llReserve = findViewById(R.id.llReserve);
        ivReserve = findViewById(R.id.ivReserve);
        llReserveFirst = findViewById(R.id.llReserveFirst);
        ivReserveFirst = findViewById(R.id.ivReserveFirst);
        llLikeSong = findViewById(R.id.llLikeSong);
        ivLikeSong = findViewById(R.id.ivLikeSong);
        llLyrics = findViewById(R.id.llLyrics);
        ivLyrics = findViewById(R.id.ivLyrics);
        llDelete = findViewById(R.id.llDelete);
        ivDelete = findViewById(R.id.ivDelete);

        tvTitle.setText(title);
        tvSinger.setText(singer);

        setUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initEventListener() {
        // A tap on the root layout that no child row consumes closes the popup.
        llRoot.setOnClickListener(v -> {
            finish();
            overridePendingTransition(0, 0);
        });

        llStart.setOnClickListener(v -> {
            // Both button handlers dismiss through the static CustomDialog.mDialog, so they rely
            // on it still referring to the dialog this call opened.
            CustomDialog.showDialogOneText(PopupMenuActivity.this, "재생하시겠습니까?", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.showToast("재생 화면 띄우기");
                    CustomDialog.mDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialog.mDialog.dismiss();
                }
            });

        });


        llReserve.setOnClickListener(v -> {
            App.showToast("Clicked 예약");
        });

        llReserveFirst.setOnClickListener(v -> {
            App.showToast("Clicked 우선예약");
        });

        llLikeSong.setOnClickListener(v -> {
            App.showToast("Clicked 애창곡");
        });

        llLyrics.setOnClickListener(v -> {
            App.showToast("Clicked 가사");
        });

        llDelete.setOnClickListener(v -> {
            App.showToast("Clicked 삭제");
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void setUI() {
        // Hides the delete row for every type before the type switch runs. sType must be non-null
        // here, since a switch on a null String throws NullPointerException.
        llDelete.setVisibility(View.GONE);

        switch (sType) {
            case "GS":
            case "NS":
                break;
            case "MRS":
                break;
            case "PS":
                break;
        }
    }
}
