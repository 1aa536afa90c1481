// Stand-in for the Google Mobile Ads SDK (no ad service here; no ad is filled): the end of initialization.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
