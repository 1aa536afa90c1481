/*
 * Holds compile-time endpoint URLs for the VAST ad, VAST config and video log services, each in
 * dev, stage and prod forms, plus a config version number and a partner name string.
 */
package kr.co.dorlaro.coviadsdk

class Constants {
    companion object {
        const val COVI_VAST_DEV_URL : String = "https://vast-dev.adplatform.example/vast/vast.ad"
        /**
         * The stage ad URL is the same string as the dev one; the stage config and log URLs
         * likewise equal their dev URLs.
         */
        const val COVI_VAST_STAGE_URL : String = "https://vast-dev.adplatform.example/vast/vast.ad"
        const val COVI_VAST_PROD_URL: String = "https://vast.adplatform.example/vast/vast.ad"

        const val COVI_VAST_CONFIG_DEV_URL: String = "https://vast-dev.adplatform.example/vast-cfg/config.ad"
        const val COVI_VAST_CONFIG_STAGE_URL: String = "https://vast-dev.adplatform.example/vast-cfg/config.ad"
        const val COVI_VAST_CONFIG_PROD_URL: String = "https://vast-cfg.adplatform.example/vast/config.ad"
        const val COVI_VAST_CONFIG_VERSION: Int = 2

        const val COVI_VIDEO_LOG_DEV_URL: String = "https://video-log-dev.adplatform.example/video/log.ad"
        const val COVI_VIDEO_LOG_STAGE_URL: String = "https://video-log-dev.adplatform.example/video/log.ad"
        const val COVI_VIDEO_LOG_PROD_URL: String = "https://video-log.adplatform.example/video/log.ad"

        const val IAB_PARTNER_NAME : String = "ExamplePartner"
    }
}
