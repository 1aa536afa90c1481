/*
 * Lets a logged-in user register a coupon code with the server. The static startActivity entry
 * point sends logged-out users to LoginActivity instead of opening this screen. initViews limits
 * the code field, and the register button then passes the trimmed text to registCoupon.
 * registCoupon validates the code, shows a progress indicator and sends the request through
 * ApiClient. The server's answer comes back as a success dialog, a failure toast or a logged
 * exception. The listeners in initEventListener use views found in initViews, so initViews must
 * run first.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;

@ActivityConfig(R.layout.activity_coupon)
public class CouponActivity extends BaseActivity {

    private String TAG = CouponActivity.class.getSimpleName();

    private EditText etCoupon;
    private TextView tvRegist;
    private LinearLayout llBack;

    private ApiClient apiClient;

    /**
     * Checks App.userInfo.isLogin() first, so this entry point never opens the coupon screen for a
     * logged-out user; that user goes to LoginActivity with a null second argument.
     */
    public static void startActivity(Context context){
        if(App.userInfo.isLogin()){
            Intent intent = new Intent(context, CouponActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context
            // that is not an Activity, such as the application context.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }else{
            LoginActivity.startActivity(context, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {

    }

    @Override
    protected void initMembers() {
        apiClient = new ApiClient(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        llBack = findViewById(R.id.llBack);

        etCoupon = findViewById(R.id.etCoupon);
        tvRegist = findViewById(R.id.tvRegist);
        // AllCaps turns letters to upper case and LengthFilter drops whatever goes past 12
        // characters; pasting "abcd-efgh-ijkl-mn" leaves "ABCD-EFGH-IJ" in the field.
        InputFilter[] filters = {new InputFilter.AllCaps(), new InputFilter.LengthFilter(12)};
        etCoupon.setFilters(filters);
    }

    @Override
    protected void initEventListener() {
        tvRegist.setOnClickListener(view->{
            // The text is trimmed before it is sent, so a field holding only spaces counts as
            // empty and registCoupon rejects it.
            registCoupon(etCoupon.getText().toString().trim());
        });
        llBack.setOnClickListener(view->{
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void registCoupon(String couponNum){
        ApiClient apiclient = new ApiClient(CouponActivity.this);
        // When the session id equals "10000", the method returns without a toast or a request;
        // getSessId() must not be null here.
        if (App.userInfo.getSessId().equals("10000")) {
            return;
        }

        // This check runs before the progress indicator is shown, so rejecting an empty code
        // leaves no progress dialog to hide.
        if(TextUtils.isEmpty(couponNum)){
            App.showToast("쿠폰 번호를 입력 해주세요");
            return;
        }

        // The progress indicator is hidden in onComplete below, not in the success or failure
        // handlers.
        App.getApp().showProgress(CouponActivity.this, false);
        apiclient.registCoupon(couponNum, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                App.getApp().hideProgress();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                // The dialog's button dismisses the shared static CustomDialog.mDialog and clears
                // the field.
                CustomDialog.showDialogOneTextOneBtn(CouponActivity.this, "쿠폰이 등록되었습니다.", new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        CustomDialog.mDialog.dismiss();
                        etCoupon.setText("");
                    }
                });
            }

            @Override
            public void onFailure(ApiResult apiResult, String returnCode, String returnMsg) {
                // The server's returnMsg is shown unchanged.
                App.showToast(returnMsg);
            }

            @Override
            public void onError(Exception e) {
                // Exceptions are only logged, so the user sees no message for them.
                Logger.e(e);
            }
        });
    }
}
