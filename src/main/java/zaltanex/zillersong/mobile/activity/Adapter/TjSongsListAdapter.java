/*
 * Displays a list of songs as RecyclerView rows, where each song is a map of string keys to string
 * values and every row uses the same song-list layout and holder. Callers fill or extend the
 * adapter's own list through updateData and appendData, both of which redraw the whole list, and
 * can cap how many rows show with setItemCountLimit. Binding stores each row's map as the row
 * view's tag, and the holder's click handler reads that tag back to pass the map and adapter
 * position to the optional ItemClickListener. A map with a non-empty "nodata" value is drawn as an
 * empty placeholder row instead of song details.
 */
package zaltanex.zillersong.mobile.activity.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.BaseViewHolder;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class TjSongsListAdapter extends RecyclerView.Adapter<BaseViewHolder<HashMap<String, String>>> {
    private Context context;
    private ArrayList<HashMap<String, String>> listData;
    /**
     * -1 means no cap; any other value is the most rows getItemCount will report.
     */
    private int itemCountLimit = -1;
    private static final int VIEW_TYPE_SINGER = 1;

    /**
     * May be null, in which case row clicks are not forwarded anywhere.
     */
    private ItemClickListener<HashMap<String, String>> itemClickListener;
    private boolean isHideAdd;
    /**
     * Not read or written by any method here.
     */
    private int parentPosition;

    public TjSongsListAdapter(Context context) {
        this.context = context;
        this.listData = new ArrayList<>();
    }

    public TjSongsListAdapter(Context context, ItemClickListener<HashMap<String, String>> itemClickListener) {
        this.context = context;
        this.listData = new ArrayList<>();
        this.itemClickListener = itemClickListener;
    }

    /**
     * Stores the flag only; no binding code here reads isHideAdd.
     */
    public void setHideAdd(boolean hideAdd) {
        isHideAdd = hideAdd;
    }

    public void setItemCountLimit(int limitCount) {
        this.itemCountLimit = limitCount;
    }

    @Override
    public int getItemViewType(int position) {
        HashMap<String, String> mapData = listData.get(position);
        String type = mapData.get("Type");

        // Every position gets the same view type, so onCreateViewHolder ignores viewType and
        // always builds a LegendViewHolder.
        return VIEW_TYPE_SINGER;
    }

    @NonNull
    @Override
    public BaseViewHolder<HashMap<String, String>> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_song_list, parent, false);
        return new LegendViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<HashMap<String, String>> holder, int position) {
        HashMap<String, String> mapData = listData.get(position);
        // The tag is what the click handler forwards, so it has to be set on every bind because
        // holders are reused for other positions.
        holder.itemView.setTag(mapData);

        holder.bindItem(mapData, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows. Example: with 8 rows and a limit of 5 this returns 5,
        // while with 3 rows, or a limit of -1, it returns the row count.
        int totalCnt = listData == null ? 0 : listData.size();

        if(itemCountLimit == -1 || totalCnt <= itemCountLimit) {
            return totalCnt;
        }else {
            return itemCountLimit;
        }
    }





    class LegendViewHolder extends BaseViewHolder<HashMap<String, String>> {
        private LinearLayout llData, llNoData;

        private ImageView ivAlbum;
        private TextView tvTitle, tvSinger;

        private LinearLayout llRank;
        private ImageView ivRank;

        private LinearLayout llKey;
        private ImageView ivMr, ivGuide, ivMrPlus, ivGender;
        private TextView tvKey;

        LegendViewHolder(View itemView) {
            super(itemView);

            // The listener is set once per holder, so it reads the current map from the view's tag
            // at click time rather than keeping data from construction. Exceptions from the
            // listener are logged by the inner catch, and the outer catch covers anything else,
            // such as a tag that is not a map.
            itemView.setOnClickListener(view -> {
                try {
                    HashMap<String, String> mapData = (HashMap<String, String>) view.getTag();

                    if (itemClickListener != null) {
                        try {
                            // getAdapterPosition can be RecyclerView.NO_POSITION while an update
                            // is pending, and it can differ from the position used at the last
                            // bind.
                            itemClickListener.onItemClick(view, (HashMap<String, String>) view.getTag(), getAdapterPosition());
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e, false);
                }
            });

            llData = itemView.findViewById(R.id.llData);
            llNoData = itemView.findViewById(R.id.llNoData);

            ivAlbum = itemView.findViewById(R.id.ivAlbum);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSinger = itemView.findViewById(R.id.tvSinger);

            llRank = itemView.findViewById(R.id.llRank);
            ivRank = itemView.findViewById(R.id.ivRank);

            llKey = itemView.findViewById(R.id.llKey);
            ivMr = itemView.findViewById(R.id.ivMr);
            ivGuide = itemView.findViewById(R.id.ivGuide);
            ivMrPlus = itemView.findViewById(R.id.ivMrPlus);
            ivGender = itemView.findViewById(R.id.ivGender);
            tvKey = itemView.findViewById(R.id.tvKey);
        }

        @Override
        public void bindItem(HashMap<String, String> data, int position) {
            String imgUrl = data.get("imgUrl");
            String title = data.get("title");
            String song = data.get("song");
            String noData = data.get("nodata");
            String ago = data.get("ago");
            String mr = data.get("mr");
            String gender = data.get("gender");
            String orgKey = data.get("orgkey");

            // Accepts either "orgkey" or "orgKey"; the lower-case key wins when both are
            // non-empty.
            if(TextUtils.isEmpty(orgKey)){
                orgKey = data.get("orgKey");
            }

            itemView.setTag(data);

            if (TextUtils.isEmpty(noData)) {
                tvTitle.setText(title);
                tvSinger.setText(song);

                // All three markers are hidden first because a recycled holder may still show one
                // from an earlier row. At most one is then shown: "Y" shows ivMr, "E" shows
                // ivGuide, "P" shows ivMrPlus, and any other value shows none.
                ivMr.setVisibility(View.GONE);
                ivGuide.setVisibility(View.GONE);
                ivMrPlus.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(mr)) {
                    switch (mr) {
                        case "Y":
                            ivMr.setVisibility(View.VISIBLE);
                            break;
                        case "E":
                            ivGuide.setVisibility(View.VISIBLE);
                            break;
                        case "P":
                            ivMrPlus.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                if(!TextUtils.isEmpty(orgKey)){
                    tvKey.setText(orgKey);
                    tvKey.setVisibility(View.VISIBLE);
                }else{
                    tvKey.setText("");
                    tvKey.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(gender)){
                    ivGender.setVisibility(View.VISIBLE);
                    // "0" picks the female badge, "1" the male badge, and any other non-empty
                    // value the mixed badge.
                    switch (gender){
                        case "0":
                            ivGender.setImageResource(R.drawable.badge_gender_female_color_24_px);
                            break;
                        case "1":
                            ivGender.setImageResource(R.drawable.badge_gender_male_color_24_px);
                            break;
                        default:
                            ivGender.setImageResource(R.drawable.badge_gender_mix_color_24_px);
                            break;
                    }
                }else{
                    ivGender.setVisibility(View.GONE);
                }

                boolean mrIsVisible = false;

                // The key row shows only when at least one of its parts is visible; for example, a
                // row with gender "1" and no key still shows llKey with just the badge.
                if(tvKey.getVisibility() == View.VISIBLE || ivGender.getVisibility() == View.VISIBLE){
                    mrIsVisible = true;
                }

                llKey.setVisibility(mrIsVisible?View.VISIBLE:View.GONE);

                // "0", "+" and "-" pick the flat, up and down rank icons.
                if(!TextUtils.isEmpty(ago)){
                    llRank.setVisibility(View.VISIBLE);

                    if(ago.equals("0")){
                        ivRank.setBackgroundResource(R.drawable.navigation_minus_sm_disabled);
                    }else if(ago.equals("+")){
                        ivRank.setBackgroundResource(R.drawable.navigation_ic_arrow_up_pink);
                    }else if(ago.equals("-")){
                        ivRank.setBackgroundResource(R.drawable.navigation_ic_arrow_down_disabled);
                    }
                }else{
                    llRank.setVisibility(View.GONE);
                }

                llNoData.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
            } else {
                // Placeholder rows show only llNoData, and the contents of llData are left as they
                // were but hidden.
                llKey.setVisibility(View.GONE);
                llNoData.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list are
     * not shown until the next call; null empties the list. notifyDataSetChanged redraws every
     * row.
     */
    public void updateData(ArrayList<HashMap<String, String>> newData) {
        if(newData == null){
            newData = new ArrayList<>();
        }

        listData.clear();
        listData.addAll(newData);

        notifyDataSetChanged();
    }

    /**
     * Adds rows after the existing ones; null adds nothing but still triggers a full redraw.
     */
    public void appendData(ArrayList<HashMap<String, String>> newData) {
        if(newData == null){
            newData = new ArrayList<>();
        }

        listData.addAll(newData);

        notifyDataSetChanged();
    }
}
