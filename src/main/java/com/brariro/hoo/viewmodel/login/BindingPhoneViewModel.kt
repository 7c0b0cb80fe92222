package com.brariro.hoo.viewmodel.login

import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import unnamed.ApiService
import unnamed.RetrofitClient
import unnamed.q10

class BindingPhoneViewModel : BaseViewModel() {
    private val mutableResult = q10<BaseResult<String>>()
    /**
     * Every call returns the same holder that result exposes, so both receive each send's outcome.
     */
    fun sendCode(phoneNum: String, type: String): q10<BaseResult<String>> {
        launchGo {
            val api = RetrofitClient.getInstanceLazy().createService(ApiService::class.java)
            val result = api.getVerificationCode(phoneNum, type)
            mutableResult.p(result)
        }
        // Returns before the request completes; the value arrives asynchronously.
        return mutableResult
    }
    val result : LiveData<BaseResult<String>>
            get() = mutableResult
}
