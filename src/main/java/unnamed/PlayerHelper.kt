package unnamed

import android.app.Activity
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.Window
import com.aliyun.player.source.UrlSource
import com.brariro.hoo.R
import com.brariro.hoo.weiget.player.PlayerView
import kotlin.math.abs

/**
 * Drives a PlayerView for the watch screen: source, duration, playback, listeners.
 *
 * PlayerView never calls its own swipe listener, so the helper watches the touches of the
 * screen's window itself (without taking them from the player): a horizontal swipe that starts on
 * the video, not on its control bar, is reported as onSwipe(true) when it goes left and
 * onSwipe(false) when it goes right.
 */
class PlayerHelper(private val playerView: PlayerView) {

    private var onSwipeListener: PlayerView.OnSwipeListener? = null
    private val window: Window? = (playerView.context as? Activity)?.window
    private val windowCallback: Window.Callback? = window?.callback
    private var swipeStarted = false
    private var downX = 0f
    private var downY = 0f

    init {
        if (window != null && windowCallback != null) {
            window.callback = object : Window.Callback by windowCallback {
                override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
                    event?.let { watchSwipe(it) }
                    return windowCallback.dispatchTouchEvent(event)
                }
            }
        }
    }

    val isPaused: Boolean
        get() = playerView.isPause

    val currentPosition: Long
        get() = playerView.currentPosition

    fun setSource(urlSource: UrlSource) {
        playerView.setVideoSource(urlSource)
    }

    /** The video length in milliseconds, for the time labels and the seek bar. */
    fun setDuration(duration: Long) {
        playerView.mDuration = duration
    }

    fun prepareAndStart() {
        playerView.prepareAndStart()
    }

    fun start() {
        playerView.start()
    }

    fun pause() {
        playerView.pause()
    }

    fun stop() {
        playerView.stop()
    }

    /** Plays the current video again from its start. */
    fun replay() {
        playerView.seekTo(0)
        playerView.start()
    }

    /** Loads the current source again and plays it from the start, also after stop(). */
    fun restart() {
        playerView.stop()
        playerView.prepareAndStart()
    }

    fun release() {
        if (window != null && windowCallback != null) {
            window.callback = windowCallback
        }
        playerView.release()
    }

    /** The full-screen button is offered only while the player is expanded. */
    fun setExpandedMode(expanded: Boolean) {
        playerView.setFullscreenVisible(expanded)
    }

    fun setOnSwipeListener(listener: PlayerView.OnSwipeListener) {
        onSwipeListener = listener
    }

    fun setMediaInfoListener(listener: PlayerView.OnVideoInfoChangedListener) {
        playerView.mOnVideoInfoChangedListener = listener
    }

    fun setMediaStateListener(listener: PlayerView.OnVideoStateChangedListener) {
        playerView.mOnVideoStateChangedListener = listener
    }

    fun setOnVideoRefreshListener(listener: PlayerView.OnVideoRefreshListener) {
        playerView.mOnVideoRefrshListener = listener
    }

    private fun watchSwipe(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val surface = playerView.findViewById<View>(R.id.player_view_sv)
                val bar = playerView.bottomBar
                swipeStarted = contains(surface, event.rawX, event.rawY) &&
                        !(bar != null && bar.isShown && contains(bar, event.rawX, event.rawY))
                downX = event.rawX
                downY = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                if (!swipeStarted) return
                swipeStarted = false
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                val minDistance = SWIPE_MIN_DP * playerView.resources.displayMetrics.density
                if (abs(dx) > abs(dy) && abs(dx) >= minDistance) {
                    onSwipeListener?.onSwipe(dx < 0)
                }
            }
            MotionEvent.ACTION_CANCEL -> swipeStarted = false
        }
    }

    private fun contains(view: View?, rawX: Float, rawY: Float): Boolean {
        if (view == null || !view.isShown) return false
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
            .contains(rawX.toInt(), rawY.toInt())
    }

    companion object {
        private const val SWIPE_MIN_DP = 50
    }
}
