// Stand-in for the OM SDK partner build (ad measurement): a no-op, with only what kr.co.dorlaro.coviadsdk calls.
package com.iab.omid.library.covi.adsession;

public final class Partner {
    private Partner() {}

    public static Partner createPartner(String name, String version) {
        return new Partner();
    }
}
