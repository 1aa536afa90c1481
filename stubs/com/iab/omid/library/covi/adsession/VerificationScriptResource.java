// Stand-in for the OM SDK partner build (ad measurement): a no-op, with only what kr.co.dorlaro.coviadsdk calls.
package com.iab.omid.library.covi.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    private VerificationScriptResource() {}

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL resourceUrl, String verificationParameters) {
        return new VerificationScriptResource();
    }
}
