/*
 * Backs a withdrawal screen. Each request method calls an ApiService from RetrofitClient inside
 * launchGo and posts the BaseResult into its own LiveData, which the method also returns so the
 * caller can observe it at once. Most results are read through read-only getters, but userInfo and
 * smsData expose the mutable holders. Requests share no state beyond these holders, and a repeat
 * call posts over the last result.
 */
package com.brariro.hoo.viewmodel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.model.pay.AliUserInfoBean
import com.brariro.hoo.model.withdraw.WithDrawInfoBean
import unnamed.ApiService
import androidx.lifecycle.MutableLiveData
import unnamed.RetrofitClient
import unnamed.WithdrawSucceedPopup

class WithdrawViewModel : BaseViewModel() {

    private val _tokenData = MutableLiveData<BaseResult<String>>()
    val tokenData: LiveData<BaseResult<String>>
        get() = _tokenData

    private val _aliUserInfoData = MutableLiveData<BaseResult<AliUserInfoBean>>()
    val aliUserInfoData: LiveData<BaseResult<AliUserInfoBean>>
        get() = _aliUserInfoData

    private val _withdrawData = MutableLiveData<BaseResult<Void>>()
    val withdrawData: LiveData<BaseResult<Void>>
        get() = _withdrawData

    private val _withdrawInfoData = MutableLiveData<BaseResult<WithDrawInfoBean>>()
    val withdrawInfoData: LiveData<BaseResult<WithDrawInfoBean>>
        get() = _withdrawInfoData

    private val _userInfo = MutableLiveData<BaseResult<UserBean>>()
    /**
     * userInfo is the same object as _userInfo, so fetchUserInfo results arrive here; reassigning
     * this var would detach it from later posts.
     */
    var userInfo: MutableLiveData<BaseResult<UserBean>> = _userInfo

    fun fetchToken() = _tokenData.apply {
        launchGo {
            // postValue lets the result be set from whatever thread launchGo runs on, and LiveData
            // hands it to observers on the main thread.
            postValue(RetrofitClient.getInstance().createService(ApiService::class.java).getOrderSign())
        }
    }

    fun fetchAliUserInfo(authCode: String) = _aliUserInfoData.apply {
        launchGo {
            postValue(RetrofitClient.getInstance().createService(ApiService::class.java).getAliUserInfo(authCode))
        }
    }

    fun submitWithdraw(wdType: Int, wdMoney: Double, wdNumber: String) = _withdrawData.apply {
        launchGo {
            postValue(RetrofitClient.getInstance().createService(ApiService::class.java).withdraw(wdType, wdMoney, wdNumber))
        }
    }

    fun fetchWithdrawInfo() = _withdrawInfoData.apply {
        launchGo {
            postValue(RetrofitClient.getInstance().createService(ApiService::class.java).getWithdrawalInfo())
        }
    }

    fun showWithdrawSucceedPopup(
        context: Context,
        tipString: String,
        withdrawSucceedPopListener: WithdrawSucceedPopup.WithdrawSucceedListener
    ) {
        val withdrawSucceedPopup = WithdrawSucceedPopup(context, ViewGroup.LayoutParams.MATCH_PARENT)
        withdrawSucceedPopup.setWithdrawSucceedListener(withdrawSucceedPopListener)
        withdrawSucceedPopup.setTipString(tipString)
        withdrawSucceedPopup.showAtLocation(
            (context as Activity).window.decorView,
            Gravity.CENTER, 0, 0
        )
    }

    private val _smsData = MutableLiveData<BaseResult<String>>()
    val smsData: MutableLiveData<BaseResult<String>>
        get() = _smsData

    /**
     * The code goes to bindWechat, and the UserBean result lands in _userInfo, read through
     * userInfo.
     */
    fun fetchUserInfo(code: String) = _userInfo.apply {
        launchGo {
            postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java)
                    .bindWechat(code)
            )
        }
    }


    fun sendSms(
        phoneNum: String, type: String
    ) = _smsData.apply {
        launchGo {
            postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java)
                    .getVerificationCode(phoneNum, type)
            )
        }
    }
}
