/*
 * Builds the bottom sheet where a recorded vocal is previewed and mixed with its backing track
 * before it is saved. Backing and voice are fixed WAV paths in the app's files directory. The
 * backing gets an optional effect from the native library, and the voice gets a volume change
 * through FFmpegKit. A main-thread Handler joins the async steps: message 2 starts a two-player
 * preview, and message 1 follows the final mix with a notice dialog. Static references to the
 * fragment and to ScoreActivity let async and static callbacks reach this instance later.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.LogCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.SessionState;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.RealSongPlayerActivity;
import zaltanex.zillersong.mobile.activity.Activity.ScoreActivity;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.Preference.PlayListPreference;
import zaltanex.zillersong.mobile.activity.Preference.UserPreference;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.OtherUtils;
import zaltanex.zillersong.mobile.activity.View.CheckableLinearLayout;

/**
 * Mic level, sync offset and effect choice are kept only in fields of this instance. Every preview
 * and every save rebuilds the derived temp files from them.
 */
public class BottomSaveAudioFragment extends BottomSheetDialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static so the notice dialog can finish the recording screen. It is set only by the
     * three-argument constructor.
     */
    public static ScoreActivity sa;

    private String mParam1;
    private String mParam2;

    private BottomSheetCallback callback;

    /**
     * Source of the title, song and pro values that mergeAudio uses to build the output file name.
     */
    private HashMap<String, String> songInfo;
    /**
     * Filled from the first playlist entry when the notice dialog is confirmed. The static
     * getProductInfo callback reads it through fa.
     */
    private HashMap<String, String> nextSongInfo;
    private LinearLayout llBottomSheet;
    private ImageView ivClose;
    private LinearLayout llPreListen;
    private TextView tvPreListen;
    private ImageView ivPreListen;
    private LinearLayout llMicDown;
    private LinearLayout llMicUp;
    private TextView tvMic;
    private LinearLayout llSyncDown;
    private LinearLayout llSyncUp;
    private TextView tvSync;
    private CheckableLinearLayout clEffect1;
    private CheckableLinearLayout clEffect2;
    private CheckableLinearLayout clEffect3;
    private CheckableLinearLayout clEffect4;
    private LinearLayout llSave;

    private SimpleExoPlayer playerMr;
    private SimpleExoPlayer playerVoice;

    Handler handler = null;

    /**
     * mr.wav and voice.wav are the inputs. mre.wav is the backing track with its effect,
     * voice2.wav is the previewed voice after the gain step, and effect.wav is the voice as it is
     * played or mixed.
     */
    String mrFile;
    String mreFile;
    String effectFile;
    String voiceFile;
    String voice2File;
    String DATAFILE_PATH;

    private UserPreference userPreference;

    /**
     * Sync offset in milliseconds. It moves in steps of 100 between -2000 and 2000 and is shown in
     * seconds, so -300 displays as "-0.3".
     */
    private int nSync = 0;
    /**
     * Mic level from 0 to 10. At 5 gainAudio maps it to a volume factor of 1.0, so the preview
     * copies the voice file instead of running FFmpeg.
     */
    private int micVol = 5;
    private float fMicVol = 1.0f;

    private String TAG = "BottomSaveAudioFragment";

    /**
     * Set in onCreateView. FFmpeg completion callbacks use it to post to the handler, and
     * getProductInfo uses it to reach nextSongInfo and finishFragment.
     */
    public static BottomSaveAudioFragment fa;


    /**
     * The framework recreates fragments through this constructor. In that case callback stays
     * null and songInfo is restored from the saved state.
     */
    public BottomSaveAudioFragment() {
    }

    /**
     * Used by the score screen to pass the callback, the song metadata and the activity that is
     * closed after saving.
     */
    public BottomSaveAudioFragment(BottomSheetCallback callback, HashMap<String, String> songInfo, ScoreActivity activity) {
        this.callback = callback;
        this.songInfo = songInfo;
        sa = activity;
    }

    /**
     * songInfo and the callback stay null on this path, so mergeAudio depends on the
     * three-argument constructor or on restored state.
     */
    public static BottomSaveAudioFragment newInstance(String param1, String param2) {
        BottomSaveAudioFragment fragment = new BottomSaveAudioFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Makes both the window and the design bottom sheet container transparent, so only the
        // inflated layout's own background is drawn.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The container is looked up in the show listener because it exists only after the
        // dialog's content is set up.
        bottomSheetDialog.setOnShowListener(dialog -> {
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            }


        });
        return bottomSheetDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment reaches this with songInfo still null. A constructor-supplied
        // map is never replaced.
        if (savedInstanceState != null && songInfo == null) {
            songInfo = (HashMap<String, String>) savedInstanceState.getSerializable("songInfo");
        }
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Creates the directory that mergeAudio writes the final mix into.
        File m_file = new File(App.getApp().getSavefileAudioPath());
        if (!m_file.exists()) {
            m_file.mkdirs();
        }

        // All working files live in the app's private files directory, so their paths are fixed
        // for every session.
        DATAFILE_PATH = getActivity().getFilesDir().getPath();
        mrFile = DATAFILE_PATH + "/mr.wav";
        mreFile = DATAFILE_PATH + "/mre.wav";
        voiceFile = DATAFILE_PATH + "/voice.wav";
        voice2File = DATAFILE_PATH + "/voice2.wav";
        effectFile = DATAFILE_PATH + "/effect.wav";

        userPreference = new UserPreference(getActivity());

        // 파일이 있으면 삭제
        File file = new File(mreFile);
        // Deletes a stale mre.wav left from an earlier session. Preview and save then rebuild it
        // from mr.wav whenever no effect has been applied.
        if (file.exists()) {
            file.delete();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves songInfo for the restore path in onCreate. The map is stored as a Serializable.
        outState.putSerializable("songInfo", songInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bottom_save_audio, container, false);

        // Published before the handler exists. A callback that arrives before the end of
        // onCreateView would find fa.handler still null.
        fa = this;

        llBottomSheet = view.findViewById(R.id.llBottomSheet);
        ivClose = view.findViewById(R.id.ivClose);
        llPreListen = view.findViewById(R.id.llPreListen);
        tvPreListen = view.findViewById(R.id.tvPreListen);
        ivPreListen = view.findViewById(R.id.ivPreListen);
        llMicDown = view.findViewById(R.id.llMicDown);
        llMicUp = view.findViewById(R.id.llMicUp);
        tvMic = view.findViewById(R.id.tvMic);

        tvMic.setText(Integer.toString(micVol));

        llSyncDown = view.findViewById(R.id.llSyncDown);
        llSyncUp = view.findViewById(R.id.llSyncUp);
        tvSync = view.findViewById(R.id.tvSync);
        clEffect1 = view.findViewById(R.id.clEffect1);
        clEffect2 = view.findViewById(R.id.clEffect2);
        clEffect3 = view.findViewById(R.id.clEffect3);
        clEffect4 = view.findViewById(R.id.clEffect4);

        // All effects start off, which matches the copy branch in reverb().
        clEffect1.setChecked(false);
        clEffect2.setChecked(false);
        clEffect3.setChecked(false);
        clEffect4.setChecked(false);

        llSave = view.findViewById(R.id.llSave);

        // Close asks for confirmation first. Only the confirm button removes the fragment, and the
        // cancel button just closes the dialog.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "녹음곡 저장을 취소합니다.";
                String ok = "확인";
                String cancel = "취소";

                CustomDialog.showDialogOneText(getActivity(), title, ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();

                        finishFragment();
                    }
                }, cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();
                    }
                });
            }
        });

        // Acts as a play/stop toggle, with play-when-ready of the backing player as the state.
        // When playing, it pauses both players and restores the play label. Otherwise it rebuilds
        // the files the preview needs.
        llPreListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerMr.getPlayWhenReady()) {
                    tvPreListen.setText("미리듣기");
                    ivPreListen.setBackgroundResource(R.drawable.outline_ic_play_black_16_px);
                    playerMr.setPlayWhenReady(false);
                    playerVoice.setPlayWhenReady(false);
                }else
                {
                    tvPreListen.setText("정지");
                    ivPreListen.setBackgroundResource(R.drawable.play_ic_stop_black);


                    // If no effect has been applied yet, mre.wav is missing, so a plain copy of
                    // mr.wav stands in as the backing track.
                    File sourceFile1 = new File(mreFile);

                    if (!sourceFile1.exists()) {
                        File file = new File(mrFile);
                        try {
                            OtherUtils.copy(file, sourceFile1);
                        } catch (IOException e) {
                            e.printStackTrace();
                            App.showToast(e.getMessage().toString());
                        }
                    }

                    // At unity level the voice is copied and message 2 is posted at once. Any
                    // other level goes through an async FFmpeg volume pass, and its completion
                    // callback posts message 2.
                    if (micVol == 5) {
                        File sourceFile = new File(voiceFile);
                        File destFile = new File(voice2File);
                        try {
                            OtherUtils.copy(sourceFile, destFile);
                            handler.sendEmptyMessage(2);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        gainAudio(voiceFile, voice2File, micVol, true);
                    }
                }

            }
        });

        llMicDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at 0. Together with the check at 10 in llMicUp, this keeps micVol inside
                // the cases of the gainAudio switch.
                if (micVol == 0) return;

                micVol--;
                tvMic.setText(Integer.toString(micVol));

                // A click while the preview plays takes the stop branch. Changing a setting
                // therefore stops the preview, and the next play rebuilds the files with the new
                // value.
                if (playerMr.getPlayWhenReady()) {
                    llPreListen.performClick();
                }

            }
        });

        llMicUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (micVol == 10) return;

                micVol++;
                tvMic.setText(Integer.toString(micVol));

                if (playerMr.getPlayWhenReady()) {
                    llPreListen.performClick();
                }
            }
        });

        llSyncDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The limit is reached exactly because nSync starts at 0 and moves only in steps
                // of 100.
                if (nSync == -2000) return;

                nSync -= 100;

                // Converts milliseconds to seconds for display. For example, 1500 gives 1.5 and
                // shows "1.5".
                float fSync = nSync / 1000.0f;
                String sSync = String.format("%.1f", fSync);
                tvSync.setText(sSync);

                if (playerMr.getPlayWhenReady()) {
                    llPreListen.performClick();
                }

            }
        });

        llSyncUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (nSync == 2000) return;

                nSync += 100;

                float fSync = nSync / 1000.0f;
                String sSync = String.format("%.1f", fSync);
                tvSync.setText(sSync);

                if (playerMr.getPlayWhenReady()) {
                    llPreListen.performClick();
                }

            }
        });


        // Two players run side by side so the backing track and the voice can start at different
        // positions for the sync offset.
        playerMr = new SimpleExoPlayer.Builder(getActivity()).build();
        playerVoice = new SimpleExoPlayer.Builder(getActivity()).build();


        // Only the backing player has a listener. It stops and rewinds both players, so their
        // state is driven from this one player.
        playerMr.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {

                // Reaching READY while play-when-ready is off means the pair is paused, so the
                // play label and icon are restored.
                if (state == Player.STATE_READY) {

                    if (!playerMr.getPlayWhenReady()) {
                        tvPreListen.setText("미리듣기");
                        ivPreListen.setBackgroundResource(R.drawable.outline_ic_play_black_16_px);
                        playerMr.setPlayWhenReady(false);
                        playerVoice.setPlayWhenReady(false);
                    }


                } else {

                    // Any state other than READY, including end of playback, pauses both players
                    // and rewinds them. The backing goes to 0 and the voice goes to nSync
                    // milliseconds.
                    playerMr.setPlayWhenReady(false);
                    playerVoice.setPlayWhenReady(false);

                    playerMr.seekTo(0);
                    playerVoice.seekTo(nSync);
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
            }
        });

        // The four effect toggles are mutually exclusive. Checking one clears the other three, and
        // touching a checked one clears it, which leaves no effect.
        clEffect1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (clEffect1.isChecked()) {
                    clEffect1.setChecked(false);
                } else {
                    clEffect1.setChecked(true);

                    if (clEffect2.isChecked()) {
                        clEffect2.setChecked(false);
                    }
                    if (clEffect3.isChecked()) {
                        clEffect3.setChecked(false);
                    }
                    if (clEffect4.isChecked()) {
                        clEffect4.setChecked(false);
                    }
                }

                // Stops a running preview first, so the preview never plays a backing file that
                // reverb() is rewriting.
                if (playerMr.getPlayWhenReady()) {
                    llPreListen.performClick();
                }

                // Rewrites mre.wav from mr.wav for the new selection. When nothing is checked,
                // reverb() makes it a plain copy.
                reverb();

                // Returning false leaves the event unconsumed, so the view's normal touch and
                // click handling still runs.
                return false;
            }
        });

        // Same exclusive toggle as clEffect1, for the second effect.
        clEffect2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (clEffect2.isChecked()) {
                    clEffect2.setChecked(false);
                } else {
                    clEffect2.setChecked(true);

                    if (clEffect1.isChecked()) {
                        clEffect1.setChecked(false);
                    }
                    if (clEffect3.isChecked()) {
                        clEffect3.setChecked(false);
                    }
                    if (clEffect4.isChecked()) {
                        clEffect4.setChecked(false);
                    }
                }

                if (playerMr.getPlayWhenReady()) {
                    llPreListen.performClick();
                }

                reverb();

                return false;
            }
        });

        // Same exclusive toggle, for the third effect.
        clEffect3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (clEffect3.isChecked()) {
                    clEffect3.setChecked(false);
                } else {
                    clEffect3.setChecked(true);

                    if (clEffect2.isChecked()) {
                        clEffect2.setChecked(false);
                    }

                    if (clEffect1.isChecked()) {
                        clEffect1.setChecked(false);
                    }

                    if (clEffect4.isChecked()) {
                        clEffect4.setChecked(false);
                    }
                }


                if (playerMr.getPlayWhenReady()) {
                    llPreListen.performClick();
                }

                reverb();

                return false;
            }
        });

        // Same exclusive toggle, for the fourth effect.
        clEffect4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (clEffect4.isChecked()) {
                    clEffect4.setChecked(false);
                } else {
                    clEffect4.setChecked(true);

                    if (clEffect2.isChecked()) {
                        clEffect2.setChecked(false);
                    }
                    if (clEffect3.isChecked()) {
                        clEffect3.setChecked(false);
                    }

                    if (clEffect1.isChecked()) {
                        clEffect1.setChecked(false);
                    }
                }

                if (playerMr.getPlayWhenReady()) {
                    llPreListen.performClick();
                }

                reverb();

                return false;
            }
        });

        // Save runs three steps in order: a blocking gain pass into effect.wav, a check that
        // mre.wav exists, and an async mix. The progress indicator stays up until the mix posts
        // message 1.
        llSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                App.getApp().showProgress(getActivity(), false);

                if (playerMr.getPlayWhenReady()) {
                    llPreListen.performClick();
                }

                // Runs synchronously, so effect.wav is complete before mergeAudio reads it. It
                // reads voice.wav directly and does not use the previewed voice2.wav.
                gainAudio(voiceFile, effectFile, micVol, false);
                File sourceFile1 = new File(mreFile);

                // Same fallback as in the preview: without an applied effect, the backing for the
                // mix is a copy of mr.wav.
                if (!sourceFile1.exists()) {
                    File file = new File(mrFile);
                    try {
                        OtherUtils.copy(file, sourceFile1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                mergeAudio(nSync);
            }
        });

        // Built on the main thread, so messages from FFmpeg background callbacks are handled where
        // UI and player calls are allowed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;

                File sourceFile = null;
                File destFile = null;

                switch (what) {
                    case 1:  // 저장파일 경고 팝업
                        App.getApp().hideProgress();
                        showDialog();
                        break;

                    // Message 2 is the last step of a preview. It copies voice2.wav into
                    // effect.wav, loads both players from local files and starts them together.
                    case 2: {
                        sourceFile = new File(voice2File);
                        destFile = new File(effectFile);
                        try {
                            OtherUtils.copy(sourceFile, destFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        MediaSource audioSource1 = buildMediaSource(Uri.parse(mreFile));
                        MediaSource audioSource2 = buildMediaSource(Uri.parse(effectFile));

                        playerMr.prepare(audioSource1);
                        playerVoice.prepare(audioSource2);

                        // Half the sync offset is used as the start position. For example, nSync
                        // -400 starts the voice 200 ms in and the backing at 0, while +400 starts
                        // the backing 200 ms in.
                        if (nSync < 0) {
                            playerVoice.seekTo(Math.abs(nSync / 2));
                            playerMr.seekTo(0);
                        } else {
                            playerMr.seekTo(nSync / 2);
                            playerVoice.seekTo(0);
                        }

                        // Both players start in the same message, so their relative timing comes
                        // only from the two seek positions above.
                        playerMr.setPlayWhenReady(true);
                        playerVoice.setPlayWhenReady(true);


                    }
                    break;

                }

            }
        };

        return view;
    }

    /**
     * Creates a progressive (non-adaptive) source for a single local audio file. The string
     * argument is the user agent that the data source factory sends.
     */
    private MediaSource buildMediaSource(Uri uri) {

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), "Ex89VideoAndExoPlayer");
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);

        return factory.createMediaSource(uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Releases both players and deletes the derived temp files, mre.wav, effect.wav and
     * voice2.wav. The input files mr.wav and voice.wav are left in place.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        playerMr.release();
        playerVoice.release();

        File file = new File(mreFile);
        if (file.exists()) {
            file.delete();
        }

        file = new File(effectFile);
        if (file.exists()) {
            file.delete();
        }

        file = new File(voice2File);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Removes this fragment in a transaction, then pops the activity's back stack.
     */
    private void finishFragment() {

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();

        // remove(this):현재의 Fragment 삭제
        trans.remove(this).commit();
        fm.popBackStack();
    }

    /**
     * Produces mre.wav from mr.wav for the checked effect and blocks the calling thread until it
     * is done. The progress indicator wraps the call.
     */
    private void reverb() {

        App.getApp().showProgress(getActivity(), false);

        // The checks run in order, but the touch listeners leave at most one box checked, so only
        // one native effect runs.
        if (clEffect1.isChecked()) {
            Effect1(mrFile, mreFile);
        } else if (clEffect2.isChecked()) {
            Effect2(mrFile, mreFile);
        } else if (clEffect3.isChecked()) {
            Effect3(mrFile, mreFile);
        } else if (clEffect4.isChecked()) {
            Effect4(mrFile, mreFile);
        } else {

            // With no effect selected, mre.wav is reset to an exact copy of the backing. Leaving
            // an old effect file would keep the effect in preview and save.
            File sourceFile = new File(mrFile);
            File destFile = new File(mreFile);

            try {
                OtherUtils.copy(sourceFile, destFile);
            } catch (IOException e) {
                e.printStackTrace();
                App.showToast(e.getMessage().toString());
            }

        }

        App.getApp().hideProgress();

    }

    /**
     * Shown after the mix completes. Confirming closes this sheet and the score screen, then moves
     * on to the next playlist song or to the main home screen.
     */
    private void showDialog() {

        // 팝업생성
        CustomDialog.showDialogOneTextOneBtn(getActivity(),
                "본 파일은 개인적 목적 외 \n사용이 불가합니다.\n\n저장된 파일은 *더보기 > 녹음/녹화에서 확인 가능합니다.",
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.mDialog.dismiss();
                finishFragment();
                sa.finish();

                // The first entry of the saved playlist becomes the next song. With an empty
                // playlist the app returns to the main screen.
                PlayListPreference preference = new PlayListPreference(getActivity());
                if(preference.getCount() > 0) {
                    nextSongInfo = preference.getAt(0);
                    getProductInfo(getActivity());

                }else {
                    MainActivity.startMainActivitySingleTopHome(getActivity());
                }

            }
        });

    }

    /**
     * Mixes effect.wav and mre.wav into a file named from songInfo in the save directory. A
     * completion callback runs whether FFmpeg succeeds or fails, and it posts message 1.
     */
    private void mergeAudio(int nSync) {

        // makeRecFileName builds the name from the title, song and pro entries, so songInfo must
        // be non-null here.
        String savedFileName = OtherUtils.makeRecFileName(songInfo.get("title"), songInfo.get("song"), songInfo.get("pro"));

        String outputFile = App.getApp().getSavefileAudioPath() + "/" + savedFileName;

        String cmd = "";
        float time = 0;

        // Half the sync offset, as in the preview. nSync is divided as an integer before abs, so
        // -300 gives 150.
        float offsetMs = Math.abs(nSync / 2);

        // Below one second the seek is written with three-digit milliseconds. For example, 150
        // becomes "00:00:00.150".
        if (offsetMs < 1000) {
            time = offsetMs;
            // 밀리초는 세 자리로 맞춤 (50 -> .050)
            String sTime = "00:00:00." + String.format("%03d", (int) time);

            // -ss applies to the input that follows it. A negative offset trims the start of the
            // voice, a positive one trims the backing, and the trimmed file is listed first.
            if (nSync < 0) {
                cmd = "-y -ss " + sTime + " -i " + effectFile + " -i " + mreFile + " -filter_complex amix=inputs=2:duration=first:dropout_transition=2 " + outputFile;
            } else {
                cmd = "-y -ss " + sTime + " -i " + mreFile + " -i " + effectFile + " -filter_complex amix=inputs=2:duration=first:dropout_transition=2 " + outputFile;
            }

        } else {
            // Only nSync of plus or minus 2000 reaches this branch, giving offsetMs 1000. Then
            // time is 1.0 and sTime becomes "00:00:01.0".
            time = (float) ((int) offsetMs / 1000);

            String sTime = "00:00:0" + time;

            if (nSync < 0) {
                cmd = "-y -ss " + sTime + " -i " + effectFile + " -i " + mreFile + " -filter_complex amix=inputs=2:duration=first:dropout_transition=2 " + outputFile;
            } else {
                cmd = "-y -ss " + sTime + " -i " + mreFile + " -i " + effectFile + " -filter_complex amix=inputs=2:duration=first:dropout_transition=2 " + outputFile;
            }

        }

        // amix with duration=first ends the output with the first input, which is the trimmed one,
        // and dropout_transition=2 adjusts levels over two seconds when an input ends.
        FFmpegKit.executeAsync(cmd, new FFmpegSessionCompleteCallback() {
            @Override
            public void apply(FFmpegSession session) {
                SessionState state = session.getState();
                ReturnCode returnCode = session.getReturnCode();

                // Posts the save notice through the static instance's handler, because this
                // callback is not on the main thread.
                fa.handler.sendEmptyMessage(1);

                Log.d(TAG, "FFmpegSessionCompleteCallback : " + returnCode.toString());

                Log.d(TAG, String.format("FFmpeg process exited with state %s and rc %s.%s", state, returnCode, session.getFailStackTrace()));
            }
        }, new LogCallback() {
            @Override
            public void apply(com.arthenica.ffmpegkit.Log log) {
                Log.d(TAG, "log : " + log.getMessage().toString());
            }
        }, new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                Log.d(TAG, "ststistics : " + statistics.toString());
            }
        });

    }

    /**
     * Applies an FFmpeg volume filter to a file. The async form posts message 2 to start the
     * preview, and the blocking form returns only after the output is written.
     */
    private void gainAudio(String inputFile, String outputFile, int gainneddle, boolean bAsync) {

        String vol = "1.0";
        // Maps levels 0 to 10 to volume factors. Level 5 is unity (1.0), higher levels boost up to
        // 4.0 and lower levels cut down to 0.1.
        switch (gainneddle) {
            case 10:
                vol = "4.0";
                break;
            case 9:
                vol = "3.5";
                break;
            case 8:
                vol = "3.0";
                break;
            case 7:
                vol = "2.5";
                break;
            case 6:
                vol = "2.0";
                break;
            case 5:
                vol = "1.0";
                break;
            case 4:
                vol = "0.9";
                break;
            case 3:
                vol = "0.7";
                break;
            case 2:
                vol = "0.5";
                break;
            case 1:
                vol = "0.3";
                break;
            case 0:
                vol = "0.1";
                break;
        }

        // -y overwrites the output, which is always one of the fixed temp paths.
        String cmd = "-y -i " + inputFile + "  -filter:a \"volume=" + vol + "\" " + outputFile;

        // Async is used for preview so the UI thread is not blocked. The completion callback posts
        // message 2 whatever the FFmpeg result.
        if (bAsync) {
            FFmpegKit.executeAsync(cmd, new FFmpegSessionCompleteCallback() {
                @Override
                public void apply(FFmpegSession session) {
                    SessionState state = session.getState();
                    ReturnCode returnCode = session.getReturnCode();

                    fa.handler.sendEmptyMessage(2);

                    Log.d(TAG, "FFmpegSessionCompleteCallback : " + returnCode.toString());

                    Log.d(TAG, String.format("FFmpeg process exited with state %s and rc %s.%s", state, returnCode, session.getFailStackTrace()));
                }
            }, new LogCallback() {
                @Override
                public void apply(com.arthenica.ffmpegkit.Log log) {
                    Log.d(TAG, "log : " + log.getMessage().toString());
                }
            }, new StatisticsCallback() {
                @Override
                public void apply(Statistics statistics) {
                    Log.d(TAG, "ststistics : " + statistics.toString());
                }
            });
        } else {
            // The blocking call lets save continue in order. Only a failure that is neither
            // success nor cancel is logged, and the save flow goes on either way.
            FFmpegSession session = FFmpegKit.execute(cmd);

            // CHECK 'session' FOR RETURN CODE
            if (ReturnCode.isSuccess(session.getReturnCode())) {
                // SUCCESS

            } else if (ReturnCode.isCancel(session.getReturnCode())) {
                // CANCEL

            } else {
                // FAILURE
                Log.d(TAG, String.format("Command failed with state %s and rc %s.%s", session.getState(), session.getReturnCode(), session.getFailStackTrace()));
            }

        }

    }


    /**
     * The effect natives read srcPath and write dstPath. Their code is in the recordeffect
     * library.
     */
    private native void Effect1(String srcPath, String dstPath);

    private native void Effect2(String srcPath, String dstPath);

    private native void Effect3(String srcPath, String dstPath);

    private native void Effect4(String srcPath, String dstPath);

    private native void reverbProcess(String src, String dst, int reverb_level);

    private native void echoProcess(String srcPath, String dstPath, int dResvLvl);

    static {
        // Loads the native library when the class initializes, before any native method can be
        // called.
        System.loadLibrary("recordeffect");
    }

    /**
     * Overlay view for the loading message. Non-null means it is currently attached to the
     * activity content.
     */
    LinearLayout mLayoutSongDownLoading = null;
    LinearLayout mLayoutLoading = null;

    /**
     * Static, so it works only through fa. It refreshes subscription fields of the signed-in user,
     * saves them, then opens the next song directly or through an ad.
     */
    public static void getProductInfo(final Context context) {

        ApiClient apiClient = new ApiClient(context);

        String sessid = App.userInfo.getSessId();
        // Returns without a request when the session id is the literal "10000".
        if ("10000".equals(sessid))
            return;

        apiClient.getProductInfo(sessid, new ApiCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                // Only the first row of the first result set is read. An empty result does
                // nothing.
                ArrayList<HashMap<String, String>> resState = result.getResult(0);
                if (resState.size() > 0) {
                    try {
                        App.userInfo.custNo = resState.get(0).get("custNo");
                        App.userInfo.autoSettleSts = resState.get(0).get("autoSettleSts");
                        App.userInfo.ishm = resState.get(0).get("ishm");
                        // remainDay is updated only when present. Otherwise the previous value
                        // stays and is saved again below.
                        if (!TextUtils.isEmpty(resState.get(0).get("remainDay"))) {
                            App.userInfo.remainDay = Integer.valueOf(resState.get(0).get("remainDay"));
                        }
                        App.userInfo.isinapp = resState.get(0).get("isinapp");

                        App.userInfo.setUserInfo(context, "custNo", App.userInfo.custNo);
                        App.userInfo.setUserInfo(context, "autoSettleSts", App.userInfo.autoSettleSts);
                        App.userInfo.setUserInfo(context, "ishm", App.userInfo.ishm);
                        App.userInfo.setUserInfo(context, "remainDay", Integer.toString(App.userInfo.remainDay));
                        App.userInfo.setUserInfo(context, "isinapp", App.userInfo.isinapp);

                        // Paying users go straight to the player with the next song. Other users
                        // go through MainActivity's ad flow, which also receives the next song.
                        if (App.userInfo.isCommerseUser()) { //결제자인 경우
                            RealSongPlayerActivity.startActivity(context, fa.nextSongInfo);
                            fa.finishFragment();
                        } else { //미결제자인 경우
                            // Depends on MainActivity.activityMain being set. Any exception in
                            // this block is logged and not shown.
                            MainActivity.activityMain.showAd(MainActivity.activityMain, fa.nextSongInfo);

                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult apiResult, String code, String errorMsg) {

                App.showToast(errorMsg);
            }

            @Override
            public void onError(Exception ex) {
                Logger.e(ex);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * The null check prevents a second overlay. The overlay is added to the activity content, and
     * its spinner and message views are found through the activity.
     */
    private void showSongDownLoading(String msg) {
        if (mLayoutSongDownLoading == null) {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayoutSongDownLoading = (LinearLayout) inflater.inflate(R.layout.layout_upload_loading, null);
            LinearLayout.LayoutParams paramlinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            getActivity().addContentView(mLayoutSongDownLoading, paramlinear);
            ImageView loading = getActivity().findViewById(R.id.image_upload_loading_youtube);
            Animation alphaAni = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_rotate);
            loading.startAnimation(alphaAni);

            TextView text = getActivity().findViewById(R.id.text_upload_loading_msg);
            text.setText(msg);

        }
    }

    /**
     * Removes the overlay from its parent and clears the field, so showSongDownLoading can add it
     * again.
     */
    private void hideSongDownLoading() {
        if (mLayoutSongDownLoading != null) {
            ((ViewGroup) mLayoutSongDownLoading.getParent()).removeView(mLayoutSongDownLoading);
            mLayoutSongDownLoading = null;
        }
    }

}
