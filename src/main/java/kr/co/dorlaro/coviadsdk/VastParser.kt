/*
 * Parses a VAST or error XML response with the JDK DOM parser and writes the results into the
 * VastAd given to the constructor, changing its nested objects in place. parseXml is the single
 * entry point. It replaces blank input with a built-in error document, parses it, and then
 * dispatches on the root element name: vastTypeXml handles an ad, and errorType1Xml or
 * errorType2Xml handle the two error shapes. Small helpers wrap the DOM lookups and return null or
 * "" when nothing matches. Results are read back through getVastAd, so parseXml must run first.
 */
package kr.co.dorlaro.coviadsdk

import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import kotlin.math.round
import kr.co.dorlaro.coviadsdk.vast.model.Tracking
import kr.co.dorlaro.coviadsdk.vast.model.VastAd
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.xml.sax.SAXException
import org.xml.sax.SAXParseException

/**
 * # [VastParser]
 *
 * 생성자로 받은 xml 전문(xmlText) 을 파싱하여,
 * 생성자로 받은 vastAd를 할당한 뒤, 파싱하여.
 * vastAd 의 멤버 인스턴스는 주소가 변경되지 않으며
 * 내부의 필드만 저장/변경된다
 */
class VastParser(
    private var xmlText: String,
    private val vastAd: VastAd? = null
) {

    /**
     * Throws NullPointerException when the parser was built without a VastAd. In that case every
     * parse method returns early and writes nothing.
     */
    fun getVastAd() = vastAd!! // vastAd 게터

    /**
     * Only SAX parsing failures leave as CoviException. Every other Throwable is printed and
     * swallowed, so the VastAd can be left partly filled. This includes IOException,
     * MalformedURLException, NumberFormatException and the NullPointerException from a missing
     * required element.
     */
    @Throws(CoviException::class)
    fun parseXml() {
        // 빈 응답이면 기본 에러 XML(E100: 현재 진행중인 광고가 없습니다.) 로 대체
        if (xmlText.isBlank()) {
            // This replacement has an Error root, so it takes the errorType1Xml path and stores
            // code E100 with its message.
            xmlText = """<?xml version="1.0" encoding="UTF-8"?>
<Error>
    <Code><![CDATA[E100]]></Code>
    <Message><![CDATA[현재 진행중인 광고가 없습니다.]]></Message>
</Error>"""
        }

        try {
            // Kotlin's toByteArray encodes as UTF-8, which matches the declaration in the
            // substituted document.
            val byteArrayInputStream = ByteArrayInputStream(xmlText.toByteArray())

            val documentBuilderFactory = DocumentBuilderFactory.newInstance()
            // DOCTYPE(외부 엔티티) 차단, 지원하지 않는 파서는 그대로 사용
            try {
                // With this feature on, any document that carries a DOCTYPE fails inside parse
                // with a SAXException, which the catch below turns into CoviException.
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
            } catch (e: ParserConfigurationException) {
            }
            val documentBuilder = documentBuilderFactory.newDocumentBuilder()
            val document = documentBuilder.parse(byteArrayInputStream)
            // Merges adjacent text nodes and removes empty ones before any lookup runs.
            document.documentElement.normalize()

            val rootElem = document.documentElement // 루트 엘리먼트 획득

            // A root with any other name matches no branch, so vastAd is left untouched and no
            // error is raised.
            val rootElemName = rootElem.nodeName

            // VAST 문서와 Error 문서 처리
            when (rootElemName) {
                "VAST" -> {
                    // This lookup chooses the shape: if a matching descendant exists, the response
                    // is read as an ad; otherwise it is read as a VAST document that wraps an
                    // Error URL.
                    if (getFirstNode(rootElem, "") != null) {
                        vastTypeXml(rootElem)
                    } else {
                        errorType2Xml(rootElem)
                    }
                }
                "Error" -> errorType1Xml(rootElem)
            }

        } catch (e: Throwable) {
            e.printStackTrace()

            // IOException, ParserConfigurationException 및 그 외 예외는 무시
            if (e !is IOException && e !is ParserConfigurationException) {
                if (e is SAXException) {
                    throw CoviException("유효하지 않은 포맷입니다.")
                }
                if (e is SAXParseException) {
                    throw CoviException("유효하지 않은 포맷입니다.")
                }
            }
        }
    }

    // vast Inline 있는 XML 파싱
    // VastAd 에 반영
    private fun vastTypeXml(rootElem: Element) {
        // Walks InLine in a fixed order, and each !! lookup is required. If one is missing, the
        // NullPointerException ends the walk, and fields set before it are kept.
        // getElementsByTagName matches descendants at any depth, so a match can come from below
        // the expected parent.
        if (vastAd == null) return

        val vast = getFirstNode(rootElem, "")!!
        vastAd.adId = getAttributeValue(vast, "")

        val inline = getFirstNode(vast, "InLine")!!

        // AdSystem 읽기
        val adSystemNode = getFirstNode(inline, "AdSystem")!!
        vastAd.adSystem = getTextContentFromElement(adSystemNode)

        // AdTitle 읽기
        val titleNode = getFirstNode(inline, "AdTitle")!!
        vastAd.adTitle = getTextContentFromElement(titleNode)

        // Impression 읽기
        getNodeList(inline, "Impression").asList().forEach { node: Node ->
            val trackingUrl = getTextContentFromElement(node)
            // The ?.add writes only if trackEvents already holds a list under that key. This
            // method creates lists only for progress keys.
            vastAd.creative.trackEvents[""]?.add(Tracking("", 0.0, trackingUrl, 0))
        }

        // Description 읽기
        val desNode = getFirstNode(inline, "Description")!!
        vastAd.description = getTextContentFromElement(desNode)

        // Creatives 읽기
        val creativesNode = getFirstNode(inline, "Creatives")!!

        // Creative 읽기
        val creativeNode = getFirstNode(creativesNode, "Creative")!!

        // toInt throws NumberFormatException on a missing or non-numeric attribute, which ends the
        // parse at this point.
        vastAd.creative.creativeId = getAttributeValue(creativeNode, "").toInt()

        // Duration 읽기
        val linearNode = getFirstNode(creativeNode, "Linear")!!
        val durationNode = getFirstNode(linearNode, "Duration")!!
        val durationTimeFormat = getTextContentFromElement(durationNode)

        // The Duration text is converted by Util.timeFormatToSeconds. The same converted value
        // drives the quartile offsets below.
        vastAd.creative.duration = Util.timeFormatToSeconds(durationTimeFormat)

        val duration = Util.timeFormatToSeconds(durationTimeFormat)

        // TrackEvent 읽기
        val trackingEventsNode = getFirstNode(linearNode, "TrackingEvents")!!
        getNodeList(trackingEventsNode, "Tracking").asList().forEach { node: Node ->
            val event = getAttributeValue(node, "event")
            val trackingUrl = getTextContentFromElement(node)
            when (event) {
                "start" -> vastAd.creative.trackEvents["start"]?.add(Tracking("start", 0.0, trackingUrl, 0))
                "firstQuartile" -> {
                    // The offset is round(duration × percent) / 100, giving seconds to two
                    // decimals. For a 30-second ad, 30 × 25 = 750, which gives 7.5.
                    val point = duration * 25
                    val timeOffset: Double = (round(point * 1.0) / 100)
                    vastAd.creative.trackEvents[""]?.add(Tracking("", timeOffset, trackingUrl, 0))
                }
                "midpoint" -> {
                    // Same formula at 50 percent: a 30-second ad gives 1500, so the offset is
                    // 15.0.
                    val point = duration * 50
                    val timeOffset: Double = (round(point * 1.0) / 100)
                    vastAd.creative.trackEvents[""]?.add(Tracking("", timeOffset, trackingUrl, 0))
                }
                "thirdQuartile" -> {
                    // Same formula at 75 percent: a 30-second ad gives 2250, so the offset is
                    // 22.5.
                    val point = duration * 75
                    val timeOffset: Double = (round(point * 1.0) / 100)
                    vastAd.creative.trackEvents[""]?.add(Tracking("", timeOffset, trackingUrl, 0))
                }
                "complete" -> {
                    // At 100 percent the offset equals the duration rounded to two decimals: a
                    // 30-second ad gives 3000, so the offset is 30.0.
                    val point = duration * 100
                    val timeOffset = (round(point * 1.0) / 100)
                    vastAd.creative.trackEvents[""]?.add(Tracking("", timeOffset, trackingUrl, 0))
                }
                "progress" -> {
                    val timeOffset = getAttributeValue(node, "offset")
                    val timeOffsetSec = Util.timeFormatToSeconds(timeOffset)
                    // Each distinct converted offset gets its own list; for example, a value of 5
                    // gives the key sec5. Progress entries with the same offset share that list.
                    val key = "sec$timeOffsetSec"

                    if(trackingUrl.isNotBlank()) { // progress 트래킹 url이 비어있는 경우가 있어 추가
                        if(!vastAd.creative.trackEvents.containsKey(key))
                            vastAd.creative.trackEvents[key] = mutableListOf()

                        // The Tracking records the converted offset as a Double and embeds it in
                        // its name as well.
                        vastAd.creative.trackEvents[key]?.add(Tracking("progress$timeOffsetSec", 1.0 * timeOffsetSec, trackingUrl, 0))
                    }
                }
            }
        }

        // VideoClicks 읽기 -> VAST 파일 내에 VideoClicks 태그가 없는 경우 있음

            val videoClicksNode = getFirstNode(linearNode, "VideoClicks")

            // Without VideoClicks, clickThrough and clickTracking keep their prior values. When
            // VideoClicks is present, ClickThrough becomes required.
            if(videoClicksNode != null) {
                // ClickThrough 읽기
                val clickThroughNode = getFirstNode(videoClicksNode, "ClickThrough")!!
                vastAd.creative.videoClicks.clickThrough = getTextContentFromElement(clickThroughNode)

                // ClickTracking 읽기
                getNodeList(videoClicksNode, "ClickTracking").asList().forEach { node ->
                    vastAd.creative.videoClicks.clickTracking.add(getTextContentFromElement(node))
                }
            }

        // MediaFile 읽기
        val mediaFilesNode = getFirstNode(linearNode, "MediaFiles")!!
        // Only video/mp4 entries are applied, all into the single mediaFile object, so when
        // several qualify the last one wins. Width and height must parse as Int.
        getNodeList(mediaFilesNode, "MediaFile").asList().forEach { node ->
            if (getAttributeValue(node, "type") == "video/mp4") {
                vastAd.creative.mediaFile.apply {
                    delivery = getAttributeValue(node, "delivery")
                    type = getAttributeValue(node, "type")
                    width = getAttributeValue(node, "width").toInt()
                    height = getAttributeValue(node, "height").toInt()
                    url = node.textContent.trim()
                }
            }
        }

        // Extensions 읽기 (없으면 기본값 유지)
        val extensionsNode = getFirstNode(inline, "Extensions")
        (if (extensionsNode != null) getNodeList(extensionsNode, "Extension").asList() else emptyList()).forEach { extension ->
            val type = getAttributeValue(extension, "type")
            // Extension types not listed here are ignored. Each listed type needs its inner
            // element wherever a !! is used.
            when (type) {
                // AdVerification 읽기
                "AdVerifications" -> {
                    val avtvrcsNode = getFirstNode(extension, "AdVerifications")!!
                    // Every Verification entry writes the same verification object, so only the
                    // last one's values remain. VerificationParameters is optional, but
                    // JavaScriptResource is required.
                    getNodeList(avtvrcsNode, "Verification").asList().forEach { node ->
                        val vendor = getAttributeValue(node, "vendor")
                        val jsResourceNode = getFirstNode(node, "JavaScriptResource")!!
                        val apiFramework = getAttributeValue(jsResourceNode, "apiFramework")
                        val browserOptional = getAttributeValue(jsResourceNode, "browserOptional")
                        val jsResourceUrl = getTextContentFromElement(jsResourceNode)
                        val verificationParamtersNode =
                            getFirstNode(node, "VerificationParameters")
                        val verificationParameters =
                            if (verificationParamtersNode != null) getTextContentFromElement(
                                verificationParamtersNode
                            ) else ""

                        vastAd.verification.apply {
                            this.vendor = vendor
                            this.apiFramework = apiFramework
                            this.browserOptional = browserOptional
                            this.javascriptResourceUrl = jsResourceUrl
                            this.verificationParameters = verificationParameters
                        }
                    }
                }

                "play_type" -> {
                    getNodeList(extension, "Tracking").asList().forEach { tracking ->
                        val event = getAttributeValue(tracking, "event")
                        val trackingUrl = getTextContentFromElement(tracking)
                        when (event) {
                            "" -> vastAd.playTypeAtpUrl = trackingUrl
                            "" -> vastAd.playTypeCtpUrl = trackingUrl
                        }
                    }
                }

                "video_caching" -> {
                    val node = getNode(extension, "UseVideoCaching")!!
                    val number = getTextContentFromElement(node).toInt()

                    // Only 0 turns caching off. Any other number leaves the VastAd's current
                    // value, and non-numeric text throws.
                    if (number == 0) {
                        vastAd.useVideoCaching = false
                    }
                }

                "video_aspect_ratio" -> {
                    val node = getNode(extension, "VideoAspectRatio")!!
                    vastAd.videoAspectRatio = getTextContentFromElement(node)
                }

                "3rd_vendor" -> {
                    getNodeList(extension, "Vendor").asList().forEach { vendor: Node ->
                        val attr = getAttributeValue(vendor, "attr")
                        val value = getTextContentFromElement(vendor)
                        // Unmatched attr values are ignored. A repeated attr overwrites the
                        // earlier value.
                        when (attr) {
                            "name" -> vastAd.vendor.name = value
                            "role" -> vastAd.vendor.role = value
                            "body" -> vastAd.vendor.body = value
                        }
                    }
                }

                "video_click" -> {
                    val node = getNode(extension, "EnableLanding")!!
                    val number = getTextContentFromElement(node).toInt()

                    // Only 0 turns landing off. Other numbers keep the current value, and
                    // non-numeric text throws.
                    if (number == 0) {
                        vastAd.enableVideoClickLanding = false
                    }
                }

                "viewable_rate" -> {
                    val node = getNode(extension, "Rate")!!
                    // The Rate text must parse as Int, or the parse stops here.
                    vastAd.viewableRate = getTextContentFromElement(node).toInt()
                }

                "native_item" -> {
                    // 네이티브 광고 항목 읽기
                    getNodeList(extension, "NativeItem").asList().forEach { nativeItem: Node ->
                        val attr = getAttributeValue(nativeItem, "attr")
                        val value = getTextContentFromElement(nativeItem)
                        // Same rule as the vendor block: each attr maps to one nativeItem field,
                        // later duplicates overwrite earlier ones, and unknown attrs are dropped.
                        when (attr) {
                            "name" -> vastAd.nativeItem.name = value
                            "ad_channel" -> vastAd.nativeItem.adChannel = value
                            "title" -> vastAd.nativeItem.title = value
                            "sub_copy" -> vastAd.nativeItem.subCopy = value
                            "body_copy" -> vastAd.nativeItem.bodyCopy = value
                            "landing_button" -> vastAd.nativeItem.landingButton = value
                            "logo" -> vastAd.nativeItem.logo = value
                            "thumbnail" -> vastAd.nativeItem.thumbnail = value
                            "end_card" -> vastAd.nativeItem.endCard = value
                            "landing_title" -> vastAd.nativeItem.landingTitle = value
                            "covi_logo" -> vastAd.nativeItem.coviLogo = value
                            "ad_identity" -> vastAd.nativeItem.adIdentity = value
                        }
                    }
                }
            }
        }

        // 정상 응답: errorCode 는 빈 값, errorMessage 는 "No Error" 로 둔다.
        vastAd.adError.errorCode = ""
        // Reached only after every required lookup above succeeded. If an earlier failure was
        // swallowed, the error fields keep their previous values.
        vastAd.adError.errorMessage = "No Error"
    }

    private fun errorType1Xml(rootElem: Element) {
        if (vastAd == null) return

        // item(0) returns null when Code or Message is missing, and the resulting
        // NullPointerException is swallowed by parseXml.
        val errorCode = rootElem.getElementsByTagName("Code").item(0).textContent.trim()
        val errorMessage = rootElem.getElementsByTagName("Message").item(0).textContent.trim()

        // errorCode 와 errorMessage 에 정상적으로 값을 할당한다.
        vastAd.adError.errorCode = errorCode
        vastAd.adError.errorMessage = errorMessage

    }

    private fun errorType2Xml(rootElem: Element) {
        if (vastAd == null) return

        // Expects the Error element's text to be a URL whose query carries code and message. A
        // malformed URL throws MalformedURLException, which is an IOException, and a missing
        // parameter fails at !!. parseXml swallows both.
        val errorNode = getFirstNode(rootElem, "Error")!!

        val errorUrl = getTextContentFromElement(errorNode)
        val url = URL(errorUrl)

        val errorCode = findParameterValue(url, "code")!!
        val errorMessage = findParameterValue(url, "message")!!

        // errorCode 와 errorMessage 에 정상적으로 값을 할당한다.
        vastAd.adError.errorCode = errorCode
        vastAd.adError.errorMessage = errorMessage
    }

    /**
     * getElementsByTagName searches all descendants in document order, not only direct children.
     * The cast throws ClassCastException for a node that is not an Element.
     */
    private fun getNodeList(
        node: Node,
        tagName: String,
    ): NodeList = (node as Element).getElementsByTagName(tagName)

    /**
     * Returns null when nothing matches, because item(0) on an empty NodeList is null.
     */
    private fun getFirstNode(
        node: Node,
        tagName: String,
    ): Node? = getNodeList(node, tagName).item(0)

    /**
     * Performs the same lookup as getFirstNode.
     */
    private fun getNode(node: Node, tagName: String): Node? = getFirstNode(node, tagName)

    /**
     * # getAttributeValue
     *
     * attribute name 을 사용해서 Node 의 attribute value 를 반환
     *
     * @param attrName 찾을 attribute 이름, 없으면 "" 반환
     */
    private fun getAttributeValue(
        node: Node,
        attrName: String,
    ): String =
        if (node.attributes != null)
            /**
             * attributes is null for nodes other than elements, and that case also yields "".
             */
            node.attributes.getNamedItem(attrName)?.nodeValue ?: ""
        else ""

    private fun getTextContentFromElement(
        node: Node,
    ): String = node.textContent.trim()

    private fun findParameterValue(url: URL, parameterName: String): String? {
        // Splits the query into entries and each entry into parts. The first part becomes the key
        // and the second the value, with "" used when a part is absent; any further parts are
        // dropped.
        val queryParameters = url.query.split(*charArrayOf()).map { param: String ->
            param.split(*charArrayOf()).let { parts: List<String> ->
                (parts.firstOrNull() ?: "") to (parts.drop(1).firstOrNull() ?: "")
            }
        }

        // Returns the value of the first pair whose key equals parameterName exactly, or null if
        // none does. The raw query is used, so values are not URL-decoded.
        return queryParameters.find { (key: String) ->
            key == parameterName
        }?.second
    }
}
