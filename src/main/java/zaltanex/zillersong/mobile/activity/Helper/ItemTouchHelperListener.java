/*
 * Callbacks the drag helper invokes with adapter positions.
 */
package zaltanex.zillersong.mobile.activity.Helper;

public interface ItemTouchHelperListener {
    boolean onItemMove(int from, int to);
    void onItemSwipe(final int position);
}
