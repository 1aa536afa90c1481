/*
 * Wraps a Play Billing client owned by one activity. The constructor builds the client with this
 * object as the purchase listener and connects; on success it loads in-app product details and
 * then, chained after them, subscription details into one shared list, and it sends message 3002
 * to the handler after setup whatever the outcome. A purchase call launches the billing flow, and
 * its result comes back through onPurchasesUpdated, which acknowledges auto-renewing purchases,
 * consumes other completed ones and forwards everything to a PurchaseActivity.
 * requestPurchasesList fills listPurchase with owned in-app and then subscription purchases and
 * sends message 3001 once both queries have returned, so getPurchaseList should be read after that
 * message.
 */
package zaltanex.zillersong.mobile.activity.billing;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zaltanex.zillersong.mobile.activity.Activity.PurchaseActivity;
import zaltanex.zillersong.mobile.activity.Util.CHandler;

public class BillingManager implements PurchasesUpdatedListener {
    final String TAG = "IN-APP-BILLING";
    // 앱에서 사용할 상품 id 명 목록
    static final String[] INAPP_SKUS = {"30days_ticket","1year_ticket","3months_ticket"};
    /**
     * Subscription ids, queried with type SUBS; both detail queries read only indexes 0 to 2 of
     * their arrays, so each array needs at least three entries.
     */
    static final String[] SUBSCRIPTION_SKUS = {"tj_month","tj_month_2023","tj_car_month_2024"};
    private Activity mActivity;
    private BillingClient mBillingClient;
    /**
     * In-app details first, followed by subscription details; purchase(String) searches this list.
     */
    private List<SkuDetails> mSkuDetailList;
    private ConsumeResponseListener mConsumResLinstner;
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    /**
     * Static, so every instance shares it and each constructor overwrites it; messages from older
     * managers go to the newest handler.
     */
    private static CHandler mHandler;
    private List<Purchase> listPurchase;


    public enum connectStatusTypes {waiting, connected, fail, disconnected}
    /**
     * Stays waiting until the first setup callback arrives.
     */
    private connectStatusTypes connectStatus = connectStatusTypes.waiting;

    public BillingManager(Activity activity, CHandler handler) {
        this.mActivity = activity;
        BillingManager.mHandler = handler;
        Log.d("IN-APP-BILLING", "결제 매니저 초기화 중.....");

        // setListener(this) sends every purchase result to onPurchasesUpdated; the library's
        // builder requires pending purchases to be enabled before build.
        mBillingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(this).build();

        // The connection is asynchronous, so product details are not available when the
        // constructor returns.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connectStatus = connectStatusTypes.connected;
                    Log.d("IN-APP-BILLING", "구글 결제 서버 접속에 성공하였습니다.");
                    // Starts the chain: the in-app query, whose success callback then starts the
                    // subscription query.
                    getSkuDetailListInApp();
                } else {
                    connectStatus = connectStatusTypes.fail;
                    Log.d("IN-APP-BILLING", "구글 결제 서버 접속에 실패하였습니다.\n" + "오류코드 : " + billingResult.getResponseCode());
                }
                // Sent after both success and failure, but not on a later disconnect.
                mHandler.sendEmptyMessage(3002);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only records the status; no reconnect is attempted and the handler
                // is not told.
                connectStatus = connectStatusTypes.disconnected;
                Log.d("IN-APP-BILLING", "구글 결제 서버와 접속이 끊어졌습니다.");
            }
        });

        // 소모성 상품의 결제 처리를 하는 결과를 수신할 리스너와 영수증 확인 처리 결과를 수신할 리스너를 생성한다.
        mConsumResLinstner = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("IN-APP-BILLING", "상품을 성공적으로 소모하였습니다.");
                } else {
                    Log.d("IN-APP-BILLING", "상품 소모에 실패하였습니다.\n" + "오류코드 : " + billingResult.getResponseCode());
                }
            }
        };
        // Acknowledgement results are received but ignored.
        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

            }
        };
    }

    public void getSkuDetailListInApp() {
        List<String> skuList = new ArrayList<>();
        skuList.add(INAPP_SKUS[0]);
        skuList.add(INAPP_SKUS[1]);
        skuList.add(INAPP_SKUS[2]);

        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList == null) {
                                Log.d("IN-APP-BILLING", "상품 정보가 존재하지 않습니다");
                                return;
                            }
                            Log.d("IN-APP-BILLING", "응답 받은 데이터 숫자 : " + skuDetailsList.size());

                            // The list is reused and cleared, so reloading does not duplicate
                            // entries.
                            if(mSkuDetailList == null)
                                mSkuDetailList = new ArrayList<SkuDetails>();
                            else
                                mSkuDetailList.clear();

                            for (int i=0; i<skuDetailsList.size(); i++) {
                                SkuDetails skuDetails = skuDetailsList.get(i);
                                mSkuDetailList.add(skuDetails);
                                Log.d("IN-APP-BILLING", skuDetails.getSku() + " : " + skuDetails.getTitle() + " , " + skuDetails.getPrice());
                                Log.d("IN-APP-BILLING", skuDetails.getOriginalJson());
                            }

                            // Subscription details are requested only after the in-app query
                            // succeeds with a non-null list, so they always come after the in-app
                            // entries.
                            getSkuDetailListSub();
                        } else {
                            Log.d("IN-APP-BILLING", "상품 정보 수신 오류, 코드 : " + billingResult.getResponseCode());
                        }
                    }
                });
    }
    public void getSkuDetailListSub() {
        List<String> skuList = new ArrayList<>();
        skuList.add(SUBSCRIPTION_SKUS[0]);
        skuList.add(SUBSCRIPTION_SKUS[1]);
        skuList.add(SUBSCRIPTION_SKUS[2]);

        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList == null) {
                                Log.d("IN-APP-BILLING", "상품 정보가 존재하지 않습니다");
                                return;
                            }
                            Log.d("IN-APP-BILLING", "응답 받은 데이터 숫자 : " + skuDetailsList.size());
                            for (int i=0; i<skuDetailsList.size(); i++) {
                                SkuDetails skuDetails = skuDetailsList.get(i);
                                // Appends without clearing, relying on the in-app callback to have
                                // set up and cleared the list.
                                mSkuDetailList.add(skuDetails);
                                Log.d("IN-APP-BILLING", skuDetails.getSku() + " : " + skuDetails.getTitle() + " , " + skuDetails.getPrice());
                                Log.d("IN-APP-BILLING", skuDetails.getOriginalJson());
                            }

                        } else {
                            Log.d("IN-APP-BILLING", "상품 정보 수신 오류, 코드 : " + billingResult.getResponseCode());
                        }
                    }
                });
    }

    /**
     * Linear search by product id; when no detail matches, no flow is launched and nothing is
     * reported.
     */
    public void purchase(String productId) {
        SkuDetails skuDetails = null;
        for(SkuDetails details : mSkuDetailList) {
            if(details.getSku().equals(productId)) {
                skuDetails = details;
                break;
            }
        }
        if(skuDetails != null){
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            mBillingClient.launchBillingFlow(mActivity, flowParams);
        }
    }   //purchase..
    /**
     * Returns launchBillingFlow's response code, which is OK when the purchase screen was shown;
     * the final result still arrives through onPurchasesUpdated.
     */
    public int purchase(SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult responseCode = mBillingClient.launchBillingFlow(mActivity, flowParams);
        return responseCode.getResponseCode();
    }   //purchase..

    @Override
    public void onPurchasesUpdated(
            BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // purchases may be null even when the call succeeds, so both conditions are checked.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {

            Log.d(TAG, "결제에 성공했으며, 아래에 구매한 상품들이 나열될 것입니다");
            for (Purchase purchase : purchases) {
                Log.d(TAG, "결제에 대해 응답 받은 데이터 : " + purchase.getSkus());

                //자동갱신이면 acknowledge
                if (purchase.isAutoRenewing() && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams aboutPurchase = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                        mBillingClient.acknowledgePurchase(aboutPurchase, acknowledgePurchaseResponseListener);
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    //소모성 상품이므로 소모한다.
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // Consuming lets the same one-time product be bought again; the outcome is
                    // only logged by mConsumResLinstner.
                    mBillingClient.consumeAsync(consumeParams, mConsumResLinstner);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "사용자에 의해 결제가 취소 되었습니다.");
        } else {
            Log.d(TAG, "결제가 취소 되었습니다.");
        }

        //PurchaseActivity 에서 결과 처리하려는 용도..
        if (this.mActivity instanceof PurchaseActivity) {
            iBillingManager manager = (iBillingManager) this.mActivity;
            if (manager != null)
                manager.purchasesUpdated(billingResult, purchases);
        }
    }

    /**
     * Logs the SKUs of earlier in-app purchases; nothing from this query is stored.
     */
    private void queryPurchasedHistoryAsync() {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList.size() !=0){
                    for(int i=0; i<purchaseHistoryRecordList.size(); i++) {
                        Log.d("IN-APP-BILLING", "Previous Purchase Item : "+ purchaseHistoryRecordList.get(i).getSkus());
                        Date date = new Date(purchaseHistoryRecordList.get(i).getPurchaseTime());
                    }
                }
            }
        });
    }

    public void requestPurchasesList()
    {
        // The list is cleared at once and refilled asynchronously, so reading it before message
        // 3001 can give an empty or partial result.
        if(listPurchase == null) {
            listPurchase = new ArrayList<Purchase>();
        }
        listPurchase.clear();
        queryPurchasedHistoryAsync();
        // The subscription query is nested inside the in-app callback, so purchases are added
        // in-app first and 3001 is sent only once, after both have returned.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                listPurchase.addAll(purchases);
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        listPurchase.addAll(purchases);
                        if (purchases.size() > 0) {
                            Date date = new Date(purchases.get(0).getPurchaseTime());
                        }

                        mHandler.sendEmptyMessage(3001);
                    }
                });
            }
        });
    }
    public List<Purchase> getPurchaseList()
    {
        // Returns the same list the queries fill, not a copy.
        return listPurchase;
    }

    public void releaseBillingClient()
    {
        // Closes the connection opened in the constructor.
        mBillingClient.endConnection();
    }

    /**
     * Implemented by the purchasing activity to receive every result passed to onPurchasesUpdated.
     */
    public interface iBillingManager {
        void purchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases);
    }
}
