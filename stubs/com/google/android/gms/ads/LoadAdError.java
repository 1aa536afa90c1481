// Stand-in for the Google Mobile Ads SDK (no ad service here; no ad is filled): why an ad failed to load.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
