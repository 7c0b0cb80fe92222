/*
 * Backs a phone verification-code login by requesting getRandomUser for a username, sending phone,
 * code and type to verifyPhoneLogin, and requesting a new SMS code. Each method hands its network
 * call to launchGo, posts the server's BaseResult into its own private MutableLiveData, and
 * returns that holder at once, so the caller observes it for the later result. The public LiveData
 * fields expose the same holders read-only, and repeat calls post into the same holder.
 */
package com.brariro.hoo.viewmodel.login

import androidx.lifecycle.LiveData

import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.login.RandomBean
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.model.login.WechatAccessTokenBean

import unnamed.ApiService
import unnamed.RetrofitClient
import androidx.lifecycle.MutableLiveData

class VerificationCodeViewModel : BaseViewModel(){

    private val randomData = MutableLiveData<BaseResult<RandomBean>>()
    val randomLiveData: LiveData<BaseResult<RandomBean>> = randomData


    fun sendVerificationCode(username: String): MutableLiveData<BaseResult<RandomBean>> {
        // The request type is always LoginViewModel.TYPE_THIRD_PARTY here, whoever calls this
        // method.
        launchGo(
            { randomData.postValue(RetrofitClient.getInstance().createService(ApiService::class.java).getRandomUser(username, LoginViewModel.TYPE_THIRD_PARTY)) }
        )
        return randomData
    }

    private val userData = MutableLiveData<BaseResult<UserBean>>()
    val userLiveData: LiveData<BaseResult<UserBean>> = userData


    fun login(phoneNum: String,
              verificationCode: String,
              type: String,
              accessTokenBean: WechatAccessTokenBean?): MutableLiveData<BaseResult<UserBean>> {
        launchGo({
            // Without a token, the four extra fields are sent as empty strings. With one, its
            // openId, unionid, nickName and avatar are sent in that order.
            if (accessTokenBean == null)
                userData.postValue(RetrofitClient.getInstance().createService(ApiService::class.java)
                    .verifyPhoneLogin(phoneNum, verificationCode, type, "",
                        "", "", ""))
            else
                userData.postValue(RetrofitClient.getInstance().createService(ApiService::class.java)
                    .verifyPhoneLogin(phoneNum, verificationCode, type,
                        accessTokenBean.openId, accessTokenBean.unionid, accessTokenBean.nickName, accessTokenBean.avatar))

        })
        return userData
    }

    private val codeData = MutableLiveData<BaseResult<String>>()
    val codeLiveData: LiveData<BaseResult<String>> = codeData

    /**
     * Asks the server to send a new SMS code of the same type to the phone.
     */
    fun getVerificationCode(phoneNum: String, type: String): MutableLiveData<BaseResult<String>> {
        launchGo(
            { codeData.postValue(RetrofitClient.getInstance().createService(ApiService::class.java).getVerificationCode(phoneNum, type)) }
        )
        return codeData
    }

}
