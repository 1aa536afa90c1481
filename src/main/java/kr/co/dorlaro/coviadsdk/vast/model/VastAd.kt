package kr.co.dorlaro.coviadsdk.vast.model

/**
 * VastParser 가 채우는 광고 정보. 멤버 인스턴스는 바뀌지 않고 내부 필드만 저장/변경된다.
 */
class VastAd {
    var adId = ""
    var adSystem = ""
    var adTitle = ""
    var description = ""

    val creative = Creative()
    val verification = Verification()

    var playTypeAtpUrl = ""
    var playTypeCtpUrl = ""

    // Extension 값이 없으면 기본값을 쓴다.
    var useVideoCaching = true
    var videoAspectRatio = ""
    val vendor = Vendor()
    var enableVideoClickLanding = true
    var viewableRate = 50 // 화면에 보이는 면적 비율(%)
    val nativeItem = NativeItem()

    // 파싱이 끝나기 전(또는 실패한) 상태는 정상(E000)이 아니다.
    val adError = VastAdError("E999", "기타 오류")

    // 요청 정보 (CoviNativeAd 가 설정, 비디오 로그에 사용)
    var reqType = ""
    var reqPcode = ""
    var reqDty = ""

    /** 모든 트래킹 URL 을 미전송 상태로 되돌린다 (다시 재생). */
    fun initTrackingEventsSendCount() {
        creative.trackEvents.values.forEach { list -> list.forEach { it.sendCount = 0 } }
    }

    class Creative {
        var creativeId = 0
        var duration = 0 // 초

        // 이벤트별 트래킹 목록. 플레이어가 기본 키(imp, start, qtr1~qtr4)를 항상 찾는다.
        val trackEvents: MutableMap<String, MutableList<Tracking>> = mutableMapOf(
            "imp" to mutableListOf(),
            "start" to mutableListOf(),
            "qtr1" to mutableListOf(),
            "qtr2" to mutableListOf(),
            "qtr3" to mutableListOf(),
            "qtr4" to mutableListOf()
        )
        val videoClicks = VideoClicks()
        val mediaFile = MediaFile()
    }

    class VideoClicks {
        var clickThrough = ""
        val clickTracking: MutableList<String> = mutableListOf()
    }

    class MediaFile {
        var delivery = ""
        var type = ""
        var width = 0
        var height = 0
        var url = ""
    }

    class Verification {
        var vendor = ""
        var apiFramework = ""
        var browserOptional = ""
        var javascriptResourceUrl = ""
        var verificationParameters = ""
    }

    class Vendor {
        var name = ""
        var role = ""
        var body = ""
    }

    class NativeItem {
        var name = ""
        var adChannel = ""
        var title = ""
        var subCopy = ""
        var bodyCopy = ""
        var landingButton = ""
        var logo = ""
        var thumbnail = ""
        var endCard = ""
        var landingTitle = ""
        var coviLogo = ""
        var adIdentity = ""
    }
}
