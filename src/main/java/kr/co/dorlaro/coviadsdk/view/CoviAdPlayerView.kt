/*
 * Shows a VAST video ad inside a layout. It builds an ExoPlayer for the creative's media file,
 * reading either straight from HTTP or through a shared disk cache. On top of the player it draws
 * play, resume, volume, logo, call-to-action and close controls, styled from an optional JSON
 * layout, and it swaps to an end screen when playback finishes. Attaching to a window does the
 * setup: player, listener, views, position-based tracking messages and a 200 ms viewability timer.
 * Detaching cancels that work and releases the player. ExoPlayer state callbacks drive a small
 * buffering step machine and the Open Measurement (OM) reports, which are sent only when the ad
 * carries a verification vendor. setVastAd must run before the view is measured or attached,
 * because most members read vastAd directly.
 */
package kr.co.dorlaro.coviadsdk.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.PlayerMessage
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.iab.omid.library.covi.adsession.AdEvents
import com.iab.omid.library.covi.adsession.AdSession
import com.iab.omid.library.covi.adsession.CreativeType
import com.iab.omid.library.covi.adsession.media.InteractionType
import com.iab.omid.library.covi.adsession.media.MediaEvents
import com.iab.omid.library.covi.adsession.media.Position
import com.iab.omid.library.covi.adsession.media.VastProperties

import java.io.IOException
import java.net.MalformedURLException
import java.util.Timer
import java.util.TimerTask

import kr.co.dorlaro.coviadsdk.CoviCacheManager
import kr.co.dorlaro.coviadsdk.R
import kr.co.dorlaro.coviadsdk.iab.AdSessionUtil
import kr.co.dorlaro.coviadsdk.vast.model.VastAd

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

/**
 * The view is also a DefaultLifecycleObserver, so a host can register it with a Lifecycle to get
 * pause and resume handling. The public onPause() and onResume() below run the same code by hand.
 */
class CoviAdPlayerView : RelativeLayout, DefaultLifecycleObserver {
    companion object {
        private const val TAG = "CoviAdPlayerView"
    }

    /**
     * Gates the general debug Log.d calls. It is a constant false, so those lines never log as
     * written.
     */
    private val showOutputLog = false

    /**
     * Filled once in init from the display metrics. checkViewability uses y as the bottom edge of
     * the screen, and the value is not refreshed on rotation.
     */
    private val screenSize = Point()

    /**
     * Recreated by createPlayerView on every attach and bound to exoPlayer there. The end screen
     * and the controller overlay are added as its children.
     */
    internal lateinit var playerView: StyledPlayerView
    /**
     * Built in initVideoPlayer on attach and released in onDetachedFromWindow. Every control
     * handler and the tracking messages act on the current instance.
     */
    internal lateinit var exoPlayer: ExoPlayer

    /**
     * Starts true, and onAttachedToWindow always calls changeMute, so every attach begins silent
     * whatever the previous state was.
     */
    private var isMute = true
    /**
     * Keeps the volume the freshly built player reported, captured in initVideoPlayer just before
     * the player is forced to 0.
     */
    private var playerVolume = 0.0f
    private val httpClient = OkHttpClient()

    /**
     * Set on attach when vastAd.verification.vendor is non-empty. onClickReplayButton clears it,
     * and only the next attach can set it again. Every OM call below checks it first.
     */
    private var activeOmsdk = false

    internal lateinit var vastAd: VastAd
    /**
     * Creative duration in seconds, taken from the VAST data in initVideoPlayer. updateVideoTime
     * counts down from it.
     */
    private var videoDuration = 0

    /**
     * "atp" starts playback automatically once the view is viewable and ready. Any other value,
     * such as "ctp", only reveals the play button and waits for a tap.
     */
    private var playtype = "atp"  // ctp, atp

    private var showBufferingLog = false
    private var showVideoLog = false
    internal var showNetworkLog = false

    /**
     * These dp sizes, converted to pixels, are recomputed on every attach before createPlayerView
     * runs. The button builders read them, so they are 0 until the first attach.
     */
    private var dp2 = 0
    private var dp4 = 0
    private var dp6 = 0
    private var dp8 = 0
    private var dp12 = 0
    private var dp24 = 0
    private var dp30 = 0
    private var dp32 = 0
    private var dp34 = 0
    private var dp38 = 0
    private var dp42 = 0
    private var dp72 = 0
    private var dp80 = 0
    private var dp96 = 0
    private var dp120 = 0

    /**
     * Cleared when the JSON layout hides the volume button, so that hideEndScreen does not bring
     * the button back after a replay.
     */
    private var enableVolumeButton = true

    private lateinit var coviButton: ImageButton
    private lateinit var volumeOnOffButton: ImageButton
    private lateinit var ctaButton: View
    private lateinit var playButton: ViewGroup
    private lateinit var pauseButton: ViewGroup
    private lateinit var endScreenView: View

    private lateinit var fullSizeCtaButton: View

    private lateinit var videoDurationView: ViewGroup
    private lateinit var videoTimeTextView: TextView

    /**
     * True while the viewability check passes, or always when the check is disabled. Play taps,
     * resume taps and autoplay are ignored while it is false.
     */
    private var enablePlay = false
    /**
     * Recomputed on each attach. It needs a non-blank clickThrough and landingButton "Y". The end
     * screen and controller builders read it to decide whether a CTA exists at all.
     */
    private var enableCtaButton = false

    /**
     * Playback position in ms at which the controller CTA appears, copied from the layout JSON's
     * showTime. The default -1 never falls in 0..currentTime, so the button then never appears
     * during playback. With 5000, it shows on the first 200 ms tick at or past 5 s.
     */
    private var showTimeCtaButton = -1

    /**
     * Invoked by the close button. The view does not remove itself, so the host decides what
     * closing means.
     */
    var onClose: (() -> Unit)? = null

    /**
     * True from attach to detach. The pause and resume handlers do nothing outside that window,
     * because they touch views and the player.
     */
    private var isActive = false

    /**
     * Debounce flag for replay. It is set on a tap and cleared by a one-shot Timer 3 s later, so
     * repeated taps in that time are dropped.
     */
    private var clickedReplayButton = false

    /**
     * False until the first playVideo of a run. Replay resets it so the next play counts as a
     * start, not a resume.
     */
    private var isVideoStarted = false

    /**
     * Only ever goes from 0 to 1, so onVideoStarted fires once per view instance. pauseAdPlayer
     * returns early while it is 0, so a pause before the first play changes nothing.
     */
    private var videoPlayCount = 0

    /**
     * When true, onMeasure forces the height to match the media file's aspect ratio. The host
     * toggles it with enable/disableMeasureViewHeight.
     */
    private var useOnMeasure = true

    /**
     * When false, checkViewability just grants play permission and never pauses for visibility.
     * checkBufferingStep then shows the play button instead of autoplaying.
     */
    private var useCheckViewability = true

    /**
     * Maps a tracking event name to its scheduled PlayerMessage. It is seeded with the five
     * quartile keys and extended by initExoPlayerMessageMap. Every key must exist in
     * vastAd.creative.trackEvents, because registerSendTrackingEvent dereferences it with !!.
     */
    internal val exoPlayerMessageMap: MutableMap<String, PlayerMessage?> = mutableMapOf(
        "start" to null,
        "qtr1" to null,
        "qtr2" to null,
        "qtr3" to null,
        "qtr4" to null,
    )

    /**
     * Created by kotlin.concurrent.timer, so its body runs every 200 ms on a background Timer
     * thread, not on the main thread.
     */
    private var timer: Timer? = null

    /**
     * Created once in init and reused across attaches. addVideoEvents and removeVideoEvents attach
     * and detach it, guarded by isAddVideoEvents.
     */
    private lateinit var videoPlayerListener: Player.Listener

    // 비디오 끝평가. 비디오를 끝까지 플레이하여 끝마치면 true.
    private var isVideoEnded = false

    /**
     * Set on STATE_ENDED and also through setAdCompleted. With it set, the next attach goes
     * straight to the end screen instead of starting playback.
     */
    private var adCompleted = false

    /**
     * Stops repeated attaches from building a second player. Detach clears it after release, so
     * the next attach builds a fresh one.
     */
    private var isInitVideoPlayer = false

    /**
     * Makes onReadyToPlay and the OM loaded event fire only on the first STATE_READY. It is reset
     * on attach and on player errors, so a new player or a recovered one reports ready again.
     */
    private var callReadyToPlay = 0

    /**
     * Buffering cycle. 0 is idle. 1 means STATE_BUFFERING was seen. 2 means playing stopped while
     * at 1, so the view paused. 3 means READY came back after 2, waiting for checkBufferingStep or
     * checkViewability to resume and return to 0.
     */
    private var bufferingStep = 0

    /**
     * Ensures the OM loaded event goes out at most once per view instance, even across reattaches.
     */
    private var adEventsLoaded = false

    /**
     * Chooses how the CTA opens clickThrough: true uses a Custom Tab, false an external
     * ACTION_VIEW intent.
     */
    private var inAppLanding = true

    /**
     * Mirrors ExoPlayer's onIsPlayingChanged. checkViewability reads it to decide whether losing
     * visibility needs a pause.
     */
    private var isVideoPlaying = false

    private var adEvents: AdEvents? = null
    private var mediaEvents: MediaEvents? = null
    private var adSession: AdSession? = null
    /**
     * The inflated player root, stored only when OM is active. initOmsdk registers it as the ad
     * view, so createPlayerView must run before initOmsdk.
     */
    private var rootAdView: View? = null

    /**
     * Guards addVideoEvents against adding the listener twice. Only removeVideoEvents clears it.
     */
    private var isAddVideoEvents = false

    /**
     * Lets sendVideoReqLog fire once per player build or replay, whichever of the network-start or
     * cache-read callbacks comes first.
     */
    private var isSendVideoReqLog = false

    /**
     * The view's own record of the last high-level transition. playVideo reads it to tell a
     * resume, after PAUSE or ERROR, from other plays.
     */
    enum class VideoPlayState {
        NONE,
        STARTED,
        PAUSE,
        RESUME,
        ENDED,
        ERROR
    }

    /**
     * The last state the listener received. isReadyToPlay compares it with STATE_READY instead of
     * asking the player.
     */
    private var videoPlaybackState = Player.STATE_IDLE
    private var prevVideoPlayState = VideoPlayState.NONE

    /**
     * Applied in createStyledPlayerView, so it must be set before attach to take effect.
     */
    private var playerBackgroundColor = Color.BLACK
    /**
     * Optional JSON with objects under volumeButton, coviButton, closeButton and ctaButton. A
     * missing key keeps the built-in defaults, except for the close button, which then is not
     * created at all.
     */
    private var playerUiLayout = JSONObject()

    /**
     * SDK-side caching switch. The cache is used only when this and vastAd.useVideoCaching are
     * both true, and both values also go into the request log.
     */
    private var useVideoCaching = true

    /**
     * Every constructor calls init, so the listener and screen size exist before attach. attrs are
     * passed on but no attributes are read.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
        getAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
        getAttrs(attrs, defStyleAttr)
    }

    private fun getAttrs(attrs: AttributeSet) {}

    private fun getAttrs(attrs: AttributeSet, defStyle: Int) {}

    /**
     * Measures twice. The first pass uses the given specs. If enabled, the second pass fixes the
     * height at width / mediaWidth * mediaHeight. Example: width 1080 px with a 1280x720 file
     * gives 1080 / 1280 * 720 = 607.5, truncated to 607. layoutParams.height is also written so
     * the parent sees the same height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (useOnMeasure) {
            val width = vastAd.creative.mediaFile.width
            val height = vastAd.creative.mediaFile.height

            val newHeight: Int =
                (MeasureSpec.getSize(widthMeasureSpec).toFloat() / width.toFloat() * height).toInt()
            layoutParams.height = newHeight
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY))
        }
    }

    // onAttachedToWindow도 여러번 호출된다. (able to be called multiple times)
    @Suppress("unused")
    override fun onAttachedToWindow() {
        // Attach can happen several times for one instance. Each time it rebuilds views on the
        // existing or a new player, and then either resumes the finished state or schedules
        // tracking and playback.
        super.onAttachedToWindow()
        // OM is enabled only for ads that carry a verification vendor, and it is decided before
        // any view is built, because createStyledPlayerView reads the flag.
        if (vastAd.verification.vendor.isNotEmpty()) {
            activeOmsdk = true
        }

        if (showOutputLog) Log.d(TAG, "onAttachedToWindow() called")
        isActive = true
        // Converted here, before createPlayerView, because the button builders size themselves
        // from these values.
        dp2 = intDpToPx(2)
        dp4 = intDpToPx(4)
        dp6 = intDpToPx(6)
        dp8 = intDpToPx(8)
        dp12 = intDpToPx(12)
        dp24 = intDpToPx(24)
        dp30 = intDpToPx(30)
        dp32 = intDpToPx(32)
        dp34 = intDpToPx(34)
        dp38 = intDpToPx(38)
        dp42 = intDpToPx(42)
        dp72 = intDpToPx(72)
        dp80 = intDpToPx(80)
        dp96 = intDpToPx(96)
        dp120 = intDpToPx(120)
        // A fresh attach may bring a fresh player, so onReadyToPlay and the OM loaded check are
        // armed again.
        callReadyToPlay = 0

        // Must come first. addVideoEvents, createPlayerView and changeMute all use exoPlayer. It
        // does nothing if the player from an earlier attach still exists.
        initVideoPlayer()
        addVideoEvents()

        // Computed before createPlayerView, because the end screen and controller builders decide
        // from it whether to add a CTA button.
        enableCtaButton = vastAd.creative.videoClicks.clickThrough.isNotBlank()

        if (vastAd.nativeItem.landingButton != "Y") {
            enableCtaButton = false
        }

        // Removes all children and rebuilds, so repeated attaches replace the UI instead of
        // stacking it.
        createPlayerView()

        // Runs after createPlayerView because it sets the icon on the volumeOnOffButton just
        // created.
        changeMute()

        // isVideoEnded가 true일 경우(동일객체에서 비디오 플레이가 끝나고 인터렉션을 통해 재플레이 한 경우)
        if (isVideoEnded || adCompleted) {
            // With an end card, the player listener is dropped, so no further state callbacks
            // reach this view. isAddVideoEvents stays true, so addVideoEvents does not re-add it
            // until a detach resets the flag.
            if (vastAd.nativeItem.endCard.isNotBlank()) {
                exoPlayer.removeListener(videoPlayerListener)
            }
            // A finished ad comes back paused, with the end screen and no play button. Tracking is
            // not rescheduled here.
            playButton.visibility = View.GONE
            pauseExoplayer()

            showEndScreen()
        } else {
            if (activeOmsdk) {
                Log.i(TAG, "OMSDK Active")
                // Runs after createPlayerView so rootAdView is already set for registerAdView.
                initOmsdk()
            }

            // The timer drives viewability and buffering recovery. Without it, a view that was not
            // viewable at attach never starts playing.
            startTimer()

            // Rebuilds the event map and schedules each event's message on the current player.
            // Send counts are not reset here, so URLs already sent are not sent again after a
            // reattach.
            initExoPlayerMessageMap()
            registerSendTrackingEvents()

            // Autoplays now only if an earlier viewability check already allowed it. Otherwise the
            // timer's checkViewability starts playback once the view becomes visible and the
            // player is ready.
            if (playtype == "atp") {
                if (enablePlay) {
                    playVideo()
                }
            }
        }
    }

    @Suppress("unused")
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops the timer, the listener and the pending tracking messages before releasing the
        // player, so nothing is scheduled against a released instance. Clearing isInitVideoPlayer
        // makes the next attach build a new player.
        isActive = false
        stopTimer()
        removeVideoEvents()

        cancelSendTrackingEvents()

        exoPlayer.release()
        isInitVideoPlayer = false

        if (showOutputLog) Log.d(TAG, "onDetachedFromWindow() called")

        // Also checks adSession, because a replay clears activeOmsdk while a session may still be
        // open. This ensures the session is always finished.
        if (activeOmsdk || adSession != null) {
            releaseOmsdk()
        }
    }

    /**
     * Called by the Lifecycle when the view is registered as an observer. It shares its handling
     * with the public onPause().
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        if (showOutputLog) Log.d(TAG, "onPause() called with: owner = [$owner]")

        onPauseAdPlayerView()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (showOutputLog) Log.d(TAG, "onResume() called with: owner = [$owner]")

        onResumeAdPlayerView()
    }

    /**
     * Runs from every constructor, before vastAd is set, so it touches only values that don't
     * depend on the ad.
     */
    private fun init(context: Context) {
        if (showOutputLog) Log.d(TAG, "init() called with: context = [$context]")

        context.resources.displayMetrics?.let {
            screenSize.x = it.widthPixels
            screenSize.y = it.heightPixels
        }

        // Default is full width with wrapped height. onMeasure later fixes the real height from
        // the media aspect ratio.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        videoPlayCount = 0
        isVideoEnded = false
        // Starts with no impression sent and play counters at zero for this instance.
        isSentImpressionLog = false

        // A single listener that turns player state into UI changes, host callbacks, tracking and
        // OM events. It is added on attach and removed on detach.
        videoPlayerListener = object : Player.Listener {
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                super.onPlayWhenReadyChanged(playWhenReady, reason)
                if (showVideoLog) {
                    Log.d(
                        TAG,
                        ">>>>>    playWhenReady = $playWhenReady, reason = $reason"
                    )
                }
            }

            override fun onIsLoadingChanged(isLoading: Boolean) {
                super.onIsLoadingChanged(isLoading)
                if (showVideoLog) Log.d(
                    TAG,
                    "onIsLoadingChanged() called with: isLoading = [$isLoading], bufferingStep = [$bufferingStep]"
                )
            }

            // Marks ERROR so the next playVideo counts as a resume and fires onResume. Resetting
            // callReadyToPlay lets onReadyToPlay fire again when the player recovers.
            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                prevVideoPlayState = VideoPlayState.ERROR
                adListener?.onError()
                callReadyToPlay = 0
                if (showVideoLog) Log.d(TAG, "onPlayerError() called with: error = [$error]")
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                if (showVideoLog) Log.d(
                    TAG,
                    "onPlaybackStateChanged() called with: playbackState = [${getPlaybackStateString(playbackState)}]"
                )

                // Every state change refreshes the countdown, and this restarts its 200 ms loop if
                // the player is neither idle nor ended.
                updateVideoTime()
                videoPlaybackState = playbackState

                when (playbackState) {
                    Player.STATE_IDLE -> {
                    }
                    Player.STATE_BUFFERING -> {
                        if (showVideoLog) Log.d(TAG, "onPlaybackStateChanged, STATE_BUFFERING")
                        onPlayerStateBuffering()
                    }
                    Player.STATE_READY -> {
                        onPlayerStateReady()
                    }
                    Player.STATE_ENDED -> {
                        onPlayerStateEnded()
                    }
                    else -> {
                    }
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                isVideoPlaying = isPlaying
                if (showVideoLog) Log.d(
                    TAG,
                    "onIsPlayingChanged() called with: isPlaying = [$isPlaying]"
                )

                // A stop in playback while step 1 is active counts as a buffering stall. The view
                // notifies the host, sends OM bufferStart, pauses and moves to step 2. Trace:
                // playing, then BUFFERING sets step 1, then isPlaying false gives step 2, then
                // READY gives step 3 with bufferFinish, then the timer resumes playback and sets
                // step 0.
                if (isPlaying.not() && bufferingStep == 1) {
                    if (showBufferingLog) Log.d(TAG, "buffering 시작")
                    adListener?.onBufferingStart()

                    if (activeOmsdk) {
                        mediaEvents?.bufferStart()
                    }
                    pauseAdPlayer()

                    bufferingStep = 2
                }
            }

            override fun onRenderedFirstFrame() {
                super.onRenderedFirstFrame()
                if (showVideoLog) Log.d(TAG, "onRenderedFirstFrame() called")
            }
        }

    }

    /**
     * Builds the layers in z-order: the inflated player root, the end screen inside playerView
     * (hidden at first), then the controller overlay above it. Controls drawn later receive taps
     * first.
     */
    private fun createPlayerView() {
        val endCard = vastAd.nativeItem.endCard

        removeAllViews()
        playerView = createStyledPlayerView("normal", this, context)

        // A blank end card falls back to the thumbnail screen with a replay button. Otherwise the
        // end card image is shown with no replay button.
        if (endCard.isBlank()) {
            endScreenView = createEndScreenView("normal")
        } else {
            endScreenView = createEndCardScreenView("normal")
        }
        endScreenView.visibility = View.GONE
        playerView.addView(endScreenView)
        playerView.addView(
            createPlayerControllerView("normal")
        )
    }

    /**
     * Builds one player per attach. It reads the media URL and duration from the creative, wraps
     * HTTP in a cache when both caching switches allow it, then prepares at zero volume.
     */
    private fun initVideoPlayer() {
        if (isInitVideoPlayer) return

        isSendVideoReqLog = false

        val playUrl = vastAd.creative.mediaFile.url
        videoDuration = vastAd.creative.duration

        // onTransferStart sends the request log with cache=0, meaning a network read. The cache
        // listener below sends cache=1. sendVideoReqLog's flag keeps only the first one.
        val listener = object : TransferListener {
            override fun onTransferInitializing(
                source: DataSource,
                dataSpec: DataSpec,
                isNetwork: Boolean
            ) {
                if (showNetworkLog) Log.d(TAG, ">>> 다운로드 준비 중...")
            }

            override fun onTransferStart(
                source: DataSource,
                dataSpec: DataSpec,
                isNetwork: Boolean
            ) {
                if (showNetworkLog) Log.d(TAG, ">>> 다운로드 시작! (Network: $isNetwork)")
                sendVideoReqLog(0)
            }

            override fun onBytesTransferred(
                source: DataSource,
                dataSpec: DataSpec,
                isNetwork: Boolean,
                bytesTransferred: Int
            ) {
            }

            override fun onTransferEnd(
                source: DataSource,
                dataSpec: DataSpec,
                isNetwork: Boolean
            ) {
                if (showNetworkLog) Log.d(TAG, ">>> 다운로드(청크) 완료")
            }
        }

        // URL 앞부분을 제거한 video id 를 캐시 key 값으로 사용
        val cacheKey = playUrl.replace(Regex("^https?://api\\.wecandeo\\.com/video/default/"), "")

        // setCustomCacheKey keys the cache entry by cacheKey instead of the full URL. A URL that
        // doesn't match the pattern keeps its whole text as the key.
        val mediaItem = MediaItem.Builder()
            .setUri(playUrl)
            .setMimeType("video/mp4")
            .setCustomCacheKey(cacheKey)
            .build()

        // Cross-protocol redirects are allowed, so an http to https redirect, or the reverse, is
        // followed instead of failing.
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .apply {
                setUserAgent("CoviAdSdk_1.1.12")
                setTransferListener(
                    listener
                )
            }

        var mediaSourceFactory: MediaSourceFactory
        // Both the SDK switch and the ad's own flag must allow caching. Otherwise the player reads
        // straight from HTTP and only the network-start log fires.
        if (useVideoCaching && vastAd.useVideoCaching) {
            mediaSourceFactory = DefaultMediaSourceFactory(
                CacheDataSource.Factory().apply {
                    setCache(CoviCacheManager.getInstance(context))
                    setUpstreamDataSourceFactory(dataSourceFactory)
                    // On a cache read or write error, the data comes from upstream instead of
                    // failing playback.
                    setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                    setEventListener(object : CacheDataSource.EventListener {
                        override fun onCachedBytesRead(
                            cacheSizeBytes: Long,
                            cachedBytesRead: Long
                        ) {
                            if (showNetworkLog) Log.d(
                                TAG,
                                "onCachedBytesRead. cacheSizeBytes: $cacheSizeBytes, cachedBytesRead: $cachedBytesRead"
                            )
                            // 캐시된 데이터 사용시에 로그 전송
                            sendVideoReqLog(1)
                        }

                        override fun onCacheIgnored(reason: Int) {
                            if (showNetworkLog) Log.d(
                                TAG,
                                "onCacheIgnored. reason: $reason"
                            )
                        }
                    })
                }
            ) // 캐시 비활성화는 DataSourceFactory를 넘겨주듯이, 캐시 활성화는 여기서 CacheDataSourceFactory를 넘겨주면 된다.
        } else {
            mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
        }

        // The media source factory given here decides whether the MediaItem is loaded through the
        // cache or directly.
        exoPlayer = SimpleExoPlayer.Builder(context)
                .setMediaSourceFactory(
            mediaSourceFactory
        )
            .build()

        exoPlayer.setMediaItem(mediaItem)
        // prepare starts loading at once, so the video buffers and can reach READY, firing
        // onReadyToPlay, before it is viewable or playing.
        exoPlayer.prepare()

        // The player's volume is recorded and then forced to 0, so playback always begins silent.
        // changeMute repeats this on attach.
        playerVolume = exoPlayer.volume
        exoPlayer.volume = 0.0f

        isInitVideoPlayer = true
    }

    private var isSentImpressionLog = false

    /**
     * Sends every "imp" URL whose sendCount is still 0, incrementing the count first, so repeated
     * calls never resend. "imp" must exist in trackEvents because of the !!. Responses are closed,
     * failures are ignored, and offset is used only in the log line.
     */
    private fun sendImpressionLog() {
        val impressionTrackingList = vastAd.creative.trackEvents["imp"]!!
        for (tracking in impressionTrackingList) {
            val url = tracking.url
            val offset = tracking.offset
            val sendCount = tracking.sendCount
            val positionMs: Long = (offset * 1000.0).toLong()
            if (sendCount == 0) {
                tracking.sendCount += 1
                isSentImpressionLog = true

                val request = Request.Builder().url(url).build()
                httpClient.newCall(request).enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        response.close()
                        if (showNetworkLog) {
                            Log.d(TAG, "로그 전송 event = imp, positionMS = $positionMs")
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                    }
                })
            }
        }
    }

    /**
     * Returns a message that fires this event's tracking URLs when playback reaches the event's
     * position. It returns null when any URL in the list is empty, as noted below.
     */
    private fun registerSendTrackingEvent(event: String): PlayerMessage? {
        val trackingList = vastAd.creative.trackEvents[event]!!

        var positionMs: Long = 0

        // With several entries, the last entry's offset sets the position. An empty list leaves
        // positionMs at 0. Example: offset 7.5 s gives 7.5 * 1000 = 7500 ms.
        for (tracking in trackingList) {
            val url = tracking.url
            val offset = tracking.offset

            // 트래킹 URL이 없는 경우, 아무 처리도 할 필요가 없으므로 null 반환
            if (url == "") {
                return null
            }

            positionMs = if (event == "start") {
                10 // 비디오 start 시점으로 판별하려면 1~2ms로 설정할 경우 재생이후 시점이 전부 광고 조회수에 기록됨.
            } else {
                (offset * 1000.0).toLong()
            }
        }

        // The message is delivered on the main looper once playback passes positionMs, then
        // deleted. It therefore fires once per play-through, and replay must register it again.
        val message = exoPlayer
            .createMessage { _, _ ->
                val list = vastAd.creative.trackEvents[event]!!
                // Runs at delivery time. It re-reads the list, so send counts reset by replay are
                // honoured.
                list.forEachIndexed { index, tracking ->
                    val url = tracking.url
                    if (tracking.sendCount == 0) {
                        tracking.sendCount += 1

                        // The impression goes out together with the start event, at most once per
                        // run, guarded by isSentImpressionLog.
                        if (event == "start" && !isSentImpressionLog) {
                            sendImpressionLog()
                        }
                        // The player duration, in ms, read when the message fires.
                        // sendQuartileOmsdk converts it to seconds for the OM start call.
                        val duration = exoPlayer.duration

                        val request = Request.Builder().url(url).build()
                        httpClient.newCall(request).enqueue(object : Callback {
                            override fun onResponse(call: Call, response: Response) {
                                response.close()
                                if (showNetworkLog) {
                                    Log.d(TAG, "로그 전송 event = $event, positionMS = $positionMs")
                                }
                            }

                            override fun onFailure(call: Call, e: IOException) {
                            }
                        })

                        // The OM quartile is tied to the first list entry, so it is reported once
                        // per event and only if that entry had not been sent.
                        if (activeOmsdk && index == 0) {
                            sendQuartileOmsdk(event, duration)
                        }
                    }
                }
            }
            .setLooper(Looper.getMainLooper())
            .setPosition(positionMs)
            .setDeleteAfterDelivery(true)
            .send()

        return message
    }

    /**
     * Adds the listener only once. A repeated call without removeVideoEvents does nothing.
     */
    private fun addVideoEvents() {
        if (!isAddVideoEvents) {
            exoPlayer.addListener(videoPlayerListener)
            isAddVideoEvents = true
        }
    }

    /**
     * Always removes the listener and clears the flag, so the next attach's addVideoEvents can add
     * it again.
     */
    private fun removeVideoEvents() {
        exoPlayer.removeListener(videoPlayerListener)
        isAddVideoEvents = false
    }

    /**
     * Adds every trackEvents key except "imp" to the map, since impressions are sent through the
     * start event. It then clears every value. Pending messages are not cancelled here, only
     * forgotten, so callers cancel or deliver them first.
     */
    private fun initExoPlayerMessageMap() {
        vastAd.creative.trackEvents.forEach { entry ->
            val event = entry.key
            if (!exoPlayerMessageMap.containsKey(entry.key) && event != "imp") {
                exoPlayerMessageMap[event] = null
            }
        }
        exoPlayerMessageMap.entries.forEach { entry ->
            entry.setValue(null)
        }
    }

    /**
     * Schedules each map key on the current exoPlayer and stores the message, or null when the
     * event has an empty URL.
     */
    private fun registerSendTrackingEvents() {
        exoPlayerMessageMap.entries.forEach { entry ->
            entry.setValue(registerSendTrackingEvent(entry.key))
        }
    }

    /**
     * Cancels only messages still stored. Delivered ones have already deleted themselves, and null
     * entries are skipped.
     */
    private fun cancelSendTrackingEvents() {
        exoPlayerMessageMap.entries.forEach { entry ->
            if (entry.value != null) {
                entry.value?.cancel()
                entry.setValue(null)
            }
        }
    }

    // -- ==  create UI elements ========================================================
    internal fun createStyledPlayerView(
        type: String = "common",
        container: ViewGroup,
        context: Context
    ): StyledPlayerView {
        // Inflates the player layout into container and returns its StyledPlayerView. The built-in
        // controller is turned off because this view draws its own controls. Only type "normal"
        // sets fill mode and colours and binds exoPlayer.
        val rootAdView = View.inflate(context, R.layout.video_player_view, null)
        val playerView = rootAdView.findViewById<StyledPlayerView>(R.id.player_view)

        container.addView(rootAdView)

        if (activeOmsdk) {
            this.rootAdView = rootAdView
        }

        playerView.useController = false
        if (type == "normal") {
            // RESIZE_MODE_FILL stretches the video to the view, which onMeasure has already sized
            // to the media's aspect ratio.
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            playerView.setBackgroundColor(playerBackgroundColor)
            // A transparent shutter lets the background colour show before the first frame
            // renders.
            playerView.setShutterBackgroundColor(Color.TRANSPARENT)
            playerView.layoutParams =
                LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            playerView.player = exoPlayer
        }


        return playerView
    }

    /**
     * A 96 dp centred button: a 50% black circle behind a play icon. Tapping it plays only when
     * the viewability check allows it.
     */
    private fun createPlayButton(screenType: String = "common"): ViewGroup {
        val viewGroup = RelativeLayout(context)

        // root layout
        val rootLayoutParams = FrameLayout.LayoutParams(dp96, dp96)
        rootLayoutParams.gravity = android.view.Gravity.CENTER

        viewGroup.layoutParams = rootLayoutParams

        // background layout
        val imageView = ImageView(context)
        imageView.setImageResource(R.drawable.ic_circle)
        imageView.setColorFilter(Color.parseColor("#ff000000"))
        imageView.alpha = 0.5f

        viewGroup.addView(imageView)

        // play button
        val imageButton = ImageButton(context)
        imageButton.setImageResource(R.drawable.ic_play)
        imageButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageButton.setBackgroundColor(Color.TRANSPARENT)

        val buttonParams = FrameLayout.LayoutParams(dp96, dp96)
        buttonParams.gravity = android.view.Gravity.CENTER
        imageButton.layoutParams = buttonParams

        imageButton.setOnClickListener {
            onClickPlayButton()
        }

        viewGroup.addView(imageButton)

        return viewGroup
    }

    /**
     * Same layout as the play button with a pause icon. It is shown after a pause, and tapping it
     * resumes playback through onClickPauseButton.
     */
    private fun createPauseButton(screenType: String = "common"): ViewGroup {
        val viewGroup = RelativeLayout(context)

        // root layout
        val rootLayoutParams = FrameLayout.LayoutParams(dp96, dp96)
        rootLayoutParams.gravity = android.view.Gravity.CENTER

        viewGroup.layoutParams = rootLayoutParams

        // background layout
        val imageView = ImageView(context)
        imageView.setImageResource(R.drawable.ic_circle)
        imageView.setColorFilter(Color.parseColor("#ff000000"))
        imageView.alpha = 0.5f

        viewGroup.addView(imageView)

        // pause button
        val imageButton = ImageButton(context)
        imageButton.setImageResource(R.drawable.ic_pause)
        imageButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageButton.setBackgroundColor(Color.TRANSPARENT)

        val buttonParams = FrameLayout.LayoutParams(dp96, dp96)
        buttonParams.gravity = android.view.Gravity.CENTER
        imageButton.layoutParams = buttonParams

        imageButton.setOnClickListener {
            onClickPauseButton()
        }

        viewGroup.addView(imageButton)

        return viewGroup
    }

    /**
     * Same 96 dp circle with a replay icon, used only on the thumbnail end screen. Tapping it
     * restarts the ad from 0.
     */
    private fun createReplayButton(screenType: String = "common"): ViewGroup {
        val viewGroup = RelativeLayout(context)

        // root layout
        val rootLayoutParams = FrameLayout.LayoutParams(dp96, dp96)
        rootLayoutParams.gravity = android.view.Gravity.CENTER

        viewGroup.layoutParams = rootLayoutParams

        // background layout
        val imageView = ImageView(context)
        imageView.setImageResource(R.drawable.ic_circle)
        imageView.setColorFilter(Color.parseColor("#ff000000"))
        imageView.alpha = 0.5f

        viewGroup.addView(imageView)

        // replay button
        val imageButton = ImageButton(context)
        imageButton.setImageResource(R.drawable.ic_replay)
        imageButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageButton.setBackgroundColor(Color.TRANSPARENT)

        val buttonParams = FrameLayout.LayoutParams(dp96, dp96)
        buttonParams.gravity = android.view.Gravity.CENTER
        imageButton.layoutParams = buttonParams

        imageButton.setOnClickListener {
            onClickReplayButton()
        }

        viewGroup.addView(imageButton)

        return viewGroup
    }

    /**
     * Defaults are 30x30 dp at bottom-left with 6 dp padding and 8 dp margins. A "volumeButton"
     * object with visibility "VISIBLE" overrides them. Any other visibility hides the button and
     * disables it for later. With no such key, the defaults stay visible.
     */
    private fun createVolumeOnOffImageButton(screenType: String = "common"): ImageButton {
        val backgroundColors = intArrayOf(Color.TRANSPARENT)
        val paddings = intArrayOf(6, 6, 6, 6)
        val sizes = intArrayOf(30, 30)
        val margins = intArrayOf(8, 8, 8, 8)
        val gravitys = intArrayOf(android.view.Gravity.LEFT, android.view.Gravity.BOTTOM)

        val imageButton = ImageButton(context)
        // The icon shows the action a tap performs: while muted it shows the unmute image.
        if (isMute) {
            imageButton.setImageResource(R.drawable.unmute_96x96)
        } else {
            imageButton.setImageResource(R.drawable.mute_96x96)
        }
        imageButton.scaleType = ImageView.ScaleType.FIT_CENTER

        playerUiLayout.optJSONObject("volumeButton")?.let {
            val visibility = it.optString("visibility", "GONE")
            val visibleType = if (visibility == "VISIBLE") View.VISIBLE else View.GONE
            if (visibleType == View.VISIBLE) {
                setupBackgroundColors(backgroundColors, it)
                setupPaddings(paddings, it)
                setupSizes(sizes, it)
                setupMargins(margins, it)
                setupGravitys(gravitys, it)
            } else {
                // 비디오 플레이 도중에 Volume Button 선택할 수 없도록 false 변경
                enableVolumeButton = false
                imageButton.visibility = View.GONE
            }
        }

        // JSON sizes are also in dp, because the conversion runs after the overrides. Example:
        // size [40,40] at density 2.0 becomes 80x80 px.
        if (imageButton.visibility == View.VISIBLE) {
            paddings.forEachIndexed { index, padding ->
                paddings[index] = intDpToPx(padding)
            }
            sizes.forEachIndexed { index, value ->
                sizes[index] = intDpToPx(value)
            }
            margins.forEachIndexed { index, margin ->
                margins[index] = intDpToPx(margin)
            }
            imageButton.setBackgroundColor(backgroundColors[0])
            imageButton.setPadding(paddings[0], paddings[1], paddings[2], paddings[3])
            val buttonParams = FrameLayout.LayoutParams(sizes[0], sizes[1])
            buttonParams.leftMargin = margins[0]
            buttonParams.topMargin = margins[1]
            buttonParams.rightMargin = margins[2]
            buttonParams.bottomMargin = margins[3]
            // Adding the two gravities works like OR only when they share no bits, as LEFT +
            // BOTTOM do. An unknown gravity string maps to 0 and adds nothing.
            buttonParams.gravity = gravitys[0] + gravitys[1]
            imageButton.layoutParams = buttonParams

            imageButton.setOnClickListener {
                onClickVolumeButton()
            }
        }

        return imageButton
    }

    /**
     * Same pattern as the volume button, with defaults at top-right and margins 8,2,2,8 dp.
     * createPlayerControllerView builds it only when nativeItem.coviLogo is "Y".
     */
    private fun createCoviImageButton(screenType: String = "common"): ImageButton {
        val backgroundColors = intArrayOf(Color.TRANSPARENT)
        val paddings = intArrayOf(6, 6, 6, 6)
        val sizes = intArrayOf(30, 30)
        val margins = intArrayOf(8, 2, 2, 8)
        val gravitys = intArrayOf(android.view.Gravity.RIGHT, android.view.Gravity.TOP)

        val imageButton = ImageButton(context)
        imageButton.setImageResource(R.drawable.ic_covi_logo_black)
        imageButton.scaleType = ImageView.ScaleType.FIT_CENTER

        playerUiLayout.optJSONObject("coviButton")?.let {
            val visibility = it.optString("visibility", "GONE")
            val visibleType = if (visibility == "VISIBLE") View.VISIBLE else View.GONE
            if (visibleType == View.VISIBLE) {
                setupBackgroundColors(backgroundColors, it)
                setupPaddings(paddings, it)
                setupSizes(sizes, it)
                setupMargins(margins, it)
                setupGravitys(gravitys, it)
            } else {
                imageButton.visibility = View.GONE
            }
        }

        if (imageButton.visibility == View.VISIBLE) {
            paddings.forEachIndexed { index, padding ->
                paddings[index] = intDpToPx(padding)
            }
            sizes.forEachIndexed { index, value ->
                sizes[index] = intDpToPx(value)
            }
            margins.forEachIndexed { index, margin ->
                margins[index] = intDpToPx(margin)
            }
            imageButton.setBackgroundColor(backgroundColors[0])
            imageButton.setPadding(paddings[0], paddings[1], paddings[2], paddings[3])
            val buttonParams = FrameLayout.LayoutParams(sizes[0], sizes[1])
            buttonParams.leftMargin = margins[0]
            buttonParams.topMargin = margins[1]
            buttonParams.rightMargin = margins[2]
            buttonParams.bottomMargin = margins[3]
            buttonParams.gravity = gravitys[0] + gravitys[1]
            imageButton.layoutParams = buttonParams

            imageButton.setOnClickListener {
                onClickCoviButton()
            }
        }

        return imageButton
    }

    /**
     * Returns null when the layout has no "closeButton" key, so no close button exists by default.
     * With the key present but not "VISIBLE", a hidden button is still returned and added.
     */
    private fun createCloseButton(): ImageButton? {
        val backgroundColors = intArrayOf(Color.TRANSPARENT)
        val paddings = intArrayOf(6, 6, 6, 6)
        val sizes = intArrayOf(30, 30)
        val margins = intArrayOf(8, 2, 2, 8)
        val gravitys = intArrayOf(android.view.Gravity.RIGHT, android.view.Gravity.TOP)

        playerUiLayout.optJSONObject("closeButton")?.let {
            val imageButton = ImageButton(context)
            imageButton.setImageResource(R.drawable.close_96x96)
            imageButton.scaleType = ImageView.ScaleType.FIT_CENTER

            val visibility = it.optString("visibility", "GONE")
            val visibleType = if (visibility == "VISIBLE") View.VISIBLE else View.GONE
            if (visibleType == View.VISIBLE) {
                setupBackgroundColors(backgroundColors, it)
                setupPaddings(paddings, it)
                setupSizes(sizes, it)
                setupMargins(margins, it)
                setupGravitys(gravitys, it)
            } else {
                imageButton.visibility = View.GONE
            }

            if (imageButton.visibility == View.VISIBLE) {
                paddings.forEachIndexed { index, padding ->
                    paddings[index] = intDpToPx(padding)
                }
                sizes.forEachIndexed { index, value ->
                    sizes[index] = intDpToPx(value)
                }
                margins.forEachIndexed { index, margin ->
                    margins[index] = intDpToPx(margin)
                }
                imageButton.setBackgroundColor(backgroundColors[0])
                imageButton.setPadding(paddings[0], paddings[1], paddings[2], paddings[3])
                val buttonParams = FrameLayout.LayoutParams(sizes[0], sizes[1])
                buttonParams.leftMargin = margins[0]
                buttonParams.topMargin = margins[1]
                buttonParams.rightMargin = margins[2]
                buttonParams.bottomMargin = margins[3]
                buttonParams.gravity = gravitys[0] + gravitys[1]
                imageButton.layoutParams = buttonParams

                imageButton.setOnClickListener {
                    onClickCloseButton()
                }
            }

            return imageButton
        }

        return null
    }

    /*
    vast 콘텐츠에서 endcard 정보 없는 경우 썸네일로 엔드카드 생성
     */
    private fun createEndScreenView(screenType: String = "normal"): ViewGroup {
        // A full-size frame with the thumbnail stretched to fit, the replay button, and a CTA when
        // enableCtaButton is set.
        val viewGroup = FrameLayout(context)
        viewGroup.layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        // thumbnail
        val imageView = ImageView(context)
        imageView.layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.FIT_XY

        try {
            // The image load is posted to the main thread and skipped when the activity is
            // finishing or destroyed. This avoids starting Glide for a dead activity.
            Handler(Looper.getMainLooper()).post {
                val activity = getAppCompatActivity()
                val thumbnail = vastAd.nativeItem.thumbnail
                if (activity.isActivityAvailable()) {
                    Glide.with(context)
                        .load(thumbnail)
                        .into(imageView)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        viewGroup.addView(imageView)

        // replay button
        val replayButton = createReplayButton(screenType)
        viewGroup.addView(replayButton)

        // cta button
        if (enableCtaButton) {
            val ctaButton = createCtaButton(screenType)
            viewGroup.addView(ctaButton)
        }

        return viewGroup
    }

    /*
    vast 콘텐츠에서 endCard 정보가 내려오는 경우 엔드카드 생성
     */
    private fun createEndCardScreenView(screenType: String = "common"): ViewGroup {
        // A full-size frame with the end card image and an optional CTA. It has no replay button,
        // so a host must call replay() or play() to restart.
        val viewGroup = FrameLayout(context)
        viewGroup.layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        // end card image
        val imageView = ImageView(context)
        imageView.layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.FIT_XY

        try {
            Handler(Looper.getMainLooper()).post {
                val activity = getAppCompatActivity()
                val endCard = vastAd.nativeItem.endCard
                if (activity.isActivityAvailable()) {
                    Glide.with(context)
                        .load(endCard)
                        .into(imageView)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        viewGroup.addView(imageView)

        if (enableCtaButton) {
            val ctaButton = createCtaButton()
            viewGroup.addView(ctaButton)
        }

        return viewGroup
    }

    /**
     * Defaults are an 80x32 dp button at bottom-right. With a "ctaButton" object set to "VISIBLE",
     * the layout also supplies showTime, text, textColor, textSize and an optional background with
     * color and radius in dp. Any other visibility hides the button.
     */
    private fun createCtaButton(screenType: String = "common"): Button {
        val paddings = intArrayOf(6, 6, 6, 6)
        val sizes = intArrayOf(80, 32)
        val margins = intArrayOf(8, 8, 8, 8)
        val gravitys = intArrayOf(android.view.Gravity.RIGHT, android.view.Gravity.BOTTOM)

        val button = Button(context)

        var background: JSONObject? = null
        var showTime = -1
        var text = ""
        var textColor = "#ffffff"
        var textSize = 12.0f

        playerUiLayout.optJSONObject("ctaButton")?.let {
            val visibility = it.optString("visibility", "GONE")
            val visibleType = if (visibility == "VISIBLE") View.VISIBLE else View.GONE
            if (visibleType == View.VISIBLE) {
                setupPaddings(paddings, it)
                setupSizes(sizes, it)
                setupMargins(margins, it)
                setupGravitys(gravitys, it)

                background = it.optJSONObject("background")

                showTime = it.optInt("showTime", -1)
                text = it.optString("text", "")
                textColor = it.optString("textColor", "#ffffff")
                // textSize is read as a string, so both 14 and "14" work. A value that doesn't
                // parse keeps 12 sp.
                textSize = it.optString("textSize").toFloatOrNull() ?: textSize
            } else {
                button.visibility = View.GONE
            }
        }

        if (button.visibility == View.VISIBLE) {
            paddings.forEachIndexed { index, padding ->
                paddings[index] = intDpToPx(padding)
            }
            sizes.forEachIndexed { index, value ->
                sizes[index] = intDpToPx(value)
            }
            margins.forEachIndexed { index, margin ->
                margins[index] = intDpToPx(margin)
            }
            button.setTextColor(Color.parseColor(textColor))
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)

            // With no background object, the library's radius drawable is used. A radius of 0 or
            // less gives square corners.
            background?.let {
                val color = it.optString("color", "#000000")
                val radius = it.optInt("radius", 0)
                val shape = GradientDrawable()
                shape.setColor(Color.parseColor(color))
                if (radius > 0) {
                    shape.cornerRadius = intDpToPx(radius).toFloat()
                }
                button.background = shape
            } ?: kotlin.run {
                button.background = ContextCompat.getDrawable(button.context, R.drawable.radius)
            }

            button.setPadding(paddings[0], paddings[1], paddings[2], paddings[3])
            val buttonParams = FrameLayout.LayoutParams(sizes[0], sizes[1])
            buttonParams.leftMargin = margins[0]
            buttonParams.topMargin = margins[1]
            buttonParams.rightMargin = margins[2]
            buttonParams.bottomMargin = margins[3]
            buttonParams.gravity = gravitys[0] + gravitys[1]
            button.layoutParams = buttonParams

            // Falls back to the ad's landingTitle, then to a fixed Korean label, so the button
            // always has text.
            text = text.ifBlank {
                vastAd.nativeItem.landingTitle.ifBlank { "더 알아보기" }
            }
            button.text = text

            // Both CTA buttons built per attach write this field from the same JSON, so they hold
            // the same value.
            showTimeCtaButton = showTime

            button.setOnClickListener {
                onClickCtaButton()
            }
        }

        return button
    }

    /**
     * An invisible view covering the player, so a tap anywhere on the video opens the landing
     * page. onClickCtaButton still returns early when enableCtaButton is false.
     */
    private fun createFullSizeCtaButton(screenType: String = "common"): View {
        val cta = View(context)
        cta.layoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        cta.setOnClickListener {
            onClickCtaButton()
        }

        return cta
    }

    /**
     * A 30 dp circle with a countdown number. Only the "normal" variant is placed top-left and
     * stored as videoTimeTextView for updateVideoTime.
     */
    private fun createVideoDurationView(screenType: String = "common"): RelativeLayout {
        val rootLayout = RelativeLayout(context)

        // root layout
        val rootLayoutParams = FrameLayout.LayoutParams(dp30, dp30)
        rootLayoutParams.setMargins(dp8, dp8, dp8, dp8)
        if (screenType == "normal") {
            rootLayoutParams.gravity = android.view.Gravity.TOP or android.view.Gravity.LEFT
        }

        rootLayout.layoutParams = rootLayoutParams

        // background layout
        val imageView = ImageView(rootLayout.context)
        imageView.setImageResource(R.drawable.ic_circle)
        imageView.setColorFilter(Color.parseColor("#ff000000"))
        imageView.alpha = 0.5f

        rootLayout.addView(imageView)

        // text
        val text = TextView(rootLayout.context)
        text.layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        text.text = videoDuration.toString()
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f)
        text.gravity = android.view.Gravity.CENTER
        text.setTextColor(Color.WHITE)

        rootLayout.addView(text)

        if (screenType == "normal") {
            videoTimeTextView = text
        }

        return rootLayout
    }

    private fun createPlayerControllerView(screenType: String = "common"): FrameLayout {
        val viewGroup = FrameLayout(context)
        viewGroup.layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        // FrameLayout draws later children on top and gives them taps first. The full-size CTA
        // goes in first so the buttons above it win their taps.
        if (screenType == "normal") {
            // full size cta button

            fullSizeCtaButton = createFullSizeCtaButton("common")

            // The full-size CTA is always created, because show/hideEndScreen toggle it, but it is
            // added only when the ad allows video-click landing.
            if (vastAd.enableVideoClickLanding) {
                viewGroup.addView(fullSizeCtaButton)
            }

            // play button
            playButton = createPlayButton("common")
            viewGroup.addView(playButton)

            // pause button
            pauseButton = createPauseButton("common")
            pauseButton.visibility = View.GONE
            viewGroup.addView(pauseButton)

            // volume on/off button
            volumeOnOffButton = createVolumeOnOffImageButton("common")
            viewGroup.addView(volumeOnOffButton)

            // video duration view (not added to the layout)
            videoDurationView = createVideoDurationView("normal")

            // covi button
            if (vastAd.nativeItem.coviLogo == "Y") {
                coviButton = createCoviImageButton("common")
                viewGroup.addView(coviButton)
            }

            // cta button
            if (enableCtaButton) {
                // Starts hidden. updateVideoTime reveals it once playback passes
                // showTimeCtaButton.
                ctaButton = createCtaButton()
                viewGroup.addView(ctaButton)
                ctaButton.visibility = View.GONE
            }

            // close button
            createCloseButton()?.let {
                viewGroup.addView(it)
            }
        }

        return viewGroup
    }

    /**
     * Truncates toward zero. Example: 30 dp at density 2.625 gives 78.75, which becomes 78 px.
     */
    private fun intDpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }

    private fun floatDpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        ).toInt()
    }

    /**
     * Reposted by updateVideoTime every 200 ms while playing, and removed before each repost so
     * only one loop runs.
     */
    private var updateVideoTimeAction = Runnable {
        updateVideoTime()
    }

    /**
     * Shows whole seconds left, based on the VAST duration, not the player's. The +999 rounds up.
     * Example: 15 s gives 15999 ms, so position 0 shows 15, position 14001 shows 1, and position
     * 15000 shows 0 and hides the circle.
     */
    private fun updateVideoTime() {
        val duration = (videoDuration * 1000).toLong() + 999
        val currentTime = exoPlayer.currentPosition
        val remainTime = (duration - currentTime) / 1000
        videoTimeTextView.text = remainTime.toString()

        if (enableCtaButton) {
            if (showTimeCtaButton in 0..currentTime) {
                if (ctaButton.visibility == View.GONE) {
                    ctaButton.visibility = View.VISIBLE
                }
            }
        }

        if (remainTime < 1) {
            videoDurationView.visibility = View.GONE
        }

        // Called both from the runnable and from state changes. Removing first prevents two
        // overlapping 200 ms loops.
        playerView.removeCallbacks(updateVideoTimeAction)

        if (exoPlayer.playbackState == Player.STATE_IDLE || exoPlayer.playbackState == Player.STATE_ENDED) {
        } else {
            playerView.postDelayed(updateVideoTimeAction, 200)
        }
    }

    /**
     * Runs on the Timer thread every 200 ms. It decides whether enough of the view is on screen,
     * and when that answer changes, it posts a start or a pause to the main thread.
     */
    private fun checkViewability() {
        if (!useCheckViewability) {
            enablePlay = true
            return
        }

        val location = getLocationOnScreen(this)

        val rect = Rect()
        getGlobalVisibleRect(rect)

        // Only top and left are replaced by the screen location. right and bottom still come from
        // getGlobalVisibleRect, so rect.width() and rect.height() use both sources.
        rect.top = location.y
        rect.left = location.x

        val visibleHistoryRate = 1.0

        // Vertical check only: some part of the view's height must lie between the top of the
        // screen and screenSize.y.
        val isVisibleOnWindow = rect.top + this.height >= 0 && rect.top <= screenSize.y

        val viewAreaSize = this.width * this.height * visibleHistoryRate
        // Before layout, width or height is 0. Dividing by 1 then keeps the rate at 0 instead of
        // dividing by zero.
        val viewAreaSize2 = if (viewAreaSize == 0.0) 1.0 else viewAreaSize
        val viewableRate = vastAd.viewableRate

        val visibleArea = Rect()
        getLocalVisibleRect(visibleArea)

        // Both rates are percentages of the full view area and are compared with
        // vastAd.viewableRate. Example: a 1000x500 view with 1000x300 locally visible gives 300000
        // / 500000 * 100 = 60, which passes a viewableRate of 50.
        val visibleRate = (visibleArea.width() * visibleArea.height() / viewAreaSize2) * 100.0
        val visibleRate2 = (rect.width() * rect.height() / viewAreaSize2) * 100.0

        val checkVisibleRate = visibleRate >= viewableRate
        val checkVisibleRate2 = visibleRate2 >= viewableRate

        val r = Rect()
        getDrawingRect(r)

        val enablePlay = isVisibleOnWindow && checkVisibleRate && checkVisibleRate2

        // Acts only on a change, so the UI is not re-driven every tick. When permission is granted
        // but the player is idle, buffering or ended, enablePlay is set back to false, and a later
        // tick tries again.
        if (enablePlay != this.enablePlay) {
            this.enablePlay = enablePlay

            Handler(Looper.getMainLooper()).post {
                val playbackState = exoPlayer.playbackState
                if (this.enablePlay) {
                    when (playbackState) {
                        Player.STATE_IDLE -> {
                            this.enablePlay = false
                        }
                        Player.STATE_BUFFERING -> this.enablePlay = false
                        Player.STATE_READY -> {
                            pauseButton.visibility = View.GONE
                            if (playtype == "atp") {
                                playVideo()
                            } else {
                                playButton.visibility = View.VISIBLE
                            }
                        }
                        Player.STATE_ENDED -> {
                            playButton.visibility = View.GONE
                            pauseButton.visibility = View.GONE
                            this.enablePlay = false
                        }
                    }
                } else {
                    // Losing visibility pauses only real playback. It marks PAUSE so the next play
                    // fires onResume, and it shows the resume button.
                    if (isVideoPlaying) {
                        prevVideoPlayState = VideoPlayState.PAUSE
                        pauseExoplayer()
                        playButton.visibility = View.GONE
                        pauseButton.visibility = View.VISIBLE
                    }
                }
            }
            return
        }

        // With OM active, a finished buffering cycle (step 3) is resumed here as well as in
        // checkBufferingStep. Either one sets the step back to 0.
        if (activeOmsdk && this.enablePlay && bufferingStep == 3) {
            if (exoPlayer.playbackState == Player.STATE_READY) {
                pauseButton.visibility = View.GONE
                if (playtype == "atp") {
                    playVideo()
                } else {
                    playButton.visibility = View.VISIBLE
                }
            }
            bufferingStep = 0
        }
    }

    /**
     * Returns the view's top-left corner in screen coordinates.
     */
    private fun getLocationOnScreen(v: View): Point {
        val intArray = IntArray(2)
        v.getLocationOnScreen(intArray)
        return Point(intArray[0], intArray[1])
    }

    /**
     * Taps do nothing while the view is not viewable. After a play, both overlay buttons are
     * hidden.
     */
    private fun onClickPlayButton() {
        if (enablePlay) {
            playVideo()
            playButton.visibility = View.GONE
            pauseButton.visibility = View.GONE
        }
    }

    /**
     * Restarts a finished ad. It debounces for 3 s, turns OM off for the rest of this attach,
     * resets send counts before re-registering the tracking messages so they fire again, seeks to
     * 0 and plays. videoPlayCount is not reset, so the host gets onReplay, not a second
     * onVideoStarted.
     */
    private fun onClickReplayButton() {
        if (clickedReplayButton) return
        clickedReplayButton = true

        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                clickedReplayButton = false
            }
        }, 3000)

        activeOmsdk = false

        adListener?.onReplay()

        isVideoStarted = false
        isSentImpressionLog = false

        isSendVideoReqLog = false

        vastAd.initTrackingEventsSendCount()
        initExoPlayerMessageMap()
        registerSendTrackingEvents()

        exoPlayer.seekTo(0)

        playVideo()

        isVideoEnded = false

        startTimer()

        if (enableCtaButton) {
            ctaButton.visibility = View.GONE
        }
        hideEndScreen()
    }

    /**
     * Despite the name, this resumes playback. The pause button is shown only while the video is
     * paused.
     */
    private fun onClickPauseButton() {
        if (enablePlay) {
            exoPlayer.playWhenReady = true
            pauseButton.visibility = View.GONE
        }
    }

    /**
     * Flips the flag and then applies it. changeMute and changeUnmute set isMute themselves as
     * well.
     */
    private fun onClickVolumeButton() {
        isMute = !isMute

        if (isMute) { // volume = 1 -> 0
            changeMute()
        } else {
            changeUnmute()
        }
    }

    /**
     * Also used on every attach and on lifecycle pause. It forces volume 0, shows the unmute icon
     * and reports volume 0 to OM.
     */
    private fun changeMute() {
        isMute = true
        exoPlayer.volume = 0.0f
        volumeOnOffButton.setImageResource(R.drawable.unmute_96x96)

        if (showOutputLog) Log.d(TAG, "changeMute() called")

        if (activeOmsdk) {
            mediaEvents?.volumeChange(0.0f)
        }
    }

    /**
     * Sets an absolute volume of 1.0, not the playerVolume captured at build, and reports it to
     * OM.
     */
    private fun changeUnmute() {
        isMute = false

        exoPlayer.volume = 1.0f
        volumeOnOffButton.setImageResource(R.drawable.mute_96x96)

        if (showOutputLog) Log.d(TAG, "changeUnmute() called")

        if (activeOmsdk) {
            mediaEvents?.volumeChange(1.0f)
        }
    }

    /**
     * Opens a fixed information page with an ACTION_VIEW intent, started from the view's context.
     */
    private fun onClickCoviButton() {
        val i =
            Intent(Intent.ACTION_VIEW, Uri.parse("https://files.adlog.example/info/privacy.html"))
        ContextCompat.startActivity(context, i, null)
    }

    private fun onClickCloseButton() {
        onClose?.invoke()
    }

    /**
     * Shared by the CTA buttons, the full-size overlay and clickCtaButton. It notifies the host,
     * fires every non-blank click-tracking URL without waiting, reports an OM click, then opens
     * clickThrough.
     */
    private fun onClickCtaButton() {
        if (!enableCtaButton) return

        adListener?.onLanding()

        val clickTrackingList = vastAd.creative.videoClicks.clickTracking
        clickTrackingList.forEachIndexed { _, url ->
            url.let {
                if (url.isBlank()) {
                } else {
                    if (showNetworkLog) Log.d(TAG, "로그 전송 event = click, $url")

                    val request = Request.Builder().url(url).build()
                    httpClient.newCall(request).enqueue(object : Callback {
                        override fun onResponse(call: Call, response: Response) {
                            response.close()
                        }

                        override fun onFailure(call: Call, e: IOException) {
                        }
                    })
                }
            }
        }

        if (activeOmsdk) {
            mediaEvents?.adUserInteraction(InteractionType.CLICK)
        }

        val url = vastAd.creative.videoClicks.clickThrough
        if (inAppLanding) {
            openInCustomTab(context, url)
        } else {
            openWebBrowser(context, url)
        }
    }

    /**
     * Cancels any existing timer first, so at most one 200 ms loop runs. Its body runs off the
     * main thread.
     */
    private fun startTimer() {
        timer?.cancel()
        timer = kotlin.concurrent.timer(initialDelay = 200, period = 200) {
            checkViewability()
            checkBufferingStep()
        }
    }

    private fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Runs on the Timer thread. Once a buffering cycle has reached step 3 and the view is
     * viewable, it posts the resume to the main thread and resets the step immediately, before the
     * post runs. onBufferingEnd fires in every player state.
     */
    private fun checkBufferingStep() {
        if (enablePlay && bufferingStep == 3) {
            Handler(Looper.getMainLooper()).post {
                val playbackState = exoPlayer.playbackState
                when (playbackState) {
                    Player.STATE_IDLE -> {}
                    Player.STATE_BUFFERING -> {
                    }
                    Player.STATE_READY -> {
                        pauseButton.visibility = View.GONE
                        if (useCheckViewability) {
                            if (playtype == "atp") {
                                playVideo()
                            } else {
                                playButton.visibility = View.VISIBLE
                            }
                        } else {
                            // useCheckViewability가 false 일 경우 버튼 보이도록
                            playButton.visibility = View.VISIBLE
                        }
                    }
                    Player.STATE_ENDED -> {
                    }
                }
                adListener?.onBufferingEnd()
            }

            if (showBufferingLog) Log.d(TAG, "buffering 종료")

            bufferingStep = 0
        }
    }

    /**
     * Hides the countdown, the volume button and the full-size tap target, so taps reach the end
     * screen's own buttons.
     */
    private fun showEndScreen() {
        endScreenView.visibility = View.VISIBLE
        videoDurationView.visibility = View.GONE
        volumeOnOffButton.visibility = View.GONE
        fullSizeCtaButton.visibility = View.GONE
    }

    /**
     * hideEndScreen respects enableVolumeButton, so a volume button hidden by the layout stays
     * hidden after a replay.
     */
    private fun hideEndScreen() {
        endScreenView.visibility = View.GONE
        videoDurationView.visibility = View.VISIBLE
        if (enableVolumeButton) volumeOnOffButton.visibility = View.VISIBLE
        fullSizeCtaButton.visibility = View.VISIBLE
    }

    /**
     * Always sets playWhenReady. The first call of a run marks STARTED, and only the very first
     * per instance fires onVideoStarted. Later calls after PAUSE or ERROR mark RESUME and fire
     * onResume. The OM resume goes out only when no buffering cycle is in progress.
     */
    private fun playVideo() {
        exoPlayer.playWhenReady = true

        if (!isVideoStarted) {
            isVideoStarted = true

            if (videoPlayCount == 0) {
                videoPlayCount++

                adListener?.onVideoStarted()
            }

            prevVideoPlayState = VideoPlayState.STARTED
        } else {
            if (showBufferingLog) Log.d(
                TAG,
                "prevVideoPlayState = ${getPlayStateString(prevVideoPlayState)}"
            )
            if (showBufferingLog) Log.d(
                TAG,
                "playbackState = ${getPlaybackStateString(exoPlayer.playbackState)}"
            )

            if (prevVideoPlayState == VideoPlayState.PAUSE || prevVideoPlayState == VideoPlayState.ERROR) {
                prevVideoPlayState = VideoPlayState.RESUME

                adListener?.onResume()

                if (bufferingStep == 0) {
                    if (activeOmsdk) {
                        resumeOmsdk()
                    }
                }
            }
        }
    }

    /**
     * Must be called before the view is measured or attached, because onMeasure and
     * onAttachedToWindow read the lateinit vastAd.
     */
    fun setVastAd(vastAd: VastAd) {
        this.vastAd = vastAd
    }

    fun setPlaytype(playtype: String) {
        this.playtype = playtype
    }

    fun changeVolumeOff() {
        changeMute()
    }

    fun enableMeasureViewHeight() {
        useOnMeasure = true
    }

    fun disableMeasureViewHeight() {
        useOnMeasure = false
    }

    private fun Activity.isActivityAvailable(): Boolean =
        !(this.isFinishing || this.isDestroyed)

    /**
     * Does nothing before the first start. Otherwise it marks PAUSE, and the player is paused and
     * the resume button shown only while buffering or ready.
     */
    private fun pauseAdPlayer() {
        if (videoPlayCount == 0) {
            return
        }
        prevVideoPlayState = VideoPlayState.PAUSE
        pauseButton.visibility = View.GONE

        if (exoPlayer.playbackState == Player.STATE_BUFFERING || exoPlayer.playbackState == Player.STATE_READY) {
            pauseExoplayer()
            pauseButton.visibility = View.VISIBLE
            playButton.visibility = View.GONE
        }
    }

    /**
     * Resumes from a lifecycle resume: it autoplays for "atp", or shows the play button for other
     * play types. Nothing happens while the view is not viewable.
     */
    private fun playAdPlayer() {
        pauseButton.visibility = View.GONE
        if (enablePlay) {
            if (playtype == "atp") {
                playVideo()
            } else {
                playButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Starts a buffering cycle only from step 0, so repeated BUFFERING states during one cycle
     * don't restart it.
     */
    private fun onPlayerStateBuffering() {
        if (bufferingStep != 0) return

        if (showBufferingLog) Log.d(TAG, "버퍼링 시작, enablePlay = $enablePlay")

        bufferingStep = 1
    }

    /**
     * The first READY tells the host and OM the ad is loaded. Step 2 becomes 3 with OM
     * bufferFinish. Steps 2 and 0 both re-run the viewability check at once, so playback can start
     * or resume without waiting for the next timer tick.
     */
    private fun onPlayerStateReady() {
        if (callReadyToPlay == 0) {
            adListener?.onReadyToPlay()
            callReadyToPlay++

            if (activeOmsdk) {
                onStateReadyOmsdk()
            }
        }

        if (playtype == ("atp") && useCheckViewability) {
            playButton.visibility = View.GONE
        }

        if (bufferingStep == 2) {
            if (showBufferingLog) Log.d(TAG, "Buffering has ended. enablePlay = $enablePlay")

            if (activeOmsdk) {
                mediaEvents?.bufferFinish()
            }

            bufferingStep = 3

            checkViewability()
        }

        if (bufferingStep == 0) {
            checkViewability()
        }
    }

    /**
     * Records completion, shows the end screen, stops the timer so viewability no longer drives
     * playback, and reports completion to the host and to OM.
     */
    private fun onPlayerStateEnded() {
        isVideoEnded = true
        adCompleted = true

        showEndScreen()
        stopTimer()

        adListener?.onVideoEnded()

        if (activeOmsdk) {
            onStateEndedOmsdk()
        }
    }

    fun setAdListener(adListener: AdListener) {
        this.adListener = adListener
    }

    /**
     * Host callbacks. onReadyToPlay and the two buffering callbacks have empty defaults; the rest
     * must be implemented.
     */
    interface AdListener {
        fun onReadyToPlay() {}
        fun onVideoStarted()
        fun onBufferingStart() {}
        fun onBufferingEnd() {}
        fun onPause()
        fun onResume()
        fun onReplay()
        fun onVideoEnded()
        fun onError()
        fun onLanding()
    }

    private var adListener: AdListener? = null

    /**
     * The view's context must be an AppCompatActivity, or a ContextWrapper directly around one.
     * Otherwise the cast throws ClassCastException.
     */
    private fun getAppCompatActivity(): AppCompatActivity {
        val wrapper = playerView.context as ContextWrapper
        if (wrapper.baseContext is AppCompatActivity) {
            return wrapper.baseContext as AppCompatActivity
        } else {
            return wrapper as AppCompatActivity
        }
    }

    fun enableFullscreen(enable: Boolean) {
    }

    fun fullscreen() {
    }

    /**
     * Without the viewability check, calling play grants play permission. After completion, a
     * player still reporting READY just plays, and any other state triggers a full replay. Before
     * completion, it plays only when READY.
     */
    fun play() {
        if (!useCheckViewability) {
            enablePlay = true
        }

        if (isVideoEnded || adCompleted) {
            if (isReadyToPlay()) {
                onClickPlayButton()
            } else {
                onClickReplayButton()
            }
        } else {
            if (isReadyToPlay()) {
                onClickPlayButton()
            }
        }
    }

    /**
     * Has an effect only after the ad has ended or been marked completed.
     */
    fun replay() {
        if (isVideoEnded || adCompleted) {
            onClickReplayButton()
        }
    }

    fun stop() {
        pauseAdPlayer()
    }

    fun pause() {
        pauseAdPlayer()
    }

    /**
     * The three mute controls do nothing before the player exists, because they touch exoPlayer
     * and the volume button.
     */
    fun mute() {
        if (!isInitVideoPlayer) return

        changeMute()
    }

    fun unmute() {
        if (!isInitVideoPlayer) return

        changeUnmute()
    }

    fun toggleMute() {
        if (!isInitVideoPlayer) return

        onClickVolumeButton()
    }

    /**
     * Runs on host pause. It mutes unless the volume button is hidden while audible, then pauses
     * unless playback has already ended.
     */
    private fun onPauseAdPlayerView() {
        if (!isActive) return

        // 볼륨 버튼이 숨겨진 채로 소리가 나는 경우만 음소거하지 않는다.
        if (volumeOnOffButton.visibility != View.GONE || !(exoPlayer.volume > 0.0f)) {
            changeVolumeOff()
        }

        if (isVideoEnded) return

        pauseAdPlayer()
    }

    /**
     * Sets enablePlay without measuring. The next timer tick re-checks it and pauses again if the
     * view is not viewable.
     */
    private fun onResumeAdPlayerView() {
        if (!isActive) return

        if (isVideoEnded) return

        enablePlay = true

        playAdPlayer()
    }

    fun onPause() {
        onPauseAdPlayerView()
    }

    fun onResume() {
        onResumeAdPlayerView()
    }

    fun enableCheckViewability(enable: Boolean) {
        useCheckViewability = enable
    }

    /**
     * Only the "ctp" play type reacts: portrait pauses and shows the play button, and any other
     * orientation just pauses. "atp" playback is left running.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (playtype == "ctp") {
                pauseExoplayer()
                pauseButton.visibility = View.GONE
                playButton.visibility = View.VISIBLE
            }
        } else {
            if (playtype == "ctp") {
                pauseExoplayer()
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)

        if (showOutputLog) Log.d(TAG, "onDestroy() called")
    }

    /**
     * Fires onPause on every call, even when nothing was playing. The OM pause is skipped during a
     * buffering cycle.
     */
    private fun pauseExoplayer() {
        adListener?.onPause()
        exoPlayer.playWhenReady = false

        if (activeOmsdk) {
            if (showOmsdkLog) Log.d(TAG, "mediaEvents?.pause() called")
            if (bufferingStep == 0) {
                mediaEvents?.pause()
            }
        }
    }

    fun isPlaying(): Boolean {
        return isVideoPlaying
    }

    fun isReadyToPlay(): Boolean {
        return videoPlaybackState == Player.STATE_READY
    }

    fun setAdCompleted(completed: Boolean) {
        this.adCompleted = completed
    }

    fun clickCtaButton() {
        onClickCtaButton()
    }

    // -- ==  Omsdk ============================================================================
    private val showOmsdkLog = true

    /**
     * Builds the OM session from the ad's verification data. A malformed URL is rethrown as
     * UnsupportedOperationException, which propagates out of onAttachedToWindow. Media and ad
     * events are created before start, as OM requires, and rootAdView is the registered view.
     */
    private fun initOmsdk() {
        try {
            val adSession = AdSessionUtil.getNativeAdSession(
                context,
                "",
                CreativeType.VIDEO,
                vastAd.verification
            )
            this.adSession = adSession
        } catch (e: MalformedURLException) {
            if (showOmsdkLog) Log.d(TAG, "setupAdSession failed", e)
            throw UnsupportedOperationException(e)
        }

        mediaEvents = MediaEvents.createMediaEvents(adSession)
        adEvents = AdEvents.createAdEvents(adSession)

        adSession?.registerAdView(rootAdView)
        adSession?.start()
    }

    /**
     * Finishes the session and drops every OM handle, so later OM calls through ?. do nothing.
     */
    private fun releaseOmsdk() {
        adEvents = null
        mediaEvents = null
        adSession?.finish()
        adSession = null
    }

    /**
     * Sends loaded once per instance, declaring the ad non-skippable, autoplay and standalone.
     */
    private fun onStateReadyOmsdk() {
        if (!adEventsLoaded) {
            val vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(
                true, Position.STANDALONE
            )
            if (showOmsdkLog) Log.d(
                TAG, "adEvents.loaded() VastProperties = [$vastProperties]"
            )

            adEvents?.loaded(vastProperties)

            adEventsLoaded = true
        }
    }

    private fun onStateEndedOmsdk() {
        if (showOmsdkLog) Log.d(TAG, "mediaEvents?.complete() called")
        mediaEvents?.complete()
    }

    /**
     * Maps tracking event names to OM media calls. Other names, such as qtr4 or custom events,
     * report nothing here.
     */
    private fun sendQuartileOmsdk(event: String, duration: Long) {
        if (showOmsdkLog) Log.d(TAG, "sendQuartileOmsdk() called with: event = [$event]")

        when (event) {
            "start" -> {
                if (showOmsdkLog) Log.d(
                    TAG,
                    "mediaEvents?.start() called with: duration = [${duration / 1000f}], volume = [${exoPlayer.volume}]"
                )

                // Passes the player duration in seconds and the current player volume. "qtr4" has
                // no case here; completion is reported on STATE_ENDED.
                mediaEvents?.start(duration / 1000f, exoPlayer.volume)
                // The OM impression is sent together with the OM start, matching the tracking-URL
                // impression that goes out with the start event.
                adEvents?.impressionOccurred()
            }
            "qtr1" -> {
                if (showOmsdkLog) Log.d(TAG, "mediaEvents?.firstQuartile() called")
                mediaEvents?.firstQuartile()
            }
            "qtr2" -> {
                if (showOmsdkLog) Log.d(TAG, "mediaEvents?.midpoint() called")
                mediaEvents?.midpoint()
            }
            "qtr3" -> {
                if (showOmsdkLog) Log.d(TAG, "mediaEvents?.thirdQuartile() called")
                mediaEvents?.thirdQuartile()
            }
        }
    }

    private fun resumeOmsdk() {
        if (showOmsdkLog) Log.d(TAG, "resumeOmsdk() called")
        mediaEvents?.resume()
    }

    /**
     * Text for the buffering log only. NONE falls through to the empty string.
     */
    private fun getPlayStateString(videoPlayState: VideoPlayState): String {
        when (videoPlayState) {
            VideoPlayState.STARTED -> {
                return "Started"
            }
            VideoPlayState.PAUSE -> {
                return "Pause"
            }
            VideoPlayState.RESUME -> {
                return "Resume"
            }
            VideoPlayState.ENDED -> {
                return "Ended"
            }
            VideoPlayState.ERROR -> {
                return "Error"
            }
            else -> {
                return ""
            }
        }
    }

    private fun getPlaybackStateString(playbackState: Int): String {
        return when (playbackState) {
            Player.STATE_IDLE -> {
                "State_Idle"
            }
            Player.STATE_BUFFERING -> {
                "State_Buffering"
            }
            Player.STATE_READY -> {
                "State_Ready"
            }
            Player.STATE_ENDED -> {
                "State_Ended"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Opens the URL in a default Custom Tab with no toolbar colour or other customisation.
     */
    private fun openInCustomTab(context: Context, url: String) {
        val uri = Uri.parse(url)
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(context, uri)
    }

    private fun openWebBrowser(context: Context, url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        ContextCompat.startActivity(context, intent, null)
    }

    fun setInAppLanding(inAppLanding: Boolean) {
        this.inAppLanding = inAppLanding
    }

    fun setPlayerBackgroundColor(color: Int) {
        playerBackgroundColor = color
    }

    /**
     * JSONObject throws JSONException for malformed text. Call this before attach, because the
     * button builders read the layout then.
     */
    fun setPlayerUiLayout(layout: String) {
        playerUiLayout = JSONObject(layout)
    }

    fun closePlayer() {
        (this.parent as? ViewGroup)?.removeAllViews()
    }

    /**
     * Maps the layout's gravity names. Any other string gives 0, which adds nothing when combined.
     */
    private fun getGravityValue(gravityStr: String): Int {
        return when (gravityStr) {
            "TOP" -> android.view.Gravity.TOP
            "BOTTOM" -> android.view.Gravity.BOTTOM
            "LEFT" -> android.view.Gravity.LEFT
            "RIGHT" -> android.view.Gravity.RIGHT
            else -> 0
        }
    }

    /**
     * An empty or missing value keeps the default, and "transparent" is handled by name. Other
     * strings go to Color.parseColor, which throws IllegalArgumentException on bad input.
     */
    private fun setupBackgroundColors(backgroundColors: IntArray, jsonObject: JSONObject) {
        jsonObject.optString("backgroundColor", "").let {
            if (it.isNotEmpty()) {
                if (it == "transparent") {
                    backgroundColors[0] = Color.TRANSPARENT
                } else {
                    backgroundColors[0] = Color.parseColor(it)
                }
            }
        }
    }

    /**
     * Applies only when the array has exactly 4 entries, in left, top, right, bottom order.
     * Entries are read as strings and parsed with toInt, so 6 or "6" work, while 6.5 throws
     * NumberFormatException.
     */
    private fun setupPaddings(paddings: IntArray, jsonObject: JSONObject) {
        jsonObject.optJSONArray("padding")
            ?.takeIf { array ->
                array.length() == 4
            }?.let { array ->
                repeat(4) {
                    paddings[it] = array.getString(it).toInt()
                }
            }
    }

    /**
     * Applies only with exactly 2 entries, width then height in dp. Parsing works as it does for
     * paddings.
     */
    private fun setupSizes(sizes: IntArray, jsonObject: JSONObject) {
        jsonObject.optJSONArray("size")
            ?.takeIf { array ->
                array.length() == 2
            }?.let { array ->
                repeat(2) {
                    sizes[it] = array.getString(it).toInt()
                }
            }
    }

    /**
     * Applies only with exactly 4 entries, in left, top, right, bottom order. Values are dp,
     * converted later.
     */
    private fun setupMargins(margins: IntArray, jsonObject: JSONObject) {
        jsonObject.optJSONArray("margin")
            ?.takeIf { array ->
                array.length() == 4
            }?.let { array ->
                repeat(4) {
                    margins[it] = array.getString(it).toInt()
                }
            }
    }

    /**
     * Applies only with exactly 2 entries. Each is mapped through getGravityValue, and the two are
     * added together when the button is laid out.
     */
    private fun setupGravitys(gravitys: IntArray, jsonObject: JSONObject) {
        jsonObject.optJSONArray("gravity")
            ?.takeIf { array ->
                array.length() == 2
            }?.let { array ->
                repeat(2) {
                    gravitys[it] = getGravityValue(array.getString(it))
                }
            }
    }

    /**
     * Read in initVideoPlayer and in the request log, so a change takes effect at the next player
     * build.
     */
    fun enableVideoCaching(enable: Boolean) {
        useVideoCaching = enable
    }

    /**
     * Empties the whole cache instance returned by CoviCacheManager, which every view using
     * caching reads from, not just this view's video.
     */
    fun clearCache() {
        val mediaCache = CoviCacheManager.getInstance(context)
        for (key in mediaCache.keys) {
            mediaCache.removeResource(key)
        }
    }

    /**
     * Sends one request-log hit per player build or replay. The log host is chosen by reqType. The
     * query carries the ad identifiers, cache as 0 for network or 1 for cache, the SDK tag and
     * both caching switches as integers. The response is closed and failures are ignored.
     */
    private fun sendVideoReqLog(cache: Int) {
        if (isSendVideoReqLog) return

        val baseUrl: String = if (vastAd.reqType == "dev") {
            "https://video-log.dev.adlog.example/video/log"
        } else {
            "https://video-log.adlog.example/video/log"
        }

        val urlBuilder = StringBuilder(baseUrl)
            .append("?type=${vastAd.reqType}")
            .append("&pcode=${vastAd.reqPcode}")
            .append("&crid=${vastAd.creative.creativeId}")
            .append("&event=req")
            .append("&dty=${vastAd.reqDty}")
            .append("&cache=$cache")
            .append("&sdk=aos-coviadsdk-1.1.12")
        urlBuilder.append("&cache_sdk=${useVideoCaching.toInt()}")
        urlBuilder.append("&cache_vast=${vastAd.useVideoCaching.toInt()}")

        val request = Request.Builder().url(urlBuilder.toString()).build()
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                response.close()
            }

            override fun onFailure(call: Call, e: IOException) {
            }
        })

        // Set right after enqueueing, not on success, so a failed send is not retried for this
        // run.
        isSendVideoReqLog = true
    }
}
