package kr.co.dorlaro.coviadsdk.view

/**
 * true -> 1, false -> 0 (the 0/1 values of the video request log's query)
 */
fun Boolean.toInt(): Int = if (this) 1 else 0
