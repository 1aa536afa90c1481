/*
 * Lists recorded videos in a RecyclerView. Each row shows the map's "song", "singer", "date" and
 * "time" values and a thumbnail loaded with Glide. The thumbnail comes from a "thumb" folder under
 * the app's internal files directory, with its file name derived from the entry's "path" value.
 * Callers fill the list through updateData or appendData and may cap the visible rows with
 * setItemCountLimit. The map is stored as each row's tag and handed to the optional click listener
 * on tap. The thumbnail only loads when the adapter's context is an Activity.
 */
package zaltanex.zillersong.mobile.activity.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.BaseViewHolder;
import zaltanex.zillersong.mobile.activity.Util.DensityUtil;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.RoundedCornersTransformation;

public class RecVideoListAdapter extends RecyclerView.Adapter<BaseViewHolder<HashMap<String, String>>> {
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

	public RecVideoListAdapter(Context context) {
		this.context = context;
		this.listData = new ArrayList<>();
	}

	public RecVideoListAdapter(Context context, ItemClickListener<HashMap<String, String>> itemClickListener) {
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
		HashMap<String, String> item = listData.get(position);
		String Type = item.get("Type");

		// Every row uses the video layout, so the same view type is returned for any entry.
		return VIEW_TYPE_AUDIO;
	}

	@NonNull
	@Override
	public BaseViewHolder<HashMap<String, String>> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// RecAudioViewHolder here is the inner class of this adapter, built on the video row
		// layout.
		return new RecAudioViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_rec_video_list, parent, false));

	}

	@Override
	public void onBindViewHolder(@NonNull BaseViewHolder<HashMap<String, String>> holder, int position) {
		// bind
		HashMap<String, String> item = listData.get(position);
		// The tap handler reads this tag back to report the map last bound to the row.
		holder.itemView.setTag(item);
		holder.bindItem(item, position);
	}

	@Override
	public int getItemCount() {
		int size = listData == null ? 0 : listData.size();

		// The cap only trims. With a cap of 3, 6 entries show 3 rows and 1 entry shows 1.
		if(itemCountLimit != -1) {
			if(size > itemCountLimit) {
				return itemCountLimit;
			}
		}

		return size;
	}

	public void updateData(ArrayList<HashMap<String, String>> datas) {
		if (datas == null) datas = new ArrayList<>();
		// The entries are copied, so the caller's list can change afterwards without affecting the
		// adapter. A null argument clears the rows.
		this.listData.clear();
		this.listData.addAll(datas);
		notifyDataSetChanged();
	}

	public void appendData(ArrayList<HashMap<String, String>> datas) {
		if (datas == null) datas = new ArrayList<>();
		this.listData.addAll(datas);
		notifyDataSetChanged();
	}

	class RecAudioViewHolder extends BaseViewHolder<HashMap<String, String>> {
		/**
		 * Set once per holder from the context's internal files directory and used as the base of
		 * every thumbnail path.
		 */
		private String DATAFILE_PATH;

		private ImageView ivThumbnail;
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
						// getAdapterPosition can be RecyclerView.NO_POSITION while a change is
						// pending. Listener exceptions are logged, not thrown.
						try { itemClickListener.onItemClick(v, (HashMap<String, String>) v.getTag(), getAdapterPosition()); }
						catch (Exception ne) { Logger.e(ne); }
					}
				} catch (Exception e) { Logger.e(e, false); }
			});

			ivThumbnail = view.findViewById(R.id.ivThumbnail);
			tvSong = view.findViewById(R.id.tvSong);
			tvSinger = view.findViewById(R.id.tvSinger);
			tvDate = view.findViewById(R.id.tvDate);
			tvTime = view.findViewById(R.id.tvTime);

			DATAFILE_PATH = context.getFilesDir().getPath();
		}

		@Override
		public void bindItem(HashMap<String, String> item, int position) {
			String song = item.get("song");
			String singer = item.get("singer");
			String date = item.get("date");
			String time = item.get("time");

			itemView.setTag(item);

			String strfilePath = App.getApp().getSavefileVideoPath();
			strfilePath = strfilePath + "/" +  item.get("path");

			try {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String strThumbnailFile = DATAFILE_PATH + "/thumb/" + item.get("path");
						// A path of "clip.mp4" gives "<files dir>/thumb/clip.jpg". Every
						// occurrence of "mp4" in the string is replaced.
						strThumbnailFile = strThumbnailFile.replace("mp4", "jpg");

						// The corner radius is 3 dp converted to pixels for the screen density.
						final int radius = DensityUtil.dip2px(context, 3);
						final int margin = 0; //px

						final RoundedCornersTransformation transformation = new RoundedCornersTransformation(radius, margin,
								RoundedCornersTransformation.CornerType.ALL);

						// The memory cache is skipped. Center cropping runs before the
						// rounded-corner transformation, so the corners are cut on the cropped
						// image.
						RequestOptions options = new RequestOptions().skipMemoryCache(true).centerCrop();
						options.transform(new MultiTransformation<>(new CenterCrop(), transformation));


						Glide.with(context)
								.load(strThumbnailFile)
								.apply(options)
								.into(ivThumbnail);
					}
				});
			}
			catch (Exception e) {
				e.printStackTrace();
				App.showToast(e.getMessage());
			}

			tvSong.setText(song);
			tvSinger.setText(singer);
			tvDate.setText(date);
			tvTime.setText(time);
		}
	}
}
