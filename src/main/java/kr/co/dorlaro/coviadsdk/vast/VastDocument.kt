package kr.co.dorlaro.coviadsdk.vast

import java.io.IOException
import java.util.concurrent.TimeUnit
import kr.co.dorlaro.coviadsdk.CoviConfig
import kr.co.dorlaro.coviadsdk.CoviException
import kr.co.dorlaro.coviadsdk.VastParser
import kr.co.dorlaro.coviadsdk.vast.model.VastAd
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 *
 * # Description
 * Requests the VAST document at [vastUrl] with the SDK settings as query parameters, parses it
 * into a new VastAd and hands that to the listener. The listener runs on OkHttp's worker thread.
 *
 * @param coviConfig
 * @param vastUrl
 */
class VastDocument(
    private val coviConfig: CoviConfig,
    private val vastUrl: String,
) {

    fun requestVast(listener: ParsingListener) {
        val url = HttpUrl.get(vastUrl).newBuilder()
            .addQueryParameter("type", coviConfig.type)
            .addQueryParameter("pcode", coviConfig.pcode)
            .addQueryParameter("category", coviConfig.category)
            .addQueryParameter("dty", coviConfig.dty)
            .addQueryParameter("browser", coviConfig.browser.toString())
            .addQueryParameter("age", coviConfig.age.toString())
            .addQueryParameter("gender", coviConfig.gender)
            .addQueryParameter("adid", coviConfig.adid)
            .addQueryParameter("playtype", coviConfig.playtype)
            .addQueryParameter("aeft", coviConfig.aeft.toString())
            .build()

        httpClient.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // An empty body becomes VastParser's E100 (no ad) document.
                    val vastParser = VastParser(response.body()!!.string(), VastAd())
                    try {
                        vastParser.parseXml()
                    } catch (e: CoviException) {
                        listener.onFailure(IOException(e))
                        return
                    }

                    listener.onParsingComplete(vastParser.getVastAd())
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                listener.onFailure(e)
            }
        })
    }

    /**
     *
     * # Description
     * VAST parsing result listener
     */
    interface ParsingListener {
        fun onParsingComplete(vastAd: VastAd)
        fun onFailure(e: IOException)
    }

    companion object {
        // Same time limits as the config request.
        private val httpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .build()
    }
}
