/*
 * Loads one order's details and cancels orders, each by handing a service call to launchGo and
 * posting the response into live data returned at once. Every details load posts into one shared
 * holder, so the screen keeps observing the same instance.
 */
package com.brariro.hoo.viewmodel.order

import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.order.OrderDetailsBean
import unnamed.ApiService
import unnamed.RetrofitClient
import androidx.lifecycle.MutableLiveData

class OrderDetailsViewModel : BaseViewModel(){

    private val detailsResult = MutableLiveData<BaseResult<OrderDetailsBean>>()

    fun loadDetails(orderId : Long): MutableLiveData<BaseResult<OrderDetailsBean>>  {
        launchGo({
            detailsResult.postValue(RetrofitClient.getInstance().createService(ApiService::class.java).getOrderDetail(orderId))
        })
        // The holder is returned before the request finishes, and the response arrives later
        // through postValue.
        return detailsResult
    }

    /**
     * Takes the id as a String, while loadDetails takes a Long. Each cancel gets its own holder.
     */
    fun cancelOrder(orderId : String) : MutableLiveData<BaseResult<Void>> {
        val cancelResult = MutableLiveData<BaseResult<Void>>()
        launchGo({ cancelResult.postValue(RetrofitClient.getInstance().createService(ApiService::class.java).cancelOrder(orderId)) })
        return cancelResult
    }
}
