/*
 * Exercises the search tab under Robolectric. It covers a typed search, a search with no match, a
 * blank search, the popular searches and a famous artist on home, checking the header text, the
 * result rows and which panels are visible. searchTab starts the app and switches to the fourth
 * tab, and search types a word and taps the search icon. popular waits until the visible page of
 * the popular-search pager shows at least three rows. One test checks that searching a word three
 * times raises it among the popular searches once the tab is opened again.
 */
package zaltanex.zillersong.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zaltanex.zillersong.mobile.activity.Activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppOnHost {

    private static MainActivity searchTab(String sessId) {
        MainActivity main = Host.start(sessId);
        Host.tab(main, R.id.mainBottomMenu4);
        return main;
    }

    private static void search(MainActivity main, String word) {
        Host.type(main, R.id.etSearch, word);
        // Typing alone does not search; the tap on the icon runs it.
        Host.click(main, R.id.ivSearch);
    }

    private static String header(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvSearch)).getText().toString();
    }

    /** The singers the result list shows. */
    private static List<String> singers(RecyclerView rv) {
        List<String> singers = new ArrayList<>();
        // Only child views attached to the list are read, so this lists the rows on screen and not
        // every adapter item; the count of results is checked on the adapter instead.
        for (int i = 0; i < rv.getChildCount(); i++) {
            singers.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvSinger)).getText().toString());
        }
        return singers;
    }

    /** The first page of popular searches (its first three rows show). */
    private static RecyclerView popular(MainActivity main) {
        Host.until("the popular searches", () -> Host.visible(main.findViewById(R.id.vpPopular), R.id.rv) != null);
        RecyclerView rv = (RecyclerView) Host.visible(main.findViewById(R.id.vpPopular), R.id.rv);
        // More than two children means at least three, so callers can take subList(0, 3) without
        // going out of range.
        Host.until("its rows", () -> rv.getChildCount() > 2);
        return rv;
    }

    @Test
    public void aSingersSearchFindsOnlyHisSongs() {
        MainActivity main = searchTab(null);
        // The query has a space, yet all five results are by "이도현".
        search(main, "이 도현");

        RecyclerView rv = main.findViewById(R.id.rvSearch);
        Host.until("the results", () -> rv.getChildCount() > 0);
        assertEquals("'이 도현' 검색 결과", header(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.llSearch).getVisibility());
        assertEquals(5, rv.getAdapter().getItemCount());
        for (String singer : singers(rv)) {
            assertEquals("이도현", singer);
        }
    }

    @Test
    public void aSearchWithoutMatchSaysSo() {
        MainActivity main = searchTab(null);
        search(main, "없는노래");

        Host.until("the answer", () -> header(main).startsWith("검색 결과가 없습니다."));
        // With no match, the header starts with "검색 결과가 없습니다.", the adapter is empty and the offer
        // to request the song is shown.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rvSearch)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvRequest3).getVisibility());

        // the offer to ask for the song opens the request page
        Host.click(main, R.id.tvRequest3);
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, request.getAction());
        assertTrue(request.getDataString(), request.getDataString().endsWith("/song/accompaniment_apply_agree"));
    }

    @Test
    public void aBlankSearchDoesNothing() {
        MainActivity main = searchTab(null);
        popular(main);
        search(main, "   ");

        Host.settle(500);
        // A search of spaces only leaves the popular panel showing and the results panel gone,
        // even after a 500 ms settle.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llPopular).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llSearch).getVisibility());
    }

    @Test
    public void aPopularSearchTappedRunsIt() {
        MainActivity main = searchTab(null);
        RecyclerView rv = popular(main);
        assertEquals(List.of("나훈희", "한서윤", "질주"), SongTest.titles(rv).subList(0, 3));

        // The third popular row is "질주", and tapping it runs a search for that word.
        Host.click(rv.getChildAt(2));
        RecyclerView results = main.findViewById(R.id.rvSearch);
        Host.until("the results", () -> results.getChildCount() > 0);
        assertEquals("'질주' 검색 결과", header(main));
        assertEquals(List.of("질주"), SongTest.titles(results));
    }

    @Test
    public void searchesMadeRaiseAWordAmongPopularSearches() {
        MainActivity main = searchTab("S1001");
        for (int i = 0; i < 3; i++) {
            search(main, "스파클");
            Host.until("the results", () -> ((RecyclerView) main.findViewById(R.id.rvSearch)).getChildCount() > 0);
        }
        // Leaving the search tab and coming back reloads the popular list, so the new ranking can
        // show.
        Host.tab(main, R.id.mainBottomMenu1);
        Host.tab(main, R.id.mainBottomMenu4);

        // Three searches for "스파클" by S1001 move it to second place, between "나훈희" and "한서윤".
        assertEquals(List.of("나훈희", "스파클", "한서윤"), SongTest.titles(popular(main)).subList(0, 3));
    }

    @Test
    public void aFamousArtistOnHomeOpensHisSearch() {
        MainActivity main = Host.start(null);
        RecyclerView artists = main.findViewById(R.id.rvFamousArtist);
        Host.until("the artists", () -> artists.getChildCount() > 0);

        Host.click(artists.getChildAt(0));
        // The artist tap comes back to main as a new intent; the 600 ms idle gives the tab switch
        // and the search time to start.
        Host.newIntent(main, main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        RecyclerView rv = main.findViewById(R.id.rvSearch);
        // rv is checked for null because the results list may not have been found when it was
        // looked up right after the tap.
        Host.until("the results", () -> rv != null && rv.getChildCount() > 0);
        assertEquals("'나훈희' 검색 결과", header(main));
        assertTrue(singers(rv).stream().allMatch("나훈희"::equals));
    }
}
