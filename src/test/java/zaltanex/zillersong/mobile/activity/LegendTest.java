/*
 * Robolectric tests of the Legend tab's challenge, pick and "now" lists and the detail screens
 * they open, run against the local server for session S1001 or a logged-out user. legend taps the
 * tab, rows waits until the list's adapter has items, and tap scrolls a row into place and clicks
 * it. open builds on these to reach a challenge and wait for its post. shown binds every adapter
 * position into a new holder and joins the row's texts, so expected lists are compared as plain
 * lines. After each test, forgetDecoders empties ExoPlayer's decoder cache, since the first test
 * adds an AAC decoder to the phone.
 */
package zaltanex.zillersong.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import zaltanex.zillersong.mobile.activity.Activity.ChallengeDetailActivity;
import zaltanex.zillersong.mobile.activity.Activity.LoginActivity;
import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.PickNowDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class LegendTest extends AppOnHost {

    /** ExoPlayer keeps the decoders it found: a decoder a test gave the phone goes with the test. */
    @After
    public void forgetDecoders() {
        MediaCodecUtil.clearDecoderInfoCache();
    }

    /** The user taps the Legend tab (past MainActivity's 100 ms guard against double taps); it opens on the challenges. */
    private static RecyclerView legend(MainActivity main) {
        // The 100 ms idle moves the host clock past the bottom bar's guard, so the tab change is
        // not dropped as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((BottomNavigationView) main.findViewById(R.id.bnv)).setSelectedItemId(R.id.mainBottomMenu3);
        return rows(main, "the challenges");
    }

    /** The shown list, once the server's rows have arrived. */
    private static RecyclerView rows(MainActivity main, String what) {
        // The instanceof check also covers a null result before the list's view exists; an item
        // count above 0 means the server's rows have been bound.
        Host.until(what, () -> main.findViewById(R.id.rv) instanceof RecyclerView
                && ((RecyclerView) main.findViewById(R.id.rv)).getAdapter().getItemCount() > 0);
        return main.findViewById(R.id.rv);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the list's rows as its adapter shows them, one row a line. */
    @SuppressWarnings("unchecked")
    private static String shown(RecyclerView list) {
        // Binding fresh holders rather than reading the laid-out children includes rows that are
        // off screen.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // Ids that a row's layout lacks are skipped, so each line holds only the texts that
            // row type has, each followed by a space.
            for (int id : new int[]{R.id.tvProfile, R.id.tvTitle, R.id.tvSinger, R.id.tvComment, R.id.tvLike}) {
                if (row.itemView.findViewById(id) != null) {
                    out.append(((TextView) row.itemView.findViewById(id)).getText()).append(' ');
                }
            }
            // Turns the row's last space into its line break; a row showing "A" and "B" ends as "A
            // B\n". This assumes each row has at least one of the ids.
            out.setCharAt(out.length() - 1, '\n');
        }
        return out.toString();
    }

    private static void tap(RecyclerView list, int position) {
        // Scrolling and idling first lays the row out; findViewHolderForAdapterPosition returns
        // only holders that are laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        Host.click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Opens the challenge at the list's position and waits for its post. */
    private static ChallengeDetailActivity open(MainActivity main, RecyclerView list, int position) {
        tap(list, position);
        ChallengeDetailActivity detail = Host.next(main);
        // The second title stays empty until the server's post has been bound, so it marks the
        // challenge as loaded.
        Host.until("the challenge", () -> text(detail, R.id.tvTitle2).length() > 0);
        return detail;
    }

    @Test
    public void theChallengesOpenOnTheirPostRepliesAndVideo() {
        // the phone can decode the video's sound
        MediaFormat aac = new MediaFormat();
        // Registering an AAC decoder and then clearing the cache makes ExoPlayer look up decoders
        // again and find this one, so the video's sound can be played.
        aac.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.aac.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac).setProfileLevels(new CodecProfileLevel[0]).build()).build());
        MediaCodecUtil.clearDecoderInfoCache();
        MainActivity main = Host.start("S1001");

        // most recommended first; the toggle shows the newest first
        RecyclerView list = legend(main);
        String mostRecommended = shown(list);
        // The first line is the top row's texts, one per shown id, in the default most-recommended
        // order.
        assertTrue(mostRecommended, mostRecommended.startsWith("City Lights 하모니 3\n"));
        Host.click(main, R.id.frPopular);
        // The reordered list comes back from the server, so the test waits for the new first row
        // instead of checking at once.
        Host.until("the newest challenges", () -> shown(list).startsWith("봄날의 약속 노래왕 1\n"));

        ChallengeDetailActivity detail = open(main, list, 0);
        assertEquals("봄날의 약속", text(detail, R.id.tvTitle2));
        assertEquals("노래왕", text(detail, R.id.tvSinger));
        // The post is expected to carry today's date, shown with dots in place of the dashes of
        // the ISO form.
        assertEquals(LocalDate.now().toString().replace('-', '.'), text(detail, R.id.tvDate));
        // Row 0 is now the newest challenge, so its count is 1 here, while the tests that open row
        // 0 in the default order see 3.
        assertEquals("1", text(detail, R.id.tvRecommCnt));
        assertEquals("2", text(detail, R.id.tvReplyCnt));
        assertEquals("가왕 매일 듣고 싶어요\n하모니 고음 처리가 정말 좋네요\n", shown(detail.findViewById(R.id.rv)));

        // the server's video is loaded into the player; its sound's title arrives with it, and no debug text shows
        Player player = ((PlayerView) detail.findViewById(R.id.playerView)).getPlayer();
        // The player's item is the server's base URL followed by the video's path, so the video
        // comes from the local server.
        assertEquals(server.url() + "video/challenge.mp4", player.getCurrentMediaItem().playbackProperties.uri.toString());
        Host.until("the video to be ready", () -> player.getPlaybackState() == Player.STATE_READY);
        assertEquals("Legend Challenge", String.valueOf(player.getMediaMetadata().title));
        // A toast showing the callback's name would be debug output on screen, which must not
        // appear.
        assertNotEquals("onMediaMetadataChanged", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecommendationCountsOnceAndTheHeartTakesItBack() {
        MainActivity main = Host.start("S1001");
        ChallengeDetailActivity detail = open(main, legend(main), 0);
        // The first row of the default order shows 3, matching the count that ends its list line.
        assertEquals("3", text(detail, R.id.tvRecommCnt));

        Host.click(detail, R.id.ivHeart);
        // One tap on the heart adds one recommendation: 3 becomes 4.
        Host.until("the count", () -> text(detail, R.id.tvRecommCnt).equals("4"));
        // tapping the count again recommends no second time
        Host.click(detail, R.id.tvRecommCnt);
        // Nothing can be waited for when nothing should change, so the looper runs half a second
        // before the count is checked to be unchanged.
        Host.settle(500);
        assertEquals("4", text(detail, R.id.tvRecommCnt));

        // A second tap on the heart takes the recommendation back: 4 becomes 3.
        Host.click(detail, R.id.ivHeart);
        Host.until("the count", () -> text(detail, R.id.tvRecommCnt).equals("3"));
    }

    @Test
    public void aReplyShowsFirstInTheListAndAnEmptyOneIsRefused() {
        MainActivity main = Host.start("S1001");
        ChallengeDetailActivity detail = open(main, legend(main), 0);

        Host.click(detail, R.id.tvWrite);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.frEdit).getVisibility());
        // Submitting the empty field brings the refusal toast, and the reply count stays 1.
        Host.click(detail, R.id.tvDone);
        Host.until("the refusal", () -> "댓글 내용을 입력해주세요.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(detail, R.id.tvReplyCnt));

        Host.click(detail, R.id.tvWrite);
        Host.type(detail, R.id.etReply, "저도 불러볼게요");
        Host.click(detail, R.id.tvDone);
        Host.until("the reply", () -> text(detail, R.id.tvReplyCnt).equals("2"));
        // The new reply heads the list, above the one already there, and the edit area closes.
        assertEquals("노래왕 저도 불러볼게요\n새내기 저도 도전해볼게요\n", shown(detail.findViewById(R.id.rv)));
        assertEquals(View.GONE, detail.findViewById(R.id.frEdit).getVisibility());
    }

    @Test
    public void loggedOutNobodyRecommendsOrReplies() {
        MainActivity main = Host.start(null);
        ChallengeDetailActivity detail = open(main, legend(main), 0);

        Host.click(detail, R.id.ivHeart);
        assertEquals("로그인이 필요합니다.", ShadowToast.getTextOfLatestToast());
        Host.click(detail, R.id.tvWrite);
        assertEquals(View.GONE, detail.findViewById(R.id.frEdit).getVisibility());
        // Instead of opening the edit area, the logged-out tap leads to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        Host.settle(500);
        // After half a second the count is still 3, so the refused heart tap changed nothing on
        // the server.
        assertEquals("3", text(detail, R.id.tvRecommCnt));
    }

    @Test
    public void picksAndNowListsOpenTheVideoPage() {
        MainActivity main = Host.start(null);
        legend(main);

        Host.click(main, R.id.rbNow);
        assertEquals("지금 뜨는 무대 - 다시 만난 날\n오늘의 라이브 - City Lights\n", shown(rows(main, "the \"now\" videos")));
        Host.click(main, R.id.rbPick);
        RecyclerView picks = rows(main, "the picks");
        assertEquals("전설의 무대 - 인생은 한 박자\n레전드 라이브 - 질주\n다시 보는 명곡 - 마지막 편지\n", shown(picks));

        tap(picks, 1);
        PickNowDetailActivity page = Host.next(main);
        assertEquals("레전드 라이브 - 질주", text(page, R.id.tvTitle));
        // The page loads the player page for the pick's video id in its WebView.
        assertEquals("https://www.karaoke-app.example/yt_player.html?videoId=pick002",
                shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    @Test
    public void aScreenRebuiltOnTheNowListOpensAgain() {
        MainActivity main = Host.start(null);
        legend(main);
        Host.click(main, R.id.rbNow);
        rows(main, "the \"now\" videos");

        // The activity is rebuilt from saved state while the Now list is shown, and its Home
        // content must come back.
        MainActivity rebuilt = Host.recreate(main);
        Host.until("Home", () -> Host.screen(rebuilt).contains("최신 인기곡"));
    }

    @Test
    public void comingBackFromAChallengeRepeatsNoRows() {
        MainActivity main = Host.start("S1001");
        RecyclerView list = legend(main);
        // the user scrolls to the end of the first page: the second page comes below
        list.scrollBy(0, 100000);
        // Both pages together hold 22 rows.
        Host.until("the second page", () -> list.getAdapter().getItemCount() == 22);

        // Opening a row and then leaving and returning to MainActivity runs the paths that could
        // load rows again; the second of settling lets any such load arrive.
        open(main, list, 19);
        Host.leaveAndReturn(main);
        Host.settle(1000);
        Set<String> distinct = new HashSet<>();
        for (String row : shown(list).split("\n")) {
            // The set's add returns false for a row text already seen, so the failure names the
            // first repeated row.
            assertTrue(row + " twice", distinct.add(row));
        }
    }

    @Test
    public void leavingAChallengeOrAPickLeavesNoReceiver() {
        MainActivity main = Host.start(null);
        ChallengeDetailActivity detail = open(main, legend(main), 0);
        Host.click(detail, R.id.llBack);
        // Back alone only finishes the screen; end runs pause, stop and destroy as the system
        // would, so the receiver check below sees the screen fully gone.
        Host.end(detail);
        Host.click(main, R.id.rbPick);
        tap(rows(main, "the picks"), 0);
        PickNowDetailActivity page = Host.next(main);
        Host.click(page, R.id.llBack);
        Host.end(page);

        // what the app itself left listening to connectivity changes
        StringBuilder left = new StringBuilder();
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            // Only receivers from the app's own package are counted; the names are joined so that
            // a failure lists what was left registered.
            left.append(receiver.getClass().getName().startsWith("zaltanex.") ? receiver.getClass().getName() : "");
        }
        assertEquals("", left.toString());
    }
}
