package com.brariro.hoo.viewmodel.order

import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.model.order.OrderListBean
import unnamed.ApiService
import unnamed.RetrofitClient
import unnamed.q10

class MyOrderAllViewModel : BaseViewModel(){

    private val allOrdersResult = q10<BaseResult<List<OrderListBean>>>()

    // Starts out as the same live data that loadOrders fills
    var totalList: q10<BaseResult<List<OrderListBean>>> = allOrdersResult

    /**
     * Every call returns the same allOrdersResult, so each page or type lands in the one holder
     * already being observed. Callers must tell pages apart themselves.
     */
    fun loadOrders(type : Int, pageInfo : PageInfo): q10<BaseResult<List<OrderListBean>>> {
        launchGo({
                val page = pageInfo.page
                // The first-page flag is passed to launchGo as its second argument.
                allOrdersResult.p(RetrofitClient.getInstanceLazy().createService(ApiService::class.java).getOrderList(type, page))
            }, pageInfo.isFirstPage)
        return allOrdersResult
    }

    private val cancelResult = q10<BaseResult<Void>>()

    /**
     * All cancels share cancelResult, so each result replaces the last one.
     */
    fun cancelOrder(orderId : String): q10<BaseResult<Void>> {
        launchGo({ cancelResult.p(RetrofitClient.getInstanceLazy().createService(ApiService::class.java).cancelOrder(orderId)) })
        return cancelResult
    }

}
