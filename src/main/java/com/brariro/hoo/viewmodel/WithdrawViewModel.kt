package com.brariro.hoo.viewmodel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.model.pay.AliUserInfoBean
import com.brariro.hoo.model.withdraw.WithDrawInfoBean
import unnamed.ApiService
import unnamed.ResultLiveData
import unnamed.RetrofitClient
import unnamed.WithdrawSucceedPopup

/**
 * Each request method returns the same LiveData it updates, so callers can observe the return
 * value straight away; the result is posted later from the coroutine started by launchGo.
 */
class WithdrawViewModel : BaseViewModel() {

    private val _tokenData = ResultLiveData<BaseResult<String>>()
    val tokenData: LiveData<BaseResult<String>>
        get() = _tokenData

    private val _aliUserInfoData = ResultLiveData<BaseResult<AliUserInfoBean>>()
    val aliUserInfoData: LiveData<BaseResult<AliUserInfoBean>>
        get() = _aliUserInfoData

    private val _withdrawData = ResultLiveData<BaseResult<Void>>()
    val withdrawData: LiveData<BaseResult<Void>>
        get() = _withdrawData

    private val _withdrawInfoData = ResultLiveData<BaseResult<WithDrawInfoBean>>()
    val withdrawInfoData: LiveData<BaseResult<WithDrawInfoBean>>
        get() = _withdrawInfoData

    private val _userInfo = ResultLiveData<BaseResult<UserBean>>()
    /**
     * Only _userInfo receives results, so reassigning userInfo leaves observers of the new value
     * without updates.
     */
    var userInfo: ResultLiveData<BaseResult<UserBean>> = _userInfo

    fun fetchToken() = _tokenData.apply {
        launchGo {
            update(RetrofitClient.instanceLazy.createService(ApiService::class.java).getOrderSign())
        }
    }

    fun fetchAliUserInfo(authCode: String) = _aliUserInfoData.apply {
        launchGo {
            update(RetrofitClient.instanceLazy.createService(ApiService::class.java).getAliUserInfo(authCode))
        }
    }

    /**
     * The amount is passed to withdraw as the Double it arrives as, without rounding.
     */
    fun submitWithdraw(wdType: Int, wdMoney: Double, wdNumber: String) = _withdrawData.apply {
        launchGo {
            update(RetrofitClient.instanceLazy.createService(ApiService::class.java).withdraw(wdType, wdMoney, wdNumber))
        }
    }

    fun fetchWithdrawInfo() = _withdrawInfoData.apply {
        launchGo {
            update(RetrofitClient.instanceLazy.createService(ApiService::class.java).getWithdrawalInfo())
        }
    }

    fun showWithdrawSucceedPopup(
        context: Context,
        tipString: String,
        withdrawSucceedPopListener: WithdrawSucceedPopup.WithdrawSucceedListener
    ) {
        val withdrawSucceedPopup = WithdrawSucceedPopup(context, -1)
        withdrawSucceedPopup.setWithdrawSucceedListener(withdrawSucceedPopListener)
        withdrawSucceedPopup.setTipString(tipString)
        // The context must be an Activity, because the popup is anchored to its window's decor
        // view; any other Context throws ClassCastException here.
        withdrawSucceedPopup.showAtLocation(
            (context as Activity).window.decorView,
            Gravity.CENTER, 0, 0
        )
    }

    private val _smsData = ResultLiveData<BaseResult<String>>()
    val smsData: ResultLiveData<BaseResult<String>>
        get() = _smsData

    /**
     * This posts the result of bindWechat(code) into userInfo.
     */
    fun fetchUserInfo(code: String) = _userInfo.apply {
        launchGo {
            update(
                RetrofitClient.instanceLazy.createService(ApiService::class.java)
                    .bindWechat(code)
            )
        }
    }


    fun sendSms(
        phoneNum: String, type: String
    ) = _smsData.apply {
        launchGo {
            update(
                RetrofitClient.instanceLazy.createService(ApiService::class.java)
                    .getVerificationCode(phoneNum, type)
            )
        }
    }
}
