/*
 * Shows a row of thumbnails in a RecyclerView, one per string map, with an optional cap on how
 * many appear. updateData replaces the rows and redraws them all. Each bound map is stored as the
 * item view's tag. A tap passes that map and the adapter position to the ItemClickListener given
 * at construction, if any. The holder loads the map's "thumbnail" value into an image view with
 * Glide.
 */
package zaltanex.zillersong.mobile.activity.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.BaseViewHolder;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class LegendListAdapter extends RecyclerView.Adapter<BaseViewHolder<HashMap<String, String>>> {

    private Context context;
    private ArrayList<HashMap<String, String>> listData;
    private ItemClickListener<HashMap<String, String>> itemClickListener;
    private int parentPosition;
    private boolean isHideAdd;
    /**
     * The value -1 lets every item show; another value caps the count that getItemCount reports.
     */
    private int itemCountLimit = -1;

    private static final int VIEW_TYPE_SINGER  = 1;

    public LegendListAdapter(Context context) {
        this.context = context;
        listData = new ArrayList<>();
    }

    /**
     * Taps reach this listener through the holder's click handler, which logs anything it throws.
     */
    public LegendListAdapter(Context context, ItemClickListener<HashMap<String, String>> itemClickListener) {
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

    @Override
    public int getItemViewType(int position) {
        String type = listData.get(position).get("Type");

        // All rows share this one type, and onCreateViewHolder inflates item_home_legend for each
        // of them.
        return VIEW_TYPE_SINGER;


    }

    @NonNull
    @Override
    public BaseViewHolder<HashMap<String, String>> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder<HashMap<String, String>> holder = null;

        holder = new LegendViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_legend, parent, false));


        return holder;
    }




    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<HashMap<String, String>> holder, int position) {
        HashMap<String, String> item = listData.get(position);
        // The tag links binding and clicking: the holder's click handler reads it back to learn
        // which map was tapped.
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
            // Example: with a limit of 6 and 4 items all 4 show, and with 11 items only the first
            // 6 show.
            if (count <= itemCountLimit) {
                return count;
            } else {
                return itemCountLimit;
            }
        }
    }

    /**
     * A null list clears the adapter. The caller's entries are copied in, so the adapter's rows
     * stay as they are until this is called again.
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

        // notifyDataSetChanged redraws every visible row, because the old and new lists are not
        // compared.
        notifyDataSetChanged();
    }

    class LegendViewHolder extends BaseViewHolder<HashMap<String, String>> {

        ImageView ivThumbnail;


        LegendViewHolder(@NonNull View v) {
            super(v);
            v.setOnClickListener(view -> {
                try {
                    HashMap<String, String> tag = (HashMap<String, String>) view.getTag();
                    if (itemClickListener != null) {
                        try {
                            // getAdapterPosition returns RecyclerView.NO_POSITION if the row is
                            // tapped while the data is being updated. A listener exception is
                            // caught and logged.
                            itemClickListener.onItemClick(view, (HashMap<String, String>) view.getTag(), getAdapterPosition());
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e, false);
                }
            });

            ivThumbnail = v.findViewById(R.id.ivThumbnail);

        }

        @Override
        public void bindItem(HashMap<String, String> item, int position) {
            itemView.setTag(item);


            String thumbnail = item.get("thumbnail");

            // Glide loads into the view that was passed in, so when a holder is recycled, the next
            // bind's request targets the same image view and replaces the earlier image.
            Glide.with(context)
                    .load(thumbnail)
                    .into(ivThumbnail);
        }
    }

}
