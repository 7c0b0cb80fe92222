/*
 * Supplies the recommend feed screen with data. Each request method starts a call through launchGo
 * with an ApiService made by RetrofitClient, posts the response into its own private
 * MutableLiveData, and returns that holder. Repeated calls to one method reuse the same holder, so
 * an observer registered once sees each later result. showBottomSharePop is separate UI help and
 * needs an Activity as its context.
 */
package com.brariro.hoo.viewmodel.home

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.model.ShareInfo
import com.brariro.hoo.model.home.FindAllContentBean
import unnamed.ApiService
import unnamed.ErrorType
import unnamed.BottomSharePopup
import unnamed.RetrofitClient

class HomeRecommendViewModel : BaseViewModel() {

    private val recommendResult = MutableLiveData<BaseResult<FindAllContentBean>>()
    var recommendLiveData = recommendResult

    private val likeStatus = MutableLiveData<Boolean>()

    private val shareInfoResult = MutableLiveData<BaseResult<ShareInfo>>()
    val shareInfo: LiveData<BaseResult<ShareInfo>> = shareInfoResult

    private val cancelShareResult = MutableLiveData<BaseResult<Void>>()

    fun loadRecommend(pageInfo: PageInfo, tagId: Long): MutableLiveData<BaseResult<FindAllContentBean>> {
        // The requestCallback lambda posts a BaseResult with the network error code and an empty
        // FindAllContentBean, made of three empty lists and a null last field. Observers then get
        // a payload with empty lists instead of a null body.
        launchGo(
            {
                // postValue lets this block post from any thread. If several results are posted
                // before the main thread handles them, observers receive only the last one.
                recommendResult.postValue(
                    RetrofitClient.getInstance().createService(ApiService::class.java)
                        .getRecommendList(pageInfo.page, tagId)
                )
            },
            isFirstPage = pageInfo.isFirstPage,
            requestCallback = {
                recommendResult.postValue(
                    BaseResult(
                        "网络错误",
                        ErrorType.NETWORK_ERROR.code(),
                        FindAllContentBean(
                            emptyList(),
                            emptyList(),
                            emptyList(),
                                null
                        )
                    )
                )
            })
        return recommendResult
    }

    /**
     * 点赞与取消点赞
     *
     */
    fun updateLikeStatus(videoId: String, status: Boolean): MutableLiveData<Boolean> {
        // Only data.status from the response is posted, so observers get the new like state as a
        // Boolean, not the whole BaseResult. No requestCallback is given here.
        launchGo({
            likeStatus.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java).countLike(
                    videoId,
                    status
                ).data.status
            )
        })
        return likeStatus
    }

    /**
     * Share Video
     *
     */
    fun getShareInfo(videoId: String): MutableLiveData<BaseResult<ShareInfo>> {
        launchGo({
            shareInfoResult.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java)
                    .getShareInfo(videoId)
            )
        })
        return shareInfoResult
    }

    /**
     * Cancel Share Video
     *
     */
    fun cancelShare(shareId: String, isFirst: String): MutableLiveData<BaseResult<Void>> {
        launchGo({
            cancelShareResult.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java).reportShareCallback(shareId, isFirst)
            )
        })
        return cancelShareResult
    }

    /**
     * Share Pop
     *
     */
    fun showBottomSharePop(context: Context, sharePopListener: BottomSharePopup.ShareListener, shareTitle: String) {
        val watchBottomSharePop = BottomSharePopup(context, ViewGroup.LayoutParams.MATCH_PARENT)
        watchBottomSharePop.setTitle(shareTitle)
        watchBottomSharePop.shareListener = sharePopListener
        // Gravity.BOTTOM with zero offsets against the decor view puts the popup at the bottom
        // edge of the window. The Activity cast throws ClassCastException for any other Context.
        watchBottomSharePop.showAtLocation(
            (context as Activity).window.decorView, Gravity.BOTTOM, 0,
            0
        )
    }
}
