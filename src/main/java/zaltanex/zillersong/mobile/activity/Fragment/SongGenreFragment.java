/*
 * Shows a paged list of songs for one genre chosen from a fixed table of fourteen. The genre
 * picker opens as a two-column grid popup under a label. initMembers creates the shared request
 * map and API client. initViews fills the genre table, sets up the list and the base query, then
 * hands the first selection to applyPendingGenreSelection, and initEventListener wires
 * bottom-scroll paging, the picker and the bottom-sheet callback. Every load goes through
 * getSongList, which tags each request with a rising id so that only the newest response changes
 * the list or the paging state.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Adapter.BaseSongsListAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.BaseSpinnerAdapter;
import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.DensityUtil;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.recyclerviewenhanced.RecyclerTouchListener;

public class SongGenreFragment extends BaseFragment {
    private ApiClient apiClient;

    private RecyclerView rv;
    /**
     * Shared query for every page request: selectGenre sets genre and pageNo, the scroll listener
     * advances pageNo, and the failure paths of getSongList step it back.
     */
    private HashMap<String, String> requestMap;
    private BaseSongsListAdapter genreSongAdapter;
    /**
     * Page last requested, starting at 1; each change is copied into the pageNo entry of
     * requestMap.
     */
    private int nPageNo = 1;
    /**
     * True from the start of a request until the newest request's onComplete, so the scroll
     * listener does not start a second page while one is in flight.
     */
    private boolean bLoading = false;
    /**
     * Set when a page comes back empty and cleared by selectGenre; while set, bottom scrolls load
     * nothing more for the current genre.
     */
    private boolean bLastPage = false;
    /**
     * Count of requests sent; getSongList compares each reply's captured id against it to drop
     * replies that a newer request has replaced.
     */
    private int nRequestId = 0;
    private Spinner sp1;
    private BaseSpinnerAdapter baseSpinnerAdapter1;
    /**
     * Each entry holds a display title and the genre code sent as the genre parameter; the picker
     * grid and the code lookup both index into it.
     */
    private ArrayList<HashMap<String, String>> listSpGenre;

    private TextView tvSp1;
    /**
     * Index into listSpGenre of the chosen genre; 0 until the user or selectGenreByCode picks
     * another.
     */
    private int nSelGenre = 0;

    private BottomSheetCallback mCallback;
    private RecyclerTouchListener onTouchListener;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String type = "GS";
    private String mParam1;
    private String mParam2;

    /**
     * Genre code waiting for applyPendingGenreSelection; it stays set until listSpGenre exists, so
     * a code given before initViews is applied once the views are built.
     */
    private String pendingSelectGenreCode = null;

    public SongGenreFragment() {
    }

    public static SongGenreFragment newInstance( ) {
        return new SongGenreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_song_genre, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onArgumentReceive(Bundle bundle) {

    }

    @Override
    protected void initMembers() {
        // initViews puts into requestMap without a null check, so this must run before it.
        if (this.requestMap == null) {
            this.requestMap = new HashMap<>();
        }

        apiClient = new ApiClient(getActivity());
    }

    @Override
    protected void initViews() {
        rv = findViewById(R.id.rv);
        sp1 = findViewById(R.id.sp1);
        tvSp1 = findViewById(R.id.tvSp1);

        // Rebuilt on each initViews call in grid order, so grid position i is index i here.
        listSpGenre = new ArrayList<>();
        HashMap<String, String> hashMap;
        for (int i = 0; i < 14; i++) {
            hashMap = new HashMap<String, String>();
            switch (i) {
                case 0:
                    hashMap.put("title", "#발라드");
                    hashMap.put("genre", "B");
                    break;
                case 1:
                    hashMap.put("title", "#POP");
                    hashMap.put("genre", "POP");
                    break;
                case 2:
                    hashMap.put("title", "#랩/힙합");
                    hashMap.put("genre", "RH");
                    break;
                case 3:
                    hashMap.put("title", "#댄스");
                    hashMap.put("genre", "D");
                    break;
                case 4:
                    hashMap.put("title", "#ROCK");
                    hashMap.put("genre", "R");
                    break;
                case 5:
                    hashMap.put("title", "#R&B");
                    hashMap.put("genre", "RB");
                    break;
                case 6:
                    hashMap.put("title", "#트로트");
                    hashMap.put("genre", "T");
                    break;
                case 7:
                    hashMap.put("title", "#인디");
                    hashMap.put("genre", "I");
                    break;
                case 8:
                    hashMap.put("title", "#어린이/동요");
                    hashMap.put("genre", "DM");
                    break;
                case 9:
                    hashMap.put("title", "#OST");
                    hashMap.put("genre", "OST");
                    break;
                case 10:
                    hashMap.put("title", "#뮤지컬");
                    hashMap.put("genre", "M");
                    break;
                case 11:
                    hashMap.put("title", "#일본곡");
                    hashMap.put("genre", "JPOP");
                    break;
                case 12:
                    hashMap.put("title", "#크로스오버");
                    hashMap.put("genre", "CO");
                    break;
                case 13:
                    hashMap.put("title", "#기타");
                    hashMap.put("genre", "ETC");
                    break;
            }

            listSpGenre.add(hashMap);
        }

        // The click handler reads mCallback only when a row is tapped, so it uses the callback
        // that initEventListener sets later. It writes the list type into the tapped row's own map
        // and passes that map to the bottom menu as songinfo.
        genreSongAdapter = new BaseSongsListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
            public void onItemClick(View v, HashMap<String, String> list, int position) {
                try {
                    list.put("type", type);
                    Bundle bundle = new Bundle(1);
                    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                    BottomMenuFragment bottomMenuFragment = new BottomMenuFragment(mCallback);
                    bundle.putSerializable("songinfo", list);
                    bottomMenuFragment.setArguments(bundle);
                    bottomMenuFragment.show(getActivity().getSupportFragmentManager(), bottomMenuFragment.getTag());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }
            , getViewLifecycleOwner()
        );

        // Bounds check on the index; with the default 0 the label shows the first title.
        if (listSpGenre.size() > nSelGenre) {
            tvSp1.setText(listSpGenre.get(nSelGenre).get("title"));
        }


        rv.setAdapter(genreSongAdapter);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new VerticalSpaceDecoration(32));

        // Base query: list type from type, empty filters, page 1 and 50 rows per page; genre stays
        // empty here until selectGenre fills it.
        requestMap.put("listType", type);
        requestMap.put("genre", "");
        requestMap.put("agType", "");
        requestMap.put("mrType", "");
        requestMap.put("pageNo", Integer.valueOf(nPageNo).toString());
        requestMap.put("rowCnt", "50");

        // With no pending code this calls selectGenre for the current index, which makes the first
        // load.
        applyPendingGenreSelection();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void initEventListener() {
        rv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override public void onScrollChange(View v, int scrollX, int scrollY, int oldscrollX, int oldscrollY) {
                // canScrollVertically(1) is false at the bottom edge. A scroll event there asks
                // for the next page and appends it, unless a page is loading or none is left.
                if (!rv.canScrollVertically(1) && !bLoading && !bLastPage) {
                    // The page is advanced before the request; the failure paths in getSongList
                    // step it back so the same page is requested again.
                    nPageNo++;
                    requestMap.put("pageNo", Integer.valueOf(nPageNo).toString());

                    getSongList(requestMap, true);
                }
            }
        });

        mCallback = new BottomSheetCallback() {
            @Override
            public void onClickOk() {

            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void onClickWithMap(HashMap<String, String> map) {

            }
        };

        tvSp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGenreGridDialog();
            }
        });
    }

    /**
     * 장르 선택을 드롭다운처럼 보여주는 그리드 팝업을 띄움.
     */
    private void showGenreGridDialog() {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_genre_grid, null);
        // The final true makes the popup focusable; together with the background drawable and
        // outside touch, a tap outside closes it.
        final PopupWindow popup = new PopupWindow(popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);

        // The label shows the plain spinner background while the popup is open; the dismiss
        // listener restores the highlight whether the popup closed by a pick or by an outside tap.
        tvSp1.setBackgroundResource(R.drawable.bg_spinner_base);

        // 팝업이 닫히면 스피너 배경을 선택 상태로 복원
        popup.setOnDismissListener(() -> {
            tvSp1.setBackgroundResource(R.drawable.rect_radius_4_solid_f23568);
        });

        // 그리드 구성
        RecyclerView rvGrid = popupView.findViewById(R.id.rvGenreGrid);
        int spanCount = 2;
        rvGrid.setLayoutManager(new GridLayoutManager(getContext(), spanCount));

        // The adapter receives nSelGenre when the popup opens, so the highlighted cell is the
        // selection at that moment. A pick dismisses first, then selectGenre reloads the list.
        GenreGridAdapter adapter = new GenreGridAdapter(getContext(), listSpGenre, nSelGenre, new ItemClickListener<Integer>() {
            @Override public void onItemClick(View v, Integer data, int position) {
                popup.dismiss();
                selectGenre(data);
            }
        });
        rvGrid.setAdapter(adapter);

        // 폭은 콘텐츠 기준으로 계산 (측정값이 없으면 250dp 사용)
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int contentWidth = popupView.getMeasuredWidth();
        if (contentWidth <= 0) {
            contentWidth = DensityUtil.dip2px(getContext(), 250);
        }

        // 클릭한 스피너(tvSp1) 바로 아래에 정렬해서 표시하고 가로 중앙 정렬
        View view = tvSp1;
        int popW = contentWidth;
        int yOffset = DensityUtil.dip2px(getContext(), 10);
        // Centers the popup under the label: a 600 px label and a 400 px popup give xOffset 100; a
        // popup wider than the label gets a negative offset, shifting it left by half the
        // difference.
        int xOffset = (view.getWidth() - popW) / 2;
        popup.showAsDropDown(view, xOffset, yOffset);

    }

    /**
     * Makes position the current genre and reloads from page 1: the page number and the last-page
     * flag are reset, the genre code goes into the query, and the list is replaced. bLoading is
     * not checked; a reply to an older in-flight request is dropped through the request id.
     */
    private void selectGenre(int position) {
        nSelGenre = position;
        HashMap<String, String> item = listSpGenre.get(nSelGenre);
        tvSp1.setText(item.get("title"));
        tvSp1.setVisibility(View.VISIBLE);
        tvSp1.setBackgroundResource(R.drawable.rect_radius_4_solid_f23568);

        nPageNo = 1;
        bLastPage = false;
        requestMap.put("genre", item.get("genre"));
        requestMap.put("pageNo", Integer.valueOf(nPageNo).toString());
        getSongList(requestMap, false);
    }

    // 간단한 그리드 어댑터 (선택상태 전용 뷰)
    class GenreGridAdapter extends RecyclerView.Adapter<GenreGridAdapter.ViewHolder> {
        private Context context;
        private ArrayList<HashMap<String, String>> list;
        private int selectedPosition;
        private ItemClickListener<Integer> listener;

        public GenreGridAdapter(Context context, ArrayList<HashMap<String, String>> list, int selectedPosition, ItemClickListener<Integer> listener) {
            this.context = context;
            this.list = list;
            this.selectedPosition = selectedPosition;
            this.listener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_base_spinner, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            HashMap<String, String> item = list.get(position);
            holder.tvTitle.setText(item.get("title"));
            // Both branches set white text, so only the background marks the selected cell.
            if (selectedPosition == position) {
                holder.tvTitle.setTextColor(Color.WHITE);
                holder.itemView.setBackgroundResource(R.drawable.rect_solid_f23568);
            } else {
                holder.tvTitle.setTextColor(Color.WHITE);
                holder.itemView.setBackgroundResource(R.drawable.selector_spinner_row);
            }

            // 세로 구분선: 0,2,4... 항목에만 표시
            if (position % 2 == 0) {
                // In the two-column grid, even positions are the left cell of each row.
                holder.vDividerVertical.setVisibility(View.VISIBLE);
            } else {
                holder.vDividerVertical.setVisibility(View.GONE);
            }

            // 가로 구분선: 마지막 행에는 표시 안함
            int total = getItemCount();
            // Index of the first cell in the last row: 14 items give 12, so cells 12 and 13 hide
            // the line; 13 items also give 12, the lone last cell. INVISIBLE keeps the line's
            // space, so the last row's layout matches the others.
            int lastRowStart = (total % 2 == 0) ? (total - 2) : (total - 1);
            if (position >= lastRowStart) {
                holder.vDividerHorizontal.setVisibility(View.INVISIBLE);
            } else {
                holder.vDividerHorizontal.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(v -> {
                // The bound position is sent as both the data and the position; selectGenre uses
                // it as the index into listSpGenre.
                listener.onItemClick(v, position, position);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            View vDividerVertical;
            View vDividerHorizontal;

            public ViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                vDividerVertical = itemView.findViewById(R.id.vDividerVertical);
                vDividerHorizontal = itemView.findViewById(R.id.vDividerHorizontal);
                tvTitle.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Shows progress only for page 1; onComplete hides it. bContinues false replaces the list and
     * scrolls to the top; true appends. A result count of 0 empties the list when replacing and
     * leaves it as it is when appending.
     */
    private void getSongList(HashMap<String, String> requestMap, boolean bContinues) {
        if (nPageNo == 1) {
            App.getApp().showProgress(getActivity(), false);
        }

        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        }
        // Each call gets a new id and becomes the only request whose replies are applied; for
        // example, picking a genre while page 3 loads makes that page's reply return early.
        final int nReqId = ++nRequestId;
        bLoading = true;
        apiClient.getSongList(requestMap, new ApiCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                if (nReqId != nRequestId) {
                    return;
                }
                ArrayList<HashMap<String, String>> list = result.getResult(0);
                int nTotalCount = result.getResultCount();

                // An empty page ends paging for this genre, whatever the total count says, until
                // selectGenre clears the flag.
                if (list.isEmpty()) {
                    bLastPage = true;
                }
                if (!bContinues || nTotalCount > 0) {
                    try {
                        if (!bContinues) {
                            genreSongAdapter.updateData(list, type);
                            rv.scrollToPosition(0);
                        }
                        else {
                            genreSongAdapter.appendData(list, type);
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult result, String detail, String orgMessage) {
                if (nReqId != nRequestId) {
                    return;
                }
                // A failed append steps the page back: if page 3 fails, nPageNo returns to 2 and
                // the next bottom scroll asks for 3 again. A failed replace empties the list.
                if (bContinues) {
                    nPageNo--;
                    requestMap.put("pageNo", Integer.valueOf(nPageNo).toString());
                } else {
                    try {
                        genreSongAdapter.updateData(new ArrayList<HashMap<String, String>>(), type);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Only the newest request clears bLoading, so a dropped older reply cannot unlock
                // paging while a newer request runs; progress is hidden for every reply.
                if (nReqId == nRequestId) {
                    bLoading = false;
                }
                App.getApp().hideProgress();
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
                // Same page rollback as onFailure for appends, limited to the newest request; a
                // failed replace keeps the list it had.
                if (nReqId == nRequestId && bContinues) {
                    nPageNo--;
                    requestMap.put("pageNo", Integer.valueOf(nPageNo).toString());
                }
            }
        });
    }

    // 외부에서 장르 코드로 장르를 직접 선택하게 하는 메서드
    public void selectGenreByCode(String genreCode) {
        // May be called before the views exist; the code is stored and applied once listSpGenre
        // and the picker views are available.
        pendingSelectGenreCode = genreCode;
        applyPendingGenreSelection();
    }

    private void applyPendingGenreSelection() {
        // With no pending code, the current genre is selected again, which reloads its first page.
        if (pendingSelectGenreCode == null) {
            if (listSpGenre != null && listSpGenre.size() > nSelGenre) {
                selectGenre(nSelGenre);
            }
            return;
        }
        // If the views are not built yet, this returns with the code still pending; initViews
        // calls this method again.
        if (sp1 == null || listSpGenre == null || listSpGenre.size() == 0) return;
        int selectIndex = -1;
        // Exact, case-sensitive match on the code, and the first match wins; for example "OST"
        // finds index 9.
        for (int i = 0; i < listSpGenre.size(); i++) {
            HashMap<String, String> item = listSpGenre.get(i);
            String code = item.get("genre");
            if (pendingSelectGenreCode.equals(code)) {
                selectIndex = i;
                break;
            }
        }
        if (selectIndex >= 0) {
            final int idx = selectIndex;
            // Posted to the label's message queue, so selectGenre runs on the main thread after
            // the current call returns.
            tvSp1.post(() -> selectGenre(idx));
        }
        // The code is cleared whether or not it matched, so an unknown code leaves the selection
        // and the list unchanged.
        pendingSelectGenreCode = null;
    }
}
