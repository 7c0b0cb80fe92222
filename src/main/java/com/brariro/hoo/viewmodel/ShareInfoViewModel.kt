package com.brariro.hoo.viewmodel

import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.ShareInfo
import unnamed.RetrofitClient
import unnamed.ApiService
import unnamed.UpdatableLiveData

class ShareInfoViewModel : BaseViewModel() {

    private val shareInfoLiveData  = UpdatableLiveData<ShareInfo?>()

    /**
     * Returns the LiveData immediately; it later receives only the response's data field, which
     * may be null.
     */
    fun getShareInfo(videoId : String) : UpdatableLiveData<ShareInfo?> {
        launchGo(block = {
            val data = RetrofitClient.getInstanceLazy().createService(ApiService::class.java).getShareInfo(videoId)
            shareInfoLiveData.update(data.data)
        })
        return shareInfoLiveData
    }
}
