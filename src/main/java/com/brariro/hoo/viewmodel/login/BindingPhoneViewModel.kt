/*
 * Requests a phone verification code in a coroutine and publishes the response through one shared
 * LiveData, which sendCode returns and result exposes.
 */
package com.brariro.hoo.viewmodel.login

import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import unnamed.ApiService
import unnamed.RetrofitClient
import androidx.lifecycle.MutableLiveData

class BindingPhoneViewModel : BaseViewModel() {
    private val mutableResult = MutableLiveData<BaseResult<String>>()
    fun sendCode(phoneNum: String, type: String): MutableLiveData<BaseResult<String>> {
        launchGo {
            val api = RetrofitClient.getInstance().createService(ApiService::class.java)
            val result = api.getVerificationCode(phoneNum, type)
            // postValue delivers on the main thread; if several values post before it runs,
            // observers see only the latest.
            mutableResult.postValue(result)
        }
        return mutableResult
    }
    val result : LiveData<BaseResult<String>>
            get() = mutableResult
}
