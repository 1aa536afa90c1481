/*
 * Lists recorded audio entries in a RecyclerView, each row showing the map's "song", "singer",
 * "date" and "time" values. Rows are replaced with updateData, extended with appendData, or
 * removed one at a time with deleteData. setItemCountLimit can cap how many rows show. Every bound
 * row keeps its map as the view tag, and the row's tap handler passes it with the row position to
 * the optional click listener.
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

public class RecAudioListAdapter extends RecyclerView.Adapter<BaseViewHolder<HashMap<String, String>>> {
	private boolean isHideAdd;
	private int parentPosition;

	private final static int VIEW_TYPE_AUDIO = 1;

	private Context context;
	private ItemClickListener<HashMap<String, String>> itemClickListener;
	private ArrayList<HashMap<String, String>> listData;
	/**
	 * -1 means no cap on the visible rows.
	 */
	private int itemCountLimit = -1;

	public RecAudioListAdapter(Context context) {
		this.context = context;
		this.listData = new ArrayList<>();
	}

	public RecAudioListAdapter(Context context, ItemClickListener<HashMap<String, String>> itemClickListener) {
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
		// A single layout serves every row, so VIEW_TYPE_AUDIO is returned for any entry.
		HashMap<String, String> item = listData.get(position);
		String Type = item.get("Type");

		return VIEW_TYPE_AUDIO;
	}

	@NonNull
	@Override
	public BaseViewHolder<HashMap<String, String>> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new RecAudioViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_rec_audio_list, parent, false));

	}

	@Override
	public void onBindViewHolder(@NonNull BaseViewHolder<HashMap<String, String>> holder, int position) {
		// bind
		HashMap<String, String> item = listData.get(position);
		// The click handler reads this tag back, so a tap reports the map last bound to the row.
		holder.itemView.setTag(item);
		holder.bindItem(item, position);
	}

	@Override
	public int getItemCount() {
		int size = listData == null ? 0 : listData.size();

		// The cap only trims. With a cap of 4, 10 entries show 4 rows and 2 entries show 2.
		if(itemCountLimit != -1) {
			if(size > itemCountLimit) {
				return itemCountLimit;
			}
		}

		return size;
	}

	public void updateData(ArrayList<HashMap<String, String>> datas) {
		if (datas == null) datas = new ArrayList<>();
		// The entries are copied into the adapter's list, so the caller's list can change
		// afterwards without affecting it. A null argument clears the rows.
		this.listData.clear();
		this.listData.addAll(datas);
		notifyDataSetChanged();
	}

	public void appendData(ArrayList<HashMap<String, String>> datas) {
		if (datas == null) datas = new ArrayList<>();
		this.listData.addAll(datas);
		notifyDataSetChanged();
	}

	public void deleteData(int pos){
		// The entry is removed before notifyItemRemoved so that the RecyclerView sees the new
		// size, and rows after pos move up by one. A pos outside 0..size-1 throws
		// IndexOutOfBoundsException.
		listData.remove(pos);
		notifyItemRemoved(pos);
	}

	class RecAudioViewHolder extends BaseViewHolder<HashMap<String, String>> {
		private TextView tvSong;
		private TextView tvSinger;
		private TextView tvDate;
		private TextView tvTime;

		RecAudioViewHolder(@NonNull View view) {
			super(view);

			view.setOnClickListener(v -> {
				try {
					HashMap<String, String> item = (HashMap<String, String>) v.getTag();
					if(itemClickListener != null) {
						// After deleteData, getAdapterPosition returns the shifted position. While
						// a change is pending it can be RecyclerView.NO_POSITION. Exceptions
						// thrown by the listener are logged.
						try { itemClickListener.onItemClick(v, (HashMap<String, String>) v.getTag(), getAdapterPosition()); }
						catch (Exception ne) { Logger.e(ne); }
					}
				} catch (Exception e) { Logger.e(e, false); }
			});

			tvSong = view.findViewById(R.id.tvSong);
			tvSinger = view.findViewById(R.id.tvSinger);
			tvDate = view.findViewById(R.id.tvDate);
			tvTime = view.findViewById(R.id.tvTime);
		}

		@Override
		public void bindItem(HashMap<String, String> item, int position) {
			String song = item.get("song");
			String singer = item.get("singer");
			String date = item.get("date");
			String time = item.get("time");

			itemView.setTag(item);

			tvSong.setText(song);
			tvSinger.setText(singer);
			tvDate.setText(date);
			tvTime.setText(time);
		}
	}
}
