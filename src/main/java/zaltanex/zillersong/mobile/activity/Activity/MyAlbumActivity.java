/*
 * Lists the audio recordings and video files saved in the app's two storage folders, plays a
 * chosen recording in a slide-up panel with ExoPlayer, and opens a chosen video in another app.
 * initMembers has to run before initViews, which fills the lists it creates. initViews builds both
 * adapters, makes the folders if needed, scans them, prunes stale thumbnails, builds one player
 * and starts a 200 ms timer that keeps the seek bar in step with playback. initEventListener wires
 * the tabs, the panel controls and deletion. iCurAudioIdx and curAudioMap record the recording
 * last opened, which delete acts on, and onDestroy stops the timer and releases the player.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Adapter.RecAudioListAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.RecVideoListAdapter;
import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.OtherUtils;

@ActivityConfig(R.layout.activity_my_album)
public class MyAlbumActivity extends BaseActivity {
    private String TAG = "MyAlbumActivity";
    private ApiClient apiClient;
    /**
     * Each map holds the fields OtherUtils.parseFileName returned for one file, plus a "path" key
     * holding the string FileList gave for that file.
     */
    private ArrayList<HashMap<String, String>> listAudioData, listVideoData;
    private RecyclerView rvAudio, rvVideo;
    private RecAudioListAdapter recAudioListAdapter;
    private RecVideoListAdapter recVideoListAdapter;
    private LinearLayout llBack, llGuide;
    private RadioGroup rgMenu;
    private RadioButton rbAudio, rbVideo;
    private LinearLayout llAudio, llVideo;
    private FrameLayout frPlay;
    private LinearLayout llClosePlay;
    private ImageView ivPlay;
    private TextView tvDate, tvTime, tvSong, tvSinger, tvDelete, tvDuration;
    private SeekBar sb;
    /**
     * The timer and its task drive seek bar updates; onDestroy cancels the timer and nulls it.
     */
    private Timer timer = null;
    private TimerTask TT;
    private SimpleExoPlayer player;

    /**
     * Index of the opened recording in listAudioData and the adapter; delete removes that row from
     * both.
     */
    private int iCurAudioIdx = 0;
    /**
     * A copy of the opened recording's map, filled in place on each click, so delete can find its
     * file after the panel is shown.
     */
    private HashMap<String, String> curAudioMap = null;

    /**
     * A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added for it;
     * Android refuses the start without it.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyAlbumActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {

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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void initMembers() {
        apiClient = new ApiClient(getApplicationContext());
        listAudioData = new ArrayList<>();
        listVideoData = new ArrayList<>();

        // Created empty here so the click handler can clear and refill it rather than replace it.
        curAudioMap = new HashMap<>();
    }

    /**
     * Cancelling the timer stops the task from posting updates to a destroyed screen; release
     * frees the player's codecs and threads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void initViews() {
        rvAudio = findViewById(R.id.rvAudio);
        rvVideo = findViewById(R.id.rvVideo);
        llBack = findViewById(R.id.llBack);
        llGuide = findViewById(R.id.llGuide);
        rgMenu = findViewById(R.id.rgMenu);
        rbAudio = findViewById(R.id.rbAudio);
        rbVideo = findViewById(R.id.rbVideo);
        llAudio = findViewById(R.id.llAudio);
        llVideo = findViewById(R.id.llVideo);
        frPlay = findViewById(R.id.frPlay);
        llClosePlay = findViewById(R.id.llClosePlay);
        ivPlay = findViewById(R.id.ivPlay);
        tvDate = findViewById(R.id.tvDate);
        tvTime = findViewById(R.id.tvTime);
        tvDuration = findViewById(R.id.tvDuration);
        tvSong = findViewById(R.id.tvSong);
        tvSinger = findViewById(R.id.tvSinger);
        tvDelete = findViewById(R.id.tvDelete);
        sb = findViewById(R.id.sb);


        // The audio tab starts selected.
        rbAudio.setChecked(true);
        rbVideo.setChecked(false);

        recAudioListAdapter = new RecAudioListAdapter(this, new ItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(View v, HashMap<String, String> data, int iCurAudioIdx) {
                try {
                    // The path is the audio folder plus the item's "path" value; with no scheme,
                    // ExoPlayer's default data source reads it as a local file.
                    MediaSource mediaSource = buildMediaSource(Uri.parse(App.getApp().getSavefileAudioPath() + "/" + data.get("path")));
                    // Prepare the player with the source.
                    player.prepare(mediaSource);

                    // This max is provisional; the timer task replaces it with the player's
                    // duration on every tick while max stays above zero.
                    long duration = player.getDuration();
                    sb.setMax((int) duration);
                    sb.setProgress(0);

                    tvDate.setText(data.get("date"));
                    tvTime.setText(data.get("time"));
                    tvSong.setText(data.get("song"));
                    tvSinger.setText(data.get("singer"));

                    // The parameter shadows the field, so the outer class is named to store the
                    // clicked row's index.
                    MyAlbumActivity.this.iCurAudioIdx = iCurAudioIdx;

                    curAudioMap.clear();
                    curAudioMap.putAll(data);

                    // Slides the panel from one full height of itself below its place up to its
                    // place, over 200 ms.
                    TranslateAnimation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                    ani.setDuration(200);

                    // The panel is made visible and animated 100 ms after the click rather than at
                    // once.
                    frPlay.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            frPlay.setVisibility(View.VISIBLE);
                            frPlay.startAnimation(ani);
                        }
                    }, 100);
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }
        });

        rvAudio.setAdapter(recAudioListAdapter);
        rvAudio.setLayoutManager(new LinearLayoutManager(rvAudio.getContext()));
        rvAudio.addItemDecoration(new VerticalSpaceDecoration(32));


        recVideoListAdapter = new RecVideoListAdapter(this, new ItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(View v, HashMap<String, String> data, int iCurVideoIdx) {
                try {
                    final String filename = App.getApp().getSavefileVideoPath() + "/" + data.get("path");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data2 = Uri.parse(filename);
                    intent.setDataAndType(data2, "video/*");
                    // resolveActivity returns null when no app handles the intent, and skipping
                    // startActivity then avoids ActivityNotFoundException.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }
        });
        rvVideo.setAdapter(recVideoListAdapter);
        rvVideo.setLayoutManager(new LinearLayoutManager(rvVideo.getContext()));
        rvVideo.addItemDecoration(new VerticalSpaceDecoration(32));


        listAudioData.clear();
        listVideoData.clear();

        //저장 경로 없을경우 생성
        File sd = new File(App.getApp().getSavefileVideoPath());
        if (!sd.exists()) {//saving path not exist
            sd.mkdirs();
        }

        sd = new File(App.getApp().getSavefileAudioPath());
        if (!sd.exists()) {//saving path not exist
            sd.mkdirs();
        }

        listAudioData.clear();
        listVideoData.clear();

        // Each file becomes one row: parseFileName builds its fields and "path" keeps the name so
        // the file can be rebuilt from the folder path.
        List<String> listAudioFile = OtherUtils.FileList(App.getApp().getSavefileAudioPath());
        for (int i = 0; i < listAudioFile.size(); i++) {
            HashMap<String, String> tempAudioData = OtherUtils.parseFileName(listAudioFile.get(i));
            tempAudioData.put("path", listAudioFile.get(i));
            listAudioData.add(tempAudioData);
        }
        // The audio name list is no longer needed; the video list is kept because
        // deleteThumbNoUsed compares thumbnails against it.
        listAudioFile.clear();

        List<String> listVideoFile = OtherUtils.FileList(App.getApp().getSavefileVideoPath());
        for (int i = 0; i < listVideoFile.size(); i++) {
            HashMap<String, String> tempVideoData = OtherUtils.parseFileName(listVideoFile.get(i));
            tempVideoData.put("path", listVideoFile.get(i));
            listVideoData.add(tempVideoData);
        }

        //Video보여줄때 쓰는 썸네일 이미지 파일이 쓰이지 않을경우 썸네일 이미지 삭제
        deleteThumbNoUsed(listVideoFile);

        recAudioListAdapter.updateData(listAudioData);
        recVideoListAdapter.updateData(listVideoData);


        // One player serves every recording; each click calls prepare with a new source instead of
        // building another player.
        player = new SimpleExoPlayer.Builder(this).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                Log.d("MyAlbum", "state : " + Integer.toString(state));
                switch (state) {
                    case Player.STATE_BUFFERING:
                        break;
                    // At the end of a track the icon goes back to play, playback is paused and the
                    // position rewinds to 0, so the next tap on ivPlay restarts from the start.
                    case Player.STATE_ENDED:
                        ivPlay.setBackgroundResource(R.drawable.play_ic_play);
                        player.setPlayWhenReady(false);
                        player.seekTo(0);
                        break;
                    case Player.STATE_IDLE:
                        break;
                    case Player.STATE_READY:
                        break;
                    default:
                        break;
                }
            }

        });

        // Timer runs this on its own thread, so the work is posted to the UI thread, where the
        // views live and where this player was built.
        TT = new TimerTask() {
            @Override
            public void run() {
                MyAlbumActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (player != null) {
                            long pos = player.getCurrentPosition();
                            long dur = player.getDuration();

                            long cur = pos;
                            // Only a non-negative position and a seek bar already sized above zero
                            // are pushed; e.g. position 65000 and duration 180000 give max 180000,
                            // progress 65000 and a duration label from makeTimeString(180000).
                            if (cur >= 0 && sb.getMax() > 0) {
                                sb.setMax((int) dur);
                                sb.setProgress((int) cur);

                                tvDuration.setText(OtherUtils.makeTimeString((int) dur));
                            }
                        }
                    }
                });
            }
        };

        // A TimerTask can be scheduled only once, so this runs one 200 ms schedule, starting
        // immediately, per initViews.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(TT, 0, 200);
    }

    @Override
    protected void initEventListener() {
        llBack.setOnClickListener(v -> {
            finish();
        });

        final String guide = "저장한 녹음파일 및 녹화영상은\n내 파일 앱 > 내장메모리 >\nMusic / Movie > TJ 폴더에서\n확인/관리 가능합니다.";
        final String guideSub = "내 파일 앱 > 내장메모리 >\nMusic / Movie > TJ 폴더";
        // The span colours the guideSub text inside guide; guideSub must stay a verbatim piece of
        // guide, since indexOf would return -1 otherwise and setSpan would throw.
        final int start = guide.indexOf(guideSub);
        final int end = start + guideSub.length();
        final SpannableString ss = new SpannableString(guide);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#f23568")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        llGuide.setOnClickListener(v -> {
            CustomDialog.showDialogOneTextOneBtn(this, ss, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialog.mDialog.dismiss();
                }
            });
        });

        // Switching tabs only toggles which list container is visible; both lists stay loaded.
        rgMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbAudio:
                        llAudio.setVisibility(View.VISIBLE);
                        llVideo.setVisibility(View.GONE);
                        break;
                    case R.id.rbVideo:
                        llAudio.setVisibility(View.GONE);
                        llVideo.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Returning true consumes every touch on the panel so it does not fall through to the list
        // beneath it.
        frPlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Closing hides the panel and pauses if playing; the loaded source and position remain in
        // the player.
        llClosePlay.setOnClickListener(v -> {
            frPlay.setVisibility(View.GONE);
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                ivPlay.setBackgroundResource(R.drawable.play_ic_play);
            }
        });

        // playWhenReady is the play/pause state, and the icon is set to the action the next tap
        // will take.
        ivPlay.setOnClickListener(v -> {
            if (!player.getPlayWhenReady()) {
                ivPlay.setBackgroundResource(R.drawable.play_ic_pause);
                player.setPlayWhenReady(true);
            } else {
                ivPlay.setBackgroundResource(R.drawable.play_ic_play);
                player.setPlayWhenReady(false);
            }
        });


        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeking waits until the thumb is released; progress is in milliseconds because the
            // timer sets max and progress from the player's millisecond values.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                player.seekTo(seekBar.getProgress());
            }
        });

        // Deletes the recording currently opened in the panel, as named by curAudioMap and
        // iCurAudioIdx.
        tvDelete.setOnClickListener(v -> {
            CustomDialog.showDialogOneText(this, "녹음 파일을 삭제하시겠습니까?.", "삭제", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialog.mDialog.dismiss();
                    File file = new File(App.getApp().getSavefileAudioPath() + "/" + curAudioMap.get("path"));
                    if (file.exists()) {
                        try {
                            // If delete returns false, the permission popup is shown and the row
                            // is kept; a missing file or an exception still falls through to
                            // removing the row.
                            if (!file.delete()) {
                                showPermissionPopup(false);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The activity's list and the adapter are trimmed at the same index, then the
                    // close button's handler hides the panel and pauses playback.
                    listAudioData.remove(iCurAudioIdx);
                    recAudioListAdapter.deleteData(iCurAudioIdx);

                    llClosePlay.performClick();
                }
            }, "취소", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialog.mDialog.dismiss();
                }
            });
        });
    }

    /**
     * isVideo picks the folder name shown in the message; the delete handler here passes false,
     * for audio.
     */
    private void showPermissionPopup(boolean isVideo) {
        String strTitle = "삭제 권한이 없습니다.\n\n" +
                "'내파일' 앱 > 내장 메모리 > " + (isVideo ? "Video" : "Music") + " > TJ에서 삭제해 주세요.";
        CustomDialog.showDialogOneTextOneBtn(this, strTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.mDialog.dismiss();
            }
        });
    }

    /**
     * A progressive source reads one plain media file from start to end; the second argument is
     * the user agent string the data source factory uses.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this, "Ex89VideoAndExoPlayer");
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);
    }

    @Override
    public void onBackPressed() {
        // While the player panel is open, Back closes it instead of leaving the screen.
        if (frPlay.getVisibility() == View.VISIBLE) {
            llClosePlay.performClick();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Deletes files in the app's private thumb folder whose string from FileList equals no entry
     * in listData; e.g. thumbs [a, b] against videos [b] delete only a.
     */
    private void deleteThumbNoUsed(List<String> listData) {
        //Video보여줄때 쓰는 썸네일 이미지 파일이 쓰이지 않을경우 썸네일 이미지 삭제
        List<String> listThumb = OtherUtils.FileList(getApplicationContext().getFilesDir().getPath() + "/thumb");
        // A null list from FileList is skipped, so nothing is deleted then.
        if (listThumb != null) {
            List<String> listTemp = new ArrayList<>();
            for (int k = 0; k < listThumb.size(); k++) {
                String fileWithPath = listThumb.get(k);
                boolean isDelete = true;
                for (int i = 0; i < listData.size(); i++) {
                    if (fileWithPath.equals(listData.get(i))) {
                        isDelete = false;
                        break;
                    }
                }
                if (isDelete) {
                    listTemp.add(fileWithPath);
                }
            }

            // Names are gathered first and removed in a second pass; the result of delete is
            // ignored, so an undeletable thumbnail stays until the next scan.
            if (listTemp.size() > 0) {
                for (int k = listTemp.size() - 1; k >= 0; k--) {
                    File file = new File(listTemp.get(k));
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }
}
