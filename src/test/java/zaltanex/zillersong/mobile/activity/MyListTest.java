/*
 * Robolectric tests of the My list screen on a w411dp-h891dp screen, covering reserved songs (drag
 * reordering, reserve-first, deletion, play all, auto play), recent songs from the server's play
 * log, and liked songs. Songs are reserved or liked through the row menus of the Song tab's top
 * chart, using SongTest helpers. The list is then opened from that tab's btnMyList, and its rows
 * are read back as titles. Kept state is checked two ways: by leaving and returning with
 * Host.leaveAndReturn, and by reading PlayListPreference directly. The tests run S1003 as an
 * account with a ticket and S1001 as one without.
 */
package zaltanex.zillersong.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.PurchaseActivity;
import zaltanex.zillersong.mobile.activity.Activity.RealSongPlayerActivity;
import zaltanex.zillersong.mobile.activity.Preference.PlayListPreference;

/** On a phone of today's size, so that a list of a few songs shows whole. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MyListTest extends AppOnHost {

    /** Taps a button of the song menu of the list's row showing this title. */
    private static void menu(RecyclerView rv, String title, int button) {
        // The button id is looked up inside the view SongTest.menu returns for that title, then
        // clicked; Host.click gets null if the id is not there.
        Host.click(SongTest.menu(rv, title).findViewById(button));
    }

    /** The user reserves these songs from the top chart. */
    private static RecyclerView reserve(MainActivity main, String... titles) {
        // Switches the Song tab to the top chart; every title passed must be on that chart.
        RecyclerView chart = SongTest.songTab(main, R.id.rbTop);
        for (String title : titles) {
            menu(chart, title, R.id.frReserve);
            // Each reservation must toast on its own, and the same title may be reserved twice, as
            // one test below does.
            assertEquals("예약되었습니다.", ShadowToast.getTextOfLatestToast());
        }
        return chart;
    }

    /** My lists, opened from the Song tab's button, on its reserved songs. */
    private static Activity myList(MainActivity main) {
        Host.click(main, R.id.btnMyList);
        Activity myList = Host.next(main);
        // Idles a quarter second so the list's posted work runs before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return myList;
    }

    private static RecyclerView rows(Activity myList) {
        return SongTest.list(myList, R.id.llContainer);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The user long-presses a row and drags it onto the row above, then lets go (the drag scrolls the list on every
     * frame while it is held at the list's edge, so the looper runs again once it is let go).
     */
    private static void dragUp(RecyclerView rv, int position) {
        // position is a child index among the rows on screen, not an adapter position; it must be
        // at least 1, and the row above must be laid out.
        View row = rv.getChildAt(position);
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger ends on the top edge of the row above, so the dragged row passes the midpoint
        // of its neighbour.
        float to = rv.getChildAt(position - 1).getTop();
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds still past the long-press timeout plus 100 ms, so the press becomes a drag before
        // any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Two moves: one pixel up from the press point, then straight to the target.
        for (float at : new float[]{y - 1, to}) {
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, at, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void reservedSongsCanBeReorderedByDragging() {
        MainActivity main = Host.start("S1001");
        // Reserved in this order, so the list opens in it and the play-all label counts two songs.
        reserve(main, "봄날의 약속", "인생은 한 박자");
        Activity myList = myList(main);

        RecyclerView rv = rows(myList);
        assertEquals(List.of("봄날의 약속", "인생은 한 박자"), SongTest.titles(rv));
        assertEquals("2곡 전체 시작", text(myList, R.id.tvPlayAll));

        // Dragging child 1 onto child 0 swaps the two titles.
        dragUp(rv, 1);
        assertEquals(List.of("인생은 한 박자", "봄날의 약속"), SongTest.titles(rv));
        // the order is kept
        Host.leaveAndReturn(myList);
        // After leaving and returning the list is rebuilt, and it keeps the dragged order, so the
        // drop was written to storage.
        assertEquals(List.of("인생은 한 박자", "봄날의 약속"), SongTest.titles(rows(myList)));
    }

    /** The titles of the reserved songs kept in storage, in order. */
    private static List<String> stored(Activity activity) {
        // Reads PlayListPreference directly, beside the screen, so comparing it with the rows
        // shows that storage matches what is drawn.
        List<String> titles = new ArrayList<>();
        for (HashMap<String, String> song : new PlayListPreference(activity).getPlayList()) {
            titles.add(song.get("title"));
        }
        return titles;
    }

    @Test
    public void afterADragDeleteRemovesTheTappedRowOnly() {
        MainActivity main = Host.start("S1001");
        reserve(main, "봄날의 약속", "인생은 한 박자", "고향 가는 기차");
        Activity myList = myList(main);
        RecyclerView rv = rows(myList);

        // With A, B, C reserved, the drag gives B, A, C; deleting A by its title must then leave
        // B, C, not delete whatever now sits at A's old place. The second drag gives C, B, and
        // deleting B leaves C.
        dragUp(rv, 1);
        menu(rv, "봄날의 약속", R.id.frDelete);
        assertEquals(List.of("인생은 한 박자", "고향 가는 기차"), SongTest.titles(rv));
        assertEquals(SongTest.titles(rv), stored(myList));
        assertEquals("2곡 전체 시작", text(myList, R.id.tvPlayAll));

        dragUp(rv, 1);
        menu(rv, "인생은 한 박자", R.id.frDelete);
        assertEquals(List.of("고향 가는 기차"), SongTest.titles(rv));
        assertEquals(SongTest.titles(rv), stored(myList));
    }

    @Test
    public void aReservedSongMovesFirstOrGoes() {
        MainActivity main = Host.start("S1001");
        reserve(main, "봄날의 약속", "인생은 한 박자", "고향 가는 기차");
        Activity myList = myList(main);
        RecyclerView rv = rows(myList);

        // Reserve-first moves the third song to the front with a toast; the idle lets the list
        // redraw before it is read.
        menu(rv, "고향 가는 기차", R.id.frReserveFirst);
        assertEquals("우선예약되었습니다.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(List.of("고향 가는 기차", "봄날의 약속", "인생은 한 박자"), SongTest.titles(rv));

        menu(rv, "봄날의 약속", R.id.frDelete);
        assertEquals("삭제되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("고향 가는 기차", "인생은 한 박자"), SongTest.titles(rv));
        assertEquals("2곡 전체 시작", text(myList, R.id.tvPlayAll));
    }

    @Test
    public void deletingAReservedSongRemovesTheTappedCopy() {
        MainActivity main = Host.start("S1001");
        // The first title sits at positions 0 and 2. Deleting the copy at 2 leaves A, B, whereas
        // deleting the copy at 0 would leave B, A, so the check tells the two apart.
        reserve(main, "봄날의 약속", "인생은 한 박자", "봄날의 약속");
        Activity myList = myList(main);
        RecyclerView rv = rows(myList);

        Host.click(rv.getChildAt(2));
        // Tapping a row opens its menu as a dialog; its delete button is taken from the latest
        // dialog.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.frDelete));

        assertEquals(List.of("봄날의 약속", "인생은 한 박자"), SongTest.titles(rv));
        Host.leaveAndReturn(myList);
        assertEquals(List.of("봄날의 약속", "인생은 한 박자"), SongTest.titles(rows(myList)));
    }

    @Test
    public void playAllStartsTheFirstReservedSongForATicketHolder() {
        // days left on a ticket
        MainActivity main = Host.start("S1003");
        // Reserved in the reverse of the other tests, so the song sent to the player is the first
        // one reserved, not the chart's first.
        reserve(main, "인생은 한 박자", "봄날의 약속");
        Activity myList = myList(main);
        // The result is dropped; the call only makes SongTest.list reach the list before the tap.
        rows(myList);

        Host.click(myList, R.id.frPlayAll);
        // Host.started turns true once the screen has started another activity; the toast and
        // intent are read after that.
        Host.until("the player", () -> Host.started(myList));
        assertEquals("첫번째 곡부터 재생합니다.", ShadowToast.getTextOfLatestToast());
        Intent player = shadowOf(myList).getNextStartedActivity();
        assertEquals(RealSongPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the song as a serializable HashMap extra named songinfo.
        assertEquals("인생은 한 박자", ((HashMap<?, ?>) player.getSerializableExtra("songinfo")).get("title"));
    }

    @Test
    public void autoPlayIsForTicketHolders() {
        MainActivity main = Host.start("S1001");
        reserve(main, "봄날의 약속");
        Activity myList = myList(main);
        rows(myList);

        // Without a ticket the checkbox is disabled; tapping its row shows the buy-ticket banner
        // instead and leaves the box unchecked.
        assertFalse(myList.findViewById(R.id.accbAutoPlay).isEnabled());
        Host.click(myList, R.id.llAutoPlay);
        assertEquals(View.VISIBLE, myList.findViewById(R.id.frBuyTicket).getVisibility());
        assertFalse(((CheckBox) myList.findViewById(R.id.accbAutoPlay)).isChecked());
        Host.click(myList, R.id.tvBuyTicket);
        assertEquals(PurchaseActivity.class.getName(), shadowOf(myList).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTicketHolderTurnsAutoPlayOn() {
        MainActivity main = Host.start("S1003");
        reserve(main, "봄날의 약속");
        Activity myList = myList(main);
        rows(myList);

        // For a ticket holder the same tap checks the box and hides the banner.
        Host.click(myList, R.id.llAutoPlay);
        assertTrue(((CheckBox) myList.findViewById(R.id.accbAutoPlay)).isChecked());
        assertEquals(View.GONE, myList.findViewById(R.id.frBuyTicket).getVisibility());
        // kept for the next time
        myList.finish();
        // A fresh My list opened after finishing the old one starts checked, so the setting is
        // kept outside the activity.
        Activity again = myList(main);
        rows(again);
        assertTrue(((CheckBox) again.findViewById(R.id.accbAutoPlay)).isChecked());
    }

    @Test
    public void recentSongsFollowThePlayLog() {
        MainActivity main = Host.start("S1001");
        // Puts a play of song 10027 into tester1's server log with the current time, so it becomes
        // the most recent entry.
        server.store.addPlay("tester1", "10027", System.currentTimeMillis());
        // Opens the Song tab, because myList taps btnMyList on that tab.
        SongTest.songTab(main, R.id.rbTop);
        Activity myList = myList(main);

        Host.click(myList, R.id.rbRecentSong);
        RecyclerView rv = rows(myList);
        // Only the first three recent titles are compared; the count label covers all six.
        assertEquals(List.of("夜明け", "밤하늘 산책", "너에게 가는 길"), SongTest.titles(rv).subList(0, 3));
        assertEquals("6곡", text(myList, R.id.tvSongCount));
    }

    @Test
    public void aLikedSongIsAmongLikedSongsWithItsKey() {
        MainActivity main = Host.start("S1001");
        RecyclerView chart = SongTest.songTab(main, R.id.rbTop);
        menu(chart, "봄날의 약속", R.id.frLikeSong);
        // A like goes to the server, so its toast is awaited.
        Host.until("the like", () -> "등록되었습니다.".equals(ShadowToast.getTextOfLatestToast()));

        // Home's "my list" opens the liked songs
        Host.tab(main, R.id.mainBottomMenu1);
        Host.until("Home", () -> main.findViewById(R.id.llMyList) != null && main.findViewById(R.id.llMyList).isShown());
        Host.click(main, R.id.llMyList);
        Activity myList = Host.next(main);
        RecyclerView rv = rows(myList);

        // Liked songs switch the play-all label to reserve-all, counting one song.
        assertEquals(List.of("봄날의 약속"), SongTest.titles(rv));
        assertEquals("1곡 전체 예약", text(myList, R.id.tvPlayAll));
        // the key it was liked in: the original, unchanged
        assertEquals("C", ((TextView) rv.getChildAt(0).findViewById(R.id.tvKey)).getText().toString());
    }

    @Test
    public void likedSongsCanBeRemovedOrAllReserved() {
        MainActivity main = Host.start("S1001");
        RecyclerView chart = SongTest.songTab(main, R.id.rbTop);
        for (String title : new String[]{"봄날의 약속", "인생은 한 박자", "고향 가는 기차"}) {
            menu(chart, title, R.id.frLikeSong);
            Host.until("the like", () -> "등록되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
            // Clears the toast before the next like, so the following wait sees a new toast and
            // not the previous, identical one.
            ShadowToast.reset();
        }
        Activity myList = myList(main);
        Host.click(myList, R.id.rbLikeSong);
        RecyclerView rv = rows(myList);
        // All three liked rows fit on screen, so the child count equals the number of songs.
        assertEquals(3, rv.getChildCount());

        menu(rv, "인생은 한 박자", R.id.frDelete);
        assertEquals(List.of("봄날의 약속", "고향 가는 기차"), SongTest.titles(rv));
        assertEquals("2곡", text(myList, R.id.tvSongCount));

        Host.click(myList, R.id.frPlayAll);
        // For liked songs play-all first asks through a confirm dialog, and reserves all only
        // after OK.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("애창곡을 전체\n예약하시겠습니까?", ((TextView) confirm.findViewById(R.id.popup_text)).getText().toString());
        Host.click(confirm.findViewById(R.id.ok));
        assertEquals("전체 예약 되었습니다.", ShadowToast.getTextOfLatestToast());

        // the server forgot the removed one; the reserved list holds the others
        Host.click(myList, R.id.rbReserv);
        // The reserved tab reloads asynchronously, so the wait is for exactly two titles before
        // their order is compared.
        Host.until("the reserved songs", () -> SongTest.titles(rows(myList)).size() == 2);
        assertEquals(List.of("봄날의 약속", "고향 가는 기차"), SongTest.titles(rows(myList)));
        Host.click(myList, R.id.rbLikeSong);
        // Going back to the liked tab reloads it, and the removed song stays gone.
        Host.until("the liked songs", () -> SongTest.titles(rows(myList)).equals(List.of("봄날의 약속", "고향 가는 기차")));
    }
}
