package com.brariro.hoo.viewmodel.order

import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.order.OrderDetailsBean
import unnamed.ApiService
import unnamed.RetrofitClient
import unnamed.q10

class OrderDetailsViewModel : BaseViewModel(){

    private val detailsResult = q10<BaseResult<OrderDetailsBean>>()

    /**
     * Returns the one detailsResult every time, so a reload refreshes the same holder rather than
     * giving a new one.
     */
    fun loadDetails(orderId : Long): q10<BaseResult<OrderDetailsBean>>  {
        launchGo({
            detailsResult.p(RetrofitClient.getInstanceLazy().createService(ApiService::class.java).getOrderDetail(orderId))
        })
        return detailsResult
    }

    private val cancelResult = q10<BaseResult<Void>>()

    /**
     * Takes the id as a String, while loadDetails takes a Long.
     */
    fun cancelOrder(orderId : String) : q10<BaseResult<Void>> {
        launchGo({ cancelResult.p(RetrofitClient.getInstanceLazy().createService(ApiService::class.java).cancelOrder(orderId)) })
        return cancelResult
    }
}
