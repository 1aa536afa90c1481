/*
 * Runs a purchase screen for monthly subscriptions and day passes. Each time the screen resumes,
 * getProductInfo asks the server for the user's pass state, copies it into the shared App.userInfo
 * fields, saves it, and redraws through setUI. The tiles check autoSettleSts, ishm and
 * getRemainDay, then either start a store purchase through BillingManager or show a message that a
 * pass is already in use. Purchases reported to purchasesUpdated go to the server as receipts.
 * Handler message 3001 compares the store's purchase list with App.userInfo and reports
 * subscription changes through sendSubUpdate. Each non-empty server reply overwrites App.userInfo
 * and saves it, so other screens read the last values stored here.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.CHandler;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.billing.BillingManager;

@ActivityConfig(R.layout.activity_purchase)
public class PurchaseActivity extends BaseActivity implements BillingManager.iBillingManager {
    /**
     * Log tag used by purchasesUpdated.
     */
    private String TAG = "SettingsActivity";

    private LinearLayout llBack, llProduct;
    private TextView tvProduct, tvUnsubscribe, tvWarning;
    /**
     * setUI shows either frUsed or frNoUsed, never both. The other frames are purchase tiles wired
     * up in initEventListener.
     */
    private FrameLayout frEveryMonth, frHyundai, fr30Days, fr1Year, frNoUsed, frUsed;

    /**
     * Created at the end of initViews with this activity as its listener and mHandler as its
     * message target.
     */
    private BillingManager billingManager;

    /**
     * A user who is not logged in is sent to LoginActivity instead, so this screen opens through
     * this method only for a logged-in user.
     */
    public static void startActivity(Context context) {
        if (!App.userInfo.isLogin()) {
            LoginActivity.startActivity(context, null);
        } else {
            Intent intent = new Intent(context, PurchaseActivity.class);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // CLEAR_TOP together with SINGLE_TOP reuses an instance already at the top of the
            // stack rather than stacking a second purchase screen. In that case onNewIntent
            // receives the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the pass state again on every return to the screen, for example after the store
        // sheet or the notice screen closes. That keeps the tiles in line with purchases made
        // meanwhile.
        getProductInfo();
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

    /**
     * Client shared by the receipt and subscription calls. initMembers creates it, and
     * sendInAppReceipt, sendSubUpdate and sendSubUpdate2 recreate it if it is still null.
     * getProductInfo, getUserInfo and the reset dialog each build their own local client instead.
     */
    private ApiClient apiClient;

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
        llBack = (LinearLayout) findViewById(R.id.llBack);
        llProduct = (LinearLayout) findViewById(R.id.llProduct);
        frNoUsed = (FrameLayout) findViewById(R.id.frNoUsed);
        frUsed = (FrameLayout) findViewById(R.id.frUsed);
        tvProduct = (TextView) findViewById(R.id.tvProduct);
        frEveryMonth = (FrameLayout) findViewById(R.id.frEveryMonth);
        frHyundai = (FrameLayout) findViewById(R.id.frHyundai);
        fr30Days = (FrameLayout) findViewById(R.id.fr30Days);
        fr1Year = (FrameLayout) findViewById(R.id.fr1Year);
        tvUnsubscribe = (TextView) findViewById(R.id.tvUnsubscribe);
        tvWarning = (TextView) findViewById(R.id.tvWarning);

        // Dispatches on literal codes: 997 redraws, 3333 confirms a purchase, 3001 reconciles the
        // store's purchase list, and 3002 requests that list. A sender must post these exact
        // numbers, because any other code falls through to the superclass only.
        mHandler = new CHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // sendInAppReceipt posts this code after the server accepts a receipt, so the
                    // tiles redraw from the newly saved fields.
                    case 997:
                        setUI();
                        break;

                    // Shows a one-button confirmation whose button only closes the dialog.
                    case 3333: {
                        CustomDialog.showDialogOneTextOneBtn(PurchaseActivity.this, "구매 완료!", (new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomDialog.mDialog.dismiss();
                            }
                        }));
                        // Runs right after the dialog is shown. getUserInfo refreshes App.userInfo
                        // asynchronously but never calls setUI, so the screen shows the new values
                        // only after another redraw, such as onResume or code 997.
                        getUserInfo(PurchaseActivity.this);
                    }
                    break;

                    // Compares the store's purchases with the server flags. Example: an
                    // auto-renewing purchase while autoSettleSts is "N" is reported as "Y" with
                    // its order id. An empty store list while isinapp is "Y" is reported as "N"
                    // with an empty order id and time and nOpt 0.
                    case 3001:
                        List<Purchase> pur = billingManager.getPurchaseList();
                        if (pur.size() > 0) {
                            // Report only the first auto-renewing subscription the server doesn't know about yet
                            for (Purchase purchase : pur) {
                                // A purchase qualifies only if it is auto-renewing and
                                // autoSettleSts or ishm is exactly "N". A null flag fails both
                                // equals checks, so with null flags nothing is reported.
                                if (purchase.isAutoRenewing() && ("N".equals(App.userInfo.autoSettleSts) || "N".equals(App.userInfo.ishm))) {
                                    Date time = new Date(purchase.getPurchaseTime());
                                    // getPurchaseTime is epoch milliseconds. The pattern turns it
                                    // into twelve digits, from the year down to the minute, in the
                                    // device's default time zone.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
                                    String purchaseTime = format.format(time);
                                    int nOpt=0;
                                    // The products list prints as "[tj_car_month_2024]" only when
                                    // it holds that single id (SUBSCRIPTION_SKUS[2]). Then nOpt is
                                    // 1. Any other id, or that id together with others, keeps nOpt
                                    // at 0.
                                    if(purchase.getProducts().toString().equals("[tj_car_month_2024]")){
                                        nOpt=1;
                                    }
                                    sendSubUpdate("Y", purchase.getOrderId(), purchaseTime,nOpt);
                                    break;
                                }
                            }

                        }
                        // When isinapp is null it is set to "N" in memory only, with no request
                        // and nothing saved. Otherwise, "Y" with an empty store list reports
                        // cancellation.
                        if (App.userInfo.isinapp != null) {
                            if (App.userInfo.isinapp.equals("Y") && pur.size() == 0) {
                                sendSubUpdate("N", "", "",0);
                            }
                        } else {
                            App.userInfo.isinapp = "N";
                        }
                        break;


                    // Asks BillingManager for the purchase list. Case 3001 reads that list back
                    // through getPurchaseList.
                    case 3002:
                        billingManager.requestPurchasesList();
                        break;
                }
                super.handleMessage(msg);
            }
        };


        // Must come after mHandler is assigned, because the handler is passed in here; created any
        // earlier, BillingManager would receive null.
        billingManager = new BillingManager(this, mHandler);
    }

    @Override
    protected void initEventListener() {
        // A long press on the product area offers a pass reset. Confirming calls resetPurchase,
        // and onComplete then closes the dialog and redraws. Cancel only closes it.
        llProduct.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CustomDialog.showDialogOneText(PurchaseActivity.this, "이용권을 초기화하시겠습니까?", "확인", (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApiClient apiClient = new ApiClient(PurchaseActivity.this);
                        String sessId = App.userInfo.getSessId();

                        // With session id "10000" the confirm button returns without a request,
                        // and the dialog stays open.
                        if (sessId.equals("10000")) {
                            return;
                        }
                        apiClient.resetPurchase(new ApiCallback() {

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                CustomDialog.mDialog.dismiss();
                                setUI();
                            }

                            @Override
                            public void onSuccess(ApiResult mApiResult) {
                                // Copies the first result row into App.userInfo and saves each
                                // field separately. A blank remainDay keeps the old value. A
                                // non-numeric one throws NumberFormatException, caught below,
                                // which leaves custNo, autoSettleSts and ishm changed in memory
                                // but unsaved.
                                final ArrayList<HashMap<String, String>> list = mApiResult.getResult(0);
                                if (list.size() > 0) {
                                    try {

                                        App.userInfo.custNo = list.get(0).get("custNo");
                                        App.userInfo.autoSettleSts = list.get(0).get("autoSettleSts");
                                        App.userInfo.ishm = list.get(0).get("ishm");
                                        if (!TextUtils.isEmpty(list.get(0).get("remainDay"))) {
                                            App.userInfo.remainDay = Integer.valueOf(list.get(0).get("remainDay"));
                                        }
                                        App.userInfo.isinapp = list.get(0).get("isinapp");
                                        App.userInfo.setUserInfo(PurchaseActivity.this, "custNo", App.userInfo.custNo);
                                        App.userInfo.setUserInfo(PurchaseActivity.this, "autoSettleSts", App.userInfo.autoSettleSts);
                                        App.userInfo.setIsHm(PurchaseActivity.this, "ishm", App.userInfo.ishm);
                                        App.userInfo.setUserInfo(PurchaseActivity.this, "remainDay", Integer.toString(App.userInfo.remainDay));

                                        App.userInfo.setUserInfo(PurchaseActivity.this, "isinapp", App.userInfo.isinapp);

                                    } catch (Exception e) {
                                        Logger.e(e);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(ApiResult mApiResult, String status, String message) {
                                App.showToast(message);
                            }

                            @Override
                            public void onError(Exception e) {
                                Logger.e(e);
                            }
                        });
                    }
                }), "취소", (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();
                    }
                }));
                return true;
            }
        });

        // Opens the purchase notice screen. The current pass state is not changed.
        tvWarning.setOnClickListener((v) -> {
            PurchaseNoticeActivity.startActivity(PurchaseActivity.this);
        });

        tvUnsubscribe.setOnClickListener((v) -> {
            // Sends an implicit VIEW intent to the Play Store subscriptions page. No cancellation
            // request is made from this screen.
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
            startActivity(intent1);
        });

        llBack.setOnClickListener((v) -> {
            finish();
        });

        frHyundai.setOnClickListener((v) -> {
            // This purchase is offered only when no auto-renewal is active and no days remain.
            // Example: autoSettleSts "N", remainDay 0 and ishm "N" lead to buyHyundai. remainDay 5
            // leads to the contact dialog instead.
            if (!"Y".equals(App.userInfo.autoSettleSts) && App.userInfo.getRemainDay() <= 0) {
                // ishm "Y" with autoSettleSts not "Y" means this pass is already held, so only an
                // in-use message is shown.
                if ("Y".equals(App.userInfo.ishm)) {
                    CustomDialog.showDialogOneTextOneBtn(this, "이용권을 사용 중입니다.\n이용권을 모두 사용하신 후 가입해 주세요.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialog.mDialog.dismiss();
                        }
                    });
                } else {
                    buyHyundai();
                }
            }else{
                // Contact dialog. The first button closes it and opens QnaActivity; the second
                // only closes it.
                CustomDialog.showDialogOneText(this, "사용 중인 이용권이 있습니다.\n이용권 변경을 원하시면 고객센터에 문의 해주세요.", "T.0000-0000 [ 평일 10시 ~ 18시 ]", "1:1문의", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();
                        Intent intent = new Intent(PurchaseActivity.this, QnaActivity.class);
                        startActivity(intent);
                    }
                }, "닫기", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();
                    }
                });
            }

        });

        //구독
        frEveryMonth.setOnClickListener((v) -> {
            // SUBSCRIPTION_SKUS[1] can be bought only when neither autoSettleSts nor ishm is "Y".
            // Both the outer else and a positive remaining-day count show the same in-use message.
            if (!"Y".equals(App.userInfo.autoSettleSts) && !"Y".equals(App.userInfo.ishm)) {
                if (App.userInfo.getRemainDay() > 0) {
                    CustomDialog.showDialogOneTextOneBtn(this, "이용권을 사용 중입니다.\n이용권을 모두 사용하신 후 가입해 주세요.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialog.mDialog.dismiss();
                        }
                    });
                } else {
                    // No days left and no active subscription, so the store purchase starts
                    // straight away.
                    billingManager.purchase(SUBSCRIPTION_SKUS[1]);
                }
            } else {
                CustomDialog.showDialogOneTextOneBtn(this, "이용권을 사용 중입니다.\n이용권을 모두 사용하신 후 가입해 주세요.", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();
                    }
                });
            }

        });


        //30
        fr30Days.setOnClickListener((v) -> {

            // Same flag check as the monthly tile, but remaining days do not block this one-time
            // pass. They only add a notice that days will be added to the current pass.
            if (!"Y".equals(App.userInfo.autoSettleSts) && !"Y".equals(App.userInfo.ishm)) {
                if (App.userInfo.getRemainDay() > 0) {
                    CustomDialog.showDialogOneTextOneBtn(this, "현재 이용하고 있는 이용권에 이용기간이 추가됩니다.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialog.mDialog.dismiss();
                            // The purchase starts only from the notice's button, after the dialog
                            // closes. Closing the dialog any other way buys nothing.
                            billingManager.purchase(INAPP_SKUS[0]);
                        }
                    });
                } else {
                    // With zero days left, INAPP_SKUS[0] is bought with no notice.
                    billingManager.purchase(INAPP_SKUS[0]);
                }
            } else {
                CustomDialog.showDialogOneTextOneBtn(this, "이용권을 사용 중입니다.\n이용권을 모두 사용하신 후 가입해 주세요.", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();
                    }
                });
            }

        });

        //365
        fr1Year.setOnClickListener((v) -> {
            // Same rules as the 30-day tile, applied to INAPP_SKUS[1].
            if (!"Y".equals(App.userInfo.autoSettleSts) && !"Y".equals(App.userInfo.ishm)) {
                if (App.userInfo.getRemainDay() > 0) {
                    CustomDialog.showDialogOneTextOneBtn(this, "현재 이용하고 있는 이용권에 이용기간이 추가됩니다.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialog.mDialog.dismiss();
                            billingManager.purchase(INAPP_SKUS[1]);
                        }
                    });
                } else {
                    billingManager.purchase(INAPP_SKUS[1]);
                }
            } else {
                CustomDialog.showDialogOneTextOneBtn(this, "이용권을 사용 중입니다.\n이용권을 모두 사용하신 후 가입해 주세요.", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();
                    }
                });
            }

        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Product ids passed to billingManager.purchase. The tiles pick them by index (fr30Days takes
     * 0, fr1Year takes 1), so reordering the array changes what each tile buys.
     */
    static final String[] INAPP_SKUS = new String[]{
            "30days_ticket",
            "1year_ticket",
            "3months_ticket"

    };
    /**
     * Index 1 is bought by frEveryMonth and index 2 by buyHyundai. Case 3001 compares against the
     * literal text of index 2 to set nOpt, so renaming that id means changing both places.
     */
    static final String[] SUBSCRIPTION_SKUS = new String[]{
            "tj_month",
            "tj_month_2023",
            "tj_car_month_2024"
    };

    /**
     * Closed at the end of purchasesUpdated if it is set.
     */
    private Dialog mDialog = null;


    /**
     * Called from onResume. On success it copies the first row into App.userInfo and saves each
     * field. onComplete then calls setUI so the tiles follow the stored state.
     */
    private void getProductInfo() {

        ApiClient apiClient = new ApiClient(this);
        String sessId = App.userInfo.getSessId();

        // Session id "10000" skips the request, so setUI is not reached through this method.
        if (sessId.equals("10000")) {
            return;
        }

        apiClient.getProductInfo(sessId, new ApiCallback() {

            @Override
            public void onComplete() {
                super.onComplete();
                setUI();
            }

            @Override
            public void onSuccess(ApiResult mApiResult) {
                final ArrayList<HashMap<String, String>> list = mApiResult.getResult(0);
                if (list.size() > 0) {
                    try {

                        App.userInfo.custNo = list.get(0).get("custNo");
                        App.userInfo.autoSettleSts = list.get(0).get("autoSettleSts");
                        App.userInfo.ishm = list.get(0).get("ishm");
                        // Same copy-and-save steps as the reset dialog: a blank remainDay leaves
                        // the previous number, which is then saved again as its decimal string.
                        if (!TextUtils.isEmpty(list.get(0).get("remainDay"))) {
                            App.userInfo.remainDay = Integer.valueOf(list.get(0).get("remainDay"));
                        }
                        App.userInfo.isinapp = list.get(0).get("isinapp");
                        App.userInfo.setUserInfo(PurchaseActivity.this, "custNo", App.userInfo.custNo);
                        App.userInfo.setUserInfo(PurchaseActivity.this, "autoSettleSts", App.userInfo.autoSettleSts);
                        App.userInfo.setIsHm(PurchaseActivity.this, "ishm", App.userInfo.ishm);
                        App.userInfo.setUserInfo(PurchaseActivity.this, "remainDay", Integer.toString(App.userInfo.remainDay));

                        App.userInfo.setUserInfo(PurchaseActivity.this, "isinapp", App.userInfo.isinapp);

                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult mApiResult, String status, String message) {
                App.showToast(message);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    /**
     * Order id of the last purchase handled by purchasesUpdated. It starts empty, so a first order
     * with a non-empty id is always sent. It lives only as long as this instance.
     */
    private String preOderId = "";

    /**
     * Callback from BillingManager.iBillingManager. On OK with a list, only the first purchase is
     * reported. USER_CANCELED and every other code only show a toast and make no server call.
     */
    @Override
    public void purchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            Purchase purchase = list.get(0);
            Date time = new Date(purchase.getPurchaseTime());
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
            String purchaseTime = format.format(time);
            // Skip a receipt already sent for the same order
            if (!TextUtils.equals(preOderId, purchase.getOrderId())) {
                // getSkus().get(0) sends only the purchase's first product id as prdId.
                sendInAppReceipt(purchase.getOrderId(), purchase.getSkus().get(0), purchaseTime);
            }
            // Recorded before the server replies. A repeat callback for the same order therefore
            // sends nothing, whether or not the first send succeeded.
            preOderId = purchase.getOrderId();

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            App.showToast("사용자에 의해 결제가 취소 되었습니다.");
        } else {
            App.showToast("결제가 취소 되었습니다.");
        }
        Log.d(TAG, "onPurchasesUpdated");
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }


    private CHandler mHandler;

    /**
     * Posts orderId, prdId and purchaseTime. A non-empty reply replaces the profile and pass
     * fields in App.userInfo, which saveUserInfo then stores, and code 997 triggers the redraw.
     */
    private void sendInAppReceipt(String orderId, String prdId, String purchaseTime) {
        if (apiClient == null) {
            apiClient = new ApiClient(this);
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("prdId", prdId);
        map.put("purchaseTime", purchaseTime);

        apiClient.sendInAppReceipt(map, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult mApiResult) {
                final ArrayList<HashMap<String, String>> list = mApiResult.getResult(0);
                if (list.size() > 0) {
                    try {
                        App.userInfo.custNo = list.get(0).get("custNo");
                        App.userInfo.nickName = list.get(0).get("nickName");
                        App.userInfo.custName = list.get(0).get("custName");
                        App.userInfo.custId = list.get(0).get("custId");
                        App.userInfo.phoneNum = list.get(0).get("phoneNum");
                        App.userInfo.emailAddr = list.get(0).get("emailAddr");

                        // Unlike getProductInfo, this has no blank check. A blank or missing
                        // remainDay throws NumberFormatException, which skips the remaining
                        // fields, the save and the redraw.
                        App.userInfo.remainDay = Integer.valueOf(list.get(0).get("remainDay"));

                        App.userInfo.ishm = list.get(0).get("ishm");
                        App.userInfo.autoSettleSts = list.get(0).get("autoSettleSts");
                        App.userInfo.isinapp = list.get(0).get("isinapp");

                        App.userInfo.saveUserInfo(PurchaseActivity.this);
                        // The redraw goes through mHandler rather than a direct setUI call; case
                        // 997 runs setUI.
                        mHandler.sendEmptyMessage(997);

                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult mApiResult, String status, String message) {
                App.showToast(message);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });

    }

    /**
     * str becomes autoSettleSts on the server. Case 3001 passes "Y" for a newly found
     * auto-renewing purchase and "N" when the store list is empty. nOpt is sent as its decimal
     * string, "0" or "1".
     */
    private void sendSubUpdate(String str, String orderId, String purchaseTime,int nOpt) {
        if (apiClient == null) {
            apiClient = new ApiClient(this);
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("purchaseTime", purchaseTime);
        map.put("autoSettleSts", str);
        map.put("nOpt",Integer.toString(nOpt));
        apiClient.sendSubUpdate(map, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult mApiResult) {
                final ArrayList<HashMap<String, String>> list = mApiResult.getResult(0);
                if (list.size() > 0) {
                    try {
                        App.userInfo.autoSettleSts = list.get(0).get("autoSettleSts");
                        App.userInfo.ishm = list.get(0).get("ishm");
                        // Again no blank check. If parsing fails, autoSettleSts and ishm are
                        // already changed in memory while the rest, and the save, are skipped.
                        App.userInfo.remainDay = Integer.valueOf(list.get(0).get("remainDay"));
                        App.userInfo.isinapp = list.get(0).get("isinapp");
                        App.userInfo.custNo = list.get(0).get("custNo");
                        App.userInfo.nickName = list.get(0).get("nickName");
                        App.userInfo.custName = list.get(0).get("custName");
                        App.userInfo.custId = list.get(0).get("custId");
                        App.userInfo.phoneNum = list.get(0).get("phoneNum");
                        App.userInfo.emailAddr = list.get(0).get("emailAddr");
                        App.userInfo.saveUserInfo(PurchaseActivity.this);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult mApiResult, String status, String message) {
                App.showToast(message);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });

    }

    /**
     * Sends the same request as sendSubUpdate without the nOpt key. Its success path leaves ishm
     * unchanged.
     */
    private void sendSubUpdate2(String str, String orderId, String purchaseTime) {
        if (apiClient == null) {
            apiClient = new ApiClient(this);
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("purchaseTime", purchaseTime);
        map.put("autoSettleSts", str);
        apiClient.sendSubUpdate(map, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult mApiResult) {
                final ArrayList<HashMap<String, String>> list = mApiResult.getResult(0);
                if (list.size() > 0) {
                    try {
                        App.userInfo.autoSettleSts = list.get(0).get("autoSettleSts");
                        App.userInfo.remainDay = Integer.valueOf(list.get(0).get("remainDay"));
                        App.userInfo.isinapp = list.get(0).get("isinapp");
                        App.userInfo.custNo = list.get(0).get("custNo");
                        App.userInfo.nickName = list.get(0).get("nickName");
                        App.userInfo.custName = list.get(0).get("custName");
                        App.userInfo.custId = list.get(0).get("custId");
                        App.userInfo.phoneNum = list.get(0).get("phoneNum");
                        App.userInfo.emailAddr = list.get(0).get("emailAddr");
                        App.userInfo.saveUserInfo(PurchaseActivity.this);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult mApiResult, String status, String message) {
                App.showToast(message);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });

    }


    /**
     * The context is used only for the client and saveUserInfo. Unlike getProductInfo, this method
     * saves all fields in one saveUserInfo call and never redraws.
     */
    private void getUserInfo(Context context) {

        ApiClient apiClient = new ApiClient(context);
        String sessId = App.userInfo.getSessId();

        if (sessId.equals("10000")) {
            return;
        }

        apiClient.getUserInfo(sessId, new ApiCallback() {

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult mApiResult) {
                final ArrayList<HashMap<String, String>> list = mApiResult.getResult(0);
                if (list.size() > 0) {
                    try {
                        App.userInfo.custId = list.get(0).get("custId");
                        App.userInfo.nickName = list.get(0).get("nickName");
                        App.userInfo.custName = list.get(0).get("custName");
                        App.userInfo.emailAddr = list.get(0).get("emailAddr");
                        App.userInfo.phoneNum = list.get(0).get("phoneNum");
                        App.userInfo.custNo = list.get(0).get("custNo");
                        App.userInfo.autoSettleSts = list.get(0).get("autoSettleSts");
                        App.userInfo.ishm = list.get(0).get("ishm");
                        if (!TextUtils.isEmpty(list.get(0).get("remainDay"))) {
                            App.userInfo.remainDay = Integer.valueOf(list.get(0).get("remainDay"));
                        }
                        App.userInfo.isinapp = list.get(0).get("isinapp");
                        App.userInfo.saveUserInfo(context);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult mApiResult, String status, String message) {
                App.showToast(message);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    /**
     * Reads only App.userInfo, so it must run after those fields are updated. tvUnsubscribe is
     * hidden first and shown again only for a monthly plan.
     */
    private void setUI() {
        tvUnsubscribe.setVisibility(View.INVISIBLE);

        if (App.userInfo.isCommerseUser()) {
            frUsed.setVisibility(View.VISIBLE);
            frNoUsed.setVisibility(View.GONE);
            // Either flag at "Y" counts as a monthly plan. The equals calls on the getter results
            // need those getters to return non-null values.
            if (App.userInfo.getAutoSettleSts().equals("Y") || App.userInfo.getIsHm().equals("Y")) {
                tvProduct.setText("월정액");
                tvUnsubscribe.setVisibility(View.VISIBLE);
                tvUnsubscribe.setPaintFlags(tvUnsubscribe.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                // ivUsed and tvUsed are looked up here when needed rather than in initViews. Only
                // ishm "Y" changes their icon and text.
                if (App.userInfo.getIsHm().equals("Y")) {
                    ImageView ivUsed = (ImageView) findViewById(R.id.ivUsed);
                    TextView tvUsed = (TextView) findViewById(R.id.tvUsed);
                    ivUsed.setBackgroundResource(R.drawable.ic_shop_hyundai_2);
                    tvUsed.setText("현대차 월정액 사용 중입니다.");
                }
            } else {
                // Example: a remainDay of 12 shows "12" followed by the days-left suffix.
                tvProduct.setText(Integer.toString(App.userInfo.getRemainDay()) + "일 남음");


            }
        } else {
            frUsed.setVisibility(View.GONE);
            frNoUsed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two-button dialog. The first button closes it and starts SUBSCRIPTION_SKUS[2]. The second
     * opens a help page in WebViewActivity and leaves the dialog open, so the user can still buy
     * on return.
     */
    private void buyHyundai() {
        CustomDialog.showDialogOneText(this, "본 이용권은 현대자동차 전용 상품입니다.\n매월 자동결제로 서비스 이용이 가능합니다.","이용권 구매",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.mDialog.dismiss();
                billingManager.purchase(SUBSCRIPTION_SKUS[2]);
            }
        },"이용 가능 차량 확인",new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                WebViewActivity.startActivity(PurchaseActivity.this,"https://www.songapp.example/faq.jsp?seq=16","","이용 가능 차량",true);
            }
        });
    }


}
