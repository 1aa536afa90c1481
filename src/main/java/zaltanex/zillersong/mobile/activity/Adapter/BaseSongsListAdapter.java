/*
 * Shows a RecyclerView list that mixes song rows and ad rows, each backed by a string map in one
 * shared list. The map's "type" key picks the row kind: "AD" rows get an AdViewHolder, which loads
 * a native video ad for users who are not commerce users, and every other row gets a
 * SongViewHolder. updateData, appendData and the select and delete methods change the list and
 * then refresh the whole view. The list-type code stored with the data (sType) decides which
 * columns a song row shows and whether its rank is recomputed. Selection is kept in each map's
 * "isSelected" string, so it moves with the row when onItemMove reorders the list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.dorlaro.coviadsdk.CoviConfig;
import kr.co.dorlaro.coviadsdk.CoviNativeAd;
import kr.co.dorlaro.coviadsdk.vast.model.VastAd;
import kr.co.dorlaro.coviadsdk.vast.model.VastAdError;
import kr.co.dorlaro.coviadsdk.view.CoviAdPlayerView;

import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Helper.ItemTouchHelperListener;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class BaseSongsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperListener {

    /**
     * getItemViewType returns these ids and onCreateViewHolder tests them, so the two must agree;
     * any id other than VIEW_TYPE_AD gets the song layout.
     */
    private static final int VIEW_TYPE_SONG = 0;
    private static final int VIEW_TYPE_AD = 1;

    /**
     * Handed to each AdViewHolder so its ad player can be registered on this owner's lifecycle;
     * the two-argument constructor leaves it null.
     */
    private LifecycleOwner lifecycleOwner = null;

    private Context mContext;
    /**
     * Backing rows for both holder kinds. It is created once in the constructor and then only
     * cleared and refilled, and song holders read earlier entries from it when they count ranks.
     */
    private ArrayList<HashMap<String, String>> listData;
    private boolean bEditMode = false;
    /**
     * List-type code from the latest updateData or appendData call. setUI, rank counting, key and
     * gender display and date formatting all branch on it, so data must be loaded before any song
     * row binds.
     */
    private String sType;
    private ItemClickListener<HashMap<String, String>> itemClickListener;
    private List<String> listSelectData = new ArrayList<>();
    private ItemClickListener itemChangeListener;
    /**
     * Zero keeps the layout's own row background; any other value is applied to swipe_view each
     * time a song row binds, so a change reaches only rows bound afterwards.
     */
    private int bgColor = 0;

    public BaseSongsListAdapter(Context context, ItemClickListener<HashMap<String, String>> itemClickListener, LifecycleOwner lifecycleOwner) {
        this.mContext = context;
        this.listData = new ArrayList<>();
        this.itemClickListener = itemClickListener;
        this.lifecycleOwner = lifecycleOwner;
    }

    public void setListSelectData(List<String> listSelectData) {
        this.listSelectData = listSelectData;

        notifyDataSetChanged();

    }


    /**
     * Builds an adapter without a lifecycle owner.
     */
    public BaseSongsListAdapter(Context context, ItemClickListener<HashMap<String, String>> itemClickListener) {
        this(context, itemClickListener, null);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            // 광고 아이템용 레이아웃 inflate
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_base_song_list_ad, parent, false);
            return new AdViewHolder(view, lifecycleOwner);
        } else {
            // 기존 노래 아이템용 레이아웃 inflate
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_base_song_list, parent, false);
            return new SongViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both holder kinds receive rows from the same list; an ad holder ignores the map and only
        // starts an ad load.
        HashMap<String, String> item = listData.get(position);

        if (holder instanceof SongViewHolder) {
            ((SongViewHolder) holder).bindItem(item, position);
        } else if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        if (listData == null) {
            return 0;
        } else {
            return listData.size();
        }
    }

    /**
     * Replaces every row with _data, first writing "isSelected"="false" into each incoming map so
     * a fresh load starts with nothing selected. The maps are changed in place, so a caller still
     * holding them sees the reset flag. A null list clears the adapter. sType is stored before the
     * full refresh so that rebinding rows use the new type.
     */
    public void updateData(ArrayList<HashMap<String, String>> _data, String _type) {
        if (_data == null) _data = new ArrayList();

        else{
            // 선택 상태 초기화
            for (int i=0;i<_data.size();i++){
                _data.get(i).put("isSelected","false");
            }
        }

        this.sType = _type;

        listData.clear();
        listData.addAll(_data);
        insertAdItems();

        notifyDataSetChanged();
    }

    /**
     * Appends without notifying, so the caller must trigger a refresh before the row appears.
     */
    public void addItem(HashMap<String,String> data){
        listData.add(data);
    }

    /**
     * Adds rows after the existing ones without resetting any selection flag. The new type code
     * applies to every row on its next bind, old rows included. For "NS" lists the batch goes
     * through insertAdItemsForAppend before it is added.
     */
    public void appendData(ArrayList<HashMap<String, String>> _data, String _type) {
        if (_data == null) _data = new ArrayList();
        this.sType = _type;

        if("NS".equals(_type)) {
            insertAdItemsForAppend(_data);
        }
        listData.addAll(_data);
        notifyDataSetChanged();
    }

    public void deleteAll() {
        listData.clear();
        notifyDataSetChanged();
    }

    /**
     * Gathers rows whose "isSelected" is exactly "true"; any other value or a missing key counts
     * as unselected. The returned list holds the adapter's own map objects.
     */
    public ArrayList<HashMap<String, String>> getSelectedList() {
        ArrayList<HashMap<String, String>> ss = new ArrayList<>();
        for (int nLoop = 0; nLoop < listData.size(); nLoop++) {
            if ("true".equals(listData.get(nLoop).get("isSelected"))) {
                ss.add(listData.get(nLoop));
            }
        }
        return ss;
    }

    public String deleteSelectedList() {
        // Walks from the end so that removing index nLoop does not shift indexes still to be
        // visited. For example, with selected rows [a, b], a forward walk would remove a at 0,
        // move b down to 0 and then skip it at 1. The method always returns an empty string.
        for (int nLoop = listData.size() - 1; nLoop >= 0; nLoop--) {
            if ("true".equals(listData.get(nLoop).get("isSelected"))) {
                listData.remove(nLoop);
            }
        }
        notifyDataSetChanged();
        return "";
    }


    /**
     * Writes the flag into every row, ad rows included, then tells the change listener, if one is
     * set, how many rows are selected: 0 when clearing and listData.size() when selecting, so ad
     * rows are counted too.
     */
    public void selectAll(boolean bSelected) {
        String sSelected = "";
        if (bSelected) {
            sSelected = "true";
        } else {
            sSelected = "false";
        }


        for (int nLoop = 0; nLoop < listData.size(); nLoop++) {
            listData.get(nLoop).put("isSelected", sSelected);
        }
        notifyDataSetChanged();

        if (itemChangeListener == null) {
            return;
        }

        if(!bSelected){
            itemChangeListener.onItemClick(null,null, 0);
        }else {
            itemChangeListener.onItemClick(null,null, listData.size());
        }


    }


    @Override
    public void onItemSwipe(int position) {

    }

    /**
     * Moves the map by removing it and then inserting it at toPosition. After the removal, later
     * indexes shift down by one, so add(toPosition) still leaves the item at toPosition in either
     * direction; moving index 1 to 3 in [a,b,c,d] gives [a,c,d,b]. Returning true accepts the
     * move.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        HashMap<String,String> data = listData.get(fromPosition);
        listData.remove(fromPosition);
        listData.add(toPosition,data);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public void setBgColor(int color){
        this.bgColor = color;
    }

    /**
     * A row is an ad only when its "type" value is exactly "AD"; a missing or different type binds
     * as a song.
     */
    @Override
    public int getItemViewType(int position) {
        HashMap<String, String> item = listData.get(position);
        String type = item.get("type");

        return "AD".equals(type) ? VIEW_TYPE_AD : VIEW_TYPE_SONG;
    }

    /**
     * Looks up all row views once when the holder is created. bindItem fills them for each row and
     * calls setUI to choose the column layout for the current sType.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate;
        private TextView tvKey;
        private TextView tvCount;

        private LinearLayout llDelete;
        private ImageView ivMr;
        private ImageView ivGuide;
        private ImageView ivMrPlus;
        private ImageView ivNew;
        private ImageView ivGender;
        private ImageView ivAlbum;
        private ImageView ivRank;
        private FrameLayout frNew;
        private FrameLayout frDate;
        private FrameLayout frMr;
        private TextView tvPro;
        private FrameLayout frPro;
        private View vGlass;
        private TextView tvRank;
        private FrameLayout frRank;
        private TextView tvTitle;
        private TextView tvSinger;
        private LinearLayout swipe_view;
        private LinearLayout llRowBg;
        private LinearLayout llKeyGender;
        private FrameLayout frCount;

        SongViewHolder(View view) {
            super(view);
            // The handler reads the row map from the view tag that bindItem sets, so after
            // recycling it gets the currently bound row rather than the row the holder was created
            // for. Exceptions thrown by the listener are logged with Logger.e(e); other failures
            // are logged with Logger.e(e, false).
            view.setOnClickListener(v -> {
                try {
                    HashMap<String, String> item = (HashMap<String, String>) v.getTag();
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


            llRowBg = view.findViewById(R.id.llRowBg);

            swipe_view = view.findViewById(R.id.swipe_view);

            frRank = view.findViewById(R.id.frRank);
            tvRank = view.findViewById(R.id.tvRank);

            ivRank = view.findViewById(R.id.ivRank);
            frPro = view.findViewById(R.id.frPro);

            frCount = view.findViewById(R.id.frCount);

            ivAlbum = view.findViewById(R.id.ivAlbum);


            tvTitle = view.findViewById(R.id.tvTitle);
            tvSinger = view.findViewById(R.id.tvSinger);

            frDate = view.findViewById(R.id.frDate);

            tvDate = view.findViewById(R.id.tvDate);
            frNew = view.findViewById(R.id.frNew);
            ivNew = view.findViewById(R.id.ivNew);
            frMr = view.findViewById(R.id.frMr);
            ivMr = view.findViewById(R.id.ivMr);
            ivGuide = view.findViewById(R.id.ivGuide);
            ivMrPlus = view.findViewById(R.id.ivMrPlus);
            tvPro = view.findViewById(R.id.tvPro);
            vGlass = view.findViewById(R.id.vGlass);
            llDelete = view.findViewById(R.id.llDelete);
            tvKey = view.findViewById(R.id.tvKey);
            ivGender = view.findViewById(R.id.ivGender);

            llKeyGender = view.findViewById(R.id.llKeyGender);

            tvCount = view.findViewById(R.id.tvCount);
        }

        public void bindItem(HashMap<String, String> mapData, int position) {
            // An empty map returns before the tag and views are touched, so the row keeps whatever
            // it showed for its previous binding.
            if (mapData.size() == 0) return;

            this.itemView.setTag(mapData);

            if (bgColor != 0) {
                swipe_view.setBackgroundColor(bgColor);
            }
            //1. 데이터 바인딩
            String sTitle = mapData.get("title");
            String sSinger = mapData.get("song");
            String sRank = mapData.get("rn");
            String sRankUpdown = mapData.get("ago");
            String sNewIcon = mapData.get("commingDate");
            String sPro = mapData.get("pro");
            String sMr = mapData.get("mr");
            String sFlag = mapData.get("flag");
            String sKey = mapData.get("orgkey");
            String sGender = mapData.get("gender");
            String sCount = mapData.get("playCnt");
            String sDay = mapData.get("commingDate");


            // For "GS" and "PS" lists the rank is derived from position instead of "rn": it counts
            // the non-ad rows before this one and adds one. With rows [song, AD, song], the row at
            // position 2 finds one song before it and shows rank 2.
            if (sType.equals("GS") || sType.equals("PS")) {

                // 광고 항목을 제외하고 순위 계산
                int n = 0;

                for (int i = 0; i < position; i++) {
                    if (!"AD".equals(listData.get(i).get("type"))) {
                        n++;
                    }
                }

                sRank = Integer.toString(n + 1);

            }


            String sThumnail = mapData.get("imgUrl");

            // "ago" picks the arrow icon: "-" down, "+" up, "0" flat. Any other value leaves the
            // icon set by the previous binding.
            if (!TextUtils.isEmpty(sRankUpdown)) {
                switch (sRankUpdown) {
                    case "-":
                        ivRank.setImageResource(R.drawable.navigation_ic_arrow_down);
                        break;
                    case "+":
                        ivRank.setImageResource(R.drawable.navigation_ic_arrow_up_pink);
                        break;
                    case "0":
                        ivRank.setImageResource(R.drawable.navigation_minus_sm);
                        break;
                }
            }

            tvTitle.setText(sTitle);
            tvSinger.setText(sSinger);
            tvRank.setText(sRank);
            tvDate.setText(sDay);
            tvPro.setText(sPro);
            //2. UI 보여주기

            setUI();

            // setUI has already run. All three MR badges are reset to GONE first so a recycled row
            // never keeps the previous row's badge, and then at most one is shown, for an "mr"
            // value of "Y", "E" or "P".
            ivMr.setVisibility(View.GONE);
            ivGuide.setVisibility(View.GONE);
            ivMrPlus.setVisibility(View.GONE);

            switch (sMr) {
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

            //키 성별 표시
            if (sKey != null && !sKey.equals("") && !"SEARCH".equals(sType)) {
                tvKey.setText(sKey);
                tvKey.setVisibility(View.VISIBLE);
            } else {
                tvKey.setText("");
                tvKey.setVisibility(View.GONE);
            }

            // The key text and gender badge stay hidden for "SEARCH" lists and for empty values.
            // Gender "0" and "1" pick their own icons, and any other non-empty value gets the
            // mixed icon.
            if (sGender != null && !sGender.equals("") && !"SEARCH".equals(sType)) {
                ivGender.setVisibility(View.VISIBLE);
                switch (sGender) {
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
            } else {
                ivGender.setVisibility(View.GONE);
            }

            // The play count is shown with a "회" suffix unless it is missing or "0". The
            // surrounding frCount container is made visible only by setUI for "COUNT" lists.
            if (sCount != null && !sCount.equals("0")) {
                tvCount.setText(sCount + "회");
                tvCount.setVisibility(View.VISIBLE);
            } else {
                tvCount.setText("");
                tvCount.setVisibility(View.GONE);
            }

            // For "NS2" lists only characters 3 through 7 of commingDate are shown, because
            // substring(3, 8) yields five characters. Every other type shows the full string.
            if (sDay != null && !sDay.equals("")) {
                if (sType.equals("NS2")) {
                    tvDate.setText(sDay.substring(3, 8));
                } else {
                    tvDate.setText(sDay);
                }
            } else {
                tvDate.setText("");
            }


            // findViewById returns null when the inflated layout has no such id, and this check
            // covers that case. The wrapper is hidden when neither child is visible, so an empty
            // wrapper takes no space; it is checked only after both children are set.
            if (llKeyGender != null) {
                boolean isGone = tvKey.getVisibility() != View.VISIBLE && ivGender.getVisibility() != View.VISIBLE;
                llKeyGender.setVisibility(isGone ? View.GONE : View.VISIBLE);
            }


            if (!TextUtils.isEmpty(sFlag)) {

            }

        }

        /**
         * Hides the delete and count columns, then shows or hides the rank, date, new, MR and pro
         * columns according to sType. A type matching no case leaves those columns as the recycled
         * view had them. The album image is always hidden.
         */
        private void setUI() {
            llDelete.setVisibility(View.GONE);
            frCount.setVisibility(View.GONE);

            switch (sType) {
                case "NS":
                case "NS2":
                    frRank.setVisibility(View.GONE);
                    ivRank.setVisibility(View.GONE);

                    tvRank.setVisibility(View.GONE);

                    frDate.setVisibility(View.VISIBLE);

                    frNew.setVisibility(View.GONE);

                    frMr.setVisibility(View.GONE);

                    frPro.setVisibility(View.GONE);
                    break;
                case "GS":
                    frRank.setVisibility(View.VISIBLE);
                    ivRank.setVisibility(View.GONE);

                    tvRank.setVisibility(View.VISIBLE);

                    frDate.setVisibility(View.GONE);

                    frNew.setVisibility(View.GONE);
                    frMr.setVisibility(View.GONE);

                    frPro.setVisibility(View.GONE);
                    break;
                case "PS":
                    frRank.setVisibility(View.VISIBLE);
                    ivRank.setVisibility(View.VISIBLE);

                    tvRank.setVisibility(View.VISIBLE);

                    frDate.setVisibility(View.GONE);

                    frNew.setVisibility(View.GONE);

                    frMr.setVisibility(View.GONE);
                    frPro.setVisibility(View.GONE);
                    break;
                // This case also hides the gender and key views, and bindItem applies the same
                // "SEARCH" test to them again after setUI returns.
                case "SEARCH":
                    frRank.setVisibility(View.GONE);
                    ivRank.setVisibility(View.GONE);

                    tvRank.setVisibility(View.GONE);

                    frDate.setVisibility(View.GONE);

                    frNew.setVisibility(View.GONE);

                    ivGender.setVisibility(View.GONE);
                    tvKey.setVisibility(View.GONE);

                    frPro.setVisibility(View.VISIBLE);
                    break;
                case "COUNT":
                    frRank.setVisibility(View.GONE);
                    ivRank.setVisibility(View.GONE);

                    tvRank.setVisibility(View.GONE);

                    frDate.setVisibility(View.GONE);

                    frNew.setVisibility(View.GONE);

                    frPro.setVisibility(View.GONE);

                    frCount.setVisibility(View.VISIBLE);
                    break;
                case "MRS":
                    frRank.setVisibility(View.GONE);
                    ivRank.setVisibility(View.GONE);

                    tvRank.setVisibility(View.GONE);

                    frDate.setVisibility(View.GONE);

                    frNew.setVisibility(View.GONE);

                    frMr.setVisibility(View.GONE);
                    frPro.setVisibility(View.GONE);
                    break;


                case "THEME":
                    frRank.setVisibility(View.GONE);
                    ivRank.setVisibility(View.GONE);

                    tvRank.setVisibility(View.GONE);

                    frDate.setVisibility(View.GONE);

                    frNew.setVisibility(View.GONE);

                    frMr.setVisibility(View.GONE);
                    frPro.setVisibility(View.GONE);
                    break;


            }

            ivAlbum.setVisibility(View.GONE);


        }

    }


    /**
     * Static, so it cannot reach adapter fields; the lifecycle owner comes in through the
     * constructor. currentPlayer holds the single player now attached to rlCoviAd.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlCoviAd;
        CoviAdPlayerView currentPlayer;
        LifecycleOwner lifecycleOwner;

        AdViewHolder(View view, LifecycleOwner lifecycleOwner) {
            super(view);
            rlCoviAd = view.findViewById(R.id.rlCoviAd);
            this.lifecycleOwner = lifecycleOwner;
        }

        /**
         * Ads load only when App.userInfo.isCommerseUser() is false; otherwise the container keeps
         * any player it already holds. Each bind starts a new load request.
         */
        void bind() {
            if (!App.userInfo.isCommerseUser()) {
                loadCoviAd();
            }
        }

        private void loadCoviAd() {
            // Builds the ad configuration and requests one ad. On success a new player view is
            // created for the returned VastAd and placed in rlCoviAd, reusing the configured
            // playtype.
            CoviConfig config = new CoviConfig.Builder()
                    .type("prod")
                    .pcode("YOUR_COVI_PCODE")
                    .category("YOUR_COVI_CATEGORY")
                    .playtype("atp")
                    .adid("12345678-1234-1234-1234-123456789012")
                    .build();

            // 광고 로딩
            CoviNativeAd nativeAd = new CoviNativeAd(config);
            nativeAd.loadAd(new CoviNativeAd.LoadListener() {
                @Override
                public void onLoadSuccess(VastAd ad) {
                    CoviAdPlayerView player = new CoviAdPlayerView(rlCoviAd.getContext());
                    player.setInAppLanding(true);
                    player.setVastAd(ad);
                    player.setPlaytype(config.getPlaytype());
                    player.setAdListener(new CoviAdPlayerView.AdListener() {
                        @Override
                        public void onReadyToPlay() {}

                        @Override
                        public void onVideoStarted() {}

                        @Override
                        public void onVideoEnded() {}

                        @Override
                        public void onPause() {}

                        @Override
                        public void onResume() {}

                        @Override
                        public void onReplay() {}

                        @Override
                        public void onError() {}

                        @Override
                        public void onBufferingStart() {}

                        @Override
                        public void onBufferingEnd() {}

                        @Override
                        public void onLanding() {}
                    });

                    // Detaching the old player from both the lifecycle and the container keeps one
                    // player per holder; without it, a rebound holder would stack players and
                    // leave earlier observers registered. The adapter must have been built with a
                    // lifecycle owner for ad rows to load.
                    if (currentPlayer != null) {
                        lifecycleOwner.getLifecycle().removeObserver(currentPlayer);
                        rlCoviAd.removeView(currentPlayer);
                    }
                    currentPlayer = player;
                    lifecycleOwner.getLifecycle().addObserver(player);
                    // Each successful load replaces the previous player in the container.
                    rlCoviAd.addView(player);

                    // 비율별 설정
                    String ratio = ad.getVideoAspectRatio();
                    switch (ratio) {
                        case "16:9": break;
                        case "9:16": break;
                        case "1:1": break;
                        case "4:5": break;
                    }
                }

                @Override
                public void onLoadFailure(VastAdError err) {
                    String code = err.getErrorCode();
                    String message = err.getErrorMessage();
                    code.hashCode();
                }
            }, null);
        }
    }

    private void insertAdItems() {

    }

    private void insertAdItemsForAppend(ArrayList<HashMap<String, String>> _data) {

    }

}
