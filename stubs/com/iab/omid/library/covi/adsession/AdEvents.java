// Stand-in for the OM SDK partner build (ad measurement): a no-op, with only what kr.co.dorlaro.coviadsdk calls.
package com.iab.omid.library.covi.adsession;

import com.iab.omid.library.covi.adsession.media.VastProperties;

public final class AdEvents {
    private AdEvents() {}

    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents();
    }

    public void loaded(VastProperties vastProperties) {}

    public void impressionOccurred() {}
}
