/*
 * Loads pages of watch history and clears it through ApiService, publishing each server result on
 * LiveData. Each method posts into one long-lived LiveData and returns it. Observers of history or
 * clearStatus therefore see the result of every call, not just their own.
 */
package com.brariro.hoo.viewmodel.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.BrowsingHistoryListBean
import com.brariro.hoo.model.PageInfo
import unnamed.ApiService
import unnamed.RetrofitClient

class BrowsingHistoryViewModel : BaseViewModel() {
    private val historyResult = MutableLiveData<BaseResult<List<BrowsingHistoryListBean>>>()
    val history: LiveData<BaseResult<List<BrowsingHistoryListBean>>> = historyResult
    private val clearResult = MutableLiveData<BaseResult<Void>>()
    val clearStatus: LiveData<BaseResult<Void>> = clearResult
    fun loadHistoryPage(pageInfo: PageInfo): MutableLiveData<BaseResult<List<BrowsingHistoryListBean>>>
    {
        // Only pageInfo.page goes to the server; pageInfo.isFirstPage is passed to launchGo as its
        // second argument.
        launchGo(
            {
                val result = RetrofitClient.getInstance()
                    .createService(ApiService::class.java)
                    .getWatchHistory(pageInfo.page)
                // Each page replaces the previous value rather than merging with it, so a caller
                // that wants a growing list must append on receipt.
                historyResult.postValue(result)
            }, pageInfo.isFirstPage)
        return this.historyResult
    }
    /*对于void类型返回类型，提升为LiveData类型使用*/
    fun clearHistory() : MutableLiveData<BaseResult<Void>>
    {
        launchGo(
            {
                val result = RetrofitClient.getInstance()
                    .createService(ApiService::class.java)
                    .clearWatchHistory()
                clearResult.postValue(result)
            }, )
        return clearResult
    }
}
