package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Fragment.BottomSaveAudioFragment;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;

/**
 * The screen after a song, for the song row in the "songinfo" extra. The save sheet
 * (BottomSaveAudioFragment) is shown on it and finishes it after saving; it mixes the player's
 * mr.wav and voice.wav. Closing it may open the review guide.
 */
@ActivityConfig(R.layout.activity_score)
public class ScoreActivity extends BaseActivity {

    private HashMap<String, String> songInfo;

    private LinearLayout llClose;
    private LinearLayout llSaveRec;
    private TextView tvTitle;

    public static void startActivity(Context context, HashMap<String, String> songInfo) {
        Intent intent = new Intent(context, ScoreActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("songinfo", songInfo);
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onReceiveIntent(Intent intent) {
        songInfo = (HashMap<String, String>) intent.getSerializableExtra("songinfo");
    }

    @Override
    protected void initMembers() {

    }

    @Override
    protected void initViews() {
        llClose = findViewById(R.id.llClose);
        llSaveRec = findViewById(R.id.llSaveRec);
        tvTitle = findViewById(R.id.tvTitle);

        if (songInfo != null) {
            tvTitle.setText(songInfo.get("title"));
        }
    }

    @Override
    protected void initEventListener() {
        llClose.setOnClickListener(v -> close());
        // the sheet never calls back: it ends by finishing this screen
        llSaveRec.setOnClickListener(v -> {
            BottomSaveAudioFragment sheet = new BottomSaveAudioFragment(null, songInfo, this);
            sheet.show(getSupportFragmentManager(), sheet.getTag());
        });
    }

    /** A logged-in user is asked for a review when the server says so (spec 17), then the screen closes. */
    private void close() {
        if (!isLogin()) {
            finish();
            return;
        }
        new ApiClient(this).checkReview(new ApiCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                ReviewGuideActivity.startActivity(!App.userInfo.isCommerseUser(), ScoreActivity.this);
            }

            @Override
            public void onFailure(ApiResult result, String code, String message) {
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }

            @Override
            public void onComplete() {
                finish();
            }
        });
    }
}
