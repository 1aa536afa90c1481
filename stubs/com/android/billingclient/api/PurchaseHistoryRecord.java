// Stand-in for Google Play Billing (no store here; see BillingClient): a past purchase.
package com.android.billingclient.api;

import java.util.ArrayList;

public final class PurchaseHistoryRecord {
    private final ArrayList<String> skus;
    private final long purchaseTime;

    PurchaseHistoryRecord(ArrayList<String> skus, long purchaseTime) {
        this.skus = skus;
        this.purchaseTime = purchaseTime;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
