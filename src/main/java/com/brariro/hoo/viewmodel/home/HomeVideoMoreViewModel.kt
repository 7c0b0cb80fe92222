package com.brariro.hoo.viewmodel.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.model.home.Popular
import unnamed.ApiService
import unnamed.RetrofitClient

class HomeVideoMoreViewModel : BaseViewModel() {

    private val pageResult = MutableLiveData<BaseResult<List<Popular>>>()
    var pageLiveData: LiveData<BaseResult<List<Popular>>> = pageResult

    fun loadVideos(pageInfo: PageInfo, tagId: Long, type: String): MutableLiveData<BaseResult<List<Popular>>> {
        // No requestCallback is given, so unlike the other home view models no fallback result is
        // posted here.
        launchGo(
            {
                // Type "2" loads the liked list, ignoring tagId and type; any other value goes to
                // the latest-videos request together with tagId.
                pageResult.postValue(when (type) {
                    "2" -> {
                        RetrofitClient.getInstanceLazy().createService(ApiService::class.java)
                            .getLikedVideoList(pageInfo.page)
                    }
                    else -> {
                        RetrofitClient.getInstanceLazy().createService(ApiService::class.java)
                            .getLatestVideos(pageInfo.page, tagId, type)
                    }
                })
            },
            isFirstPage = pageInfo.isFirstPage
        )
        return pageResult
    }
}
