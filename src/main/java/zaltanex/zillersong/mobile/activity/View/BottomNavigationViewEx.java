package zaltanex.zillersong.mobile.activity.View;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The main screen's bottom bar, inflated from XML with its menu.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The number of menu items in the bar.
     */
    public int getItemCount() {
        return getMenu().size();
    }
}
