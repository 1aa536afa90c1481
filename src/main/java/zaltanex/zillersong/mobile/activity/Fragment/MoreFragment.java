/*
 * A screen fragment for account and menu features. When its views are bound it requests the event
 * banner list once and builds a paging image carousel from it. Each time it resumes it fetches the
 * user's profile, stores it in the shared App.userInfo, and then redraws the account area to match
 * the login state. Most click listeners open another activity or a web view, and some are gated on
 * App.userInfo.isLogin(). Some rows forward their clicks with performClick so that two views share
 * one handler.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.transformers.Transformer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zaltanex.zillersong.mobile.activity.Activity.CouponActivity;
import zaltanex.zillersong.mobile.activity.Activity.CustomScannerActivity;
import zaltanex.zillersong.mobile.activity.Activity.LoginActivity;
import zaltanex.zillersong.mobile.activity.Activity.MyAlbumActivity;
import zaltanex.zillersong.mobile.activity.Activity.MyInfoActivity;
import zaltanex.zillersong.mobile.activity.Activity.MyListActivity;
import zaltanex.zillersong.mobile.activity.Activity.PurchaseActivity;
import zaltanex.zillersong.mobile.activity.Activity.QnaActivity;
import zaltanex.zillersong.mobile.activity.Activity.SettingsActivity;
import zaltanex.zillersong.mobile.activity.Activity.WebViewActivity;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Model.BannerItem;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class MoreFragment extends BaseFragment implements XBanner.OnItemClickListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    // UI references.
    private Button btnMyList;
    private Button btnQrScan;
    private LinearLayout llLogin;
    private LinearLayout llAccountInfo;
    private TextView tvNickName;
    private TextView tvProduct;
    private FrameLayout frUserInfo;
    private ImageView ivUserInfo;
    private ImageView ivMyAlbum;
    private ImageView ivRecord;
    private RelativeLayout rlEvent;
    private ImageView ivEventN;
    private RelativeLayout rlNoti;
    private RelativeLayout rlRequestSong;
    private ImageView ivNotiN;
    private RelativeLayout rlQna;
    private ImageView ivQna;
    private RelativeLayout rlPurchase;
    private RelativeLayout rlSetting;
    private RelativeLayout rlRequest;
    private RelativeLayout rlCoupon;
    private RelativeLayout rlFaq;
    private XBanner xbBanner;

    // Variable
    private ArrayList<HashMap<String, String>> listBanner;

    // Server
    private ApiClient apiClient;

    /**
     * Stores both strings in the arguments Bundle rather than in fields, so onCreate can read them
     * back after the system re-creates the fragment.
     */
    public static MoreFragment newInstance(String param1, String param2) {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MoreFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment comes from the no-argument newInstance, and then
        // both param fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_more, container, false);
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

    /**
     * Sets no arguments, so onCreate skips reading them.
     */
    public static MoreFragment newInstance() {
        MoreFragment fragment = new MoreFragment();
        return fragment;
    }

    @Override
    protected void initMembers() {
        // Sets up the shared client that getEventBanner reuses. checkSession and getUserInfo build
        // their own clients instead.
        apiClient = new ApiClient(getActivity());
    }

    @Override
    protected void initViews() {
        btnMyList = findViewById(R.id.btnMyList);
        btnQrScan = findViewById(R.id.btnQrScan);
        llLogin = findViewById(R.id.llLogin);
        llAccountInfo = findViewById(R.id.llAccountInfo);
        tvNickName = findViewById(R.id.tvNickName);
        tvProduct = findViewById(R.id.tvProduct);
        frUserInfo = findViewById(R.id.frUserInfo);
        ivUserInfo = findViewById(R.id.ivUserInfo);
        ivMyAlbum = findViewById(R.id.ivMyAlbum);
        ivRecord = findViewById(R.id.ivRecord);
        rlEvent = findViewById(R.id.rlEvent);
        ivEventN = findViewById(R.id.ivEventN);
        rlNoti = findViewById(R.id.rlNoti);
        rlRequestSong = findViewById(R.id.rlRequestSong);
        ivNotiN = findViewById(R.id.ivNotiN);
        rlQna = findViewById(R.id.rlQna);
        ivQna = findViewById(R.id.ivQna);
        rlPurchase = findViewById(R.id.rlPurchase);
        rlSetting = findViewById(R.id.rlSetting);
        rlRequest = findViewById(R.id.rlRequest);
        rlCoupon = findViewById(R.id.rlCoupon);
        rlFaq = findViewById(R.id.rlFaq);
        xbBanner = findViewById(R.id.xbBanner);

        // The banner request goes out once, when the views are bound. It does not go out on every
        // resume, so banners are not refreshed when the user returns to this screen.
        getEventBanner(getActivity());
    }

    @Override
    protected void onArgumentReceive(Bundle args) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Profile data is fetched again on every resume, so changes made in the login or
        // personal-info screens appear as soon as the user comes back.
        getUserInfo(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initEventListener() {
        btnQrScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When logged out, a tap does nothing. setUI gives the button its disabled look in
                // that state.
                if (App.userInfo.isLogin()) {
                    //QR Scanner
                    IntentIntegrator integrator = new IntentIntegrator(getActivity());
                    integrator.setCaptureActivity(CustomScannerActivity.class);
                    integrator.initiateScan();
                }

            }
        });

        btnMyList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the button itself as the third argument alongside the activity.
                MyListActivity.startActivity(getActivity(), null, btnMyList);
            }
        });

        frUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to ivUserInfo or llLogin, so this area behaves exactly like
                // whichever of those two the login state selects.
                if (App.userInfo.isLogin()) {
                    ivUserInfo.performClick();
                } else {
                    llLogin.performClick();
                }
            }
        });

        llLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //로그인 페이지
                LoginActivity.startActivity(getActivity(), null);
            }
        });

        llAccountInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account row only acts when logged out. It is hidden in that state by setUI,
                // so this branch applies only if it is clicked before setUI has run.
                if (!App.userInfo.isLogin()) {
                    LoginActivity.startActivity(getActivity(), null);
                }
            }
        });

        tvNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tvProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ivUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 개인정보 페이지
                MyInfoActivity.startActivity(getActivity());
            }
        });

        ivMyAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users go to login first, and the early return stops the album screen
                // from also opening.
                if (!App.userInfo.isLogin()) {
                    LoginActivity.startActivity(getActivity(), null);
                    return;
                }
                //나의 앨범 페이지
                MyAlbumActivity.startActivity(getActivity());
            }
        });

        ivRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //나의 결제 내역
                rlPurchase.performClick();
            }
        });

        rlEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the in-app web view on the event list. The enType=E query value is the one
                // that distinguishes this list from the notice row's.
                WebViewActivity.startActivity(getActivity(), "https://www.songapp.example/enList.jsp?specId=11&gubun=ANDROID&enType=E", null, "이벤트", false);
            }
        });

        ivEventN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rlNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same web-view list as the event row, but with enType=N and the notice title.
                WebViewActivity.startActivity(getActivity(), "https://www.songapp.example/enList.jsp?specId=11&gubun=ANDROID&enType=N", null, "공지/소식", false);
            }
        });

        rlRequestSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an https Uri hands the page to whatever app handles web links,
                // not to the in-app web view.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.songvendor.example/song/accompaniment_apply_agree"));
                startActivity(intent);
            }
        });

        ivNotiN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rlQna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QnaActivity.class);
                startActivity(intent);

            }
        });

        rlPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //결제내역 페이지
                PurchaseActivity.startActivity(getActivity());
            }
        });

        rlSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //어플 설정
                SettingsActivity.startActivity(getActivity());
            }
        });

        rlRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rlCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponActivity.startActivity(getActivity());
            }
        });

        rlFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the event and notice rows, this passes an empty string and true for the
                // third and fifth arguments.
                WebViewActivity.startActivity(getActivity(), "https://www.songapp.example/faq.jsp", "", "FAQ", true);
            }
        });

        xbBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Validates the stored session ID on the server. Any failure or exception wipes the saved user
     * info, and setUI is always called from onComplete, so the screen falls back to the logged-out
     * layout once the info has been cleared.
     */
    private void checkSession(Context context) {

        ApiClient apiClient = new ApiClient(context);
        apiClient.checkSession(App.userInfo.getSessId(), new ApiCallback() {


            @Override
            public void onComplete() {
                super.onComplete();
                setUI();
            }

            @Override
            public void onSuccess(ApiResult output) {

            }

            @Override
            public void onFailure(ApiResult output, String errorCode, String errorString) {

                // A rejected session clears the stored login, so isLogin() is false on the next
                // setUI.
                App.userInfo.clearUserInfo(context);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
                App.userInfo.clearUserInfo(context);
            }
        });
    }

    /**
     * Shows a progress indicator and requests the profile for the current session ID. On success
     * it copies the first result row into App.userInfo and persists it. The progress indicator is
     * hidden and the UI redrawn from onComplete, not from onSuccess.
     */
    private void getUserInfo(Context context) {

        App.getApp().showProgress(getActivity(), false);
        ApiClient apiClient = new ApiClient(context);
        apiClient.getUserInfo(App.userInfo.getSessId(), new ApiCallback() {


            @Override
            public void onComplete() {
                super.onComplete();
                // Redraws from onComplete instead of onSuccess, so the screen shows App.userInfo
                // as it stands then, whether or not this request refreshed it.
                setUI();
                App.getApp().hideProgress();
            }

            @Override
            public void onSuccess(ApiResult output) {

                // Only the first result set is read, and only its first row is used.
                ArrayList<HashMap<String, String>> resultList = output.getResult(0);

                // An empty result leaves every App.userInfo field and the saved copy unchanged.
                if (resultList.size() > 0) {

                    try {
                        //UserInfo 갱신
                        App.userInfo.custId = resultList.get(0).get("custId");
                        App.userInfo.nickName = resultList.get(0).get("nickName");
                        App.userInfo.custName = resultList.get(0).get("custName");
                        App.userInfo.emailAddr = resultList.get(0).get("emailAddr");
                        App.userInfo.phoneNum = resultList.get(0).get("phoneNum");
                        App.userInfo.custNo = resultList.get(0).get("custNo");

                        App.userInfo.autoSettleSts = resultList.get(0).get("autoSettleSts");
                        App.userInfo.ishm = resultList.get(0).get("ishm");
                        // A blank remainDay keeps the previous count rather than resetting it to
                        // zero. Integer.valueOf throws on a non-numeric value such as "3d". In
                        // that case the catch below logs it, the fields already assigned keep
                        // their new values, and the remaining fields and saveUserInfo are skipped.
                        if (!TextUtils.isEmpty(resultList.get(0).get("remainDay"))) {
                            App.userInfo.remainDay = Integer.valueOf(resultList.get(0).get("remainDay"));
                        }
                        App.userInfo.isinapp = resultList.get(0).get("isinapp");
                        App.userInfo.authType = resultList.get(0).get("authType");
                        App.userInfo.agreeYn = resultList.get(0).get("agreeYn");
                        App.userInfo.agreeDate = resultList.get(0).get("agreeDate");

                        // Writes the refreshed fields to storage through the context, so they
                        // outlive this screen.
                        App.userInfo.saveUserInfo(context);

                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult output, String errorCode, String errorString) {

            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    /**
     * Picks the account-area layout from the login state. For logged-in users it shows the
     * nickname and one pass label, chosen in priority order: automatic payment "Y", then ishm "Y",
     * then remaining days above zero, then the no-pass text. For example, autoSettleSts "N", ishm
     * "N" and remainDay 3 give the remaining-days label ending in "3일 남음".
     */
    private void setUI() {

        if (App.userInfo.isLogin()) {

            tvNickName.setText(App.userInfo.getNickName());

            llAccountInfo.setVisibility(View.VISIBLE);
            llLogin.setVisibility(View.GONE);

            // 회원 상품 정보
            if (App.userInfo.getAutoSettleSts().equals("Y")) {
                tvProduct.setText("월정액 이용권 사용 중");
            } else if (App.userInfo.getIsHm().equals("Y")) {
                tvProduct.setText("현대차 월정액 이용권 사용 중");
            } else if (App.userInfo.getRemainDay() > 0) {
                // The day count is inserted in the middle of the label. With a remainDay of 12 the
                // text ends "- 12일 남음".
                tvProduct.setText("노래방 이용권 - " + Integer.toString(App.userInfo.getRemainDay()) + "일 남음");
            } else {
                tvProduct.setText("사용 중인 이용권이 없습니다.");
            }

            // Uses the enabled QR icon here, matching the scan listener, which only acts when
            // logged in.
            btnQrScan.setBackgroundResource(R.drawable.outline_ic_qr_scan_20_px);

        } else {

            llAccountInfo.setVisibility(View.GONE);
            llLogin.setVisibility(View.VISIBLE);
            // The disabled QR icon signals that a tap on the scan button does nothing while logged
            // out.
            btnQrScan.setBackgroundResource(R.drawable.outline_ic_qr_scan_disabled_20_px);

        }

    }

    /**
     * api 요청
     *
     * @param context
     */
    private void getEventBanner(final Context context) {
        // Creates a client only if initMembers has not already set the field. The field then keeps
        // whichever client was created first.
        if (apiClient == null) {
            apiClient = new ApiClient(context);
        }

        apiClient.getEventBanner(new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();

            }

            @Override
            public void onSuccess(ApiResult output) {

                // Reads the first result set. When it is empty, listBanner and the carousel are
                // left as they were.
                ArrayList<HashMap<String, String>> resultList = output.getResult(0);
                if (resultList.size() > 0) {

                    try {

                        if (listBanner == null) {
                            listBanner = new ArrayList<>();
                        }

                        // The previous items are replaced, not appended. The click handler in
                        // initBanner indexes listBanner by page position, so it must hold exactly
                        // the rows the carousel shows.
                        listBanner.clear();
                        listBanner.addAll(resultList);
                        initBanner(xbBanner);

                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult output, String errorCode, String errorString) {
                // Server-side failures are shown to the user as a toast. Exceptions, handled in
                // onError, are only logged.
                App.showToast(errorString);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }


    /**
     * Banner Setting
     */
    private void initBanner(XBanner xBanner) {
        // Builds the carousel from listBanner. It creates one BannerItem per row, in the same
        // order, so a page position also indexes the matching listBanner row. That row supplies
        // the link target when a page is tapped.
        List<BannerItem> bannerList = new ArrayList<>();

        xBanner.setPageTransformer(Transformer.Default);
        xBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {

                // A page opens moveUrl in an external viewer when it is non-empty and contains
                // "http". Otherwise the page opens the in-app web view on the event or notice
                // list.
                String url = listBanner.get(position).get("moveUrl");

                if (TextUtils.isEmpty(url) == false && url.contains("http")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                } else {

                    // eventSeq is preferred, and seq is used when eventSeq is empty or missing.
                    // For example, a row with enType "N", an empty eventSeq and seq "7" loads the
                    // list URL ending in "enType=N&eventSeq=7", with the notice title.
                    String seq = listBanner.get(position).get("eventSeq");
                    if (TextUtils.isEmpty(seq)) {
                        seq = listBanner.get(position).get("seq");
                    }
                    String loadUrl = "https://www.songapp.example/enList.jsp?specId=11&gubun=ANDROID&enType=" + listBanner.get(position).get("enType") + "&eventSeq=" + seq;
                    // Any enType other than "E" gets the notice title.
                    String gubun = listBanner.get(position).get("enType").toString().equals("E") ? "이벤트" : "공지/소식";
                    WebViewActivity.startActivity(getActivity(), loadUrl, null, gubun, false);

                }
            }
        });
        xBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The selected page index is only logged.
                Log.i("onPageSelected===>", "" + position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        xBanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ImageView imageView = (ImageView) view;
                // The model is always a BannerItem here, because the only data passed to
                // setBannerData is the BannerItem list built below.
                BannerItem item = (BannerItem) model;
                // Glide loads the image asynchronously into the page's ImageView, using the imgUrl
                // copied from the banner row.
                Glide.with(getActivity())
                        .load(item.getImgurl())
                        .into(imageView);

            }
        });
        for (int i = 0; i < listBanner.size(); i++) {
            BannerItem item = new BannerItem();
            item.setImgurl(listBanner.get(i).get("imgUrl"));
            bannerList.add(item);
        }
        // With a single banner, manual looping and the lone indicator are turned off, so the
        // carousel behaves like a static image.
        if (listBanner.size() == 1) {
            xBanner.setHandLoop(false);
            xBanner.setShowIndicatorOnlyOne(false);
        }
        // Auto-scrolling is enabled only when there are at least two pages to cycle through.
        xBanner.setAutoPlayAble(bannerList.size() > 1);
        xBanner.setIsClipChildrenMode(true); //케러셀 형태
        // The data is set last, after the listeners, the image loader and the loop settings are in
        // place, so the pages are built with all of them applied.
        xBanner.setBannerData(R.layout.xbanner_item_image, bannerList);

    }

    @Override
    public void onItemClick(XBanner banner, Object o, View view, int i) {

    }

    /**
     * An AsyncTask that downloads an image from the first URL argument on a background thread. It
     * then sets the decoded bitmap as the given view's background on the main thread. It is
     * static, so it holds only the view reference, not the fragment.
     */
    private static class DownloadFilesTask extends AsyncTask<String, Void, Bitmap> {
        ImageView iv;

        public DownloadFilesTask(ImageView iv) {
            this.iv = iv;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);

                Bitmap bmp;
                URLConnection conn = url.openConnection();
                // Try-with-resources closes the input stream even when decodeStream throws.
                // BitmapFactory returns null for data it cannot decode.
                try (InputStream is = conn.getInputStream()) {
                    bmp = BitmapFactory.decodeStream(is);
                }

                return bmp;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A malformed URL or an I/O error prints the stack trace and ends in null, which is
            // then passed to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread with the bitmap from doInBackground, which may be null.
            iv.setBackground(new BitmapDrawable(bitmap));
        }
    }

}
