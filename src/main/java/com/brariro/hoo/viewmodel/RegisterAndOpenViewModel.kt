/*
 * Fetches share registration details for a given lnkId and firedType and publishes them in one
 * LiveData, read-only through shareRegLiveData and also returned by each fetch call.
 */
package com.brariro.hoo.viewmodel

import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.model.mine.ShareRegDetailsBean
import unnamed.ApiService
import androidx.lifecycle.MutableLiveData
import unnamed.RetrofitClient

class RegisterAndOpenViewModel : BaseViewModel() {

    private val shareRegResult = MutableLiveData<BaseResult<List<ShareRegDetailsBean>>>()


    val shareRegLiveData: LiveData<BaseResult<List<ShareRegDetailsBean>>>


    init {
        shareRegLiveData = shareRegResult
    }

    /**
     * 获取分享注册详情
     */
    fun fetchShareRegDetails(pageInfo: PageInfo, lnkId: String, firedType: Int): MutableLiveData<BaseResult<List<ShareRegDetailsBean>>> {
        // Only isFirstPage is taken from pageInfo and handed to launchGo; lnkId and firedType go
        // into the request.
        launchGo({ shareRegResult.value = RetrofitClient.getInstance().createService(ApiService::class.java).getShareRegDetails(lnkId, firedType) }, pageInfo.isFirstPage)
        return shareRegResult
    }
}
