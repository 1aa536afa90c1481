package kr.co.dorlaro.coviadsdk

/**
 * SDK에서 사용하는 예외입니다. (Exception 상속)
 */
class CoviException(message: String) : Exception(message)
