/*
 * Shows recommendation cards in a RecyclerView. Each card has a background image loaded by Glide
 * from the map's "imgUrl" and its "title" text prefixed with "#". Callers replace the cards
 * through updateData and may cap how many show with setItemCountLimit. A bound card keeps its map
 * as the view tag, and a tap passes that map with the card position to the optional click
 * listener.
 */
package zaltanex.zillersong.mobile.activity.Adapter;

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

import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.BaseViewHolder;
import zaltanex.zillersong.mobile.activity.Util.DensityUtil;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.OtherUtils;
import zaltanex.zillersong.mobile.activity.Util.RoundedCornersTransformation;

public class RecommendWhenListAdapter extends RecyclerView.Adapter<BaseViewHolder<HashMap<String, String>>> {
	private Context context;

	private boolean isHideAdd;
	private int parentPosition;
	private ItemClickListener<HashMap<String, String>> itemClickListener;
	private ArrayList<HashMap<String, String>> listData;
	/**
	 * -1 means no cap on the visible cards.
	 */
	private int itemCountLimit = -1;

	public RecommendWhenListAdapter(Context context) {
		this.context = context;
		this.listData = new ArrayList<>();
	}

	public RecommendWhenListAdapter(Context context, ItemClickListener<HashMap<String, String>> itemClickListener) {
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


	@NonNull
	@Override
	public BaseViewHolder<HashMap<String, String>> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// getItemViewType is not overridden, so every card uses this one layout.
		return new RecommendViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_recommend_when_list, parent, false));

	}

	@Override
	public void onBindViewHolder(@NonNull BaseViewHolder<HashMap<String, String>> holder, int position) {
		// bind
		HashMap<String, String> item = listData.get(position);
		// The click handler reads this tag back, so a tap reports the map last bound to that card.
		holder.itemView.setTag(item);
		holder.bindItem(item, position);
	}

	@Override
	public int getItemCount() {
		int size = listData == null ? 0 : listData.size();

		// The cap only trims. With a cap of 3, 7 cards show 3 and 2 cards show 2.
		if(itemCountLimit != -1) {
			if(size > itemCountLimit) {
				return itemCountLimit;
			}
		}

		return size;
	}

	public void updateData(ArrayList<HashMap<String, String>> datas) {
		if (datas == null) datas = new ArrayList<>();
		// The entries are copied into the adapter's list, so later changes to the caller's list do
		// not show. A null argument clears the cards.
		this.listData.clear();
		this.listData.addAll(datas);
		notifyDataSetChanged();
	}

	class RecommendViewHolder extends BaseViewHolder<HashMap<String, String>> {
		private ImageView ivBg;
		private TextView tvTitle;

		RecommendViewHolder(@NonNull View view) {
			super(view);

			view.setOnClickListener(v -> {
				try {
					HashMap<String, String> item = (HashMap<String, String>) v.getTag();
					if(itemClickListener != null) {
						// getAdapterPosition can be RecyclerView.NO_POSITION while a change is
						// pending. Exceptions thrown by the listener are logged.
						try { itemClickListener.onItemClick(v, (HashMap<String, String>) v.getTag(), getAdapterPosition()); }
						catch (Exception ne) { Logger.e(ne); }
					}
				} catch (Exception e) { Logger.e(e, false); }
			});

			ivBg = view.findViewById(R.id.ivBg);
			tvTitle = view.findViewById(R.id.tvTitle);
		}

		@Override
		public void bindItem(HashMap<String, String> item, int position) {
			String imgUrl = item.get("imgUrl");
			String title = item.get("title");
			String seq = item.get("seq");

			itemView.setTag(item);

			// A title "summer" shows as "#summer". A missing title shows "#null", because string
			// concatenation turns null into "null".
			tvTitle.setText("#" + title);

			// The radius is 10 dp converted to pixels for the screen density.
			final int radius = DensityUtil.dip2px(context, 10);
			final int margin = 0; //px

			final RoundedCornersTransformation transformation = new RoundedCornersTransformation(radius, margin,
					RoundedCornersTransformation.CornerType.ALL);

			// The memory cache is skipped. Center cropping runs before the rounded-corner
			// transformation, so the corners are cut on the cropped image.
			RequestOptions options = new RequestOptions().skipMemoryCache(true).centerCrop();
			options.transform(new MultiTransformation<>(new CenterCrop(), transformation));

			Glide.with(context).load(imgUrl).apply(options).into(ivBg);

			OtherUtils.roundAll(ivBg, 10);
		}
	}
}
