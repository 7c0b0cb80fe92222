/*
 * Loads one page of video items for a list screen and picks the endpoint from the type string.
 * Each page, or the fallback error result, is posted into one LiveData that loadVideos returns and
 * pageLiveData exposes read-only.
 */
package com.brariro.hoo.viewmodel.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.model.home.Popular
import unnamed.ApiService
import unnamed.ErrorType
import unnamed.RetrofitClient

class HomeVideoMoreViewModel : BaseViewModel() {

    private val pageResult = MutableLiveData<BaseResult<List<Popular>>>()
    var pageLiveData: LiveData<BaseResult<List<Popular>>> = pageResult

    fun loadVideos(pageInfo: PageInfo, tagId: Long, type: String): MutableLiveData<BaseResult<List<Popular>>> {
        // On failure an error result with code 1002 and an empty list is posted, so the screen
        // always gets an update.
        launchGo(
            {
                // The type "2" selects the liked-video endpoint, which takes only the page number
                // and ignores tagId. Any other value, for example "1", goes to getLatestVideos
                // with the page, tagId and type passed through.
                pageResult.postValue(when (type) {
                    "2" -> {
                        RetrofitClient.getInstance().createService(ApiService::class.java)
                            .getLikedVideoList(pageInfo.page)
                    }
                    else -> {
                        RetrofitClient.getInstance().createService(ApiService::class.java)
                            .getLatestVideos(pageInfo.page, tagId, type)
                    }
                })
            },
            isFirstPage = pageInfo.isFirstPage, requestCallback = {
                pageResult.postValue(BaseResult("网络错误", ErrorType.NETWORK_ERROR.code(), listOf()))
            }
        )
        return pageResult
    }
}
