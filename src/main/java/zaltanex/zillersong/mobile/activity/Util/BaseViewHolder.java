/*
 * Base RecyclerView holder that binds one item of type D at a position, with a typed findViewById
 * that searches only inside this row's itemView.
 */
package zaltanex.zillersong.mobile.activity.Util;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<D> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The result type is inferred from the assignment, so assigning it to the wrong view class
     * fails with ClassCastException.
     */
    protected final <T extends View> T findViewById(@IdRes int id) {
        return itemView.findViewById(id);
    }

    public abstract void bindItem(D item, int position);
}
