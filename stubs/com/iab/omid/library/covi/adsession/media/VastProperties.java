// Stand-in for the OM SDK partner build (ad measurement): a no-op, with only what kr.co.dorlaro.coviadsdk calls.
package com.iab.omid.library.covi.adsession.media;

public final class VastProperties {
    private final boolean isAutoPlay;
    private final Position position;

    private VastProperties(boolean isAutoPlay, Position position) {
        this.isAutoPlay = isAutoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean isAutoPlay, Position position) {
        return new VastProperties(isAutoPlay, position);
    }

    @Override
    public String toString() {
        return "VastProperties(isAutoPlay=" + isAutoPlay + ", position=" + position + ")";
    }
}
