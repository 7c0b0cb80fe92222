/*
 * Shows one video in a player at the top of a collapsing app bar, with a paged list of related
 * videos below it. initData registers observers on WatchViewModel: play-info results fill the list
 * and, on the first page, bind the video into the player; share-info results show either an
 * end-of-video overlay or a bottom share popup, chosen by the ended flag; like results update the
 * like button and post an event. Player callbacks drive the loading dialog, the first-watch
 * introduction, the free-time pay dialog and end handling, while app bar states decide play, pause
 * and orientation lock. reloadVideo moves the whole screen to another video and is reached from
 * item clicks, player refresh and a "watch_ticket" EventBus event, which needs the registration in
 * initView and the unregistration in onDestroy.
 */
package com.brariro.hoo.ui.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.UrlSource
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.imageview.ShapeableImageView
import com.gyf.immersionbar.ImmersionBar
import com.brariro.hoo.R
import com.brariro.hoo.model.AppVideoContentVo
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.model.ShareInfo
import com.brariro.hoo.model.home.Popular
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.ShareUtils
import com.brariro.hoo.utils.Uiutils
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import com.brariro.hoo.viewmodel.WatchViewModel
import com.brariro.hoo.weiget.player.PlayerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_watch.*
import kotlinx.android.synthetic.main.include_avatar_like_share_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ApiConfig
import unnamed.BottomSharePopup
import unnamed.ErrorHandler
import unnamed.GlideImageEngine
import unnamed.LimitedPopup
import unnamed.LoadingDialog
import unnamed.MessageEvent
import unnamed.AppBarStateChangeListener
import unnamed.PlayerHelper
import unnamed.PopularAdapter
import unnamed.ViewModelFactory

/**
 * Implements View.OnClickListener itself, so the overlays and the like/share bar all route clicks
 * into one onClick.
 */
class WatchActivity : AppCompatActivity(), View.OnClickListener, LifecycleOwner {

    lateinit var viewModel: WatchViewModel
    /**
     * Set to null in onDestroy, so later callbacks reaching it through safe calls do nothing.
     */
    var playerHelper: PlayerHelper? = null
    /**
     * The video and tag currently on screen; fetchPlayInfo is called only when both are non-null,
     * and reloadVideo replaces both.
     */
    var videoId: String? = null
    var tagId: String? = null

    /**
     * Changed only in onConfigurationChanged; it decides whether back and the avatar rotate to
     * portrait, whether swipes act and whether the app bar can be dragged.
     */
    private var isLandscape = false
    /**
     * True while the end-share overlay is showing; it stops the expanded app bar from restarting
     * playback and stops state 6 from ending the video again.
     */
    private var endShareShown = false

    private var adapter: PopularAdapter? = null
    private var videoContent: AppVideoContentVo? = null
    private var shareInfo: ShareInfo? = null
    /**
     * One shared instance used by every overlay, sized to the full activity height like the player
     * view.
     */
    private var containerLayoutParams: ConstraintLayout.LayoutParams? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * A single source object, refilled with a new cover and URI each time a video is bound.
     */
    private val urlSource = UrlSource()
    /**
     * Passed to every fetchPlayInfo call; set from resolveTicket or from a "watch_ticket" event.
     */
    private var ticket = ""
    /**
     * Once the pay dialog has been shown, onResume no longer restarts playback.
     */
    private var payDialogShown = false
    /**
     * Its first page binds the video itself; it moves forward after each play-info result and is
     * reset by reloadVideo.
     */
    private var pageInfo = PageInfo()
    /**
     * Read by the share-info observer to choose between the end overlay and the bottom share
     * popup.
     */
    private var ended = false

    /**
     * The order of the three init calls matters: initData reads videoId set in initView, and
     * initListener needs the adapter and playerHelper made there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Content is drawn under a transparent status bar, which is why setupTitleMargin pushes
        // the title down by the status bar height.
        ImmersionBar
            .with(this)
            .fitsSystemWindows(false)
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .init()
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        MobclickAgent.onEvent(this, "Video-details-page")
        // The screen starts locked; the app bar EXPANDED state or player state 2 unlock it later.
        setOrientationLocked(true)
        EventBus.getDefault().register(this)

        videoId = intent.getStringExtra("videoId")
        tagId = intent.getStringExtra("tagId")

        // The player takes the full activity height; overlays get the same height through
        // containerLayoutParams so they cover it exactly.
        val playerLayoutParams = watch_player_view.layoutParams
        playerLayoutParams.height = Uiutils.getFullActivityHeight(this)
        watch_player_view.layoutParams = playerLayoutParams

        playerHelper = PlayerHelper(watch_player_view)


        // Takes the player view out of nested scrolling with the coordinator layout; the property
        // exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            watch_player_view.isNestedScrollingEnabled = false
        }

        adapter = PopularAdapter(R.layout.item_binder_item_home_boutique)
        watch_player_video_rv.adapter = adapter
        // The load-more listener is installed before any data arrives, so the first scroll to the
        // end already pages.
        setupLoadMore()

        setupTitleMargin()

        containerLayoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                Uiutils.getFullActivityHeight(this)
            )
    }

    private fun initData() {
        viewModel = ViewModelProvider(this, ViewModelFactory()).get(WatchViewModel::class.java)

        ticket = videoId?.toLong()?.let { viewModel.resolveTicket(it) }.toString()
        // videoContent is stored before appendPopularList runs, because that method reads it for
        // the header title and for bindVideoInfo.
        viewModel.playInfo.observe(this, Observer {
            if (it.isSuccess) {
                videoContent = it.data.appVideoContentVo
                appendPopularList(it.data.popularList)
            } else {
                ErrorHandler.handleError(this, it.code, it.msg)
            }
        })

        // Without both extras nothing is requested, and the screen stays empty.
        if (videoId != null && tagId != null){
            viewModel.fetchPlayInfo(videoId!!, tagId!!, ticket, pageInfo)
        }

        // The same result serves two paths: after a real end (ended true) the end overlay appears
        // and rotation is locked; from the share button a bottom popup offers the two share
        // scenes, a restart of playback, or a cancel that reports the share id and isFirst back to
        // the view model.
        viewModel.shareInfo.observe(this, Observer {
            if (it.isSuccess) {
                shareInfo = it.data
                if (ended) {
                    showOverlay(R.layout.include_end_share_pop_layout)
                    setOrientationLocked(true)
                } else {
                    viewModel.showBottomSharePop(this, object : BottomSharePopup.ShareListener {
                        override fun onFriends() {
                            shareInfo?.apply { ShareUtils.shareUrl(this@WatchActivity, this, SendMessageToWX.Req.WXSceneSession) }
                        }

                        override fun onCircle() {
                            shareInfo?.apply { ShareUtils.shareUrl(this@WatchActivity, this, SendMessageToWX.Req.WXSceneTimeline) }
                        }

                        override fun onRebroadcast() {
                            playerHelper?.restart()
                        }

                        override fun onCancel() {
                            viewModel.cancelShare(shareInfo?.id.toString(), shareInfo?.isFirst!!)
                        }
                    }, shareInfo?.appShareText.toString())
                }
            } else {
                ErrorHandler.handleError(this, it.code, it.msg)
            }
        })

        // Failed like results are ignored; on success the button's selected state follows the
        // server status, and other screens get that status through "refresh_count_like".
        viewModel.like.observe(this, Observer {
            if (it.isSuccess) {
                findViewById<TextView>(R.id.header_home_list_like_tv).isSelected = it.data.status
                EventBus.getDefault().post(MessageEvent("refresh_count_like", it.data.status))
            }
        })
    }

    private fun initListener() {
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Both ids come from the clicked related item; the ticket is resolved before
                // reloadVideo so the new fetch uses it.
                val videoId = (this@WatchActivity.adapter?.data?.get(position) as Popular?)?.videoId
                val tagId = (this@WatchActivity.adapter?.data?.get(position) as Popular?)?.tagId
                // The related video's own ticket is resolved as initData resolves the first one.
                ticket = videoId?.toLong()?.let { viewModel.resolveTicket(it) }.toString()
                reloadVideo(videoId, tagId)
            }
        })
        // In landscape the back arrow only returns to portrait; the activity closes only from
        // portrait.
        watch_player_header_title_back_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                if (isLandscape) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    finish()
                }
            }
        })

        // EXPANDED shows the player with a clear toolbar and plays unless the end overlay is up;
        // COLLAPSED pauses, shows the column title on a white toolbar and locks rotation; any
        // in-between state locks rotation too.
        watch_appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarStateChangeListener.State?) {
                when (state) {
                    AppBarStateChangeListener.State.EXPANDED -> {
                        watch_player_header_toolbar.setBackgroundResource(R.color.transparent)
                        watch_player_header_title_tv.visibility = View.GONE
                        watch_player_header_title_back_iv.setImageResource(R.mipmap.icon_status_title_bar_back_white)

                        // While the end overlay is up, expanding must not restart the finished
                        // video or let it rotate.
                        if (!endShareShown) {
                            playerHelper?.start()
                            setOrientationLocked(false)
                        }
                        playerHelper?.setExpandedMode(true)
                    }
                    AppBarStateChangeListener.State.COLLAPSED -> {
                        playerHelper?.pause()

                        watch_player_header_toolbar.setBackgroundResource(R.color.white)
                        watch_player_header_title_tv.visibility = View.VISIBLE
                        watch_player_header_title_tv.text = videoContent?.videoColumn
                        watch_player_header_title_back_iv.setImageResource(R.mipmap.icon_status_title_bar_back)
                        setOrientationLocked(true)


                        playerHelper?.setExpandedMode(false)
                    }
                    else -> {
                        watch_player_header_toolbar.setBackgroundResource(R.color.transparent)
                        watch_player_header_title_tv.visibility = View.GONE
                        watch_player_header_title_back_iv.setImageResource(R.mipmap.icon_status_title_bar_back_white)

                        setOrientationLocked(true)

                        playerHelper?.setExpandedMode(false)
                    }
                }
            }
        })
        // Acts only in portrait and only on a left swipe, which opens the web page for the current
        // video's details titled with the beneficiary nickname; right swipes are ignored.
        playerHelper?.setOnSwipeListener(object : PlayerView.OnSwipeListener {
            override fun onSwipe(isLeft: Boolean) {
                if (!isLandscape) {
                    if (isLeft) {
                        MobclickAgent.onEvent(this@WatchActivity, "Personal-homepage")
                        ActivityUtils.startCommonWebActivity(
                            this@WatchActivity,
                            ApiConfig.getWebBaseUrl() + "particulars" + "?" + "videoId" + "=" + "${videoContent?.videoId}",
                            "${videoContent?.beneFiciaryNickName}"
                        )
                    }
                }
            }
        })

        // Only CurrentPosition updates are used; each one passes the playback position in
        // extraValue to checkFreeTime.
        playerHelper?.setMediaInfoListener(object : PlayerView.OnVideoInfoChangedListener {
            override fun onInfo(infoBean: InfoBean?) {
                when (infoBean?.code) {
                    InfoCode.CurrentPosition -> {
                        checkFreeTime(infoBean.extraValue)
                    }
                    else -> {}
                }
            }

        })
        // State 1 shows the loading dialog and states 3 and 7 dismiss it; state 2 either shows the
        // one-time introduction with rotation locked or unlocks rotation.
        playerHelper?.setMediaStateListener(object : PlayerView.OnVideoStateChangedListener {
            override fun onStateChanged(status: Int) {
                when (status) {
                    1 -> {
                        showLoading()
                    }
                    2 -> {
                        // the introduction overlay is shown only on the first watch
                        if (!PreferenceImpl.getInstance().getBoolean("has_watched")) {
                            setOrientationLocked(true)
                            PreferenceImpl.getInstance().put("has_watched", true)
                            showOverlay(R.layout.include_watch_introduction_layout)
                        } else {
                            setOrientationLocked(false)
                        }
                    }
                    3 -> {
                        dismissLoading()
                    }
                    // endShareShown keeps a repeated state 6 from requesting share info and
                    // showing the end overlay a second time.
                    6 -> {
                        if (!endShareShown) {
                            onVideoEnded(true)
                        }
                    }
                    7 -> {
                        dismissLoading()
                    }
                }
            }
        })

        // Reloads the current video with the current ticket, resetting paging and overlays.
        playerHelper?.setOnVideoRefreshListener(object : PlayerView.OnVideoRefreshListener {
            override fun onRefresh() {
                reloadVideo(videoId, tagId)
            }
        })
    }

    /**
     * The related list is hidden in landscape so only the player shows; the drag callback is set
     * again on each change and reads isLandscape at drag time, so the app bar can only be dragged
     * in portrait.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            watch_player_video_rv.visibility = View.GONE
            isLandscape = true
        } else {
            watch_player_video_rv.visibility = View.VISIBLE
            isLandscape = false
        }

        val params = watch_appbar.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior is AppBarLayout.Behavior) {
            behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                    return !isLandscape
                }
            })
        }
        // The like/share bar sits lower in landscape than in portrait, so its margins follow the
        // new orientation.
        updateRightContainerMargin()
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only if it was paused here and the pay dialog has never been shown, so
        // a locked video stays stopped.
        if (!payDialogShown && playerHelper?.isPaused!!) {
            playerHelper?.start()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing first fixes the position, which is then reported for the current video.
        playerHelper?.pause()
        playerHelper?.currentPosition?.apply {
            viewModel.reportPlayTime("${videoContent?.videoId}", this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in initView; without it EventBus would keep a reference to
        // this finished activity.
        EventBus.getDefault().unregister(this)
        viewModel.dismissLimitedPop()
        dismissLoading()

        playerHelper?.release()
        playerHelper = null

        adapter = null
    }

    /**
     * Receives clicks from views inflated in showOverlay and showLikeShareBar, which all register
     * this activity.
     */
    override fun onClick(it: View?) {
        when (it?.id) {
            R.id.header_home_list_avatar_iv -> {
                if (isLandscape) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                MobclickAgent.onEvent(this@WatchActivity, "Personal-homepage")
                ActivityUtils.startCommonWebActivity(
                    this,
                    ApiConfig.getWebBaseUrl() + "particulars" + "?" + "videoId" + "=" + "${videoContent?.videoId}",
                    "${videoContent?.beneFiciaryNickName}"
                )
            }
            R.id.header_home_list_like_tv -> {
                // Requests the opposite of the shown state; the button changes only when the like
                // observer receives a successful result.
                viewModel.updateLike("${videoContent?.videoId}", !it.isSelected)
            }
            R.id.header_home_list_share_tv -> {
                // Passing false makes the share-info observer show the bottom popup instead of the
                // end overlay.
                onVideoEnded(false)
            }
            R.id.watch_end_share_friend_tv -> {
                shareInfo?.apply { ShareUtils.shareUrl(this@WatchActivity, this, SendMessageToWX.Req.WXSceneSession) }
            }
            R.id.watch_end_share_circle_tv -> {
                shareInfo?.apply { ShareUtils.shareUrl(this@WatchActivity, this, SendMessageToWX.Req.WXSceneTimeline) }
            }
            // Clears the end overlay and its flag before replaying, so state 6 can end the video
            // again later.
            R.id.watch_end_share_pop_rebroadcast -> {
                findViewById<FrameLayout>(R.id.watch_container_layout).removeAllViews()
                endShareShown = false
                setOrientationLocked(false)
                playerHelper?.replay()
            }
            R.id.include_watch_introduction_finish_tv,
            R.id.include_watch_introduction_finish_layout -> {
                findViewById<FrameLayout>(R.id.watch_container_layout).removeAllViews()
                setOrientationLocked(false)
            }
        }
    }

    /**
     * Rotates back to portrait first so the share UI appears in portrait; the share-info observer
     * then picks the UI from ended.
     */
    fun onVideoEnded(isEnd: Boolean) {
        ended = isEnd
        if (isLandscape) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        viewModel.loadShareInfo("${videoContent?.videoId}")
    }

    /**
     * Replaces the title's layout params so it starts below the transparent status bar.
     */
    private fun setupTitleMargin() {
        val titleParams = Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT)
        titleParams.setMargins(0, Uiutils.getStatusBarHeight(this), 0, 0)
        watch_player_header_title.layoutParams = titleParams
    }

    /**
     * The container holds at most one overlay, since any previous one is removed first; only the
     * introduction and end-share layouts get click handlers, and only the end-share layout sets
     * endShareShown.
     */
    fun showOverlay(layoutId: Int) {
        val view = View.inflate(this, layoutId, null)
        if (layoutId == R.layout.include_watch_introduction_layout) {
            view.findViewById<LinearLayout>(R.id.include_watch_introduction_finish_layout)
                .setOnClickListener(this)
            view.findViewById<TextView>(R.id.include_watch_introduction_finish_tv)
                .setOnClickListener(this)
        } else if (layoutId == R.layout.include_end_share_pop_layout) {
            endShareShown = true

            view.findViewById<TextView>(R.id.watch_end_share_friend_tv).setOnClickListener(this)
            view.findViewById<TextView>(R.id.watch_end_share_circle_tv).setOnClickListener(this)
            view.findViewById<LinearLayout>(R.id.watch_end_share_pop_rebroadcast)
                .setOnClickListener(this)
            view.findViewById<LinearLayout>(R.id.watch_end_share_pop_root).setOnClickListener(this)
        }

        view.layoutParams = containerLayoutParams
        findViewById<FrameLayout>(R.id.watch_container_layout).removeAllViews()
        findViewById<FrameLayout>(R.id.watch_container_layout).addView(view)
    }

    /**
     * LOCKED keeps whatever orientation is current; SENSOR lets the device rotate freely.
     */
    fun setOrientationLocked(locked: Boolean) {
        if (locked) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    /**
     * Rebuilt for each bound video, replacing the previous bar, with the like state taken from the
     * video's isflag.
     */
    private fun showLikeShareBar() {
        val view = View.inflate(this, R.layout.include_avatar_like_share_layout, null)

        view.findViewById<TextView>(R.id.header_home_list_like_tv).isSelected =
            videoContent?.isflag!!

        videoContent?.avatar?.let {
            GlideImageEngine.getInstance().loadAvatarImage(
                this,
                it,
                view.findViewById(R.id.header_home_list_avatar_iv)
            )
        }
        view.findViewById<ShapeableImageView>(R.id.header_home_list_avatar_iv)
            .setOnClickListener(this)

        view.findViewById<TextView>(R.id.header_home_list_like_tv).setOnClickListener(this)

        view.findViewById<TextView>(R.id.header_home_list_share_tv).setOnClickListener(this)

        findViewById<FrameLayout>(R.id.watch_container_right_layout).removeAllViews()
        findViewById<FrameLayout>(R.id.watch_container_right_layout).addView(view)
    }

    /**
     * Keeps a 5dp right margin; the bottom margin is 85dp in landscape and 146dp in portrait,
     * converted to pixels.
     */
    private fun updateRightContainerMargin() {
        val params =
            findViewById<FrameLayout>(R.id.watch_container_right_layout).layoutParams as ConstraintLayout.LayoutParams
        if (isLandscape) {
            params.setMargins(0, 0, Uiutils.dp2px(this, 5f), Uiutils.dp2px(this, 85f))
        } else {
            params.setMargins(0, 0, Uiutils.dp2px(this, 5f), Uiutils.dp2px(this, 146f))
        }
        findViewById<FrameLayout>(R.id.watch_container_right_layout).layoutParams = params
    }

    /**
     * One dialog is created lazily and reused; it is not shown once the activity is finishing.
     */
    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        if (!isFinishing) {
            loadingDialog?.show()
        }
    }

    private fun dismissLoading(){
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }
    fun checkFreeTime(currentPosition: Long) {
        LogUtils.e("${videoContent?.freeTime}--${currentPosition}")
        // freeTime -1 never shows the pay dialog, 0 shows it at once, otherwise after freeTime seconds
        if (videoContent?.freeTime != -1 && (videoContent?.freeTime == 0 || currentPosition >= videoContent?.freeTime!! * 1000)) {
            showPayDialog()
        }
    }

    private fun showPayDialog() {
        // Playback is stopped before the popup; closing it finishes the activity, and each buy
        // option opens payment with the matching price and the current video id.
        playerHelper?.stop()
        viewModel.showLimitedPop(this, watch_player_view, object : LimitedPopup.Listener{
            override fun onClose() {
                finish()
            }

            override fun onBuy() {
                videoContent?.videoId?.let { videoContent?.price?.let { it1 -> ActivityUtils.startPayActivity(this@WatchActivity, it1, 1016, it, (1 * 60 * 30).toLong()) } }
            }

            override fun onBuyMember() {
                videoContent?.videoId?.let { videoContent?.memberPrice?.let { it1 -> ActivityUtils.startPayActivity(this@WatchActivity, it1, 1014, it, (1 * 60 * 30).toLong()) } }
            }
        }, "${videoContent?.price}", "${videoContent?.memberPrice}")
        // Blocks onResume from starting playback again after returning from payment or elsewhere.
        payDialogShown = true
    }

    private fun bindVideoInfo() {
        findViewById<TextView>(R.id.watch_video_title_tv).text =
            videoContent?.title
        findViewById<TextView>(R.id.watch_video_description_tv).text =
            videoContent?.briefIntroduction
        showLikeShareBar()

        // The shared source gets the new cover and URL before the player is handed it and started.
        urlSource.setCoverPath(videoContent?.verticalCoverImage)
        urlSource.uri = videoContent?.url
        playerHelper?.setSource(urlSource)
        // The duration is scaled by 1000 before it reaches the player, so a duration of 90 becomes
        // 90000.
        playerHelper?.setDuration(videoContent?.duration!! * 1000)
        playerHelper?.prepareAndStart()
    }

    private fun appendPopularList(list: List<Popular>) {
        // The column title header is added only once for the adapter's lifetime.
        if (!adapter?.hasHeaderLayout()!!) {
            val titleView = View.inflate(this, R.layout.header_watch_list_title_layout, null)
            titleView.findViewById<TextView>(R.id.header_watch_list_title_tv).text =
                videoContent?.videoColumn
            adapter?.addHeaderView(titleView)
        }
        // reloadVideo turns load-more off while paging is reset; each result turns it back on.
        adapter?.loadMoreModule?.isEnableLoadMore = true

        // Only the first page binds the video and replaces the list; later pages are appended.
        if (pageInfo.isFirstPage) {
            bindVideoInfo()
            adapter?.setList(list)
        } else {
            adapter?.addData(list)
        }
        // A later page with fewer than 15 items ends paging, e.g. 10 items stops it while 15 keeps
        // it going; the first page never ends it.
        if (!pageInfo.isFirstPage && list.size < 15) {
            adapter?.loadMoreModule?.loadMoreEnd()
        } else {
            adapter?.loadMoreModule?.loadMoreComplete()
        }
        // Advanced after every result so the next load-more asks for the following page.
        pageInfo.nextPage()
    }

    private fun reloadVideo(videoId: String?, tagId: String?) {
        // The given video becomes the screen's, so load-more, retry and ticket reloads stay on it.
        this.videoId = videoId
        this.tagId = tagId
        // Closes any pay popup left from the previous video before the new one loads.
        viewModel.dismissLimitedPop()
        adapter?.loadMoreModule?.isEnableLoadMore = false
        pageInfo.reset()
        if (videoId != null && tagId != null){
            viewModel.fetchPlayInfo(videoId, tagId, ticket, pageInfo)
        }


        // Removes any introduction or end overlay and clears the end flag so the new video can end
        // and rotate normally.
        findViewById<FrameLayout>(R.id.watch_container_layout).removeAllViews()
        endShareShown = false
        setOrientationLocked(false)

        // Returns the list to the top and expands the app bar so the player is in view for the new
        // video.
        watch_player_video_rv.scrollToPosition(0)
        watch_appbar.setExpanded(true)
    }

    private fun setupLoadMore() {
        adapter?.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                if (videoId != null && tagId != null){
                    viewModel.fetchPlayInfo(videoId!!, tagId!!, ticket, pageInfo)
                }
            }
        })
        adapter?.loadMoreModule?.isAutoLoadMore = true
        // Pages load automatically near the end, but not while the first page does not fill the
        // screen.
        adapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
    }

    /**
     * Delivered on the main thread; a "watch_ticket" event stores its data as the new ticket and
     * reloads the current video with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent?) {
        if (messageEvent?.type == "watch_ticket") {
            ticket = messageEvent.data.toString()
            reloadVideo(videoId, tagId)
        }
    }



}
