/*
 * Builds an Open Measurement session for a video ad that the app renders natively. The session is
 * measured by the one verification script named in the VAST ad. getNativeAdSession activates the
 * SDK on its first use and reads the measurement JavaScript from a raw resource. It wraps the ad's
 * vendor, script URL and parameters as the only script resource and joins them with the partner
 * into a native context. Nothing is started or cached here: each call returns a new session.
 */
package kr.co.dorlaro.coviadsdk.iab

import android.content.Context
import com.iab.omid.library.covi.Omid
import com.iab.omid.library.covi.adsession.AdSession
import com.iab.omid.library.covi.adsession.AdSessionConfiguration
import com.iab.omid.library.covi.adsession.AdSessionContext
import com.iab.omid.library.covi.adsession.CreativeType
import com.iab.omid.library.covi.adsession.ImpressionType
import com.iab.omid.library.covi.adsession.Owner
import com.iab.omid.library.covi.adsession.Partner
import com.iab.omid.library.covi.adsession.VerificationScriptResource
import java.net.MalformedURLException
import java.net.URL
import kr.co.dorlaro.coviadsdk.Constants
import kr.co.dorlaro.coviadsdk.R
import kr.co.dorlaro.coviadsdk.vast.model.VastAd

/**
 * OMSDK 네이티브 비디오 광고 세션 생성
 */
object AdSessionUtil {
    /**
     * This is passed to OMSDK as the partner's version, beside Constants.IAB_PARTNER_NAME.
     */
    private const val SDK_VERSION = "1.1.12"

    /**
     * Activates OMSDK once, then builds a native session for the ad's verification script. The
     * player sends every ad and media event itself (both owners NATIVE).
     *
     * @throws MalformedURLException when the verification script URL is not a URL
     */
    @Throws(MalformedURLException::class)
    fun getNativeAdSession(
        context: Context,
        customReferenceData: String,
        creativeType: CreativeType,
        verification: VastAd.Verification
    ): AdSession {
        if (!Omid.isActive()) {
            // Passing the application context means the SDK is not activated with a short-lived
            // Activity.
            Omid.activate(context.applicationContext)
        }

        val partner = Partner.createPartner(Constants.IAB_PARTNER_NAME, SDK_VERSION)
        // The whole raw file is read as text on the calling thread, and use closes it even if
        // reading throws.
        val omidJs = context.resources.openRawResource(R.raw.omsdk_v1).bufferedReader().use { it.readText() }
        // URL() throws MalformedURLException for an empty or malformed javascriptResourceUrl, and
        // that exception leaves this method before any session exists.
        val verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(
            verification.vendor,
            URL(verification.javascriptResourceUrl),
            verification.verificationParameters
        )
        val adSessionContext = AdSessionContext.createNativeAdSessionContext(
            partner, omidJs, listOf(verificationScriptResource), null, customReferenceData
        )
        // BEGIN_TO_RENDER counts the impression when rendering begins, and false leaves the
        // verification scripts unisolated.
        val adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
            creativeType, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NATIVE, false
        )

        return AdSession.createAdSession(adSessionConfiguration, adSessionContext)
    }
}
