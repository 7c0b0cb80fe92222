/*
 * Fetches the details of one transaction flow entry by id and publishes them through a LiveData,
 * which the load method returns at once so callers can observe the later result. It also shows a
 * WithdrawalTipsPop with the given text centred over an activity. The two parts share no state,
 * and the popup method uses only its arguments.
 */
package com.brariro.hoo.viewmodel.mine

import android.app.Activity
import android.view.Gravity
import android.view.Window
import android.view.ViewGroup

import androidx.lifecycle.LiveData

import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.mine.TransFlowDetailsBean

import unnamed.ApiService
import unnamed.RetrofitClient
import unnamed.WithdrawalTipsPop
import androidx.lifecycle.MutableLiveData

class AccountSecondDetalisViewModel : BaseViewModel() {

    private val transFlowDetailsData = MutableLiveData<BaseResult<TransFlowDetailsBean>>()
    val transFlowDetailsLiveData: LiveData<BaseResult<TransFlowDetailsBean>> = transFlowDetailsData

    fun loadTransFlowDetails(transFlowId: Int): MutableLiveData<BaseResult<TransFlowDetailsBean>> {
        launchGo({
            transFlowDetailsData.postValue(RetrofitClient.getInstance().createService(
                ApiService::class.java).getTransFlowDetail(transFlowId))
        })

        return transFlowDetailsData
    }

    /**
     * Anchoring on the decor view positions the popup against the whole window. Gravity.CENTER
     * with offsets of 0, 0 places it in the middle.
     */
    fun showWithdrawalTips(context: Activity, tipsString: String) {
        val withdrawalTipsPop = WithdrawalTipsPop(context, ViewGroup.LayoutParams.MATCH_PARENT)
        withdrawalTipsPop.setTips(tipsString)
        var window: Window = context.getWindow()
        withdrawalTipsPop.showAtLocation(window.getDecorView(), Gravity.CENTER, 0, 0)
    }
}
