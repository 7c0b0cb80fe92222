package com.brariro.hoo.viewmodel.login

import androidx.lifecycle.LiveData

import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.login.RandomBean
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.model.login.WechatAccessTokenBean

import unnamed.ApiService
import unnamed.RetrofitClient
import unnamed.q10

/**
 * Requests a verification code and logs in by phone, optionally attaching WeChat profile fields.
 */
class VerificationCodeViewModel : BaseViewModel(){

    private val randomData = q10<BaseResult<RandomBean>>()
    val randomLiveData: LiveData<BaseResult<RandomBean>> = randomData


    /**
     * Returns the same holder on every call, so every request reports into what randomLiveData
     * exposes.
     */
    fun sendVerificationCode(username: String): q10<BaseResult<RandomBean>> {
        launchGo(
            { randomData.p(RetrofitClient.getInstanceLazy().createService(ApiService::class.java).getRandomUser(username, "5")) }
        )
        return randomData
    }

    private val userData = q10<BaseResult<UserBean>>()
    val userLiveData: LiveData<BaseResult<UserBean>> = userData


    fun login(phoneNum: String,
              verificationCode: String,
              type: String,
              accessTokenBean: WechatAccessTokenBean?): q10<BaseResult<UserBean>> {
        // With no WeChat token, the four WeChat fields are sent as empty strings. Otherwise
        // openId, unionid, nickName and avatar are sent in that order.
        launchGo({
            if (accessTokenBean == null)
                userData.p(RetrofitClient.getInstanceLazy().createService(ApiService::class.java)
                    .verifyPhoneLogin(phoneNum, verificationCode, type, "",
                        "", "", ""))
            else
                userData.p(RetrofitClient.getInstanceLazy().createService(ApiService::class.java)
                    .verifyPhoneLogin(phoneNum, verificationCode, type,
                        accessTokenBean.openId, accessTokenBean.unionid, accessTokenBean.nickName, accessTokenBean.avatar))

        })
        return userData
    }


}
