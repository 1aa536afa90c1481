// Stand-in for the Google Mobile Ads SDK (no ad service here; no ad is filled): a reward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
}
