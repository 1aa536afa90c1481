// Stand-in for the OM SDK partner build (ad measurement): a no-op, with only what kr.co.dorlaro.coviadsdk calls.
package com.iab.omid.library.covi.adsession.media;

public enum Position { STANDALONE }
