/*
 * Shows a paged list of songs for one of the last six months, where the month is picked from a
 * popup anchored on tvSp1. initViews builds two month lists that share indexes: readable labels
 * for display and yyyyMM strings for requests. It then wires the popup and the list adapter and
 * loads page 1. Scrolling to the bottom requests the next page through getNewSongList, guarded by
 * isLoading and isLastPage; picking a month restarts at page 1 through loadSongList.
 * initEventListener uses rv and popupMonth, so initViews must have run first.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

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

public class SongNewFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static SongNewFragment newInstance() {
        return new SongNewFragment();
    }

    //연결 전문 클래스
    private HashMap<String, String> requestMap;

    //============ 파라메터 변수들 ================================================================//
    private String mParam1;
    private String mParam2;

    //============ 뷰 선언 ======================================================================//
    private RecyclerView rv;
    private Spinner sp1;
    private TextView tvSp1;
    /**
     * Assigned in initEventListener and handed to every BottomMenuFragment opened from a row tap;
     * all three of its handlers are empty.
     */
    private BottomSheetCallback mCallback;
    //============ 네트워킹 관련 ================================================================//
    private ApiClient apiClient;
    /**
     * Sent with each page to the adapter's updateData and appendData, and added under "type" to a
     * tapped row's map.
     */
    private String type = "NS2";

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
        return inflater.inflate(R.layout.fragment_song_new, container, false);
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
        if (requestMap == null) {
            requestMap = new HashMap<String, String>();
        }
        // getNewSongList also creates a client if this one is still null.
        apiClient = new ApiClient(getActivity());
    }

    @Override
    protected void initViews() {

        rv = findViewById(R.id.rv);
        sp1 = findViewById(R.id.sp1);
        tvSp1 = findViewById(R.id.tvSp1);

        // Both lists read the clock at call time and have six entries: index 0 is the current
        // month, index 5 is five months back. The same index means the same month in both, so
        // nSelMonth selects the label from listSpMonth and the request value from listSpMonth2.
        listSpMonth = getLast6Months();
        listSpMonth2 = getLast6Months2();

        baseSpinnerAdapter1 = new BaseSpinnerAdapter(getContext(), listSpMonth, nSelMonth);
        popupMonth = new ListPopupWindow(getContext());
        popupMonth.setAdapter(baseSpinnerAdapter1);
        popupMonth.setAnchorView(tvSp1);
        popupMonth.setModal(true);
        popupMonth.setVerticalOffset(DensityUtil.dip2px(getContext(), 0));
        // Only the Spinner's selection is set here; the visible label on tvSp1 is set later by
        // updateMonthSelection.
        setMonth(nSelMonth);

        newSongAdapter = new BaseSongsListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(View v, HashMap<String, String> parm, int pos) {
                try {
                    // The "type" entry is added to the map received from the adapter before that
                    // map goes into the bundle, so the bottom sheet reads the list type from
                    // "songinfo".
                    parm.put("type", type);
                    Bundle bundle;
                    ArrayList<String> listSong = new ArrayList<>();
                    bundle = new Bundle(1);
                    BottomMenuFragment bottomMenuFargment = new BottomMenuFragment(mCallback);
                    bundle.putSerializable("songinfo", parm);
                    bottomMenuFargment.setArguments(bundle);
                    bottomMenuFargment.show(getActivity().getSupportFragmentManager(), bottomMenuFargment.getTag());
                } catch (Exception ex) {
                    Logger.e(ex);
                }
            }
        }, getViewLifecycleOwner());
        rv.setAdapter(newSongAdapter);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new VerticalSpaceDecoration(32));

        // Shows the label for the starting index (0, the current month) and requests its page 1.
        updateMonthSelection(nSelMonth);
        loadSongList();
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
            @Override public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // canScrollVertically(1) is false once nothing more can scroll downward. A scroll
                // event at that point, while no request is running and more pages may exist,
                // increments nPageNo and requests that page for the selected month.
                if (!rv.canScrollVertically(1) && !isLoading && !isLastPage) {   //세로로 스크롤 끝에 와있는지 체크
                    nPageNo++;
                    getNewSongList(nPageNo, listSpMonth2.get(nSelMonth).get("title"));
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
            public void onClickWithMap(HashMap<String, String> datamap) {

            }

        };

        tvSp1.setOnClickListener(view -> {
            // The popup-open background is swapped back by the dismiss listener below.
            tvSp1.setBackgroundResource(R.drawable.bg_spinner_base);
            popupMonth.show();
        });

        popupMonth.setOnDismissListener(() -> {
            tvSp1.setBackgroundResource(R.drawable.rect_radius_4_solid_f23568);
        });

        // A new month always restarts paging: loadSongList sets page 1, and the page-1 response
        // replaces the list.
        popupMonth.setOnItemClickListener((adapterView, view, position, l) -> {
            updateMonthSelection(position);
            loadSongList();
            popupMonth.dismiss();
        });

    }


    /**
     * Last page requested; loadSongList resets it to 1 and the scroll listener increments it.
     */
    private int nPageNo = 1;
    /**
     * True from the start of a request until onComplete, so scroll events during a request do not
     * request another page.
     */
    private boolean isLoading = false;
    /**
     * Set when a page comes back empty; only loadSongList clears it.
     */
    private boolean isLastPage = false;
    private ArrayList<HashMap<String, String>> listSpMonth;
    private ArrayList<HashMap<String, String>> listSpMonth2;
    /**
     * Index into both month lists; valid range 0..5.
     */
    private int nSelMonth = 0;
    private BaseSpinnerAdapter baseSpinnerAdapter1;
    private ListPopupWindow popupMonth;

    /**
     * position must be 0..5 or the get call throws. This updates the popup highlight and the tvSp1
     * label but not the Spinner sp1.
     */
    private void updateMonthSelection(int position) {
        nSelMonth = position;
        baseSpinnerAdapter1.setSelect(nSelMonth);
        tvSp1.setVisibility(View.VISIBLE);
        tvSp1.setText(listSpMonth.get(nSelMonth).get("title"));
        tvSp1.setBackgroundResource(R.drawable.rect_radius_4_solid_f23568);
    }

    private BaseSongsListAdapter newSongAdapter;

    /**
     * Only the paging state is reset here; the old rows stay until the page-1 response arrives,
     * whose onSuccess clears them.
     */
    private void loadSongList() {
        nPageNo = 1;
        isLastPage = false;
        getNewSongList(nPageNo, listSpMonth2.get(nSelMonth).get("title"));
    }

    /**
     * pageno 1 shows the progress dialog and replaces the list; any other page appends.
     * date_by_month is a yyyyMM value from listSpMonth2.
     */
    private void getNewSongList(int pageno, String date_by_month) {
        if(pageno==1) {
            App.getApp().showProgress(getActivity(), false);
        }

        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        }

        // Set before the call; only onComplete clears it.
        isLoading = true;
        apiClient.getNewSongList(pageno, date_by_month, new ApiCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                // An empty page stops further page requests. An empty later page leaves the
                // current list as it is; an empty page 1 clears it.
                ArrayList<HashMap<String, String>> obj = result.getResult(0);
                if (obj.isEmpty()) {
                    isLastPage = true;
                }
                // The empty check and the count check are separate: a page whose result count is
                // above 0 but whose first result list is empty still goes to the adapter and also
                // ends paging.
                if (result.getResultCount() > 0) {
                    try {
                        // Page 1 clears the adapter before loading, so a month change never mixes
                        // rows from two months.
                        if(pageno==1) {
                            newSongAdapter.deleteAll();
                            newSongAdapter.updateData(obj, type);
                        } else {
                            newSongAdapter.appendData(obj, type);
                        }
                    } catch (Exception ex) {
                        Logger.e(ex);
                    }
                } else {
                    if (pageno == 1) {
                        newSongAdapter.deleteAll();
                    }
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // hideProgress runs after every request, including later pages where no progress
                // was shown.
                isLoading = false;
                App.getApp().hideProgress();
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }

            @Override
            public void onFailure(ApiResult result, String url, String param) {
            }
        });
    }

    private void setMonth(int position) {
        nSelMonth = position;
        sp1.setSelection(nSelMonth);
    }

    /**
     * Builds six display labels from the current month backwards. A month in the same calendar
     * year as threeYearsAgoCalendar (one year before now) gets a two-digit year, as in "yy년 M월"; a
     * month in the current year gets just "M월". For example, when run in month 2, index 0 is "2월",
     * index 1 is "1월", and index 2 (month 12 of the year before) carries the year prefix.
     */
    public static ArrayList<HashMap<String, String>> getLast6Months() {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        // 현재 날짜와 시간
        Calendar currentCalendar = Calendar.getInstance();

        // 1년 전
        Calendar threeYearsAgoCalendar = Calendar.getInstance();
        // Fixed before the loop; currentCalendar alone moves backwards.
        threeYearsAgoCalendar.add(Calendar.YEAR, -1);

        // 날짜 형식 지정을 위한 SimpleDateFormat 객체
        SimpleDateFormat monthYearFormat;
        String sYearMonth;
        String sMonth;

        // 6개월 전만큼 이동하며 월 정보 출력
        for (int i = 0; i < 6; i++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();

            if (currentCalendar.get(Calendar.YEAR) == threeYearsAgoCalendar.get(Calendar.YEAR)) {
                monthYearFormat = new SimpleDateFormat("yy년 M월", Locale.getDefault());
                sYearMonth = monthYearFormat.format(currentCalendar.getTime());
                hashMap.put("title", sYearMonth);
                list.add(hashMap);
            } else {
                monthYearFormat = new SimpleDateFormat("M월", Locale.getDefault());
                sYearMonth = monthYearFormat.format(currentCalendar.getTime());
                hashMap.put("title", sYearMonth);
                list.add(hashMap);
            }

            // 한 달 전으로 이동
            currentCalendar.add(Calendar.MONTH, -1);
        }

        return list;
    }

    /**
     * Builds six request values in the "yyyyMM" pattern, newest first, in the same order as
     * getLast6Months. Calendar.add rolls the year back when the month passes January.
     */
    public static ArrayList<HashMap<String, String>> getLast6Months2() {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        // 현재 날짜와 시간
        Calendar currentCalendar = Calendar.getInstance();

        // 날짜 형식 지정을 위한 SimpleDateFormat 객체
        SimpleDateFormat yearMonthFormat;
        String sYearMonth;

        // 6개월 전만큼 이동하며 월 정보 출력
        for (int i = 0; i < 6; i++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            yearMonthFormat = new SimpleDateFormat("yyyyMM", Locale.getDefault());
            sYearMonth = yearMonthFormat.format(currentCalendar.getTime());
            hashMap.put("title", sYearMonth);
            list.add(hashMap);

            // 한 달 전으로 이동
            currentCalendar.add(Calendar.MONTH, -1);
        }

        return list;
    }
}
