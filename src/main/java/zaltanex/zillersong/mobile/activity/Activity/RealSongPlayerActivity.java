/*
 * Runs one karaoke take. onCreate makes this the app's only active player, removes the song from
 * the play list and starts the downloads. The download handler chains the lyric file, then the MR,
 * and then parsing. After a successful parse, an ExoPlayer plays the MR, and its first READY state
 * starts the microphone recording, the play log and a ticker that passes the MR position to
 * XTFManager. XTFManager's completion stops the ticker and the recording and opens the score
 * screen. All state is touched on the main thread except by the recording thread, which the
 * volatile flag stops and stopRecording joins.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import co.kr.zaltanex.xtf.Beans.XTFEvent;
import co.kr.zaltanex.xtf.XTF;
import co.kr.zaltanex.xtf.XTFException;
import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Fragment.BottomColorFragment;
import zaltanex.zillersong.mobile.activity.Fragment.BottomSettingVideoFragment;
import zaltanex.zillersong.mobile.activity.Fragment.BottomSheetCallback;
import zaltanex.zillersong.mobile.activity.Preference.PlayListPreference;
import zaltanex.zillersong.mobile.activity.Preference.UserPreference;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.DownloadPlayerData;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.XTFListener;
import zaltanex.zillersong.mobile.activity.Util.XTFManager;
import zaltanex.zillersong.mobile.activity.View.LyricScrollView;
import zaltanex.zillersong.mobile.activity.View.LyricView;

/**
 * The karaoke player for one song, given as a song row ("title", "song" = singer, "pro" = song
 * number, ...) in the "songinfo" extra. The map may be null. The lyric file (XTF) and the MR are
 * downloaded into the files directory, the MR plays while the microphone is recorded to voice.wav,
 * and XTFManager's clock follows the MR's position. At the end the score screen opens, where the
 * save sheet mixes mr.wav and voice.wav.
 */
@ActivityConfig(R.layout.activity_real_song_player)
public class RealSongPlayerActivity extends BaseActivity implements XTFListener {

    // DownloadPlayerData's request and states (package-private there)
    private static final int DOWNLOAD_SONG_REQUEST = 2001;
    /**
     * These are read from the "state" int of each handler message, and downloadHandler ignores any
     * other value.
     */
    private static final int DOWNLOAD_SONG_COMPLETE = 4001;
    private static final int DOWNLOAD_SONG_FAIL = 6001;

    /**
     * The voice is recorded as 16-bit mono PCM at the one rate every device supports.
     */
    private static final int RECORD_RATE = 44100;

    /**
     * This is null when the extra is missing, and onCreate then finishes before download or the
     * play log can use it.
     */
    private HashMap<String, String> songInfo;

    private LinearLayout llBack, llBg;
    private TextView tvTitle;
    private TextView tvSinger;
    private TextView tvBgColor, tvLyricsColor, tvVideoSetting;
    private LyricView lyricView;
    private LyricScrollView lyricScrollView;

    private UserPreference userPreference;
    private XTFManager xtfManager;
    private SimpleExoPlayer player;
    private AudioRecord audioRecord;
    /**
     * This is non-null from the first READY state on, and stopRecording joins it.
     */
    private Thread recordThread;
    /**
     * It is written on the main thread and read by the recording loop, so volatile makes the stop
     * visible to that thread.
     */
    private volatile boolean recording;

    /**
     * The XTF file comes first, then the MR; the MR is kept as mr.wav for the save sheet.
     */
    private String xtfFile, mrFile, voiceFile;
    /**
     * This tells downloadHandler whether a COMPLETE message is for the lyric file (false) or for
     * the MR (true).
     */
    private boolean mrRequested = false;

    /**
     * An activity started from a context that is not an Activity needs a new task, which is why
     * the flag is set.
     */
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
        userPreference = new UserPreference(this);
        String dir = getFilesDir().getPath();
        // These paths must match download's getFilesDir() path and the names passed to download.
        // Otherwise parsing and playback would read files other than the downloaded ones.
        xtfFile = dir + "/song.xtf";
        mrFile = dir + "/mr.wav";
        voiceFile = dir + "/voice.wav";
    }

    @Override
    protected void initViews() {
        llBack = findViewById(R.id.llBack);
        llBg = findViewById(R.id.llBg);
        tvTitle = findViewById(R.id.tvTitle);
        tvSinger = findViewById(R.id.tvSinger);
        tvBgColor = findViewById(R.id.tvBgColor);
        tvLyricsColor = findViewById(R.id.tvLyricsColor);
        tvVideoSetting = findViewById(R.id.tvVideoSetting);
        lyricView = findViewById(R.id.lyricView);
        lyricScrollView = findViewById(R.id.lyricScrollView);

        if (songInfo != null) {
            tvTitle.setText(songInfo.get("title"));
            tvSinger.setText(songInfo.get("song"));
        }
        // The settings are applied before any download, so the saved colours and orientation show
        // at once.
        applySettings();
    }

    @Override
    protected void initEventListener() {
        llBack.setOnClickListener(v -> finish());
        // "B" and "L" tell the shared colour sheet which setting it edits, and the current index
        // goes with them.
        tvBgColor.setOnClickListener(v -> showColorSheet("B", userPreference.getBackgroundColor()));
        tvLyricsColor.setOnClickListener(v -> showColorSheet("L", userPreference.getLyricsColor()));
        tvVideoSetting.setOnClickListener(v -> {
            BottomSettingVideoFragment sheet = new BottomSettingVideoFragment(new SheetCallback() {
                @Override
                public void onClickWithMap(HashMap<String, String> map) {
                    // CAMERA_DIRECTION keeps the camera id ("1" front, its default; "0" rear)
                    userPreference.setCameraDirection("front".equals(map.get("camera")) ? "1" : "0");
                    userPreference.setLandscapeMode("landscape".equals(map.get("direction")));
                    // This applies the new choice at once, including the requested orientation.
                    applySettings();
                }
            });
            sheet.show(getSupportFragmentManager(), sheet.getTag());
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity's onCreate has already run onReceiveIntent and the init hooks, so songInfo
        // is final here. Finishing at this point skips all player setup.
        if (songInfo == null) {
            finish();
            return;
        }

        // one player at a time: a song started while another plays replaces it
        Activity previous = App.getApp().getPlayer();
        // Finishing the previous player lets its onDestroy run later. The check there keeps it
        // from clearing the setPlayer below.
        if (previous != null && previous != this) {
            previous.finish();
        }
        App.getApp().setPlayer(this);
        // It is 1 while this screen is the app's player, and onDestroy sets it back to 0.
        App.getApp().setPlayInfo(1);
        // Any local "stop" broadcast finishes this screen, and onDestroy unregisters the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter("stop"));

        // the started song leaves the play list (its first entry)
        PlayListPreference playList = new PlayListPreference(this);
        ArrayList<HashMap<String, String>> list = playList.getPlayList();
        for (int i = 0; i < list.size(); i++) {
            // Rows are matched by song number. Only the first match is removed, and a song without
            // "pro" removes nothing.
            if (songInfo.get("pro") != null && songInfo.get("pro").equals(list.get(i).get("pro"))) {
                playList.removeAt(i);
                break;
            }
        }

        xtfManager = new XTFManager(this, downloadHandler);
        lyricView.setXTFManager(xtfManager);
        lyricScrollView.setXTFManager(xtfManager);
        // This is registered after the lyric views get the manager, so onParseComplete here runs
        // after LyricView's handling, which applySettings then overrides.
        xtfManager.addListsener(this);

        // Only the lyric file is requested now. downloadHandler asks for the MR once this download
        // completes.
        download("X", "song.xtf");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ticker is stopped before the player is released, so tick cannot query a released
        // player.
        ticker.removeCallbacks(tick);
        // This joins the recording thread, so voice.wav has its header written before the screen
        // goes away.
        stopRecording();
        if (player != null) {
            player.release();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        // A replaced player is destroyed after the new one has registered itself. Without this
        // check, the old screen would clear the new player and its play info.
        if (App.getApp().getPlayer() == this) {
            App.getApp().setPlayer(null);
            App.getApp().setPlayInfo(0);
        }
    }

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * gubun "X" is the song's lyric file, "B" its MR.
     */
    private void download(String gubun, String fileName) {
        // Each call starts a new download that reports to downloadHandler, with the song number,
        // the file kind and the target directory.
        DownloadPlayerData download = new DownloadPlayerData(downloadHandler);
        download.setType(DOWNLOAD_SONG_REQUEST);
        download.setPro(songInfo.get("pro"));
        download.setGubun(gubun);
        download.setFilePath(getFilesDir().getPath());
        download.setFileName(fileName);
        download.start();
    }

    private final Handler downloadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages can still arrive after finish(). They are dropped, so no further download,
            // parse or toast starts.
            if (isFinishing()) {
                return;
            }
            switch (msg.getData().getInt("state")) {
                // Order: the first COMPLETE is song.xtf and starts the MR download. The second is
                // mr.wav and parses song.xtf, which ends in onParseComplete.
                case DOWNLOAD_SONG_COMPLETE:
                    if (!mrRequested) {
                        mrRequested = true;
                        download("B", "mr.wav");
                    } else {
                        xtfManager.createFromFile(xtfFile);
                    }
                    break;
                case DOWNLOAD_SONG_FAIL:
                    App.showToast("곡을 받지 못했습니다. 잠시 후 다시 시도해주세요.");
                    finish();
                    break;
            }
        }
    };

    /**
     * XTFManager has no clock of its own: it is given the MR's position every REQUEST_TERM ms.
     */
    private final Handler ticker = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // This runs on the main thread, where ExoPlayer is queried. It reposts itself every
            // XTFManager.REQUEST_TERM ms until onMediaComplete or onDestroy removes it.
            xtfManager.setPosition((int) player.getCurrentPosition(), false);
            ticker.postDelayed(this, XTFManager.REQUEST_TERM);
        }
    };

    @Override
    public void onParseComplete(boolean parsed, XTF xtf) {
        // the parse ends after the player may have been stopped
        if (isFinishing()) {
            return;
        }
        // A failed parse shows the toast and ends the screen before any player exists.
        if (!parsed) {
            fail();
            return;
        }
        // LyricView's parse (it listens first) has put its sizes back to portrait
        applySettings();
        // The player is built only after parsing, so the lyric data is ready before the MR starts.
        player = new SimpleExoPlayer.Builder(this).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Checking recordThread makes this branch run once. A later READY state, for
                // example after a seek, does not start a second recording, play log or ticker.
                if (state == Player.STATE_READY && recordThread == null) {
                    xtfManager.onMediaPrepareCompete(player.getDuration());
                    startRecording();
                    sendPlayLog();
                    ticker.post(tick);
                } else if (state == Player.STATE_ENDED) {
                    // ENDED only notifies XTFManager. The screen reacts when XTFManager calls back
                    // onMediaComplete.
                    xtfManager.onMediaComplete();
                }
            }
        });
        // mrFile is a plain path, so the parsed Uri has no scheme, and ExoPlayer's default data
        // source reads it as a local file.
        player.prepare(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, "ZillerSong"))
                .createMediaSource(Uri.parse(mrFile)));
        // Playback begins once the player is prepared, and the READY callback above then starts
        // everything tied to it.
        player.setPlayWhenReady(true);
    }

    @Override
    public void onProgressChanged(int progress, boolean controledFromUser) {
        // a tapped lyric line (XTFManager.seek) moves the MR
        if (controledFromUser) {
            // Only the MR is moved here. The next tick reports the new position back to
            // XTFManager.
            player.seekTo(progress);
        }
    }

    @Override
    public void onMediaComplete() {
        // The ticker stops first, so no position follows the end. The recording is finished, with
        // its header written and the file closed, before ScoreActivity's save sheet can read
        // voice.wav.
        ticker.removeCallbacks(tick);
        stopRecording();
        ScoreActivity.startActivity(this, songInfo);
        finish();
    }

    @Override
    public void onError(XTFException e) {
        // before the MR plays an error ends the song (no lyric file: 105, a parse failure: 999)
        if (player == null) {
            // Once the player exists, errors reported here are ignored and playback goes on.
            fail();
        }
    }

    @Override
    public void onXTFEvent(int time, boolean byUserRequest, XTFEvent event) {
    }

    @Override
    public void onCalculateComplete(boolean calculated) {
    }

    @Override
    public void onMediaPrepareCompete(int duration) {
    }

    private void fail() {
        // fail can be reached from both onParseComplete and onError. The check shows the toast and
        // finishes at most once.
        if (!isFinishing()) {
            App.showToast("가사 정보를 읽지 못했습니다.");
            finish();
        }
    }

    private void sendPlayLog() {
        // "T" is sent for commerce users and "A" for the others. A failed log is only written to
        // the logger and does not stop the song.
        new ApiClient(this).sendPlayLog(songInfo.get("pro"), App.userInfo.isCommerseUser() ? "T" : "A", new ApiCallback() {
            @Override
            public void onSuccess(ApiResult apiData) {
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }

            @Override
            public void onFailure(ApiResult apiData, String code, String message) {
                Logger.e("sendPlayLog", message);
            }
        });
    }

    /**
     * The microphone goes to voice.wav (16-bit mono PCM) while the MR plays.
     */
    private void startRecording() {
        // This is the minimum buffer for 44100 Hz mono 16-bit, and each read fills at most this
        // many bytes.
        int size = AudioRecord.getMinBufferSize(RECORD_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORD_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        audioRecord.startRecording();
        recording = true;
        recordThread = new Thread(() -> {
            // "rw" opens or creates voice.wav, and setLength(0) drops the previous take.
            try (RandomAccessFile out = new RandomAccessFile(voiceFile, "rw")) {
                out.setLength(0);
                // These 44 zero bytes reserve room for the WAV header, which is written once the
                // data length is known.
                out.write(new byte[44]);
                byte[] buffer = new byte[size];
                int read;
                // The loop ends when stopRecording clears the flag or when read returns 0 or a
                // negative error code.
                while (recording && (read = audioRecord.read(buffer, 0, buffer.length)) > 0) {
                    out.write(buffer, 0, read);
                }
                // The header is written after the loop, so its sizes match the PCM bytes on disk
                // even when recording stopped early.
                writeWavHeader(out, RECORD_RATE);
            } catch (IOException e) {
                Logger.e(e);
            }
        }, "record");
        recordThread.start();
    }

    private void stopRecording() {
        // This returns when nothing is recording. For example, onDestroy after onMediaComplete
        // does not stop the recorder a second time.
        if (!recording) {
            return;
        }
        recording = false;
        try {
            // The thread is joined before stop and release, so its last read does not use a
            // released recorder.
            recordThread.join();
        } catch (InterruptedException e) {
            Logger.e(e);
        }
        audioRecord.stop();
        audioRecord.release();
    }

    /**
     * The 44-byte RIFF header of 16-bit mono PCM, for the data written after it.
     */
    private static void writeWavHeader(RandomAccessFile out, int rate) throws IOException {
        // The data length is the file length minus the 44 reserved bytes. For example, one second
        // at 44100 Hz is 88200 bytes, which makes the RIFF size 88236.
        int data = (int) out.length() - 44;
        out.seek(0);
        out.writeBytes("RIFF");
        // RandomAccessFile writes numbers big-endian, while WAV fields are little-endian, so each
        // number is reversed.
        out.writeInt(Integer.reverseBytes(36 + data));
        out.writeBytes("WAVEfmt ");
        // The fmt chunk is 16 bytes: format 1 (PCM), one channel, the sample rate, a byte rate of
        // rate*2 (88200 at 44100 Hz), a block align of 2 and 16 bits per sample.
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeInt(Integer.reverseBytes(rate * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        // The data chunk's size is the PCM length, and it closes the 44-byte header.
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(data));
    }

    private void showColorSheet(String type, int idx) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("idx", Integer.toString(idx));
        Bundle bundle = new Bundle();
        // The type ("B" or "L") and the current index reach the sheet inside its arguments bundle,
        // under the key "type".
        bundle.putSerializable("type", map);
        BottomColorFragment sheet = new BottomColorFragment(new SheetCallback() {
            @Override
            public void onClickWithMap(HashMap<String, String> choice) {
                // A background choice stores both the mode and the index. Any other type is taken
                // as a lyric colour.
                if ("B".equals(choice.get("type"))) {
                    userPreference.setBackgroundMode(Integer.parseInt(choice.get("nBgMode")));
                    userPreference.setBackgroundColor(Integer.parseInt(choice.get("nBgIdx")));
                } else {
                    userPreference.setLyricsColor(Integer.parseInt(choice.get("nLyricsColorIdx")));
                }
                applySettings();
            }
        });
        sheet.setArguments(bundle);
        sheet.show(getSupportFragmentManager(), sheet.getTag());
    }

    /**
     * The kept choices: background colour (mode 0 is the default background), the sung lyrics'
     * colour and the landscape mode.
     */
    private void applySettings() {
        // Mode 0 uses entry 0 of bg_colors whatever index is saved. For example, mode 0 with saved
        // index 5 still shows entry 0, while other modes use the saved index.
        llBg.setBackgroundColor(color(R.array.bg_colors, userPreference.getBackgroundMode() == 0 ? 0 : userPreference.getBackgroundColor()));
        lyricView.setMaskTextColor(color(R.array.lyrics_colors, userPreference.getLyricsColor()));
        boolean landscape = userPreference.getLandScapeMode();
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Size 1 is used in landscape and size 0 in portrait, to match the orientation requested
        // just above.
        lyricView.changeTextSize(landscape ? 1 : 0);
    }

    private int color(int arrayId, int idx) {
        TypedArray colors = getResources().obtainTypedArray(arrayId);
        // The default 0 is returned only for an entry without a value. recycle hands the array
        // back after the single read.
        int color = colors.getColor(idx, 0);
        colors.recycle();
        return color;
    }

    /**
     * The sheets report only through onClickWithMap.
     */
    private abstract static class SheetCallback implements BottomSheetCallback {
        @Override
        public void onClickOk() {
        }

        @Override
        public void onClickCancel() {
        }
    }
}
