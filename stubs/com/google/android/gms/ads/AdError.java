// Stand-in for the Google Mobile Ads SDK (no ad service here; no ad is filled): why an ad failed.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
