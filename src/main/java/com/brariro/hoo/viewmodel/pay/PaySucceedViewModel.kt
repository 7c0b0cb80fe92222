/*
 * Confirms a payment by order number, handing the call to launchGo and returning live data that
 * receives the result later.
 */
package com.brariro.hoo.viewmodel.pay

import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.pay.PaySucceedBean
import unnamed.ApiService
import unnamed.RetrofitClient
import androidx.lifecycle.MutableLiveData

class PaySucceedViewModel : BaseViewModel(){

    private val paySucceedResult = MutableLiveData<PaySucceedBean>()

    fun loadPaySucceed(orderSn : String): MutableLiveData<PaySucceedBean>  {
        launchGo({
            // Posts only the response's data, not the whole response as the order view models do.
            paySucceedResult.postValue(RetrofitClient.getInstance().createService(ApiService::class.java).confirmPaySucceed(orderSn).data)
        })
        return paySucceedResult
    }
}
