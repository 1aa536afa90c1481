/*
 * Shows chat rows, each filling a profile and a comment text view from a string map. Every row
 * uses one layout and ChatViewHolder. A click passes the row's tagged map and adapter position to
 * the listener. getItemCount can cap how many rows are shown without trimming the stored list.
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

public class ChatListAdapter extends RecyclerView.Adapter<BaseViewHolder<HashMap<String, String>>> {

    private static final int VIEW_TYPE_SINGER = 1;

    private Context context;
    private ArrayList<HashMap<String, String>> listData;
    /**
     * -1 means no cap; any other value limits the rows shown to that many from the start of the
     * list. With a limit of 3 and 10 stored rows, only the first 3 appear, and a limit of 0 shows
     * none.
     */
    private int itemCountLimit = -1;

    private ItemClickListener<HashMap<String, String>> itemClickListener;

    private boolean isHideAdd;

    private int parentPosition;

    /**
     * With no listener, row clicks do nothing.
     */
    public ChatListAdapter(Context context) {
        this.context = context;
        this.listData = new ArrayList<>();
    }

    public ChatListAdapter(Context context, ItemClickListener<HashMap<String, String>> itemClickListener) {
        this.context = context;
        this.listData = new ArrayList<>();
        this.itemClickListener = itemClickListener;
    }

    public void setHideAdd(boolean isHidden) {
        this.isHideAdd = isHidden;
    }

    public void setItemCountLimit(int itemCountLimit) {
        this.itemCountLimit = itemCountLimit;
    }

    @Override
    public int getItemViewType(int position) {
        String sType = listData.get(position).get("Type");
        return VIEW_TYPE_SINGER;
    }

    @NonNull
    @Override
    public BaseViewHolder<HashMap<String, String>> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_legend_chat_list, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<HashMap<String, String>> holder, int position) {
        HashMap<String, String> item = listData.get(position);
        holder.itemView.setTag(item);
        holder.bindItem(item, position);
    }

    @Override
    public int getItemCount() {
        int itemCount = listData == null ? 0 : listData.size();
        // A smaller stored list is never padded: with a limit of 5 and 2 rows, the count stays 2.
        if (itemCountLimit != -1 && itemCount > itemCountLimit) {
            itemCount = itemCountLimit;
        }
        return itemCount;
    }

    /**
     * Replaces all rows and refreshes; null clears the list. The item count limit stays as it was.
     */
    public void updateData(ArrayList<HashMap<String, String>> _data) {
        if (_data == null) _data = new ArrayList();

        listData.clear();
        listData.addAll(_data);

        notifyDataSetChanged();
    }

    class ChatViewHolder extends BaseViewHolder<HashMap<String, String>> {

        TextView tvProfile;
        TextView tvComment;

        ChatViewHolder(View view) {
            super(view);
            // The map is read from the view tag, so a recycled holder reports the row it currently
            // shows. Listener exceptions are logged with Logger.e(e); other failures are logged
            // with Logger.e(e, false).
            view.setOnClickListener(v -> {
                try {
                    HashMap<String, String> data = (HashMap<String, String>) v.getTag();
                    if (itemClickListener != null) {
                        try {
                            itemClickListener.onItemClick(v, (HashMap<String, String>) v.getTag(), getAdapterPosition());
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e, false);
                }
            });

            tvProfile = view.findViewById(R.id.tvProfile);
            tvComment = view.findViewById(R.id.tvComment);
        }

        @Override
        public void bindItem(HashMap<String, String> data, int position) {
            String sProfile = data.get("profile");
            String sComment = data.get("comment");
            this.itemView.setTag(data);


            tvProfile.setText(sProfile);
            tvComment.setText(sComment);

        }
    }
}
