/*
 * Adds a bottom gap of divHeight pixels under every RecyclerView item except the last, so space
 * appears only between rows.
 */
package zaltanex.zillersong.mobile.activity.Util.Decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int divHeight;

    public VerticalSpaceDecoration(int divHeight) {
        this.divHeight = divHeight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // With five items, positions 0 to 3 get divHeight below them and position 4 gets none.
        if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount()-1) {
            outRect.bottom = divHeight;
        }
    }
}
