package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.R;

/**
 * The karaoke player for one song, given as a song row ("title", "song" = singer, "pro" = song
 * number, ...) in the "songinfo" extra. The map may be null.
 */
@ActivityConfig(R.layout.activity_real_song_player)
public class RealSongPlayerActivity extends BaseActivity {

    private HashMap<String, String> songInfo;

    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvSinger;

    public static void startActivity(Context context, HashMap<String, String> songInfo) {
        Intent intent = new Intent(context, RealSongPlayerActivity.class);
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
        llBack = findViewById(R.id.llBack);
        tvTitle = findViewById(R.id.tvTitle);
        tvSinger = findViewById(R.id.tvSinger);

        if (songInfo != null) {
            tvTitle.setText(songInfo.get("title"));
            tvSinger.setText(songInfo.get("song"));
        }
    }

    @Override
    protected void initEventListener() {
        llBack.setOnClickListener(v -> finish());
    }
}
