/*
 * Shows a ranked list of popular search terms in a RecyclerView, one row per map, with the "rn"
 * value as the rank text and the "title" value as the title text. Callers replace the rows with
 * updateData or extend them with appendData. Both copy the entries into the adapter's own list,
 * and setItemCountLimit can cap how many rows show. Each bound row keeps its map as the view tag,
 * and a tap passes that map and the row position to the optional click listener.
 */
package zaltanex.zillersong.mobile.activity.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.BaseViewHolder;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class PopularSearchListAdapter extends RecyclerView.Adapter<BaseViewHolder<HashMap<String, String>>> {
	private boolean isHideAdd;
	private int parentPosition;

	private final static int VIEW_TYPE_SINGER = 1;

	private Context context;
	private ItemClickListener<HashMap<String, String>> itemClickListener;
	private ArrayList<HashMap<String, String>> listData;
	/**
	 * -1 means no cap. Any other value trims the visible rows through getItemCount.
	 */
	private int itemCountLimit = -1;

	public PopularSearchListAdapter(Context context) {
		this.context = context;
		this.listData = new ArrayList<>();
	}

	public PopularSearchListAdapter(Context context, ItemClickListener<HashMap<String, String>> itemClickListener) {
		this.context = context;
		this.listData = new ArrayList<>();
		this.itemClickListener = itemClickListener;
	}

	public void setHideAdd(boolean hideAdd) {
		isHideAdd = hideAdd;
	}

	public void setItemCountLimit(int itemCountLimit) {
		this.itemCountLimit = itemCountLimit;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the same layout, so VIEW_TYPE_SINGER is returned for any entry.
		HashMap<String, String> item = listData.get(position);
		String Type = item.get("Type");

		return VIEW_TYPE_SINGER;
	}

	@NonNull
	@Override
	public BaseViewHolder<HashMap<String, String>> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new LegendViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_popular_search_list, parent, false));

	}

	@Override
	public void onBindViewHolder(@NonNull BaseViewHolder<HashMap<String, String>> holder, int position) {
		// bind
		HashMap<String, String> item = listData.get(position);
		// The click handler in LegendViewHolder reads this tag back, so a tap reports the map last
		// bound to that row.
		holder.itemView.setTag(item);
		holder.bindItem(item, position);
	}

	@Override
	public int getItemCount() {
		int size = listData == null ? 0 : listData.size();

		// The cap only trims. With a cap of 5, 8 entries show 5 rows and 3 entries show 3.
		if(itemCountLimit != -1) {
			if(size > itemCountLimit) {
				return itemCountLimit;
			}
		}

		return size;
	}

	public void updateData(ArrayList<HashMap<String, String>> datas) {
		if (datas == null) datas = new ArrayList<>();
		// Clearing and refilling the adapter's own list means later changes to the caller's list
		// do not reach the adapter. A null argument just empties the rows.
		this.listData.clear();
		this.listData.addAll(datas);
		notifyDataSetChanged();
	}

	public void appendData(ArrayList<HashMap<String, String>> datas) {
		if (datas == null) datas = new ArrayList<>();
		// New entries go after the existing ones, and every row is rebound, not only the added
		// ones.
		this.listData.addAll(datas);
		notifyDataSetChanged();
	}

	class LegendViewHolder extends BaseViewHolder<HashMap<String, String>> {
		private TextView tvTitle;
		private TextView tvRank;

		LegendViewHolder(@NonNull View view) {
			super(view);

			view.setOnClickListener(v -> {
				try {
					HashMap<String, String> item = (HashMap<String, String>) v.getTag();
					if(itemClickListener != null) {
						// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a data
						// change is still pending. Exceptions thrown by the listener are logged
						// rather than propagated.
						try { itemClickListener.onItemClick(v, (HashMap<String, String>) v.getTag(), getAdapterPosition()); }
						catch (Exception ne) { Logger.e(ne); }
					}
				} catch (Exception e) { Logger.e(e, false); }
			});

			tvTitle = view.findViewById(R.id.tvTitle);
			tvRank = view.findViewById(R.id.tvRank);
		}

		@Override
		public void bindItem(HashMap<String, String> item, int position) {
			// A missing key gives null, and setText(null) leaves the TextView empty.
			String rank = item.get("rn");
			String title = item.get("title");

			itemView.setTag(item);

			tvTitle.setText(title);
			tvRank.setText(rank);
		}
	}
}
