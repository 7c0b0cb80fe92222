/*
 * Hosts a video player inside a FrameLayout, with a surface, a cover image, error text and a
 * bottom bar holding the seek bar, the time labels and the fullscreen button. init creates the
 * player, inflates and wires the children, then starts a two-second countdown whose last tick
 * makes PlayerViewHandler hide the bottom bar and play button. Player state and info callbacks
 * update the flags, the time labels and the seek bar, which uses a 0–1000 scale taken from
 * mDuration, then pass the events on to the listener fields. Surface touches show or hide the
 * controls and report horizontal swipes, and orientation changes resize the view.
 */
package com.brariro.hoo.weiget.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.nativeclass.CacheConfig
import com.aliyun.player.source.UrlSource
import com.brariro.hoo.R
import com.brariro.hoo.ShiAoApplication
import com.brariro.hoo.utils.AnimUtils
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.NotchUtils
import com.brariro.hoo.utils.StringUtils
import com.brariro.hoo.utils.Uiutils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

import unnamed.GlideImageEngine

/**
 * Implements OnClickListener itself, so taps on play, fullscreen and error text all reach onClick
 * and are told apart by view id.
 */
class PlayerView : FrameLayout, View.OnClickListener {

    private var surfaceView: SurfaceView? = null

    /**
     * The player callbacks call these three without a check, so they must be assigned before
     * playback starts or the access throws UninitializedPropertyAccessException.
     */
    lateinit var mOnVideoStateChangedListener: OnVideoStateChangedListener
    lateinit var mOnVideoInfoChangedListener: OnVideoInfoChangedListener
    lateinit var mOnSingleTouchListener: OnSingleTouchListener
    var mOnVideoRefrshListener: OnVideoRefreshListener? = null

    var mOnSwipeListener: OnSwipeListener? = null

    internal var bottomBar: LinearLayout? = null
    internal var playButton: ImageView? = null

    internal var seekBar: SeekBar? = null
    private var curTimeText: TextView? = null
    private var endTimeText: TextView? = null
    private var fullscreenButton: ImageView? = null

    private var thumbView: ImageView? = null
    private var errorText: TextView? = null

    /**
     * Position computed from the seek bar in mDuration's units; the player only receives it when a
     * drag ends.
     */
    private var seekPosition: Long = 0

    /**
     * Overwritten by every CurrentPosition info event.
     */
    var currentPosition: Long = 0
    private var player: AliPlayer? = null
    /**
     * Only the state callback sets isPlaying and isPause, so they follow the player's reported
     * state, not the button taps.
     */
    var isPlaying: Boolean = false
        get() = field

    var isPause: Boolean = false
        get() = field

    /**
     * Handle of the current hide countdown; the cancel paths read it with !!, which relies on init
     * having run startHideTimer first.
     */
    private var job: Job? = null
    /**
     * Set from outside; every progress and seek conversion divides by it, and while it is 0 the
     * double maths gives Infinity or NaN, which toInt turns into Int.MAX_VALUE or 0.
     */
    var mDuration: Long = 0


    /**
     * Each constructor ends in init, so the player and child views exist once construction
     * returns.
     */
    @ExperimentalCoroutinesApi
    constructor(context: Context) : super(context) {
        init(context)
    }

    @ExperimentalCoroutinesApi
    constructor(context: Context, attrs: AttributeSet?) : super(
        context, attrs
    ) {
        init(context)
    }

    @ExperimentalCoroutinesApi
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init(context)
    }

    @ExperimentalCoroutinesApi
    fun init(context: Context) {
        // The player has to exist before setupListeners, because the surface, state and info hooks
        // are attached to it there.
        player = AliPlayerFactory.createAliPlayer(context)
        val view = View.inflate(context, R.layout.layout_player_view, null)
        surfaceView = view.findViewById(R.id.player_view_sv)

        bottomBar = view.findViewById(R.id.layout_bottom_bar_video_content)
        playButton = view.findViewById(R.id.player_view_play_iv)

        seekBar = view.findViewById(R.id.seek_video_bottom_bar)
        curTimeText = view.findViewById(R.id.tv_video_bottom_bar_cur_time)
        endTimeText = view.findViewById(R.id.tv_video_bottom_bar_end_time)

        seekBar = view.findViewById(R.id.seek_video_bottom_bar)
        fullscreenButton = view.findViewById(R.id.iv_video_bottom_bar_fullscreen)

        thumbView = view.findViewById(R.id.player_view_thumb)
        errorText = view.findViewById(R.id.player_view_error)

        // With max 1000 the bar counts thousandths of the duration: position 30000 of 120000 gives
        // progress 250.
        seekBar?.max = maxProgress.toInt()
        // A selected play button means playing; onClick starts the player when the button is
        // unselected and pauses it otherwise.
        playButton?.isSelected = true
        setupListeners()
        // The layout is inflated with no root and then added, so it becomes this view's only
        // child.
        addView(view)
        // Starting the countdown here hides the controls about two seconds after construction.
        startHideTimer()
    }

    @SuppressLint("ClickableViewAccessibility")
    @ExperimentalCoroutinesApi
    fun setupListeners() {
        // Binds the player's output to the surface's lifetime: it attaches when the surface is
        // created, redraws when its size changes, and detaches on destroy so nothing draws to a
        // dead surface.
        surfaceView?.holder?.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder?) {
                player?.setDisplay(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
                player?.redraw()
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                player?.setDisplay(null)
            }
        })
        // Returning true consumes every event, so the surface gets the whole gesture and no click
        // reaches views beneath it.
        surfaceView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val currentX = event.x
                val currentY = event.y
                val action = event.action

                // Lifting the finger reports a horizontal move longer than a tap as a swipe (left =
                // true), shows the bars again and restarts the two-second hide countdown.
                if (action == MotionEvent.ACTION_UP) {
                    // Down at (100,200) and up at (30,210) gives dx -70 and dy 10, so the result
                    // is "l"; if 70 exceeds the touch slop, onSwipe(true) fires.
                    val direction = getSwipeDirection(currentX - touchDownX, currentY - touchDownY)
                    if (Math.abs(currentX - touchDownX) > ViewConfiguration.get(context).scaledTouchSlop && direction in listOf("l", "r")) {
                        mOnSwipeListener?.onSwipe(direction == "l")
                    }
                    bottomBar?.let { AnimUtils.showBottomView(context, it) }
                    playButton?.let { AnimUtils.showCenterView(context, it) }

                    // Cancelling first stops an older countdown from hiding the bars just after
                    // they are shown again.
                    if (job!!.isActive) {
                        job!!.cancel()
                    }
                    startHideTimer()
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // 手指摸到屏幕时的
                    touchDownX = currentX
                    touchDownY = currentY

                    // Touching down hides the controls at once, and the matching release shows
                    // them again.
                    bottomBar?.let { AnimUtils.hideBottomView(context, it) }
                    playButton?.let { AnimUtils.hideCenterView(context, it) }

                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Any move cancels the countdown, so no hide fires during the gesture; the
                    // release starts a new one.
                    if (job!!.isActive) {
                        job!!.cancel()
                    }
                }
                return true
            }
        })
        player?.setOnStateChangedListener(object : IPlayer.OnStateChangedListener {
            override fun onStateChanged(state: Int) {
                when (state) {
                    IPlayer.prepared -> {
                        // Prepared only logs the track list; playback waits for an explicit start.
                        LogUtils.e(player?.mediaInfo?.trackInfos.toString())
                    }

                    IPlayer.started -> {
                        thumbView?.visibility = GONE
                        isPlaying = true
                        isPause = false
                        // The end time is read from mDuration at each start, so mDuration must
                        // already be set for the label to be right.
                        endTimeText?.text = StringUtils.generateDoubleTime(mDuration)
                    }

                    IPlayer.paused -> {
                        isPause = true
                        isPlaying = false
                    }

                    // On completion the cover image returns and the pending hide is cancelled, so
                    // the controls stay as they are. Playing ends, so a tap on play starts again.
                    IPlayer.completion -> {
                        thumbView?.visibility = VISIBLE
                        isPlaying = false
                        playButton?.isSelected = false
                        if (job!!.isActive) {
                            job!!.cancel()
                        }
                    }

                    IPlayer.error -> {
                        thumbView?.visibility = GONE
                        // The error text is clickable, and onClick turns a tap on it into
                        // mOnVideoRefrshListener.onRefresh().
                        errorText?.visibility = VISIBLE
                    }

                    else -> {}
                }
                // Every state reaches the outside listener after the local updates, including
                // states with no branch above.
                mOnVideoStateChangedListener.onStateChanged(state)
            }
        })
        player?.setOnInfoListener(object : IPlayer.OnInfoListener {
            override fun onInfo(infoBean: InfoBean?) {
                // The info bean is forwarded before the local handling, including codes this view
                // ignores.
                mOnVideoInfoChangedListener.onInfo(infoBean)

                when (infoBean?.code) {
                    InfoCode.CurrentPosition -> {
                        currentPosition = infoBean.extraValue
                        // Position 45000 of duration 90000 gives 45000 × 1000 / 90000 = 500.
                        seekBar?.progress =
                            (currentPosition.toDouble() * maxProgress / mDuration.toDouble()).toInt()
                        curTimeText?.text =
                            StringUtils.generateDoubleTime(currentPosition)
                    }

                    InfoCode.BufferedPosition -> {
                        // Buffered position uses the same scale, but on the secondary track.
                        seekBar?.secondaryProgress =
                            (infoBean.extraValue.toDouble() * maxProgress / mDuration.toDouble()).toInt()
                    }

                    else -> {}
                }
            }

        })

        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is not checked, so the programmatic updates from the info callback also
                // refresh seekPosition; progress 250 with duration 120000 gives 30000.
                seekPosition = (progress.toDouble() / maxProgress * mDuration.toDouble()).toLong()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                pauseHideTimer()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Seeks only when the drag ends, using the last value computed in
                // onProgressChanged. The hide countdown paused by the drag starts again.
                player?.seekTo(seekPosition)
                startHideTimer()
            }
        })

        playButton?.setOnClickListener(this)
        fullscreenButton?.setOnClickListener(this)
        errorText?.setOnClickListener(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any orientation other than landscape, including undefined, gets the portrait layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(true)
        } else {
            setFullScreen(false)
        }
    }

    fun setVideoSource(urlSource: UrlSource) {
        val coverUrl = urlSource.coverPath
        // The cover is loaded only for a non-null, non-empty path; otherwise thumbView keeps its
        // current image.
        if (coverUrl?.isNotEmpty() == true) {
            thumbView?.let {
                GlideImageEngine.getInstance().loadImage(context, coverUrl, it)
            }
        }
        player?.setDataSource(urlSource)

        // The cache settings are applied after setDataSource and before prepare, so they take
        // effect for this source.
        val cacheConfig = CacheConfig()
        //开启缓存功能
        cacheConfig.mEnable = true
        //能够缓存的单个文件最大时长。超过此长度则不缓存
        cacheConfig.mMaxDurationS = 1000
        //缓存目录的位置
        LogUtils.e(ShiAoApplication.appContext.externalCacheDir.toString())
        cacheConfig.mDir = ShiAoApplication.appContext.externalCacheDir.toString()
        //缓存目录的最大大小。超过此大小，将会删除最旧的缓存文件
        cacheConfig.mMaxSizeMB = 200
        //设置缓存配置给到player
        player?.setCacheConfig(cacheConfig);

        // Only prepares; playback needs start() or prepareAndStart().
        player?.prepare()
    }

    /**
     * Goes straight to the player and leaves seekPosition and the seek bar to the next info event.
     */
    fun seekTo(time: Long) {
        player?.seekTo(time)
    }

    fun start() {
        player?.start()
        // start and pause keep the play button's selected state in step, because onClick reads it
        // to choose the next action.
        playButton?.isSelected = true
    }

    fun pause() {
        player?.pause()
        playButton?.isSelected = false
    }

    fun stop() {
        player?.stop()
    }

    fun prepareAndStart() {
        // Unlike start(), this leaves the play button's selected state unchanged.
        player?.prepare()
        player?.start()
    }

    fun reset() {
        player?.reset()
    }

    fun setSpeed(speed: Float) {
        player?.speed = speed
    }

    fun release() {
        // Cancelling the countdown first stops a hide message from reaching the handler after
        // release.
        job?.cancel()
        player?.release()
    }

    /**
     * 设置全屏按钮是否可见
     *
     * @param isShow
     */
    fun setFullscreenVisible(isShow: Boolean) {
        if (isShow) {
            fullscreenButton?.visibility = VISIBLE
        } else {
            // INVISIBLE keeps the button's space in the bar, so the other bottom-bar children keep
            // their positions.
            fullscreenButton?.visibility = INVISIBLE
        }
    }

    /**
     * 全屏切换方法
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun toggleOrientation() {
        // The context must be an Activity, or the cast throws ClassCastException; landscape
        // switches to portrait and any other orientation switches to landscape.
        LogUtils.e((Uiutils.getScreenOrientation(context as Activity) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE).toString())
        if (Uiutils.getScreenOrientation(context as Activity) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            (context as Activity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /**
     * Resizes first, then marks the fullscreen button so its selected state matches the layout.
     */
    private fun setFullScreen(isFullscreen: Boolean) {
        applyLayout(isFullscreen)
        fullscreenButton?.isSelected = isFullscreen
    }

    private fun applyLayout(isFullscreen: Boolean) {
        // New params replace the old ones, so margins or constraints set before are not carried
        // over.
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        if (isFullscreen) {
            if (NotchUtils.hasNotchScreen(context)) {
                // On a notched screen the status bar height is added: a 2200-wide screen with an
                // 80 bar gives 2280.
                layoutParams.width = Uiutils.getScreenWidth(context) + Uiutils.getStatusBarHeight(
                    context
                )
            } else {
                layoutParams.width = Uiutils.getScreenWidth(context)
            }
            layoutParams.height = Uiutils.getScreenHeight(context)
            // Both branches use aspect fit, so only the view's size differs between the modes.
            player?.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT)
            LogUtils.e("横向" + layoutParams.width + " " + layoutParams.height)
        } else {
            layoutParams.width = Uiutils.getScreenWidth(context)
            layoutParams.height = Uiutils.getFullActivityHeight(context)
            player?.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT)
            LogUtils.e("纵向" + layoutParams.width + " " + layoutParams.height)
        }
        setLayoutParams(layoutParams)
    }

    /**
     * 暂停隐藏计时
     */
    @ExperimentalCoroutinesApi
    fun pauseHideTimer() {
        // This cancels the running countdown, so nothing hides while the seek bar is dragged.
        if (job!!.isActive) {
            job!!.cancel()
        }
    }

    /**
     * 开始计时隐藏
     */
    @ExperimentalCoroutinesApi
    fun startHideTimer() {
        // Each call builds a new Main scope not tied to the view; job is the only handle, which
        // release and the cancel paths use.
        job = CoroutineScope(Dispatchers.Main).launch {
            flow {
                // The flow emits 2 after one second and 1 after two; only 1 sends the hide
                // message, so the hide comes about two seconds after the start.
                for (i in 2 downTo 1) {
                    delay(1000)
                    emit(i)
                }
            }
                .flowOn(Dispatchers.Main)
                .onStart {
                }
                .catch {
                }
                .collect {
                    if (it == 1) {
                        handler.sendEmptyMessage(hideMessage)
                    }
                }
        }
    }

    /**
     * 返回滑动的方向
     *
     * @param x X轴距离差
     * @param y Y轴距离差
     * @return
     */
    private fun getSwipeDirection(x: Float, y: Float): String {
        // Equal distances count as vertical: (0,0) gives "t", and "t" or "b" never trigger
        // onSwipe.
        Log.e("Tag", "========X轴距离差：$x")
        Log.e("Tag", "========Y轴距离差：$y")
        // 如果x轴的位移大于y则为横向滑动
        return if (Math.abs(x) > Math.abs(y)) {
            if (x > 0) {
                "r"
            } else {
                "l"
            }
        } else {
            if (y > 0) {
                "b"
            } else {
                "t"
            }
        }
        // 否则为纵向滑动
    }

    interface OnSwipeListener {
        fun onSwipe(isLeft: Boolean)
    }

    interface OnVideoRefreshListener {
        fun onRefresh()
    }

    interface OnVideoStateChangedListener {
        fun onStateChanged(state: Int)
    }

    interface OnVideoInfoChangedListener {
        fun onInfo(info: InfoBean?)
    }

    interface OnSingleTouchListener {
        fun onSingleTouch(isSingleTouch: Boolean)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.player_view_error -> mOnVideoRefrshListener?.onRefresh()
            R.id.player_view_play_iv -> {
                // Taps toggle directly on the player, not through start() and pause(), then flip
                // the selection to match.
                if (!v.isSelected) {
                    player?.start()
                } else {
                    player?.pause()
                }
                v.isSelected = !v.isSelected
            }

            // This only requests the new orientation; layout changes happen in
            // onConfigurationChanged.
            R.id.iv_video_bottom_bar_fullscreen -> toggleOrientation()
        }
    }

    /**
     * Message codes that PlayerViewHandler compares against msg.what; the countdown sends
     * hideMessage.
     */
    internal val progressMessage = 1001
    internal val hideMessage = 1002
    internal val maxProgress = 1000.0
    private var touchDownX = 0F//上一次触摸的位置的X值
    private var touchDownY = 0F//上一次触摸的位置的Y值
    /**
     * With no primary constructor, property initializers run before each constructor body, so
     * handler, maxProgress and the codes are ready when init uses them.
     */
    private val handler: Handler = PlayerViewHandler(this)



}
