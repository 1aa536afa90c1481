/*
 * Callback that receives the tapped row's view, its item and its position.
 */
package zaltanex.zillersong.mobile.activity.Adapter;

import android.view.View;

public interface ItemClickListener<T> {
   public void onItemClick(View v, T item, int position);
}
