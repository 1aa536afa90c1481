/*
 * Single-method callback that passes a MotionEvent to whatever implements it.
 */
package zaltanex.zillersong.mobile.activity.recyclerviewenhanced;

import android.view.MotionEvent;

public interface OnActivityTouchListener {
    void getTouchCoordinates(MotionEvent ev);
}
