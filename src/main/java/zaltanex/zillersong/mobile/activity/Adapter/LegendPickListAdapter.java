/*
 * Lists picked entries in a RecyclerView, each row showing a thumbnail and a title from a string
 * map. updateData replaces the rows, while appendData adds rows after the existing ones for paged
 * loading. Both refresh every row. Binding stores the map as the item view's tag. A tap hands that
 * map and the adapter position to the optional ItemClickListener. getItemCount can cap the rows
 * shown, and the cap also covers rows added later.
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
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.RoundedCornersTransformation;

public class LegendPickListAdapter extends RecyclerView.Adapter<BaseViewHolder<HashMap<String, String>>> {

    private Context context;
    private ArrayList<HashMap<String, String>> listData;
    private ItemClickListener<HashMap<String, String>> itemClickListener;
    private int parentPosition;
    private boolean isHideAdd;
    /**
     * The value -1 means no cap; any other value is the most rows getItemCount reports.
     */
    private int itemCountLimit = -1;


    public LegendPickListAdapter(Context context) {
        this.context = context;
        listData = new ArrayList<>();
    }

    /**
     * Without this constructor there is no way to set a listener, and taps are ignored.
     */
    public LegendPickListAdapter(Context context, ItemClickListener<HashMap<String, String>> itemClickListener) {
        this.context = context;
        listData = new ArrayList<>();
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
        BaseViewHolder<HashMap<String, String>> holder = null;

        // The holder used here is this adapter's own nested class. It shares its name with the
        // holder in LegendChallengeListAdapter but is a separate type bound to
        // item_legend_pick_list.
        holder = new LegendChallengeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_legend_pick_list, parent, false));

        return holder;
    }



    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<HashMap<String, String>> holder, int position) {
        HashMap<String, String> item = listData.get(position);
        // The click handler reads this tag to find the tapped row's map.
        holder.itemView.setTag(item);
        holder.bindItem(item, position);
    }

    @Override
    public int getItemCount() {
        int count = listData == null ? 0 : listData.size();

        // a limit of -1 means no limit
        if (itemCountLimit == -1) {
            return count;
        } else {
            // Example: a limit of 8 with 3 items shows 3 rows, and with 15 items shows 8.
            if (count <= itemCountLimit) {
                return count;
            } else {
                return itemCountLimit;
            }
        }
    }

    /**
     * The old rows are cleared before the new ones are copied in. A null argument leaves the list
     * empty.
     */
    public void updateData(ArrayList<HashMap<String, String>> dataList) {
        ArrayList<HashMap<String, String>> _sqList = null;

        if (dataList == null) {
            _sqList = new ArrayList<HashMap<String, String>>();
        } else {
            _sqList = dataList;
        }
        listData.clear();
        listData.addAll(_sqList);

        notifyDataSetChanged();
    }

    /**
     * The new entries go after the existing ones, and null adds nothing. Example: 12 rows plus 6
     * appended gives 18, unless a lower limit caps what is shown.
     */
    public void appendData(ArrayList<HashMap<String, String>> dataList) {
        ArrayList<HashMap<String, String>> _sqList = null;

        if (dataList == null) {
            _sqList = new ArrayList<HashMap<String, String>>();
        } else {
            _sqList = dataList;
        }

        listData.addAll(_sqList);

        notifyDataSetChanged();
    }

    class LegendChallengeViewHolder extends BaseViewHolder<HashMap<String, String>> {

        private TextView tvTitle;


        private ImageView ivAlbum;
        private ImageView ivPlay;



        LegendChallengeViewHolder(@NonNull View v) {
            super(v);
            v.setOnClickListener(view -> {
                try {
                    HashMap<String, String> tag = (HashMap<String, String>) view.getTag();
                    if (itemClickListener != null) {
                        try {
                            // The position may be RecyclerView.NO_POSITION while the adapter is
                            // updating. A listener failure is logged and not rethrown.
                            itemClickListener.onItemClick(view, (HashMap<String, String>) view.getTag(), getAdapterPosition());
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e, false);
                }
            });

            ivAlbum = v.findViewById(R.id.ivAlbum);
            ivPlay = v.findViewById(R.id.ivPlay);
            tvTitle = v.findViewById(R.id.tvTitle);

        }

        @Override
        public void bindItem(HashMap<String, String> item, int position) {
            itemView.setTag(item);

            // Only "thumbnail" and "title" are read from the map. A missing title gives null,
            // which leaves the text view blank.
            String thumbnail = item.get("thumbnail");
            String title = item.get("title");

            tvTitle.setText(title);

            // The radius and margin are both passed as 0 with all corners chosen, and the same
            // object runs after the center crop in the MultiTransformation below.
            RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(0, 0, RoundedCornersTransformation.CornerType.ALL);
            RequestOptions options = new RequestOptions();
            // Skipping the memory cache makes each bind decode the image again instead of reusing
            // one already held in memory.
            options.skipMemoryCache(true);
            options.centerCrop();
            options.transform(new MultiTransformation<>(new CenterCrop(), roundedCornersTransformation));

            Glide.with(context)
                    .load(thumbnail)
                    .apply(options)
                    .into(ivAlbum);
        }
    }

}
