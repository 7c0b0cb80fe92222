package com.brariro.hoo.viewmodel.home

import android.app.Activity
import android.content.Context
import android.view.Gravity
import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.model.ShareInfo
import com.brariro.hoo.model.home.FindAllContentBean
import unnamed.ApiService
import unnamed.BottomSharePopup
import unnamed.RetrofitClient
import unnamed.q10

class HomeRecommendViewModel : BaseViewModel() {

    private val recommendResult = q10<BaseResult<FindAllContentBean>>()
    var recommendLiveData = recommendResult

    private val likeStatus = q10<Boolean>()

    private val shareInfoResult = q10<BaseResult<ShareInfo>>()
    val shareInfo: LiveData<BaseResult<ShareInfo>> = shareInfoResult

    private val cancelShareResult = q10<BaseResult<Void>>()

    /**
     * Every call returns the same holder, so first and later pages arrive through one stream that
     * recommendLiveData also exposes.
     */
    fun loadRecommend(pageInfo: PageInfo, tagId: Long): q10<BaseResult<FindAllContentBean>> {
        // The requestCallback fallback posts code 1002 with three empty lists and a null fourth
        // field, so observers get a non-null bean instead of no update.
        launchGo(
            {
                recommendResult.p(
                    RetrofitClient.getInstanceLazy().createService(ApiService::class.java)
                        .getRecommendList(pageInfo.page, tagId)
                )
            },
            isFirstPage = pageInfo.isFirstPage,
            requestCallback = {
                recommendResult.p(
                    BaseResult(
                        msg = "网络错误",
                        code = 1002,
                        data = FindAllContentBean(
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
    fun updateLikeStatus(videoId: String, status: Boolean): q10<Boolean> {
        // Only the status flag of the response data is kept; code and msg are dropped, and
        // repeated calls share one holder.
        launchGo({
            likeStatus.p(
                RetrofitClient.getInstanceLazy().createService(ApiService::class.java).countLike(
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
    fun getShareInfo(videoId: String): q10<BaseResult<ShareInfo>> {
        launchGo({
            shareInfoResult.p(
                RetrofitClient.getInstanceLazy().createService(ApiService::class.java)
                    .getShareInfo(videoId)
            )
        })
        return shareInfoResult
    }

    /**
     * Cancel Share Video
     *
     */
    fun cancelShare(shareId: String, isFirst: String): q10<BaseResult<Void>> {
        launchGo({
            cancelShareResult.p(
                RetrofitClient.getInstanceLazy().createService(ApiService::class.java).reportShareCallback(shareId, isFirst)
            )
        })
        return cancelShareResult
    }

    /**
     * Share Pop
     *
     */
    fun showBottomSharePop(context: Context, sharePopListener: BottomSharePopup.ShareListener, shareTitle: String) {
        val watchBottomSharePop = BottomSharePopup(context, -1)
        watchBottomSharePop.setTitle(shareTitle)
        watchBottomSharePop.setShareListener(sharePopListener)
        // context must be an Activity; any other Context fails the cast with ClassCastException.
        // The popup is anchored to the window's decor view at the bottom with no offset.
        watchBottomSharePop.showAtLocation(
            ((context as Activity?)!!)!!.window.decorView, Gravity.BOTTOM, 0,
            0
        )
    }
}
