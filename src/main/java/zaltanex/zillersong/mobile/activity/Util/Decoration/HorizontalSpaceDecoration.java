/*
 * Adds horizontal spacing between RecyclerView items by giving each item half of a fixed pixel
 * gap. The first item gets only a right offset and the last only a left one, so two neighbours
 * together make one full gap.
 */
package zaltanex.zillersong.mobile.activity.Util.Decoration;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalSpaceDecoration extends RecyclerView.ItemDecoration{
    private int horizontalSpaceOffset;

    public HorizontalSpaceDecoration(int horizontalSpaceOffset) {
        this.horizontalSpaceOffset = horizontalSpaceOffset;
    }

    /**
     * getDimensionPixelSize rounds the dimension resource to whole pixels before it becomes the
     * gap.
     */
    public HorizontalSpaceDecoration(Context context, @DimenRes int dimenRes) {
        this(context.getResources().getDimensionPixelSize(dimenRes));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        Log.d("타입", String.valueOf(parent.getChildViewHolder(view).getItemViewType()));
        boolean isFirstItem = (position == 0);
        boolean isLastItem = (position == (state.getItemCount() - 1));

        // With a gap of 20, position 0 gets right 10, middle items get left 10 and right 10, and
        // the last gets left 10 and right 0. An odd gap such as 15 loses a pixel to integer
        // division, leaving 14 between items.
        if(isFirstItem) {
            outRect.right = horizontalSpaceOffset / 2;
        } else {
            outRect.left = horizontalSpaceOffset / 2;
            if(isLastItem) {
                outRect.right = 0;
            } else {
                outRect.right = horizontalSpaceOffset / 2;
            }
        }
    }
}
