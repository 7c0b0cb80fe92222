/*
 * Requests a verification code for a phone number and type inside launchGo, and posts the response
 * to one LiveData that is exposed read-only as result and also returned by sendVerificationCode.
 */
package com.brariro.hoo.viewmodel.login

import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import unnamed.ApiService
import unnamed.RetrofitClient
import androidx.lifecycle.MutableLiveData

/**
 * @describe 忘记密码
 */
class MissingPsViewModel : BaseViewModel() {
    private val mutableResult = MutableLiveData<BaseResult<String>>()
    val result: LiveData<BaseResult<String>> = mutableResult

    fun sendVerificationCode(phoneNum: String, type: String): MutableLiveData<BaseResult<String>> {
        launchGo {
            val result = RetrofitClient.getInstance().createService(ApiService::class.java)
                .getVerificationCode(phoneNum, type)
            mutableResult.postValue(result)
        }
        // Every call returns this same instance, so each new response replaces the previous one
        // for all observers.
        return mutableResult
    }
}
