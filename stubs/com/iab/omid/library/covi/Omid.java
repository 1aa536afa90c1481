// Stand-in for the OM SDK partner build (ad measurement): a no-op, with only what kr.co.dorlaro.coviadsdk calls.
package com.iab.omid.library.covi;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {}

    public static void activate(Context context) {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
