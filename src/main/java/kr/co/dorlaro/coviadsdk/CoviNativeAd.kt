/*
 * Loads one native ad by first fetching a JSON config for the configured type, pcode and dty, then
 * requesting and parsing a VAST document through VastDocument. The config can name a vendor that
 * forwards to a second VAST URL, and a passback URL to try once if the first document fails.
 * loadAd starts the chain, loadVast applies the config rules, and requestVast handles a single
 * document with no fallback. Results reach the caller only through LoadListener, and most are
 * posted to the main looper because the network callbacks run on background threads.
 */
package kr.co.dorlaro.coviadsdk

import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.util.concurrent.TimeUnit
import kr.co.dorlaro.coviadsdk.vast.VastDocument
import kr.co.dorlaro.coviadsdk.vast.model.VastAd
import kr.co.dorlaro.coviadsdk.vast.model.VastAdError
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import zaltanex.zillersong.mobile.activity.Config.ConfigApp

/**
 *
 * # Description
 * Covi Native Ad SDK Ad object
 *
 * @param coviConfig
 */
class CoviNativeAd(
    private val coviConfig: CoviConfig,
) {

    /**
     * The config request uses a 5 second connect timeout and 3 second read and write timeouts; the
     * VAST requests are made by VastDocument.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(3, TimeUnit.SECONDS)
        .writeTimeout(3, TimeUnit.SECONDS)
        .build()

    /**
     * Build Config URL
     *
     * @return Config URL
     */
    private fun buildConfigUrl(): String {
        // The host is chosen from coviConfig.type: dev and stage share one endpoint and prod has
        // its own. Any other type throws CoviException synchronously inside loadAd, before any
        // request is sent, and the chosen URL is passed through ConfigApp.host.
        var configUrl = ConfigApp.host(when (coviConfig.type) {
            "dev", "stage" -> {
                "https://vast-dev.adsdk.example/vast-cfg/config"
            }
            "prod" -> {
                "https://vast-cfg.adsdk.example/vast/config"
            }
            else -> {
                throw CoviException("type에 정의되지 않은 값을 설정했습니다.")
            }
        })
        // Values are concatenated as given, with no encoding, e.g. type prod, pcode p1 and dty d1
        // give ?type=prod&pcode=p1&version=…&dty=d1.
        configUrl += "?type=" + coviConfig.type
        configUrl += "&pcode=" + coviConfig.pcode
        configUrl += "&version=" + Constants.COVI_VAST_CONFIG_VERSION
        configUrl += "&dty=" + coviConfig.dty

        return configUrl
    }

    /**
     * Get Default VAST Url
     *
     * @return VAST Url
     */
    private fun getDefaultVastUrl(): String = ConfigApp.host(when (coviConfig.type) {
        "dev" -> {
            "https://vast-dev.adsdk.example/vast/vast"
        }
        "stage" -> {
            "https://vast-dev.adsdk.example/vast/vast"
        }
        "prod" -> {
            "https://vast.adsdk.example/vast/vast"
        }
        else -> {
            // In loadAd's config path, buildConfigUrl has already rejected unknown types, so this
            // branch cannot be reached from those callbacks.
            throw CoviException("type에 정의되지 않은 값을 설정했습니다.")
        }
    })

    // --------------------------------------------------------------------------------

    /**
     *
     * # Description
     * When you first load an Ad, the VAST document is loaded and registered in the VastAd object.
     *
     * @param loadListener
     * @param extVastUrl Optional Vast Url
     */
    fun loadAd(loadListener: LoadListener, extVastUrl: String? = null) {
        // An explicit URL skips the config request, so no vendor forwarding or passback is tried.
        if (extVastUrl != null) {
            requestVast(loadListener, VastDocument(coviConfig, extVastUrl))
            return
        }

        val request = Request.Builder()
            .url(buildConfigUrl())
            .build()

        // enqueue returns at once, and the callbacks run on an OkHttp background thread.
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every exit, including the early returns below.
                response.use {
                    // A non-2xx config response is not reported as a failure; the default VAST URL
                    // for the type is requested instead, without passback.
                    if (!response.isSuccessful) {
                        requestVast(loadListener, VastDocument(coviConfig, getDefaultVastUrl()))
                        return
                    }

                    // A missing body or invalid JSON becomes an E999 failure, and the return
                    // leaves onResponse because runCatching and getOrElse are inline.
                    val configObject = runCatching { JSONObject(response.body()!!.string()) }.getOrElse { e ->
                        val adError = VastAdError("E999", "기타 오류 : $e")
                        Handler(Looper.getMainLooper()).post {
                            loadListener.onLoadFailure(adError)
                        }
                        return
                    }
                    // This is still on the OkHttp thread, so loadVast posts its own results.
                    loadVast(loadListener, configObject)
                }
            }

            // Unlike a non-2xx response, a transport failure such as a timeout does not fall back
            // to the default VAST URL.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                val adError = VastAdError("E999", "기타 오류 : $e")
                Handler(Looper.getMainLooper()).post {
                    loadListener.onLoadFailure(adError)
                }
            }
        })
    }

    /**
     * Load VAST document
     *
     * @param loadListener Load completion listener
     * @param configObject VAST document url info
     */
    private fun loadVast(loadListener: LoadListener, configObject: JSONObject) {
        // A missing or non-http value falls back to the default VAST URL, while a missing passback
        // URL becomes empty, which turns passback off at the isNotBlank check.
        val vastUrl = getUrl(configObject, "vastUrl", getDefaultVastUrl())
        // Only index 1 of each source array is used, and only when the array has exactly two
        // elements.
        val vastSource = getJSONArray(configObject, "vastSource")
        val vastPassbackSource = getJSONArray(configObject, "vastPassbackSource")
        val passbackUrl = getUrl(configObject, "vastPassbackUrl", "")

        VastDocument(coviConfig, vastUrl).requestVast(object : VastDocument.ParsingListener {
            override fun onParsingComplete(vastAd: VastAd) {
                // E000 is the success code; any other code goes to the passback branch.
                if (vastAd.adError.errorCode == "E000") {
                    // Example: with vastSource ["a","v1"] and a parsed vendor named v1,
                    // vendor.body is requested as a new VAST URL, one hop only, with no further
                    // vendor or passback check.
                    if (vastSource.length() == 2 && vastSource.get(1) == vastAd.vendor.name) {
                        val passbackVastDocument = VastDocument(coviConfig, vastAd.vendor.body)
                        requestVast(loadListener, passbackVastDocument)

                        return
                    }

                    // The request fields are stamped on the main thread just before onLoadSuccess.
                    Handler(Looper.getMainLooper()).post {
                        vastAd.reqType = coviConfig.type
                        vastAd.reqPcode = coviConfig.pcode
                        vastAd.reqDty = coviConfig.dty

                        loadListener.onLoadSuccess(vastAd)
                    }

                    return
                } else {
                    // Passback is tried once, and if it fails, its own error is reported rather
                    // than the first one.
                    if (passbackUrl.isNotBlank()) {
                        VastDocument(coviConfig, passbackUrl).requestVast(object : VastDocument.ParsingListener {
                            override fun onParsingComplete(vastAd: VastAd) {
                                if (vastAd.adError.errorCode == "E000") {
                                    // This is the same vendor forwarding rule as the first
                                    // attempt, using vastPassbackSource.
                                    if (vastPassbackSource.length() == 2 && vastPassbackSource.get(1) == vastAd.vendor.name) {
                                        val passbackVastDocument = VastDocument(coviConfig, vastAd.vendor.body)
                                        requestVast(loadListener, passbackVastDocument)

                                        return
                                    }

                                    Handler(Looper.getMainLooper()).post {
                                        vastAd.reqType = coviConfig.type
                                        vastAd.reqPcode = coviConfig.pcode
                                        vastAd.reqDty = coviConfig.dty

                                        loadListener.onLoadSuccess(vastAd)
                                    }

                                    return
                                } else {
                                    Handler(Looper.getMainLooper()).post {
                                        loadListener.onLoadFailure(vastAd.adError)
                                    }
                                }
                            }

                            override fun onFailure(e: IOException) {
                                val adError = VastAdError("E999", "기타 오류 : $e")

                                Handler(Looper.getMainLooper()).post {
                                    loadListener.onLoadFailure(adError)
                                }
                            }
                        })
                    } else {
                        // With no passback URL, the first document's error is reported.
                        Handler(Looper.getMainLooper()).post {
                            loadListener.onLoadFailure(vastAd.adError)
                        }
                    }
                }
            }

            // An I/O failure on the first VAST request is reported as E999, without trying
            // passback.
            override fun onFailure(e: IOException) {
                val adError = VastAdError("E999", "기타 오류 : $e")

                Handler(Looper.getMainLooper()).post {
                    loadListener.onLoadFailure(adError)
                }
            }
        })
    }

    /**
     * Request VAST document
     *
     * @param loadListener
     * @param vastDocument
     */
    internal fun requestVast(loadListener: LoadListener, vastDocument: VastDocument) {
        // A single document is requested with no vendor forwarding or passback, and E000 means
        // success.
        vastDocument.requestVast(object : VastDocument.ParsingListener {
            override fun onParsingComplete(vastAd: VastAd) {
                Handler(Looper.getMainLooper()).post {
                    if (vastAd.adError.errorCode == "E000") {
                        vastAd.reqType = coviConfig.type
                        vastAd.reqPcode = coviConfig.pcode
                        vastAd.reqDty = coviConfig.dty

                        loadListener.onLoadSuccess(vastAd)
                    } else {
                        loadListener.onLoadFailure(vastAd.adError)
                    }
                }
            }

            // Unlike onParsingComplete, this calls the listener directly without posting to the
            // main looper.
            override fun onFailure(e: IOException) {
                val adError = VastAdError("E999", "기타 오류 : $e")
                loadListener.onLoadFailure(adError)
            }
        })
    }

    // --------------------------------------------------------------------------------
    // Helper Methods

    private fun getUrl(configObject: JSONObject, key: String, defaultUrl: String): String {
        // optString yields an empty string for a missing key, and contains accepts a scheme
        // anywhere in the value, not only at its start.
        val url = configObject.optString(key)

        return if (url.contains("http://") || url.contains("https://")) {
            url
        } else {
            defaultUrl
        }
    }

    /**
     * Reads [key] as an array; a single non-array value becomes a one-element array,
     * a missing key an empty one.
     */
    private fun getJSONArray(configObject: JSONObject, key: String): JSONArray {
        var jsonArray = JSONArray()

        // get throws only when the key is absent, which leaves the empty array.
        runCatching { configObject.get(key) }.onSuccess {
            val result = runCatching { configObject.getJSONArray(key) }
            if (result.isSuccess) {
                jsonArray = result.getOrThrow()
            }
            // A non-array value is read with getString and stored as the only element, e.g.
            // "vastSource": "v1" becomes ["v1"].
            if (result.exceptionOrNull() != null) {
                jsonArray.put(configObject.getString(key))
            }
        }

        return jsonArray
    }

    /**
     * A missing key gives an empty object, and a non-object value is wrapped under the same key,
     * e.g. 5 becomes {key: 5}.
     */
    private fun getJSONObject(configObject: JSONObject, key: String): JSONObject = when (val value = configObject.opt(key)) {
        null -> JSONObject()
        is JSONObject -> value
        else -> JSONObject().put(key, value)
    }

    /**
     * associateWith keeps the key order returned by keys(), and each value is read with getString.
     */
    private fun jsonObjectToStringMap(jsonObject: JSONObject): Map<String, String> =
        jsonObject.keys().asSequence().associateWith { jsonObject.getString(it) }

    // --------------------------------------------------------------------------------

    /**
     *
     * # Description
     * AD Response Processing Listener
     */
    interface LoadListener {
        /**
         * The ad passed here already carries reqType, reqPcode and reqDty from coviConfig.
         */
        fun onLoadSuccess(vastAd: VastAd)
        /**
         * E999 marks transport or config-parse failures; other codes come from the parsed VastAd.
         */
        fun onLoadFailure(adError: VastAdError)
    }
}
