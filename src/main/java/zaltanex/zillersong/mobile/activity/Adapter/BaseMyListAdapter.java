/*
 * Drives a RecyclerView of song rows, each a HashMap of string fields, whose look depends on a
 * mode string (sType) of "LIKE", "RECENT" or "RESERVE". Callers load rows with updateData or
 * appendData, which also set the mode. Each view holder switches sections on or off for the mode
 * in setUI and fills text, gender badge, key and MR icons in bindItem. Row selection is kept
 * inside each map as an "isSelected" value of "true" or "false", which getSelectedList,
 * deleteSelectedList and selectAll read or write. In "RECENT" mode, tapping the image area toggles
 * the favourite flag locally and sends it to the server, undoing the flag if the server reports
 * failure. Drag reordering through onItemMove saves the whole list to PlayListPreference.
 */
package zaltanex.zillersong.mobile.activity.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Helper.ItemTouchHelperListener;
import zaltanex.zillersong.mobile.activity.Preference.PlayListPreference;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.BaseViewHolder;
import zaltanex.zillersong.mobile.activity.Util.DensityUtil;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.OtherUtils;

/**
 * Serves as both the list adapter and the drag target for ItemTouchHelperListener, so reordering
 * edits listData directly.
 */
public class BaseMyListAdapter extends RecyclerView.Adapter<BaseMyListAdapter.BaseListViewHolder> implements ItemTouchHelperListener{
    private Context mContext;
    /**
     * Every row shown on screen; the maps are shared with callers, so edits here, such as
     * "isSelected" or "fsYn", are seen by anyone holding the same map.
     */
    @NonNull
    private ArrayList<HashMap<String, String>> listData;
    private boolean bEditMode = false;
    private ItemClickListener<HashMap<String, String>> itemClickListener;
    private ItemClickListener itemChangeListener;
    private PlayListPreference playListPreference;
    private ApiClient apiClient;
    /**
     * Mode that setUI switches on; it must be non-null before any view holder is created or bound,
     * since a Java switch on a null String throws.
     */
    private String sType;
    private List<String> listSelectData = new ArrayList<>();

    public BaseMyListAdapter(Context context, ItemClickListener<HashMap<String,String>> listener){
        mContext = context;
        listData = new ArrayList<>();
        itemClickListener = listener;
        playListPreference = new PlayListPreference(context);
    }

    public void setListSelectData(List<String> list) {
        listSelectData = list;
        notifyDataSetChanged();
    }

    @Override
    public void onItemSwipe(int position) {

    }

    @NonNull
    @Override
    public BaseListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_base_my_list, parent, false);
        return new BaseListViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseListViewHolder baseMyListAdapter, int i) {
        baseMyListAdapter.bindItem(listData.get(i), i);
    }


    @Override
    public int getItemCount() {
        if (listData == null) return 0;
        else return listData.size();
    }

    /**
     * Replaces all rows; a null list empties the adapter. Each incoming map is changed in place so
     * that it starts unselected.
     */
    public void updateData(ArrayList<HashMap<String,String>> list, String sType) {
        if(list == null) {
            list = new ArrayList<>();
        } else {
            for(int i = 0; i < list.size(); i++) {
                list.get(i).put("isSelected", "false");

            }
        }
        this.sType = sType;
        listData.clear();
        listData.addAll(list);

        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        listData.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Removes the row just after the given position, not the row at it; for position 0 this drops
     * index 1.
     */
    public void reservFirst(int position) {
        listData.remove(position + 1);
        notifyDataSetChanged();
    }

    /**
     * Adds without a notify call, so the caller must refresh the view afterwards.
     */
    public void addItem(HashMap<String, String> map) {
        listData.add(map);
    }

    /**
     * Unlike updateData, leaves "isSelected" as given, so appended rows keep any selection state
     * they already carry.
     */
    public void appendData(ArrayList<HashMap<String,String>> list, String sType) {
        if(list == null) list = new ArrayList();
        this.sType = sType;
        listData.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Collects, in list order, the rows whose "isSelected" is exactly "true"; rows with no value
     * are skipped.
     */
    public ArrayList<HashMap<String, String>> getSelectedList() {
        ArrayList<HashMap<String, String>> selectedlist = new ArrayList<>();
        for(int i = 0; i < listData.size(); i++) {
            if("true".equals(listData.get(i).get("isSelected")))  {
                selectedlist.add(listData.get(i));
            }
        }
        return selectedlist;
    }

    public ArrayList<HashMap<String, String>> getList() { return listData; }

    public String deleteSelectedList() {
        String contentData = "";
        // Walks from the end so that removing an item never shifts the indexes still to be
        // visited. An item without an "isSelected" value counts as not selected.
        for(int i = listData.size() - 1; i >= 0; i--) {
            if("true".equals(listData.get(i).get("isSelected"))) {
                listData.remove(i);
            }
        }
        notifyDataSetChanged();

        return contentData;
    }

    /**
     * Writes the same flag to every row, then reports the new selected count to itemChangeListener
     * as the third argument: 0 when clearing, the list size when selecting.
     */
    public void selectAll(boolean bChecked) {
        String strCheck =bChecked? "true":"false";
        for(int i = 0; i < listData.size(); i++) {
            listData.get(i).put("isSelected", strCheck);
        }
        notifyDataSetChanged();
        if(itemChangeListener == null) return;
        if(!bChecked) itemChangeListener.onItemClick(null, null, 0);
        else itemChangeListener.onItemClick(null, null, listData.size());
    }

    class BaseListViewHolder extends BaseViewHolder<HashMap<String, String>>{
        private FrameLayout frImg;
        private ImageView ivMove, ivLike;
        private LinearLayout llTitle;
        private TextView tvTitle, tvSinger;
        private LinearLayout llKey;
        private ImageView ivGender;
        private TextView tvKey;
        private ImageView ivMr, ivGuide, ivMrPlus;
        private TextView tvTempo, tvPro;
        private LinearLayout llRowBg, swipe_view;


        BaseListViewHolder(View itemView) {
            super(itemView);
            // The tag holds the row map set in bindItem, so the click hands the caller the current
            // item along with its adapter position.
            itemView.setOnClickListener(view -> {
                try {
                    HashMap<String, String> map = (HashMap<String, String>) view.getTag();

                    if(itemClickListener != null) {
                        try {
                            itemClickListener.onItemClick(view, (HashMap<String, String>) view.getTag(), getAdapterPosition());
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(e, false);
                }
            });

            frImg = findViewById(R.id.frImg);
            ivMove = findViewById(R.id.ivMove);
            ivLike = findViewById(R.id.ivLike);

            llTitle = itemView.findViewById(R.id.llTitle);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSinger = itemView.findViewById(R.id.tvSinger);
            llKey = itemView.findViewById(R.id.llKey);
            ivGender = itemView.findViewById(R.id.ivGender);
            tvKey = itemView.findViewById(R.id.tvKey);
            ivMr = itemView.findViewById(R.id.ivMr);
            ivGuide = itemView.findViewById(R.id.ivGuide);
            ivMrPlus = itemView.findViewById(R.id.ivMrPlus);
            tvTempo = itemView.findViewById(R.id.tvTempo);
            tvPro = itemView.findViewById(R.id.tvPro);

            // Favourite toggle, active only in "RECENT" mode. An empty or missing fsYn counts like
            // "N": it becomes "Y" with flag "ADD"; otherwise it becomes "N" with flag "DEL". The
            // star icon changes before the server replies.
            frImg.setOnClickListener(view -> {
                try {
                    if(sType.equals("RECENT")) {
                        HashMap<String, String> map = (HashMap<String, String>)itemView.getTag();
                        if(!TextUtils.isEmpty(map.get("fsYn"))) {
                            if((map.get("fsYn").equals("N"))) {
                                ivLike.setBackgroundResource(R.drawable.ic_star_fill);
                                map.put("fsYn", "Y");
                                map.put("flag", "ADD");
                                setLikeSongUpdate(map);
                            } else {
                                ivLike.setBackgroundResource(R.drawable.outline_ic_star);
                                map.put("fsYn", "N");
                                map.put("flag", "DEL");
                                setLikeSongUpdate(map);
                            }

                        } else {
                            ivLike.setBackgroundResource(R.drawable.ic_star_fill);
                            map.put("fsYn", "Y");
                            map.put("flag", "ADD");
                            setLikeSongUpdate(map);
                        }
                        // Stores the changed map back as the tag. It is the same object held in
                        // listData, so later binds show the new state.
                        itemView.setTag(map);

                    }

                } catch (Exception e) {
                    Logger.e(e, false);
                }


            });

            // Sets the mode layout once here; bindItem calls setUI again so a recycled holder
            // always matches the current sType.
            setUI();
        }

        @Override
        public void bindItem(HashMap<String, String> item, int position) {
            int nPitch = 0;
            if(item.size() != 0) {
                itemView.setTag(item);
                setUI();
                String title = item.get("title");
                String singer = item.get("song");
                String gender = item.get("gender");
                String pitch = item.get("pitch");
                String tempo = item.get("tempo");
                String fsYn = item.get("fsYn");
                String transformYn = item.get("transformYn");
                String pro = item.get("pro");
                String mr = item.get("mr");
                String orgKey = item.get("orgkey");

                tvTitle.setText(title);
                tvSinger.setText(singer);
                nPitch = Integer.parseInt(pitch);
                // A transformed song ("transformYn" set and not "N") shows the opposite gender
                // badge and shifts the pitch by 5. For example, gender "0" with pitch "2" becomes
                // a male badge and nPitch -3. Gender "1" with pitch "-1" becomes a female badge
                // and nPitch 4.
                switch (gender) {
                    case "0":
                        if(!TextUtils.isEmpty(transformYn)) {
                            if (transformYn.equals("N")) {
                                ivGender.setImageResource(R.drawable.badge_gender_female_color_24_px);
                            } else {
                                ivGender.setImageResource(R.drawable.badge_gender_male_color_24_px);
                                nPitch -= 5;
                            }
                        } else {
                            ivGender.setImageResource(R.drawable.badge_gender_female_color_24_px);
                        }

                        break;
                    case "1":
                        if(!TextUtils.isEmpty(transformYn)) {
                            if (transformYn.equals("N")) {
                                ivGender.setImageResource(R.drawable.badge_gender_male_color_24_px);
                            } else {
                                ivGender.setImageResource(R.drawable.badge_gender_female_color_24_px);
                                nPitch += 5;
                            }
                        } else {
                            ivGender.setImageResource(R.drawable.badge_gender_male_color_24_px);
                        }

                        break;
                    case "2":
                        ivGender.setImageResource(R.drawable.badge_gender_mix_color_24_px);
                        break;
                }

                // The displayed key is built by OtherUtils.decisionPitch from the original key and
                // the adjusted pitch.
                tvKey.setText(OtherUtils.decisionPitch(orgKey, nPitch));
                tvTempo.setText(tempo);
                tvPro.setText(pro);

                // Compares the literal first, so a null fsYn shows the outline star.
                if("Y".equals(fsYn)) ivLike.setBackgroundResource(R.drawable.ic_star_fill);
                else ivLike.setBackgroundResource(R.drawable.outline_ic_star);
                // All three MR icons are hidden first, so a recycled row keeps no icon from an
                // earlier item. Then at most one is shown for "Y", "E" or "P".
                ivMr.setVisibility(View.GONE);
                ivGuide.setVisibility(View.GONE);
                ivMrPlus.setVisibility(View.GONE);
                switch (mr) {
                    case "N" : break;
                    case "Y" : ivMr.setVisibility(View.VISIBLE); break;
                    case "E" : ivGuide.setVisibility(View.VISIBLE); break;
                    case "P" : ivMrPlus.setVisibility(View.VISIBLE); break;

                }
            }

        }

        /**
         * Unknown modes match no case, and the views keep whatever visibility they had.
         */
        private void setUI() {
            switch (sType) {
                case "LIKE": // 즐겨찾기
                    frImg.setVisibility(View.GONE);
                    llKey.setVisibility(View.VISIBLE);
                    tvPro.setVisibility(View.VISIBLE);

                    // Margins and padding are given in the same units as the RECENT and RESERVE
                    // values. "LIKE" hides the image area, so it uses a wider start margin of 68.
                    updateTitleLayout(68, 78, 0);
                    break;
                case "RECENT": // 최근 재생
                    frImg.setVisibility(View.VISIBLE);
                    ivMove.setVisibility(View.GONE);
                    ivLike.setVisibility(View.VISIBLE);
                    llKey.setVisibility(View.GONE);
                    tvPro.setVisibility(View.GONE);
                    ivGender.setVisibility(View.GONE);
                    tvKey.setVisibility(View.GONE);

                    updateTitleLayout(24, 0, 16);
                    break;
                case "RESERVE": // 나의예약곡 화면
                    frImg.setVisibility(View.VISIBLE);
                    ivMove.setVisibility(View.VISIBLE);
                    ivLike.setVisibility(View.GONE);
                    llKey.setVisibility(View.VISIBLE);
                    tvPro.setVisibility(View.GONE);
                    updateTitleLayout(24, 78, 16);

                    break;
            }
        }

        /**
         * Each value passes through DensityUtil.dip2px with the adapter context. New MATCH_PARENT
         * FrameLayout params replace llTitle's old ones, which assumes llTitle sits inside a
         * FrameLayout.
         */
        private void updateTitleLayout(int nMarginStart, int nMarginEnd, int nPaddingStart) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMarginStart(DensityUtil.dip2px(mContext, nMarginStart));
            lp.setMarginEnd(DensityUtil.dip2px(mContext, nMarginEnd));
            llTitle.setLayoutParams(lp);
            llTitle.setPadding(DensityUtil.dip2px(mContext, nPaddingStart), 0, 0, 0);

        }

    }

    /**
     * Creates the ApiClient on first use, from the application context. The callback closes over
     * the same map, so its "flag" tells which action was sent.
     */
    private void setLikeSongUpdate(HashMap<String,String> map) {
        if (apiClient == null) apiClient = new ApiClient(mContext.getApplicationContext());
        apiClient.setLikeSongUpdate(map, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                apiResult.getResult(0);
                apiResult.getResultCount();
                // "ADD" shows the registered toast and any other flag shows the cancelled one.
                String flag = map.get("flag");
                if(flag.equals("ADD")) {
                    App.showToast("등록되었습니다.");
                } else {
                    App.showToast("취소되었습니다.");
                }
            }

            @Override
            public void onFailure(ApiResult apiResult, String code, String msg) {
                // Undoes the optimistic toggle: a failed "DEL" puts fsYn back to "Y", and a failed
                // "ADD" puts it back to "N". The full refresh redraws the star.
                map.put("fsYn", "DEL".equals(map.get("flag")) ? "Y" : "N");
                notifyDataSetChanged();
                App.showToast(msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        HashMap<String, String> map = listData.get(fromPosition);
        listData.remove(fromPosition);
        listData.add(toPosition, map);
        this.notifyItemMoved(fromPosition, toPosition);
        // Saves the whole list on every move step, so the stored order tracks each drag step.
        playListPreference.setPlayList(listData);

        if(itemClickListener != null) {
            try {
                // Passes a null view and item with position -1 to tell the listener the order
                // changed, rather than reporting a row tap.
                itemClickListener.onItemClick(null, null, -1);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return true;
    }
}
