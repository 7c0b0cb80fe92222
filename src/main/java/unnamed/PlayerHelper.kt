/*
 * Wraps a PlayerView and passes each call on to it, so the watch screen works through this helper
 * alone. Listeners go straight into the view's fields, one per kind, so setting a listener
 * replaces the one set before.
 */
package unnamed

import com.aliyun.player.source.UrlSource
import com.brariro.hoo.weiget.player.PlayerView

/** Drives a PlayerView for the watch screen: source, duration, playback, listeners. */
class PlayerHelper(private val playerView: PlayerView) {

    /**
     * Read from the view on every access, never cached here.
     */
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
        // Seeking to 0 before start reuses the source that is already prepared; unlike restart, it
        // does not load the source again.
        playerView.seekTo(0)
        playerView.start()
    }

    /** Loads the current source again and plays it from the start, also after stop(). */
    fun restart() {
        playerView.stop()
        playerView.prepareAndStart()
    }

    fun release() {
        playerView.release()
    }

    /** The full-screen button is offered only while the player is expanded. */
    fun setExpandedMode(expanded: Boolean) {
        playerView.setFullscreenVisible(expanded)
    }

    /**
     * Each setter overwrites the view's single slot for that listener kind.
     */
    fun setOnSwipeListener(listener: PlayerView.OnSwipeListener) {
        playerView.mOnSwipeListener = listener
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
}
