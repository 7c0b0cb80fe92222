/*
 * Loads the user's account from the server through launchGo and posts the BaseResult into a
 * private holder, exposed read-only as accountLiveData and also returned by loadAccount. It also
 * shows a WithdrawalTipsPop, the same way as AccountSecondDetalisViewModel.showWithdrawalTips.
 */
package com.brariro.hoo.viewmodel.mine

import android.app.Activity
import android.view.Gravity
import android.view.Window
import android.view.ViewGroup

import androidx.lifecycle.LiveData

import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.mine.AccountBean

import unnamed.ApiService
import unnamed.RetrofitClient
import unnamed.WithdrawalTipsPop
import androidx.lifecycle.MutableLiveData

class MyAccountViewModel : BaseViewModel() {

    private val accountData = MutableLiveData<BaseResult<AccountBean>>()
    val accountLiveData: LiveData<BaseResult<AccountBean>> = accountData

    /**
     * Returns before the request finishes, so the caller must observe the returned holder to get
     * the account.
     */
    fun loadAccount(): MutableLiveData<BaseResult<AccountBean>> {
        launchGo({
            accountData.postValue(RetrofitClient.getInstance().createService(ApiService::class.java).getAccount())
        })

        return accountData
    }

    /**
     * The popup is centred over the activity's decor view with no offset and shares no state with
     * the account data.
     */
    fun showWithdrawalTips(context: Activity, tipsString: String) {
        val withdrawalTipsPop = WithdrawalTipsPop(context, ViewGroup.LayoutParams.MATCH_PARENT)
        withdrawalTipsPop.setTips(tipsString)
        var window: Window = context.getWindow()
        withdrawalTipsPop.showAtLocation(window.getDecorView(), Gravity.CENTER, 0, 0)
    }
}
