/*
 * Handles drag and swipe gestures on a RecyclerView: vertical drags go to an
 * ItemTouchHelperListener, and in the swipe state only the row's swipe_view slides left, held
 * between zero and minus the width of back_view. onSelectedChanged sets clamp from the llStart
 * width, onChildDraw keeps the clamped offset in currentDx, and getSwipeThreshold reads both to
 * flip a Boolean tag on the item view that marks the row as open. While that tag is true,
 * clampViewPositionHorizontal shifts new offsets by clamp so the row starts from its open
 * position.
 */
package zaltanex.zillersong.mobile.activity.Helper;

import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import zaltanex.zillersong.mobile.activity.R;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback{

    private ItemTouchHelperListener listener;
    private boolean swipeBack = false;
    private int currentPosition = 0;
    private int previousPosition = 0;
    /**
     * Last clamped horizontal offset drawn in the swipe state; getSwipeThreshold compares it with
     * -clamp.
     */
    private float currentDx = 0;
    /**
     * Pixel distance a row must move left to count as open, set in onSelectedChanged as button
     * width times clampCount.
     */
    private float clamp = 0;
    private int clampCount = 2;

    public ItemTouchHelperCallback(ItemTouchHelperListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Swipe flags are 0, so the returned flags allow only up and down drags.
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Adapter positions go to the listener, whose return value tells ItemTouchHelper whether
        // the move was accepted.
        return listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwipe(viewHolder.getAdapterPosition());
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        if (swipeBack) {
            // The flag is reset before returning, so it suppresses the direction for one call
            // only.
            swipeBack = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(Canvas c,
                            RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {
        // if view is unSwiped, it is set to false, and if view is swiped, it is set to true
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            final View swipedView = getSwipeView(viewHolder);
            final View swipeBackView = getBackView(viewHolder);

            // Only swipe_view is translated, so back_view under it stays put and is revealed as
            // the offset grows.
            currentDx = clampViewPositionHorizontal(
                swipedView, swipeBackView, dX, getTag(viewHolder), isCurrentlyActive);

            getDefaultUIUtil().onDraw(
                    c,
                    recyclerView,
                    swipedView,
                    currentDx,
                    dY,
                    actionState,
                    isCurrentlyActive);
        }
        else
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    private float clampViewPositionHorizontal(
        View swipedView, View swipeBackView, float dX, Boolean isPreviouslyActived, Boolean isCurrentlyActive) {
        
        // An open row keeps its offset: with clamp 160, a fresh dX of 50 becomes -110.
        if (isPreviouslyActived && isCurrentlyActive) {
            dX -= clamp;
        }

        // With back_view 200 wide, dX -300 is held at -200 and any positive dX ends at 0, so the
        // row slides only left, at most the back view's width.
        final float threshold = -(float)swipeBackView.getWidth();

        dX = Math.max(threshold, dX);

        return Math.min(dX, 0);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder,
                                  int actionState) {
        if (viewHolder == null) return;

        final View button = getButton(viewHolder);

        if (button != null) {
            // An 80 px button gives clamp 160.
            clamp = button.getWidth() * clampCount;
            // The check is against previousPosition: from 0 and 0, selecting item 3 gives 0 and 3,
            // selecting 3 again gives 3 and 3, and only a third selection of 3 is skipped.
            if (previousPosition != viewHolder.getAdapterPosition()) {
                previousPosition = currentPosition;
                currentPosition = viewHolder.getAdapterPosition();

                getDefaultUIUtil().onSelected(getSwipeView(viewHolder));
                Log.d("ItemTouchHelper", "onSelectedChanged");
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return super.getSwipeEscapeVelocity(defaultValue);
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {

        // Doubles as a hook: the new tag is true only if the row was closed and currentDx reached
        // -clamp, so -170 with clamp 160 opens it, while an open row always closes.
        boolean isSwiped = getTag(viewHolder);

        setTag(viewHolder, !isSwiped && currentDx <= -clamp);

        // 2.0f asks for a drag of twice the view's width before the swipe counts as past its
        // threshold.
        return 2.0f;
    }

    // View
    private View getSwipeView(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.itemView.findViewById(R.id.swipe_view);
    }

    private View getBackView(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.itemView.findViewById(R.id.back_view);
    }

    private View getButton(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.itemView.findViewById(R.id.llStart);
    }

    //Tag
    private void setTag(RecyclerView.ViewHolder viewHolder, boolean isSwiped) {
        viewHolder.itemView.setTag(isSwiped);
        Log.d("ItemTouchHelper", "setTag");
    }

    private boolean getTag(RecyclerView.ViewHolder viewHolder) {
        Object tag = viewHolder.itemView.getTag();
        Boolean isPreviouslyActived = (tag instanceof Boolean) ? (Boolean) tag : null;

        return isPreviouslyActived != null ? isPreviouslyActived : false;
    }

}
