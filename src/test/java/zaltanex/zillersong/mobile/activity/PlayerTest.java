/*
 * Robolectric tests of the karaoke player, the score screen with its save sheet, the review prompt
 * and My album, sung against songs the server supplies by song number. The Speaker shadow makes an
 * AudioTrack's playback head advance with uptime, so the MR plays out in host time. setUp feeds
 * AudioRecord a 440 Hz tone paced in real time. Tests open the player through play, then wait with
 * Host.until. watch, called inside those wait conditions, reads the LyricView's private fields by
 * reflection and adds each new state to shown. One test runs ffprobe on the host to read back a
 * saved file.
 */
package zaltanex.zillersong.mobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import co.kr.zaltanex.xtf.Beans.XTFEvent;
import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.MyAlbumActivity;
import zaltanex.zillersong.mobile.activity.Activity.RealSongPlayerActivity;
import zaltanex.zillersong.mobile.activity.Activity.ReviewGuideActivity;
import zaltanex.zillersong.mobile.activity.Activity.ScoreActivity;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.Data.DrawableLyrics;
import zaltanex.zillersong.mobile.activity.Preference.PlayListPreference;
import zaltanex.zillersong.mobile.activity.Util.XTFManager;
import zaltanex.zillersong.mobile.activity.View.LyricView;

/**
 * The player, the score and save sheet and My album, with the stand-in server's songs (lyrics and MR by song
 * number). The host's sound: a loudspeaker that plays what is written to it at its sample rate (Speaker) and a
 * microphone that hears a tone, both in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.Speaker.class)
public class PlayerTest extends AppOnHost {

    /** The host's loudspeaker: the frames written to an AudioTrack are played at its sample rate, on the host's clock. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * The AudioTrack this shadow belongs to, used for its sample rate and to call its real
         * pause.
         */
        @RealObject
        private AudioTrack track;
        /**
         * Milliseconds played before the last pause, summed over every play and pause pair.
         */
        private long playedMs;
        /**
         * Uptime of the last play, or -1 while paused or before the first play.
         */
        private long since = -1;

        @Implementation
        @Override
        protected void play() {
            super.play();
            // The clock starts after the shadow's own play has run.
            since = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void pause() {
            // A pause while not playing adds nothing, so repeated pauses do not count time twice.
            if (since >= 0) {
                playedMs += SystemClock.uptimeMillis() - since;
            }
            since = -1;
            // Calls AudioTrack's real pause directly, skipping the shadow chain for that method.
            Shadow.directlyOn(track, AudioTrack.class, "pause");
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            // The head is the smaller of the frames the parent shadow reports and the elapsed time
            // in frames; at 44100 Hz after 1500 ms that is 1500 × 44100 / 1000 = 66150 frames,
            // unless the parent reports fewer.
            long ms = playedMs + (since < 0 ? 0 : SystemClock.uptimeMillis() - since);
            return (int) Math.min(super.getPlaybackHeadPosition(), ms * track.getSampleRate() / 1000);
        }
    }

    /** What the LyricView drew, one entry per change: its two rows, the one being sung in brackets. */
    private final List<String> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the microphone hears a 440 Hz tone, delivered as fast as it is heard
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across calls, so the sine continues without a phase jump between
            // reads.
            private long frame;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 88200 bytes per second is 44100 samples of 2 bytes each; a 4410-byte read
                    // sleeps 50 ms.
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                for (int i = 0; i + 1 < size; i += 2, frame++) {
                    // Amplitude 8000 of the 16-bit range, written low byte first.
                    short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * frame / 44100));
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        });
    }

    @Test
    public void aSongIsSungToItsEndAndTheScoreOpensWithTheRecording() throws Exception {
        MainActivity main = Host.start("S1002");
        PlayListPreference playList = new PlayListPreference(main);
        // Two songs are queued; playing the second takes it off the queue, leaving only the first.
        playList.addToLast(song("10001", "봄날의 약속", "한서윤"));
        playList.addToLast(song("10002", "밤하늘 산책", "이도현"));

        RealSongPlayerActivity player = play(main, song("10002", "밤하늘 산책", "이도현"));
        // getPlaying counts the players that are open, 1 here.
        assertEquals(1, App.getApp().getPlaying());
        assertEquals(1, playList.getCount());
        assertEquals("10001", playList.getAt(0).get("pro"));

        // watch always returns true, so the wait ends only when the player starts the score
        // screen, and each poll records a lyric change on the way.
        Host.until("the song's end", () -> watch(player) && Host.started(player));
        // the two rows follow the MR line by line, to the last line
        assertEquals(Arrays.asList("[밤하늘]|별 보며", "걸어요|[별 보며]", "[걸어요]|"), shown);
        assertTrue(Host.screen(player).contains("밤하늘\n별 보며\n걸어요\n"));

        ScoreActivity score = Host.next(player);
        assertTrue(Host.screen(score).contains("밤하늘 산책"));
        // The score screen keeps the song's MR as mr.wav, byte for byte the same as the server's
        // file.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/standin/data/media/10002.wav")),
                Files.readAllBytes(new File(score.getFilesDir(), "mr.wav").toPath()));
        // about three seconds of the microphone, as 16-bit mono PCM at 44.1 kHz
        File voice = new File(score.getFilesDir(), "voice.wav");
        assertEquals("RIFF", new String(Files.readAllBytes(voice.toPath()), 0, 4, "US-ASCII"));
        // At 88200 bytes per second the bounds are 220500 and 352800 bytes, which is 2.5 to 4
        // seconds of recording.
        assertTrue(voice.length() + " bytes", voice.length() > 2.5 * 88200 && voice.length() < 4 * 88200);

        Host.end(player);
        // After the player is ended no song counts as playing.
        assertEquals(0, App.getApp().getPlaying());
        // the server has the play: Home greets with the song (the user's last one was 봄날의 약속)
        Host.leaveAndReturn(main);
        // Home's header is reloaded from the server, and it names the song just played.
        Host.until("the header", () -> ((TextView) main.findViewById(R.id.tvSongTJ)).getText().toString().contains("최근에 부른 '밤하늘 산책'"));
    }

    @Test
    public void closingTheScoreAfterASungSongAsksForAReviewOnce() {
        MainActivity main = Host.start("S1001");
        Host.tab(main, R.id.mainBottomMenu2);

        ScoreActivity score = singAndClose(main);
        ReviewGuideActivity review = Host.next(score);
        assertTrue(Host.screen(review).contains("이용권을 드릴게요"));
        // The answer taps llNegative twice; the server then stores the review with type FNT for
        // tester1.
        Host.click(review, R.id.llNegative);
        Host.click(review, R.id.llNegative);
        Host.until("the answer stored", review::isFinishing);
        assertEquals(List.of("tester1", "FNT"), List.of(server.store.reviews.get(0).get("custId"), server.store.reviews.get(0).get("type")));
        // Delivering a new intent to MainActivity brings back the Home tab.
        Host.newIntent(review, main);
        assertEquals(R.id.mainBottomMenu1, ((BottomNavigationView) main.findViewById(R.id.bnv)).getSelectedItemId());

        // A second song sung and closed starts nothing from the score, so the review is asked for
        // once.
        assertFalse(Host.started(singAndClose(main)));
    }

    /** A song sung to its end; the user closes the score. */
    private static ScoreActivity singAndClose(MainActivity main) {
        RealSongPlayerActivity player = play(main, song("10001", "봄날의 약속", "한서윤"));
        Host.until("the song's end", () -> Host.started(player));
        ScoreActivity score = Host.next(player);
        Host.end(player);
        Host.click(score, R.id.llClose);
        Host.until("the score to close", score::isFinishing);
        return score;
    }

    @Test
    public void aSongTheServerDoesNotHaveEndsInTheDownloadFailure() {
        MainActivity main = Host.start("S1002");
        // Song 19999 is not on the server: the player finishes with the failure toast and starts
        // no score screen.
        RealSongPlayerActivity player = play(main, song("19999", "없는 노래", "없는 가수"));

        Host.until("the player to give up", player::isFinishing);
        assertEquals("곡을 받지 못했습니다. 잠시 후 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(Host.started(player));
        Host.end(player);

        // with the server gone not even the song's signed address comes
        ShadowToast.reset();
        // With the server down the same toast comes for a known song; showedToast looks at every
        // toast since the reset.
        Host.serverDown();
        RealSongPlayerActivity second = play(main, song("10001", "봄날의 약속", "한서윤"));
        Host.until("the player to give up", second::isFinishing);
        assertTrue(ShadowToast.showedToast("곡을 받지 못했습니다. 잠시 후 다시 시도해주세요."));
    }

    @Test
    public void oneSongPlaysAtATimeAndStopEndsIt() {
        MainActivity main = Host.start("S1002");
        RealSongPlayerActivity first = play(main, song("10001", "봄날의 약속", "한서윤"));
        // Starting a second player finishes the first, and once the first is ended the count is
        // back to 1.
        RealSongPlayerActivity second = play(main, song("10002", "밤하늘 산책", "이도현"));
        assertTrue(first.isFinishing());
        Host.end(first);
        assertEquals(1, App.getApp().getPlaying());

        // A local "stop" broadcast ends the current player; idling the main looper delivers it.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("stop"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        Host.end(second);
        assertEquals(0, App.getApp().getPlaying());
    }

    @Test
    public void aTappedLyricLineTakesTheSongBackThere() throws Exception {
        MainActivity main = Host.start("S1002");
        RealSongPlayerActivity player = play(main, song("10001", "봄날의 약속", "한서윤"));
        LyricView lyrics = player.findViewById(R.id.lyricView);
        Host.until("the last line", () -> watch(player) && shown.contains("[만나요]|"));

        // The scroll view's first child holds one view per lyric line; tapping the first line
        // takes the song back there.
        ViewGroup lines = (ViewGroup) ((ViewGroup) player.findViewById(R.id.lyricScrollView)).getChildAt(0);
        Host.click(lines.getChildAt(0));
        // at the next tick of the song's clock the first word of the first line is sung
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(XTFManager.REQUEST_TERM));
        // mCurrentEvent is private to LyricView, so it is read by reflection.
        assertEquals("봄", ((XTFEvent) field(lyrics, "mCurrentEvent")).getLyric());

        // and the MR goes on from there: the lines come again
        shown.clear();
        Host.until("the song's end", () -> watch(player) && Host.started(player));
        assertEquals(Arrays.asList("[봄날에]|꽃 피면", "만나요|[꽃 피면]", "[만나요]|"), shown);
    }

    @Test
    public void theColourAndVideoChoicesAreAppliedAndKept() throws Exception {
        MainActivity main = Host.start("S1002");
        RealSongPlayerActivity player = play(main, song("10003", "그대라는 계절", "한서윤"));

        Host.click(player, R.id.tvBgColor);
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.v22));
        // The expected background is taken from the colour resource, so the check does not depend
        // on its value.
        int background = ContextCompat.getColor(player, R.color.bg_8);
        assertEquals(background, ((ColorDrawable) player.findViewById(R.id.llBg).getBackground()).getColor());
        Host.click(player, R.id.tvLyricsColor);
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.vl13));
        Host.click(player, R.id.tvVideoSetting);
        Dialog video = ShadowDialog.getLatestDialog();
        Host.click(video.findViewById(R.id.rbLand));
        Host.click(video.findViewById(R.id.llRec));
        // Choosing landscape and confirming with llRec sets the requested orientation at once.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.finish();
        Host.end(player);

        // the next song starts with them
        RealSongPlayerActivity next = play(main, song("10004", "너에게 가는 길", "이도현"));
        // The next player's lyrics are ready once three line views exist; only then are the kept
        // choices read.
        Host.until("the lyrics", () -> next.findViewById(R.id.lyricScrollView) != null
                && ((ViewGroup) ((ViewGroup) next.findViewById(R.id.lyricScrollView)).getChildAt(0)).getChildCount() == 3);
        assertEquals(background, ((ColorDrawable) next.findViewById(R.id.llBg).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(next, R.color.lyrics_3), ((LyricView) next.findViewById(R.id.lyricView)).getMaskPaint().getColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next.getRequestedOrientation());
        Host.click(next, R.id.tvBgColor);
        // Reopened, the colour dialog shows v22s for the kept choice.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.v22s).getVisibility());
    }

    @Test
    public void aSheetOpenWhenThePlayerIsRebuiltCloses() {
        MainActivity main = Host.start("S1002");
        RealSongPlayerActivity player = play(main, song("10003", "그대라는 계절", "한서윤"));
        Host.click(player, R.id.tvVideoSetting);

        RealSongPlayerActivity rebuilt = Host.recreate(player);
        // Recreating the player drops the open video sheet, so no fragment is left.
        assertEquals("[]", rebuilt.getSupportFragmentManager().getFragments().toString());
    }

    @Test
    public void aSavedRecordingIsMixedWithItsEffectAndListedInMyAlbum() throws Exception {
        MainActivity main = Host.start("S1002");
        RealSongPlayerActivity player = play(main, song("10004", "너에게 가는 길", "이도현"));
        Host.until("the song's end", () -> Host.started(player));
        ScoreActivity score = Host.next(player);

        Host.click(score, R.id.llSaveRec);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The effect item gets real touches through the window by way of tap, not Host.click.
        tap(sheet.findViewById(R.id.clEffect2));
        // the effect works on the samples: the same header, other samples
        byte[] mr = Files.readAllBytes(new File(score.getFilesDir(), "mr.wav").toPath());
        byte[] mre = Files.readAllBytes(new File(score.getFilesDir(), "mre.wav").toPath());
        // Same length and the same first 44 bytes, the size of a plain PCM WAV header, but
        // different data: the effect changed only the samples.
        assertEquals(mr.length, mre.length);
        assertArrayEquals(Arrays.copyOf(mr, 44), Arrays.copyOf(mre, 44));
        assertFalse(Arrays.equals(mr, mre));
        Host.click(sheet.findViewById(R.id.llMicUp));
        // One mic-up tap makes the sheet show 6.
        assertEquals("6", ((TextView) sheet.findViewById(R.id.tvMic)).getText().toString());

        Host.click(sheet.findViewById(R.id.llSave));
        // The save notice is the static CustomDialog.mDialog, read once it shows with the expected
        // opening text.
        Host.until("the save notice", () -> CustomDialog.mDialog != null && CustomDialog.mDialog.isShowing()
                && ((TextView) CustomDialog.mDialog.findViewById(R.id.popup_text)).getText().toString().startsWith("본 파일은"));
        File folder = new File(App.getApp().getSavefileAudioPath());
        String[] saved = folder.list();
        assertEquals(1, saved.length);
        // The saved name is a 14-digit stamp, the song number, the title with spaces as '+', the
        // singer, then .m4a.
        assertTrue(saved[0], saved[0].matches("\\d{14}_10004_너에게\\+가는\\+길_이도현\\.m4a"));
        // a real mix: ffmpeg reads it back as about three seconds of AAC
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name:format=duration",
                "-of", "csv=p=0", new File(folder, saved[0]).getPath()).start();
        assertTrue(probe.waitFor(20, TimeUnit.SECONDS));
        String[] probed = new String(probe.getInputStream().readAllBytes()).trim().split("\\s+");
        assertEquals("aac", probed[0]);
        // The file's duration must be within 0.2 s of three seconds.
        assertEquals(3.0, Double.parseDouble(probed[1]), 0.2);

        Host.click(CustomDialog.mDialog.findViewById(R.id.ok));
        assertTrue(score.isFinishing());
        // OK finishes the score screen and returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(score).getNextStartedActivity().getComponent().getClassName());

        // More -> 녹음/녹화: the recording is listed; it plays in the bottom player and can be deleted
        Host.click(main, R.id.mainBottomMenu5);
        Host.click(main, R.id.ivMyAlbum);
        MyAlbumActivity album = Host.next(main);
        RecyclerView list = album.findViewById(R.id.rvAudio);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Host.screen(album).contains("너에게 가는 길\n이도현\n"));
        Host.click(list.getChildAt(0));
        // Gives the bottom player 200 ms to appear before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, album.findViewById(R.id.frPlay).getVisibility());
        Host.click(album, R.id.ivPlay);
        SeekBar bar = album.findViewById(R.id.sb);
        // The seek bar's progress passing 1000 shows that playback is moving.
        Host.until("the recording to play", () -> bar.getProgress() > 1000);
        assertEquals("00:03", ((TextView) album.findViewById(R.id.tvDuration)).getText().toString());

        Host.click(album, R.id.tvDelete);
        // Confirming the delete removes the file, empties the list and hides the bottom player.
        Host.click(CustomDialog.mDialog.findViewById(R.id.ok));
        assertEquals(0, folder.list().length);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, album.findViewById(R.id.frPlay).getVisibility());
    }

    /**
     * Builds a song map with the keys the app reads: pro is the song number and song is the
     * singer.
     */
    private static HashMap<String, String> song(String pro, String title, String singer) {
        HashMap<String, String> song = new HashMap<>();
        song.put("pro", pro);
        song.put("title", title);
        song.put("song", singer);
        return song;
    }

    /** The player as the song menu starts it (behind the ticket check). */
    private static RealSongPlayerActivity play(Activity from, HashMap<String, String> song) {
        RealSongPlayerActivity.startActivity(from, song);
        // Host.next returns the player that the start led to.
        return Host.next(from);
    }

    /** Notes what the player's LyricView draws when it changes; always true. */
    private boolean watch(RealSongPlayerActivity player) {
        // Joins the rows with '|', puts brackets round the row whose line number matches the
        // current event, and draws a null row as empty; for example "[밤하늘]|별 보며". It records only
        // while both fields are set and the event's ID is 0.
        LyricView view = player.findViewById(R.id.lyricView);
        DrawableLyrics[] rows = (DrawableLyrics[]) field(view, "lyrics");
        XTFEvent event = (XTFEvent) field(view, "mCurrentEvent");
        if (rows != null && event != null && event.getID() == 0) {
            StringBuilder drawn = new StringBuilder();
            for (DrawableLyrics row : rows) {
                String text = row == null ? "" : row.getGASA();
                drawn.append(drawn.length() > 0 ? "|" : "").append(row != null && row.getLineNumber() == event.getLineNumber() ? "[" + text + "]" : text);
            }
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(drawn.toString())) {
                shown.add(drawn.toString());
            }
        }
        return true;
    }

    /**
     * getDeclaredField looks only at the runtime class, not its superclasses; any reflection
     * failure fails the test.
     */
    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger down and up on the middle of the view, through its window. */
    private static void tap(View view) {
        assertNotNull(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Both events carry time 0; the idle afterwards runs whatever the tap posted.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
