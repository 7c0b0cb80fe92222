/*
 * Loads one page of search results for a chosen history entry and posts either the server's
 * BaseResult or, through requestCallback, a network-error result with an empty list into
 * resultLiveData, of which result is the read-only view.
 */
package com.brariro.hoo.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.model.home.SearchHistoryBean
import com.brariro.hoo.model.home.SearchListBean
import unnamed.RetrofitClient
import unnamed.ApiService
import unnamed.ErrorType

class SearchResultViewModel : BaseViewModel() {

    private val resultLiveData: MutableLiveData<BaseResult<List<SearchListBean>>> = MutableLiveData()
    var result : LiveData<BaseResult<List<SearchListBean>>> = resultLiveData

    /**
     * Sends both searchId and searchName with pageInfo.page, and passes pageInfo.isFirstPage to
     * launchGo unchanged.
     */
    fun searchResults(searchHistoryBean: SearchHistoryBean, pageInfo: PageInfo) : MutableLiveData<BaseResult<List<SearchListBean>>> {
        launchGo(block = {
            val data = RetrofitClient.getInstance().createService(ApiService::class.java)
                .getTopSearchList(searchHistoryBean.searchId, searchHistoryBean.searchName, pageInfo.page)
            resultLiveData.postValue(data)
        }, isFirstPage = pageInfo.isFirstPage, requestCallback = {
            resultLiveData.postValue(BaseResult("网络错误" ,ErrorType.NETWORK_ERROR.code(), listOf()))
        })
        return resultLiveData
    }
}
