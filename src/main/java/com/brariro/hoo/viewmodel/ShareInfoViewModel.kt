/*
 * Fetches sharing details for one video id and posts only the payload, possibly null, into
 * shareInfoLiveData, which every call returns.
 */
package com.brariro.hoo.viewmodel

import androidx.lifecycle.MutableLiveData
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.ShareInfo
import unnamed.RetrofitClient
import unnamed.ApiService

class ShareInfoViewModel : BaseViewModel() {

    private val shareInfoLiveData  = MutableLiveData<ShareInfo?>()

    fun getShareInfo(videoId : String) : MutableLiveData<ShareInfo?> {
        launchGo(block = {
            val data = RetrofitClient.getInstance().createService(ApiService::class.java).getShareInfo(videoId)
            shareInfoLiveData.postValue(data.data)
        })
        return shareInfoLiveData
    }
}
