// Stand-in for Google Play Billing (no store here): a billing client that answers unpaid. It connects, offers the
// products asked for, has no purchases and no history, and a purchase flow ends with ITEM_UNAVAILABLE (the app then
// says the payment was cancelled). Only tests switch it to paid (BillingClient.paid): then a purchase flow goes
// through, and the purchases (kept in this process) are queried, acknowledged and consumed as in the store.
// Every answer reaches its listener on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class BillingClient {

    /** Set by tests only (nothing outside src/test sets it): true makes purchases go through. */
    public static boolean paid = false;

    /** The purchases made in this process while paid and not consumed, and all of them (the history). */
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this; // purchases here are never pending
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        connected = true;
        synchronized (owned) {
            if (!paid) { // an unpaid device holds no purchases
                owned.clear();
                history.clear();
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final BillingResult result = result(BillingResponseCode.OK);
        final List<SkuDetails> details = new ArrayList<>();
        if (connected) for (String sku : params.skus) details.add(new SkuDetails(sku, params.type));
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onSkuDetailsResponse(result, details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result = result(paid ? BillingResponseCode.OK : BillingResponseCode.ITEM_UNAVAILABLE);
        List<Purchase> bought = null;
        if (result.getResponseCode() == BillingResponseCode.OK) {
            Random r = new Random();
            Purchase p = new Purchase(String.format("GPA.%04d-%04d-%04d-%05d", r.nextInt(10000), r.nextInt(10000),
                    r.nextInt(10000), r.nextInt(100000)), System.currentTimeMillis(), UUID.randomUUID().toString(),
                    params.skuDetails.getSku(), params.skuDetails.type);
            synchronized (owned) {
                owned.add(p);
                history.add(p);
            }
            bought = Collections.singletonList(p);
        }
        final List<Purchase> purchases = bought;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return result;
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener l) {
        final BillingResult result = result(BillingResponseCode.OK);
        final List<Purchase> purchases = ofType(owned, skuType);
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onQueryPurchasesResponse(result, purchases);
            }
        });
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener l) {
        final BillingResult result = result(BillingResponseCode.OK);
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase p : ofType(history, skuType)) records.add(new PurchaseHistoryRecord(p.getSkus(), p.getPurchaseTime()));
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onPurchaseHistoryResponse(result, records);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        Purchase p = find(params.purchaseToken);
        if (p != null) p.acknowledged = true;
        final BillingResult result = result(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        Purchase p = find(params.purchaseToken);
        synchronized (owned) {
            owned.remove(p);
        }
        final BillingResult result = result(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    private BillingResult result(int code) {
        return new BillingResult(connected ? code : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /** The purchases of the type in the list, none when unpaid or not connected. */
    private List<Purchase> ofType(List<Purchase> list, String skuType) {
        List<Purchase> found = new ArrayList<>();
        synchronized (owned) {
            for (Purchase p : list) if (paid && connected && p.type.equals(skuType)) found.add(p);
        }
        return found;
    }

    private Purchase find(String purchaseToken) {
        synchronized (owned) {
            for (Purchase p : owned) if (connected && p.getPurchaseToken().equals(purchaseToken)) return p;
        }
        return null;
    }
}
