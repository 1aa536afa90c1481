package kr.co.dorlaro.coviadsdk.vast.model

/**
 * 광고 응답 결과 코드와 메시지. E000 이 정상이다.
 */
data class VastAdError(
    var errorCode: String,
    var errorMessage: String
)
