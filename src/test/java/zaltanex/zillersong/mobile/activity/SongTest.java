package zaltanex.zillersong.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import zaltanex.zillersong.mobile.activity.Activity.LoginActivity;
import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.RealSongPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class SongTest extends AppOnHost {

    /** The Song tab, on the given radio tab, once its list holds the server's rows. */
    static RecyclerView songTab(MainActivity main, int radio) {
        Host.tab(main, R.id.mainBottomMenu2);
        if (radio != R.id.rbTop) {
            Host.click(main, radio);
        }
        return list(main, R.id.llContainer);
    }

    /** The song list under a container, once it holds rows. */
    static RecyclerView list(Activity activity, int container) {
        Host.until("the list", () -> {
            View rv = Host.visible(activity.findViewById(container), R.id.rv);
            return rv != null && ((RecyclerView) rv).getAdapter().getItemCount() > 0;
        });
        return (RecyclerView) Host.visible(activity.findViewById(container), R.id.rv);
    }

    /** The titles the list shows, top to bottom. */
    static List<String> titles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /** Taps the list's row showing this title and returns the song menu that opens. */
    static Dialog menu(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString().equals(title)) {
                Host.click(rv.getChildAt(i));
                Dialog menu = ShadowDialog.getLatestDialog();
                assertTrue(menu.isShowing());
                return menu;
            }
        }
        throw new AssertionError(title + " not shown in " + titles(rv));
    }

    @Test
    public void theTopChartRanksByPlaysAndPagesOnScroll() {
        MainActivity main = Host.start(null);
        RecyclerView rv = songTab(main, R.id.rbTop);

        assertEquals(50, rv.getAdapter().getItemCount());
        // most sung first: 5 plays each, the lower song number ahead
        assertEquals(List.of("봄날의 약속", "인생은 한 박자"), titles(rv).subList(0, 2));

        while (rv.canScrollVertically(1)) {
            rv.scrollBy(0, 200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Host.until("the next page", () -> rv.getAdapter().getItemCount() > 50);
        Host.settle(500);
        assertEquals(54, rv.getAdapter().getItemCount());
        rv.scrollToPosition(53);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = titles(rv);
        assertEquals("마지막 춤", shown.get(shown.size() - 1));
    }

    @Test
    public void theTopChartFiltersByTheSingersAge() {
        MainActivity main = Host.start(null);
        RecyclerView rv = songTab(main, R.id.rbTop);

        Host.click(main, R.id.tvSp1);
        pick(5);

        Host.until("the chart of the 50s", () -> titles(rv).get(0).equals("인생은 한 박자"));
        assertEquals("50대", ((TextView) main.findViewById(R.id.tvSp1)).getText().toString());
        assertEquals(List.of("인생은 한 박자", "고향 가는 기차", "사랑의 트위스트"), titles(rv).subList(0, 3));
    }

    /** Picks a row of the popup list that the tapped filter opened. */
    static void pick(int position) {
        android.widget.ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        popup.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newSongsOfAMonthComeFromItsReleases() {
        MainActivity main = Host.start(null);
        RecyclerView rv = songTab(main, R.id.rbNew);

        // the month before this one
        Host.click(main, R.id.tvSp1);
        pick(1);
        String month = LocalDate.now().minusMonths(1).format(DateTimeFormatter.ofPattern("MM."));
        Host.until("that month's songs", () -> dates(rv).stream().allMatch(date -> date.startsWith(month)));
        List<String> dates = dates(rv);
        assertFalse(dates.isEmpty());
        List<String> sorted = new ArrayList<>(dates);
        sorted.sort(java.util.Comparator.reverseOrder());
        assertEquals("newest first", sorted, dates);
    }

    private static List<String> dates(RecyclerView rv) {
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            dates.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvDate)).getText().toString());
        }
        return dates;
    }

    @Test
    public void aNewSongsMenuOffersWhatTheOtherListsDo() {
        MainActivity main = Host.start("S1001");
        RecyclerView rv = songTab(main, R.id.rbNew);

        Dialog menu = menu(rv, titles(rv).get(0));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.frLikeSong).getVisibility());
        // no lyrics button: it does nothing from a list
        assertEquals(View.GONE, menu.findViewById(R.id.frLyrics).getVisibility());
    }

    @Test
    public void aGenreListHoldsThatGenresSongsMostSungFirst() {
        MainActivity main = Host.start(null);
        RecyclerView rv = songTab(main, R.id.rbGenre);
        assertEquals("#발라드", ((TextView) main.findViewById(R.id.tvSp1)).getText().toString());

        Host.click(main, R.id.tvSp1);
        RecyclerView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rvGenreGrid);
        shadowOf(Looper.getMainLooper()).idle();
        View trot = grid.findViewHolderForAdapterPosition(6).itemView;
        assertEquals("#트로트", ((TextView) trot.findViewById(R.id.tvTitle)).getText().toString());
        Host.click(trot);

        Host.until("the trot songs", () -> titles(rv).get(0).equals("인생은 한 박자"));
        assertEquals(List.of("인생은 한 박자", "고향 가는 기차", "사랑의 트위스트"), titles(rv).subList(0, 3));
        assertEquals(5, rv.getAdapter().getItemCount());
    }

    @Test
    public void theMrListShowsPopularThenNewMrSongs() {
        MainActivity main = Host.start(null);
        RecyclerView rv = songTab(main, R.id.rbMr);
        // "마지막 편지" has no MR
        assertEquals(List.of("봄날의 약속", "인생은 한 박자", "고향 가는 기차"), titles(rv).subList(0, 3));
        assertEquals(50, rv.getAdapter().getItemCount());

        Host.click(main, R.id.frTop);
        Host.until("the new MR songs", () -> titles(rv).get(0).equals("다시 만난 날"));
        assertEquals(List.of("다시 만난 날", "夜明け", "카운트다운"), titles(rv).subList(0, 3));
    }

    @Test
    public void aLoggedInUserGetsRecommendationsFromHisPlays() {
        MainActivity main = Host.start("S1001");
        Host.tab(main, R.id.mainBottomMenu2);
        Host.click(main, R.id.rbRecommend);

        Host.until("the analysis", () -> ((TextView) main.findViewById(R.id.tvMy01)).getText().length() > 0);
        assertEquals("노래왕님의 취향 분석", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("발라드", ((TextView) main.findViewById(R.id.tvMy01)).getText().toString());
        assertEquals("67%", ((TextView) main.findViewById(R.id.tvPercent01)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.llMy04).getVisibility());

        // the first of the five lists: the newest songs of his favourite genre
        RecyclerView page = list(main, R.id.vpRecommend);
        String screen = Host.screen(main);
        assertTrue(screen, screen.contains("발라드 최신곡"));
        assertEquals("다시 만난 날", titles(page).get(0));

        // the other panel: weather songs and "when to sing" themes
        Host.click(main, R.id.frRecom);
        Host.until("the themes", () -> ((RecyclerView) main.findViewById(R.id.rvRecommendWhen)).getChildCount() > 0);
        screen = Host.screen(main);
        assertTrue(screen, screen.contains("날씨에 많이 부른 노래"));
        assertTrue(screen, screen.contains("#비 오는 날 듣기 좋은 노래"));
    }

    @Test
    public void aThemeOpensItsSongs() {
        MainActivity main = Host.start("S1001");
        Host.tab(main, R.id.mainBottomMenu2);
        Host.click(main, R.id.rbRecommend);
        Host.click(main, R.id.frRecom);
        RecyclerView themes = main.findViewById(R.id.rvRecommendWhen);
        Host.until("the themes", () -> themes.getChildCount() > 0);

        Host.click(themes.getChildAt(1));
        Activity detail = Host.next(main);
        RecyclerView rv = list(detail, android.R.id.content);
        assertEquals("신나는 회식 노래", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(List.of("빙글빙글 파티", "불꽃놀이", "인생은 한 박자"), titles(rv).subList(0, 3));
    }

    @Test
    public void theAnalysisDetailsShowGenresSingersAndTheirSongs() {
        MainActivity main = Host.start("S1001");
        Host.tab(main, R.id.mainBottomMenu2);
        Host.click(main, R.id.rbRecommend);
        Host.until("the analysis", () -> main.findViewById(R.id.tvMore).getVisibility() == View.VISIBLE);

        Host.click(main, R.id.tvMore);
        Activity more = Host.next(main);
        Host.until("the details", () -> ((TextView) more.findViewById(R.id.tvMy012)).getText().length() > 0);
        String screen = Host.screen(more);
        assertTrue(screen, screen.contains("노래왕님이 즐겨 부르는 장르"));
        assertEquals("이도현", ((TextView) more.findViewById(R.id.tvMy012)).getText().toString());
        assertTrue(screen, screen.contains("9곡"));

        // his ballads, most sung first, with his own counts
        Host.click(more, R.id.llMy01);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rv = sheet.findViewById(R.id.rv);
        Host.until("his ballads", () -> rv.getChildCount() > 0);
        assertEquals(List.of("밤하늘 산책", "너에게 가는 길", "봄날의 약속"), titles(rv));
        assertEquals("3회", ((TextView) rv.getChildAt(0).findViewById(R.id.tvCount)).getText().toString());

        // "recommend" opens the genre's list on the Song tab
        Host.click(sheet.findViewById(R.id.tvRecommend));
        Host.newIntent(more, main);
        Host.until("the ballads", () -> ((RadioButton) main.findViewById(R.id.rbGenre)).isChecked()
                && ((TextView) main.findViewById(R.id.tvSp1)).getText().toString().equals("#발라드"));
        assertEquals("봄날의 약속", titles(list(main, R.id.llContainer)).get(0));
    }

    @Test
    public void anAgeOnHomesChartOpensTheTopChartForThatAge() {
        MainActivity main = Host.start(null);
        RecyclerView ages = main.findViewById(R.id.rvGenChart);
        Host.until("the age chart", () -> ages.getAdapter() != null && ages.getAdapter().getItemCount() == 7);
        ages.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();

        Host.click(ages.findViewHolderForAdapterPosition(5).itemView);
        Host.newIntent(main, main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        RecyclerView rv = list(main, R.id.llContainer);
        Host.until("the chart of the 50s", () -> titles(rv).get(0).equals("인생은 한 박자"));
        assertEquals("50대", ((TextView) main.findViewById(R.id.tvSp1)).getText().toString());
    }

    @Test
    public void recommendationsAskALoggedOutUserToLogIn() {
        MainActivity main = Host.start(null);
        songTab(main, R.id.rbTop);

        Host.click(main, R.id.rbRecommend);
        assertEquals("로그인 후 이용 해주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((RadioButton) main.findViewById(R.id.rbTop)).isChecked());
    }

    @Test
    public void theRecommendationsAnalysisGrowsWithNewGenres() {
        MainActivity main = Host.start("S1001");
        Host.tab(main, R.id.mainBottomMenu2);
        Host.click(main, R.id.rbRecommend);
        Host.until("the analysis", () -> main.findViewById(R.id.tvMore).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.llMy04).getVisibility());

        // the user sings a dance song: a fourth genre
        server.store.addPlay("tester1", "10011", System.currentTimeMillis());
        Host.leaveAndReturn(main);

        Host.until("a fourth analysis row", () -> main.findViewById(R.id.llMy04).getVisibility() == View.VISIBLE);
        assertTrue(Host.screen(main).contains("댄스"));
    }

    @Test
    public void playingNeedsATicketOrAnAd() {
        // remaining days on a ticket: the player opens with the song
        MainActivity main = Host.start("S1003");
        RecyclerView rv = songTab(main, R.id.rbTop);
        Host.click(menu(rv, "봄날의 약속").findViewById(R.id.frStart));
        Host.until("the player", () -> Host.started(main));
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(RealSongPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("10001", ((java.util.HashMap<?, ?>) player.getSerializableExtra("songinfo")).get("pro"));
    }

    @Test
    public void withoutATicketPlayingOffersAPurchaseOrAnAd() {
        MainActivity main = Host.start("S1001");
        RecyclerView rv = songTab(main, R.id.rbTop);
        Dialog menu = menu(rv, "봄날의 약속");
        Host.click(menu.findViewById(R.id.frStart));

        Host.until("the choice", () -> ShadowDialog.getLatestDialog() != menu);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) choice.findViewById(R.id.popup_text)).getText().toString().startsWith("보유하신 이용권이 없습니다."));
        assertEquals("이용권 구매", ((TextView) choice.findViewById(R.id.btntext1)).getText().toString());
        assertEquals("광고시청 후 재생", ((TextView) choice.findViewById(R.id.btntext2)).getText().toString());
        assertFalse(Host.started(main));
    }
}
