// Stand-in for Google Play Billing (no store here; see BillingClient): a purchase (made only when a
// test has switched billing to paid). A subscription renews itself; a one-time product does not.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String orderId;
    private final long purchaseTime;
    private final String purchaseToken;
    private final String sku;
    final String type;
    boolean acknowledged;

    Purchase(String orderId, long purchaseTime, String purchaseToken, String sku, String type) {
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.sku = sku;
        this.type = type;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    public List<String> getProducts() {
        return getSkus();
    }

    public boolean isAutoRenewing() {
        return BillingClient.SkuType.SUBS.equals(type);
    }

    /** Purchases here are never pending. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
