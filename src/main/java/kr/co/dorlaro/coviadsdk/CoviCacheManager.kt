/*
 * Lazily creates one shared ExoPlayer SimpleCache in the app cache directory, evicting least
 * recently used media past 20 MB. getInstance builds it once under a lock, and release closes it
 * and clears the field so a later getInstance builds a new one.
 */
package kr.co.dorlaro.coviadsdk

import android.content.Context
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

// 미디어 캐시를 관리합니다.
object CoviCacheManager {
    private const val CACHE_DIRECTORY_NAME = "media_cache"

    // 최대 캐시 크기 (20MB)
    private const val MAX_CACHE_SIZE_BYTES = 20 * 1024 * 1024L

    private val lock = Any()
    @Volatile private var simpleCacheInstance: SimpleCache? = null

    // 싱글톤 패턴
    fun getInstance(context: Context): SimpleCache =
        simpleCacheInstance ?: synchronized(lock) {
            // The second null check inside the lock keeps two threads that both saw null from each
            // building a cache.
            simpleCacheInstance ?: buildCache(context).also {
                simpleCacheInstance = it
            }
        }

    // 미디어 전용 캐시
    private fun buildCache(context: Context): SimpleCache {
        val cacheDir = File(context.cacheDir, CACHE_DIRECTORY_NAME)
        val evictor = LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE_BYTES)

        val provider = ExoDatabaseProvider(context)

        return SimpleCache(cacheDir, evictor, provider)
    }

    // 캐시를 해제합니다.
    fun release() {
        simpleCacheInstance?.release()
        simpleCacheInstance = null
    }
}
