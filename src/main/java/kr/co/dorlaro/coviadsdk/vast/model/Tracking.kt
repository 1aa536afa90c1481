package kr.co.dorlaro.coviadsdk.vast.model

/**
 * 트래킹 URL 한 건. offset 은 초 단위 재생 시점, sendCount 는 전송 횟수 (0 이면 미전송).
 */
data class Tracking(
    val event: String,
    val offset: Double,
    val url: String,
    var sendCount: Int
)
