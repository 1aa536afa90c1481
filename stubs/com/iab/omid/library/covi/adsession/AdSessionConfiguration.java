// Stand-in for the OM SDK partner build (ad measurement): a no-op, with only what kr.co.dorlaro.coviadsdk calls.
package com.iab.omid.library.covi.adsession;

public final class AdSessionConfiguration {
    private AdSessionConfiguration() {}

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        return new AdSessionConfiguration();
    }
}
