/*
 * Loads one page of share records and posts the whole BaseResult into recordLiveData, exposed
 * read-only as records; loadRecords returns that same object, so either view shows each page as it
 * arrives.
 */
package com.brariro.hoo.viewmodel

import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.model.mine.ShareRecordBean
import unnamed.RetrofitClient
import unnamed.ApiService
import androidx.lifecycle.MutableLiveData

class ShareRecordViewModel : BaseViewModel() {

    private val recordLiveData = MutableLiveData<BaseResult<List<ShareRecordBean>>>()
    val records : LiveData<BaseResult<List<ShareRecordBean>>> = recordLiveData

    fun loadRecords(pageInfo: PageInfo) : MutableLiveData<BaseResult<List<ShareRecordBean>>> {
        // isFirstPage is forwarded to launchGo; no error callback is given, so this method posts
        // nothing of its own when the request fails.
        launchGo(block = {
            val data = RetrofitClient.getInstance().createService(ApiService::class.java).getShareRecords(pageInfo.page)
            recordLiveData.postValue(data)
        }, isFirstPage = pageInfo.isFirstPage)
        return recordLiveData
    }
}
