/*
 * A LinearLayout that holds a checked flag, shows it as the state_checked drawable state so
 * background selectors can react, and tells an optional listener about each real change. Every
 * path that changes the flag (toggle, long press, click) goes through setChecked. A long press
 * flips the state, while a plain click only clears a checked layout and otherwise runs the normal
 * click handling.
 */
package zaltanex.zillersong.mobile.activity.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private boolean mChecked = false;
    /**
     * Merged into the drawable state only while checked; onCreateDrawableState asks for one extra
     * slot so this entry always fits.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public CheckableLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing, so the listener only hears about actual
        // changes.
        if (checked != mChecked) {
            mChecked = checked;
            // Makes the view rebuild its drawable state through onCreateDrawableState, so the
            // checked look updates at once.
            refreshDrawableState();

            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        mOnCheckedChangeListener = checkedChangeListener;
    }

    public static interface OnCheckedChangeListener {
        public void onCheckedChanged(View v, boolean isChecked);
    }

    @Override
    public boolean performLongClick() {
        // The state flips before the normal long-click handling runs, so long-click listeners
        // already see the new value.
        toggle();
        return super.performLongClick();
    }

    @Override
    public boolean performClick() {
        // A click on a checked layout unchecks it and returns false without running the click
        // listener; on an unchecked layout the normal click runs and the layout stays unchecked.
        if (isChecked()) {
            toggle();
            return false;
        } else
            return super.performClick();
    }

}
