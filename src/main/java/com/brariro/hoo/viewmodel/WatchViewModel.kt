/*
 * Drives the video watch screen. Requests for play info, play-time reports, likes, share info and
 * share-cancel reports each run through launchGo. Each posts its BaseResult into a private
 * MutableLiveData, which is exposed as LiveData or returned to the caller. Play-time and
 * share-cancel reports share one reportSource, so an observer of either sees both kinds of result.
 * The popup methods show watch-limit and share popups over a given view or the activity's decor
 * view, and keep only the limit popup so it can be dismissed or replaced. resolveTicket maps the
 * user level to a category id and reads a stored ticket from the local database.
 */
package com.brariro.hoo.viewmodel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.model.PlayInfo
import com.brariro.hoo.model.ShareInfo
import com.brariro.hoo.model.home.CountLikeBean
import com.brariro.hoo.utils.manager.LoginManager
import unnamed.ApiService
import unnamed.BottomSharePopup
import unnamed.LimitedPopup
import unnamed.RetrofitClient
import unnamed.SharePopup

class WatchViewModel : BaseViewModel() {

    private val playInfoSource = MutableLiveData<BaseResult<PlayInfo>>()
    /**
     * Read-only view of playInfoSource; fetchPlayInfo returns that same source as a mutable
     * object.
     */
    var playInfo: LiveData<BaseResult<PlayInfo>> = playInfoSource
    private val reportSource = MutableLiveData<BaseResult<Void>>()
    private val likeSource = MutableLiveData<BaseResult<CountLikeBean>>()
    val like: LiveData<BaseResult<CountLikeBean>> = likeSource
    private val shareInfoSource = MutableLiveData<BaseResult<ShareInfo>>()
    var shareInfo: LiveData<BaseResult<ShareInfo>> = shareInfoSource
    /**
     * Only the limit popup is kept, so dismissLimitedPop can close it; the share popups are not
     * held anywhere.
     */
    var limitedPopup: LimitedPopup? = null

    //本地查询到的视频凭证
    private var ticket: String = ""

    /**
     * Posts one page of play info, with pageInfo.page picking the page and pageInfo.isFirstPage
     * passed to launchGo as its second argument.
     */
    fun fetchPlayInfo(
        videoId: String,
        tagId: String,
        ticket: String,
        pageInfo: PageInfo
    ): MutableLiveData<BaseResult<PlayInfo>> {
        launchGo({
            playInfoSource.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java)
                    .getPlayInfo(videoId, tagId, ticket, pageInfo.page)
            )
        }, pageInfo.isFirstPage)
        return playInfoSource
    }

    fun reportPlayTime(videoId: String, playTime: Long): MutableLiveData<BaseResult<Void>> {
        launchGo({
            reportSource.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java).recordPlayTime(videoId, playTime)
            )
        })
        // The returned source is the one cancelShare also writes to.
        return reportSource
    }

    //点赞
    fun updateLike(videoId: String, status: Boolean): MutableLiveData<BaseResult<CountLikeBean>> {
        launchGo({
            likeSource.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java).countLike(videoId, status)
            )
        })
        return likeSource
    }

    //分享信息
    fun loadShareInfo(videoId: String) {
        // Nothing is returned, so the result reaches callers only through shareInfo.
        launchGo({
            shareInfoSource.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java).getShareInfo(videoId)
            )
        })
    }

    //取消弹窗,上报状态
    fun cancelShare(shareId: String, isFirst: String): MutableLiveData<BaseResult<Void>> {
        launchGo({
            reportSource.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java).reportShareCallback(
                    shareId,
                    isFirst
                )
            )
        })
        return reportSource
    }


    //观看受限弹窗
    fun showLimitedPop(
        context: Context,
        rootView: View,
        watchLimitedPopListener: LimitedPopup.Listener,
        videoPrice: String,
        vipPrice: String
    ) {
        // rootView.height is 0 if the view has not been laid out yet. A previous popup is
        // dismissed before it is replaced.
        dismissLimitedPop()
        limitedPopup = LimitedPopup(context, rootView.height)
        limitedPopup?.apply {
            setPrice(videoPrice, vipPrice)
            setListener(watchLimitedPopListener)
            showAtLocation(rootView, Gravity.CENTER, 0, 0)
        }
    }

    fun dismissLimitedPop() {
        // The reference is dropped after dismiss, so the popup and its screen are not kept.
        if (limitedPopup != null) {
            limitedPopup!!.dismiss()
            limitedPopup = null
        }
    }
    //分享弹窗底部
    fun showBottomSharePop(
        context: Context,
        sharePopListener: BottomSharePopup.ShareListener,
        shareTitle: String
    ) {
        //分享弹窗
        val watchBottomSharePop = BottomSharePopup(context, WindowManager.LayoutParams.MATCH_PARENT)
        watchBottomSharePop.shareListener = sharePopListener
        watchBottomSharePop.setTitle(shareTitle)
        // The context must be an Activity or this cast throws ClassCastException; the decor view
        // anchors the popup to the bottom of the whole window.
        val window = (context as Activity).window
        watchBottomSharePop.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    //尾页分享弹窗
    fun showEndSharePop(context: Context, sharePopListener: BottomSharePopup.ShareListener) {
        // Unlike the bottom share popup, no title is set here.
        val watchEndSharePop //分享弹窗
                = SharePopup(context, WindowManager.LayoutParams.MATCH_PARENT)
        watchEndSharePop.mSharePopListener = sharePopListener
        val window = (context as Activity).window
        watchEndSharePop.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    //按会员等级查询本地保存的视频凭证
    fun resolveTicket(videoId: Long?): String {
        // Other user levels leave the category id at 0, as does level 1101 with a null videoId;
        // for example, level 1102 looks up category 1102 whatever videoId is.
        var newCategoryId = 0L
        run {
            when (LoginManager.getInstance().getUserLevel()) {
                1101 -> if (videoId != null) newCategoryId = videoId
                1102 -> newCategoryId = 1102
                1108 -> newCategoryId = 1108
            }
            // The lookup runs on the calling thread, keyed by the logged-in user id and the chosen
            // category id.
            val videoAuthBean = AppDatabase.getInstance().videoAuthDao()
                .getVideoAuth(LoginManager.getInstance().userId, newCategoryId)
            // A missing record or null ticket gives an empty string, and the result is also stored
            // in the ticket field.
            this@WatchViewModel.ticket = videoAuthBean?.ticket ?: ""
        }
        return ticket
    }

}
