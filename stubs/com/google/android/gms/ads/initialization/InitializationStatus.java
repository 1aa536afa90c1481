// Stand-in for the Google Mobile Ads SDK (no ad service here; no ad is filled): the state the SDK
// reached in initialization (it holds no ad network adapters).
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
