/*
 * Shows chart entries in a RecyclerView, one row per string map, with an optional cap on how many
 * rows appear. updateData swaps in a new list and redraws every row. Each bound row's map is kept
 * as the item view's tag. A tap reads the tag back and hands it, with the adapter position, to the
 * optional ItemClickListener. The holder shows the map's "title" value in its secondary text view
 * and hides that view when the value is empty.
 */
package zaltanex.zillersong.mobile.activity.Adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class GenChartListAdapter extends RecyclerView.Adapter<BaseViewHolder<HashMap<String, String>>> {

    private Context context;
    private ArrayList<HashMap<String, String>> listData;
    private ItemClickListener<HashMap<String, String>> itemClickListener;
    private int parentPosition;
    private boolean isHideAdd;
    /**
     * The default of -1 leaves the list uncapped. A value such as 4 makes getItemCount report at
     * most 4 rows.
     */
    private int itemCountLimit = -1;

    private static final int VIEW_TYPE_SINGER  = 1;

    public GenChartListAdapter(Context context) {
        this.context = context;
        listData = new ArrayList<>();
    }

    /**
     * The listener given here receives every row tap. Its exceptions are caught and logged inside
     * the holder.
     */
    public GenChartListAdapter(Context context, ItemClickListener<HashMap<String, String>> itemClickListener) {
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

        // One view type serves every row, so onCreateViewHolder always inflates item_gen_chart
        // whatever viewType it is passed.
        return VIEW_TYPE_SINGER;


    }

    @NonNull
    @Override
    public BaseViewHolder<HashMap<String, String>> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder<HashMap<String, String>> holder = null;

        holder = new GenChartViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gen_chart, parent, false));


        return holder;
    }




    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<HashMap<String, String>> holder, int position) {
        HashMap<String, String> item = listData.get(position);
        // The tag is the channel between binding and clicking: the holder's click handler reads it
        // to learn which map was tapped.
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
            // Example: a limit of 10 with 7 items gives 7, and with 12 items gives 10, so only the
            // first 10 rows are laid out.
            if (count <= itemCountLimit) {
                return count;
            } else {
                return itemCountLimit;
            }
        }
    }

    /**
     * A null argument is treated as an empty list and clears the rows. The entries are copied into
     * listData, so the adapter does not keep the caller's list.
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

    class GenChartViewHolder extends BaseViewHolder<HashMap<String, String>> {

        TextView tvTitle;
        TextView tvTitleSub;


        GenChartViewHolder(@NonNull View v) {
            super(v);
            v.setOnClickListener(view -> {
                try {
                    HashMap<String, String> tag = (HashMap<String, String>) view.getTag();
                    if (itemClickListener != null) {
                        try {
                            // The position can be RecyclerView.NO_POSITION when a tap lands while
                            // the data is being updated. The inner catch logs a failure thrown by
                            // the listener itself.
                            itemClickListener.onItemClick(view, (HashMap<String, String>) view.getTag(), getAdapterPosition());
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e, false);
                }
            });

            tvTitle = v.findViewById(R.id.tvTitle);
            tvTitleSub = v.findViewById(R.id.tvTitleSub);

        }

        @Override
        public void bindItem(HashMap<String, String> item, int position) {
            itemView.setTag(item);


            String title = item.get("title");

            // Visibility is set in both branches because holders are reused. A row with no title
            // must hide a view that an earlier row may have made visible, and the reverse.
            if (TextUtils.isEmpty(title)) {
                tvTitleSub.setVisibility(View.GONE);
            } else {
                tvTitleSub.setVisibility(View.VISIBLE);
                tvTitleSub.setText(title);
            }

        }
    }

}
