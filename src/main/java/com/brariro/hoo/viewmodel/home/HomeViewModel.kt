package com.brariro.hoo.viewmodel.home

import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.home.TabListBean
import unnamed.ApiService
import unnamed.RetrofitClient
import unnamed.q10

class HomeViewModel : BaseViewModel() {

    private val tabResult = q10<BaseResult<List<TabListBean>>>()
    var tabLiveData: LiveData<BaseResult<List<TabListBean>>> = tabResult

    /**
     * Returns nothing; observers read tabs only from tabLiveData.
     */
    fun loadTabs() {
        // The fallback posts code 1002 with an empty list, so observers receive a non-null list
        // rather than no update.
        launchGo(
            {
                tabResult.p(
                    RetrofitClient.getInstanceLazy().createService(ApiService::class.java)
                        .getTabList()
                )
            },
            isFirstPage = false,
            requestCallback = {
                tabResult.p(
                    BaseResult(
                        msg = "网络错误",
                        code = 1002,
                        data = emptyList()
                    )
                )
            })
    }

}
