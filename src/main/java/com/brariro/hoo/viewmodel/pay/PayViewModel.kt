/*
 * Sends payment requests through launchGo and posts each response into one of three
 * MutableLiveData holders: one for preparing a payment, one for order status, one for leaving the
 * payment page. Each method returns its holder at once, before the request finishes, and the
 * result arrives later through postValue. Repeated calls reuse the same holder, so observers see
 * every result in turn. Status polling is paced by the caller's count: zero or below queries at
 * once, and any positive count waits one second first.
 */
package com.brariro.hoo.viewmodel.pay

import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.order.OrderStatusBean
import com.brariro.hoo.model.pay.OrderPrepareBean
import kotlinx.coroutines.delay
import unnamed.ApiService
import unnamed.RetrofitClient
import androidx.lifecycle.MutableLiveData

class PayViewModel : BaseViewModel() {
    private val prepareResult = MutableLiveData<BaseResult<OrderPrepareBean>>()
    /**
     * This exposes the same object as prepareResult; assigning a new value to this var does not
     * change where pay posts its results.
     */
    var prepareResultData: MutableLiveData<BaseResult<OrderPrepareBean>> = prepareResult

    // Pays an existing order again when an order number is given, otherwise creates a new order.
    fun pay(assetsType: Int, recordId: Long, payType: Int, ip: String, price: Double, orderNum: String?, linkCode: String?): MutableLiveData<BaseResult<OrderPrepareBean>> {
        launchGo({
            prepareResult.postValue(
                if (!orderNum.isNullOrEmpty()) {
                    RetrofitClient.getInstance().createService(ApiService::class.java)
                        .payAgain(orderNum, payType, ip)
                } else {
                    // A null linkCode is sent as an empty string, so createOrder always gets a
                    // non-null value.
                    RetrofitClient.getInstance().createService(ApiService::class.java)
                        .createOrder(
                            assetsType,
                            recordId,
                            payType,
                            ip,
                            price,
                            linkCode ?: ""
                        )
                }
            )
        })
        return prepareResult
    }

    private val orderStatusResult = MutableLiveData<BaseResult<OrderStatusBean>>()
    var orderStatusData: LiveData<BaseResult<OrderStatusBean>> = orderStatusResult

    /**
     * Callers that poll in a loop pass a rising count, so only the first query skips the delay.
     */
    fun queryOrderStatus(orderNum: String, count: Int): MutableLiveData<BaseResult<OrderStatusBean>> {
        launchGo({
            // Wait a second before polling again
            if (count > 0) {
                delay(1000L)
            }
            orderStatusResult.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java)
                    .getOrderStatus(orderNum)
            )
        })
        return orderStatusResult
    }

    private val cancelResult = MutableLiveData<BaseResult<Void>>()
    var cancelResultData: LiveData<BaseResult<Void>> = cancelResult

    /**
     * Tells the server that the payment page was left for this order. The response carries no
     * body, so observers can only check whether it succeeded.
     */
    fun cancelOrder(orderNum: String): MutableLiveData<BaseResult<Void>> {
        launchGo({
            cancelResult.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java)
                    .exitPaymentPage(orderNum)
            )
        })
        return cancelResult
    }
}
