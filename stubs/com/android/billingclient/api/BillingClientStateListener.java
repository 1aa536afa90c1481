// Stand-in for Google Play Billing (no store here; see BillingClient): what a connection reports.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
