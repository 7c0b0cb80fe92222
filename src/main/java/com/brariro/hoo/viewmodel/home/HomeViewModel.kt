/*
 * Fetches the home tab list each time loadTabs is called and publishes it through tabLiveData.
 * loadTabs returns nothing, so screens must observe tabLiveData to get the tabs.
 */
package com.brariro.hoo.viewmodel.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.home.TabListBean
import unnamed.ApiService
import unnamed.ErrorType
import unnamed.RetrofitClient

class HomeViewModel : BaseViewModel() {

    private val tabResult = MutableLiveData<BaseResult<List<TabListBean>>>()
    var tabLiveData: LiveData<BaseResult<List<TabListBean>>> = tabResult

    fun loadTabs() {
        // isFirstPage is always false here because the tab request takes no page argument. The
        // requestCallback lambda posts the network error code with an empty list, so observers get
        // a list rather than null data.
        launchGo(
            {
                tabResult.postValue(
                    RetrofitClient.getInstance().createService(ApiService::class.java)
                        .getTabList()
                )
            },
            isFirstPage = false,
            requestCallback = {
                tabResult.postValue(
                    BaseResult(
                        "网络错误",
                        ErrorType.NETWORK_ERROR.code(),
                        emptyList()
                    )
                )
            })
    }

}
