package com.brariro.hoo.viewmodel.order

import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.model.order.OrderListBean
import unnamed.ApiService
import unnamed.RetrofitClient
import androidx.lifecycle.MutableLiveData

class MyOrderAllViewModel : BaseViewModel(){

    private val allOrdersResult = MutableLiveData<BaseResult<List<OrderListBean>>>()

    // Starts out as the same live data that loadOrders fills
    var totalList: MutableLiveData<BaseResult<List<OrderListBean>>> = allOrdersResult

    /**
     * Every call returns the same allOrdersResult, so each page or type lands in the one holder
     * already being observed. Callers must tell pages apart themselves.
     */
    fun loadOrders(type : Int, pageInfo : PageInfo): MutableLiveData<BaseResult<List<OrderListBean>>> {
        launchGo({
                val page = pageInfo.page
                // The first-page flag is passed to launchGo as its second argument.
                allOrdersResult.postValue(RetrofitClient.getInstance().createService(ApiService::class.java).getOrderList(type, page))
            }, pageInfo.isFirstPage)
        return allOrdersResult
    }

    /**
     * Each cancel gets its own holder, so an observer sees only the result of its own cancel.
     */
    fun cancelOrder(orderId : String): MutableLiveData<BaseResult<Void>> {
        val cancelResult = MutableLiveData<BaseResult<Void>>()
        launchGo({ cancelResult.postValue(RetrofitClient.getInstance().createService(ApiService::class.java).cancelOrder(orderId)) })
        return cancelResult
    }

}
