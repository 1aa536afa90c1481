/*
 * Hosts one web page full screen and lets that page call back into the app through a JavaScript
 * bridge. onCreate reads the start address, title and optional POST body from the intent, builds
 * the WebView and loads the page either by GET or by POST. Each page load stores the current
 * address in mPageUrl. The bridge methods use it to act only while the page is on the start host,
 * and they answer by showing dialogs, opening registration, sending local broadcasts or closing
 * the screen. When the page reports an existing account, fip saves the customer id and can reveal
 * the password-change panel. The panel's two fields enable the confirm button only when both pass
 * checkPw and match, and the confirm button sends the new password for that saved id.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.OtherUtils;

/**
 * webview를 전체화면으로 띄우는 클래스
 */
public class WebViewActivity extends Activity {
    private Context mContext;

    private  WebView mWebView;
    /**
     * mUrl stays fixed as the start address and is the host reference for isOwnPage. sTitle
     * decides whether the header is shown.
     */
    private  String mUrl,sTitle = "", mType;
    private FrameLayout  frHeader,frChangePw;
    private TextView tvTitle;
    private LinearLayout llBack;

    private EditText etPw,etPw2;
    private TextView tvChangePwOk;
    private ImageView ivCheckPw,ivCheckPw2;
    /**
     * isPost picks postUrl over loadUrl, and mParam then becomes the request body.
     */
    private boolean isPost = false;
    private String mParam;
    /**
     * A message with what == 0 closes the screen. Any other message passes straight to the base
     * Handler.
     */
    private Handler mHandler;
    /** The page now shown. The bridge answers only pages on the host this screen was opened with. */
    private volatile String mPageUrl;

    private FrameLayout mWebContainer;
    /**
     * Callers outside an Activity, such as a service or the application context, need
     * FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
     */
    public static void startActivity(Context context, String sUrl, String mparam, String sTitle, boolean ispost) {
        Intent intent = new Intent(context, WebViewActivity.class);
        if (!(context instanceof  Activity)){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("url", sUrl);
        // The body goes into the intent only for POST starts, so a GET start leaves mParam null.
        if(ispost)
        intent.putExtra("param",mparam);
        intent.putExtra("isPost",ispost);
        intent.putExtra("title",sTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 화면회전에 대한 예외처리
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Drawing edge to edge puts content under the system bars. The insets listener below pads
        // the root by the bar sizes so the header and the page stay uncovered.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_webview);

        // 시스템 바 영역만큼 패딩 적용
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(inset.left, inset.top, inset.right, inset.bottom);
            return insets;
        });

        frHeader = findViewById(R.id.frHeader);
        tvTitle = findViewById(R.id.tvTitle);
        llBack = findViewById(R.id.llBack);
        frChangePw = findViewById(R.id.frChangePw);
        etPw = findViewById(R.id.etPw);
        ivCheckPw =findViewById(R.id.ivCheckPw);
        etPw2= findViewById(R.id.etPw2);
        ivCheckPw2 = findViewById(R.id.ivCheckPw2);
        tvChangePwOk = findViewById(R.id.tvChangePwOk);
        tvChangePwOk.setEnabled(false);

        mContext = this;
        mUrl = getIntent().getStringExtra("url");
        // mPageUrl starts as the start address, so bridge calls pass the host check even before
        // the first onPageStarted.
        mPageUrl = mUrl;
        sTitle = getIntent().getStringExtra("title");
        mType = getIntent().getStringExtra("type");

        isPost = getIntent().getBooleanExtra("isPost",false);
        mParam = getIntent().getStringExtra("param");



        // A null or empty title hides the whole header bar, which includes its back button.
        if (!TextUtils.isEmpty(sTitle)) {
            tvTitle.setText(sTitle);
            frHeader.setVisibility(View.VISIBLE);
        } else {
            frHeader.setVisibility(View.GONE);
        }

        // The Handler has no Looper argument, so it binds to the thread that runs onCreate, which
        // is the main thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        WebViewActivity.this.finish();
                }
                super.handleMessage(msg);
            }
        };




        mWebContainer = findViewById(R.id.web_container);

        // The WebView is created in code and added to the container so that onDestroy can detach
        // it before destroying it.
        mWebView = new WebView(this);
        mWebView.setBackgroundColor(Color.parseColor("#000000"));
        mWebContainer.addView(mWebView);

        WebSettings settings = mWebView.getSettings();
        WebSettings mWvSettings = mWebView.getSettings();
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // 쿠키 허용 설정
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);


        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // JavaScript must be on for the page to reach the "ZaltaNex" bridge object. DOM storage
        // lets the page keep local state.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // javascript가 window.open()을 사용할 수 있도록 설정
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.clearView();

        // web view 가 focus를 지닐 수 있도록 설정함
        mWebView.requestFocus();
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        // The listener returns false, so the WebView still receives every touch. It only takes
        // focus back on press and release, so fields in the page can bring up the keyboard.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        // 웹뷰에서 자바스크립트 alert 가 호출되도록..
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {


                // Every JavaScript alert becomes a native dialog. Either confirm or cancel must be
                // called on the JsResult, or the page's script stays blocked.
                new AlertDialog.Builder(view.getContext())
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).setCancelable(true).create().show();
                return true;
            }
        });

        // The page reaches these methods as window.ZaltaNex. They are called on a WebView
        // background thread rather than the UI thread.
        mWebView.addJavascriptInterface(new AndroidBridge(), "ZaltaNex");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.e("REDIRECT URL","WebView URL = " + url);
                // Every navigation reloads inside this same WebView, and returning true stops the
                // system from handing links to another app. Pages therefore keep the cookies and
                // the bridge, but they can move to other hosts, which isOwnPage then refuses.
                mWebView.loadUrl(url);

                return true;
            }
            /**
             * 웹페이지의 load가 시작된 초기에 호출된다고 생각하면 된다.
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recording the address at load start keeps isOwnPage current when the page
                // changes host.
                mPageUrl = url;

            }
            /**
             * 웹페이지의 load가 끝나면 호출된다고 생각하면 된다.
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


            }
        });

        // The POST body is the raw parameter string encoded as UTF-8 bytes. For a GET start,
        // mParam is never read.
        if(isPost){
            mWebView.postUrl(mUrl, EncodingUtils.getBytes(mParam, "UTF-8"));
        }else {
            mWebView.loadUrl(mUrl);
        }


        //Setting up the debugging of your Web Contents
        //웹 컨텐츠 디버깅을 지원하는 api이다.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        etPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The first icon is shown only when checkPw returns 0. For example, "abc1234!"
                // gives 0 and shows the icon, while "abc12345" gives 3 and hides it.
                String sPw = s.toString();

                if (!TextUtils.isEmpty(sPw)) {
                    int nResult = 0;
                    nResult = checkPw(sPw);
                    if(nResult > 0) {
                        ivCheckPw.setVisibility(View.GONE);
                    }else{
                        ivCheckPw.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivCheckPw.setVisibility(View.GONE);
                }

                // The match icon is checked again here as well, because editing the first field
                // can make an earlier match become wrong.
                String sPw2 = etPw2.getText().toString();
                if (!TextUtils.isEmpty(sPw2)) {
                    if (sPw.equals(sPw2)){
                        ivCheckPw2.setVisibility(View.VISIBLE);
                    }else{
                        ivCheckPw2.setVisibility(View.GONE);}
                }else{
                    ivCheckPw2.setVisibility(View.GONE);
                }
                // setUI reads both icons, so it has to run after both visibilities are set.
                setUI();
            }
        });

        etPw2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The second field only has to equal the first. Its format is covered because the
                // first field's icon must also be visible.
                String sPw2 = s.toString();
                String sPw = etPw.getText().toString();

                if (!TextUtils.isEmpty(sPw2)) {
                    if (sPw2.equals(sPw)){
                        ivCheckPw2.setVisibility(View.VISIBLE);
                    }
                    else{
                        ivCheckPw2.setVisibility(View.GONE);

                    }
                }else{
                    ivCheckPw2.setVisibility(View.GONE);
                }
                setUI();
            }

        });

        tvChangePwOk.setOnClickListener(v->{
            changePasswd();
        });

    }


    @Override
    public void onBackPressed() {
       // While the password panel is open, back closes the screen instead of going back through
       // the page's history.
       if(frChangePw.getVisibility() == View.VISIBLE){
           finish();
       }else {
           if (mWebView.canGoBack()) {
               mWebView.goBack();
           } else {
               finish();
           }
       }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy(), so it is no longer in the view
        // tree when its resources are released.
        mWebContainer.removeAllViews();
        mWebView.destroy();
    }

    /** True when the page now shown is on the host of the page this screen was opened with. */
    private boolean isOwnPage() {
        // Only the hosts are compared, so a different path, query or scheme on the same host still
        // counts. A null mPageUrl returns false, and TextUtils.equals treats two null hosts as
        // equal.
        return mPageUrl != null && TextUtils.equals(Uri.parse(mPageUrl).getHost(), Uri.parse(mUrl).getHost());
    }

    /**
     * Every method except rec first checks isOwnPage and ignores calls made while a page on
     * another host is shown.
     */
    private class AndroidBridge {
        private final String TAG = AndroidBridge.class.getSimpleName();

        @JavascriptInterface
        public void join_step02(String result, String message, String rtnUserName, String rtnUserBirth, String rtnUserSex, String rtnUserPhone) {
            // Results "use" and "cs" show the page's message and close on OK. Any other result
            // opens RegisterActivity with the four user fields and closes this screen.
            if (!isOwnPage()) return;

            if(result.equals("use")){
                CustomDialog.showDialogOneTextOneBtn(WebViewActivity.this, message  , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();
                        finish();
                    }
                });

            }else if(result.equals("cs")){
                CustomDialog.showDialogOneTextOneBtn(WebViewActivity.this, message  , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();
                        finish();
                    }
                });
            }else{
                Intent registrant = new Intent(WebViewActivity.this, RegisterActivity.class);
                registrant.putExtra("cust_name",rtnUserName);
                registrant.putExtra("birthDay",rtnUserBirth);
                registrant.putExtra("gender",rtnUserSex);
                registrant.putExtra("phoneNo",rtnUserPhone);
                startActivity(registrant);
                finish();
            }
        }


        @JavascriptInterface
        public void fip(String retVal, final String custId) {
            // The page passes a result code and a value. Depending on the code, that value is
            // either a message or the customer id. The work is posted to the UI thread because it
            // builds dialogs.
            if (!isOwnPage()) return;

            runOnUiThread(()->{
                // The toast here shows custId, which carries the page's text for this result.
                if (retVal.equals("notuser")) {   // 회원정보 없음
                    App.showToast(custId);

                    CustomDialog.showDialogOneTextOneBtn(WebViewActivity.this, "일치하는 회원정보가 존재하지 않습니다.\n다시 시도해주세요."  , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialog.mDialog.dismiss();
                            finish();
                        }
                    });
                }else if(retVal.equals("wrongNumber")){
                    App.showToast(custId);
                }
                else if (retVal.equals("exist")){
                    // The id is kept both in stored user info and in the in-memory field.
                    // changePasswd later reads it back through getCustId.
                    App.userInfo.setUserInfo(getApplicationContext(), "custId", custId);
                    App.userInfo.custId = custId;
                    CustomDialog.showDialogOneText(WebViewActivity.this, "입력하신 정보로 가입된 아이디는\n" + custId + "입니다.", "로그인 하기", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialog.mDialog.dismiss();
                            finish();
                        }
                    }, "비밀번호 재설정", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialog.mDialog.dismiss();
                            // Choosing password reset dismisses the dialog and reveals the
                            // password panel inside this screen, on top of the page.
                            frChangePw.setVisibility(View.VISIBLE);
                        }
                    } );
                }else if(retVal.equals("cs")){
                    CustomDialog.showDialogOneTextOneBtn(WebViewActivity.this,custId , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialog.mDialog.dismiss();
                            finish();
                        }
                    });
                }
            });


        }

        @JavascriptInterface
        public void update_phonenum( String retVal, String message,
                                     String szToken, String sPhone){
            if (!isOwnPage()) return;

            // Listeners registered for the "update_phonenum" action receive the result, the
            // authenticated phone and the session token as "sessId". The screen then closes
            // whatever the result.
            Intent intent = new Intent("update_phonenum");
            intent.putExtra("result", retVal);
            intent.putExtra("authPhone",sPhone);
            intent.putExtra("sessId",szToken);
            LocalBroadcastManager.getInstance(WebViewActivity.this).sendBroadcast(intent);

            // Any result other than "pass" is shown as a toast before closing.
            if(!retVal.equals("pass")) {
                App.showToast(message);
            }
            finish();
        }
        @JavascriptInterface
        public void rec(String uid, String param) {

            // This method shows a fixed toast, ignores both arguments and skips the host check.
            App.showToast("received Bridge rec");
        }

        @JavascriptInterface
        public void dropout( String retVal, String message,
                                     String custId ){
            if (!isOwnPage()) return;

            // Only the result code is broadcast under the "dropout" action. The message is used
            // just for the toast.
            Intent intent = new Intent("dropout");
            intent.putExtra("result", retVal);
            LocalBroadcastManager.getInstance(WebViewActivity.this).sendBroadcast(intent);

            if(!retVal.equals("pass")){
                App.showToast( message);
            }
            finish();
        }

    }


    /**
     * 비밀 번호 형식 검증
     * 영문, 숫자, 특수문자를 모두 포함한 8~20자
     * @param sPw 검사할 비밀번호
     * @return 0: 정상, 1: 8자 미만, 2: 20자 초과, 3: 형식 불일치
     */
    private int checkPw(String sPw) {

        // Length is checked before the pattern so that too-short and too-long input get their own
        // codes. For example, seven characters give 1 and twenty-one give 2.
        int nFlag = 0;
        if (sPw.length() < 8) {
            nFlag = 1;
        } else if (sPw.length() > 20) {
            nFlag = 2;
        } else{

            // The three lookaheads require at least one letter, one digit and one of ! @ $ ^ + -
            // =, and the character class rejects anything else. For example, "abc1234#" has a
            // valid length but returns 3.
            Pattern pwchk = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)(?=.*[!@$^+\\-=])[A-Za-z\\d!@$^+\\-=]{8,20}$");
            Matcher mc = pwchk.matcher(sPw);

            if(mc.matches())
                nFlag=0;
            else
                nFlag=3;


        }

        return nFlag;
    }
    private void setUI() {
        // The confirm button turns on only when both icons are visible, meaning the first field is
        // valid and the second matches it.
        int msgCounter = 0;

        if (ivCheckPw.getVisibility() == View.VISIBLE) {
            msgCounter++;
        }
        if (ivCheckPw2.getVisibility() == View.VISIBLE) {
            msgCounter++;
        }

        if (msgCounter == 2) {
            tvChangePwOk.setBackgroundResource(R.drawable.rect_radius_6_solid_f23568);
            tvChangePwOk.setEnabled(true);
        } else {
            tvChangePwOk.setBackgroundResource(R.drawable.rect_radius_6_solid_79717a);
            tvChangePwOk.setEnabled(false);
        }


    }
    private void changePasswd() {

        // mParams is never filled. The request is built from the id and the hashed password alone.
        HashMap mParams = new HashMap();


        // This check runs in case the button is enabled while a field is empty. setUI normally
        // prevents that, because an empty field hides its icon.
        if (etPw.length() == 0 || etPw2.length() == 0) {
            App.showToast("새로 사용할 비밀번호를 입력해주세요.");
            return;
        }

        ApiClient apiClient = new ApiClient(this);
        // The password is trimmed before it is passed through OtherUtils.setSHA256, while checkPw
        // and the match test used the untrimmed text.
        String sPw = OtherUtils.setSHA256(etPw.getText().toString().trim());
        // The account id comes from App.userInfo, which fip set when the page reported "exist".
        apiClient.changePasswd(App.userInfo.getCustId(), sPw,new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();

            }

            @Override
            public void onSuccess(ApiResult result) {
                CustomDialog.showDialogOneTextOneBtn(WebViewActivity.this, "비밀번호가 변경되었습니다.", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();
                        finish();
                    }
                });

            }

            @Override
            public void onFailure(ApiResult result,String code, String msg) {

                // On failure the panel stays open so the user can try again. Errors from onError
                // are only logged.
                App.showToast(msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }
}
