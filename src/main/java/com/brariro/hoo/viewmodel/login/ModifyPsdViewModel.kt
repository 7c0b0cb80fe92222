/*
 * Drives the change-password flow through four independent API calls. Each call is launched with
 * launchGo and posts to its own LiveData, which the method also returns so a caller can observe it
 * directly. fetchRandom also stores the server's random value in LoginManager. resetPassword
 * stores a SHA-256 digest of the verification code there before calling the phone-login endpoint.
 * The methods impose no order on one another.
 */
package com.brariro.hoo.viewmodel.login

import androidx.lifecycle.LiveData
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.login.RandomBean
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.utils.EncryptUtils
import com.brariro.hoo.utils.manager.LoginManager
import unnamed.ApiService
import unnamed.RetrofitClient
import androidx.lifecycle.MutableLiveData

/**
 * @describe 修改密码
 */
class ModifyPsdViewModel : BaseViewModel() {
    private val mutableCode = MutableLiveData<BaseResult<String>>()
    val code: LiveData<BaseResult<String>> = mutableCode
    private val mutableUpdate = MutableLiveData<BaseResult<Void>>()
    val update: LiveData<BaseResult<Void>> = mutableUpdate

    /**
     * 随机数据
     */
    private val mutableRandom = MutableLiveData<BaseResult<RandomBean>>()
    val random: LiveData<BaseResult<RandomBean>> = mutableRandom
    private val mutableUser = MutableLiveData<BaseResult<UserBean>>()
    val user: LiveData<BaseResult<UserBean>> = mutableUser

    /**
     * Requests a code with the fixed type "4", the same type string that resetPassword later
     * passes to verifyPhoneLogin.
     */
    fun sendCode(phoneNum: String): MutableLiveData<BaseResult<String>> {
        launchGo {
            mutableCode.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java)
                    .getVerificationCode(phoneNum, "4")
            )
        }
        return mutableCode
    }

    /**
     * Always sends SetPsdViewModel.PSD_TYPE_3 with an empty old password, so only the new password
     * varies between calls.
     */
    fun updatePassword(psd: String): MutableLiveData<BaseResult<Void>> {
        launchGo {
            mutableUpdate.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java)
                    .setPassword(psd, SetPsdViewModel.PSD_TYPE_3, "")
            )
        }
        return mutableUpdate
    }

    fun fetchRandom(phoneNum: String): MutableLiveData<BaseResult<RandomBean>> {
        launchGo {
            val result = RetrofitClient.getInstance().createService(ApiService::class.java)
                .getRandomUser(phoneNum, LoginViewModel.TYPE_THIRD_PARTY)
            mutableRandom.postValue(result)
            if (result.isSuccess) {
                // serverRandom is only updated on a successful result; the !! relies on a successful result
                // always carrying data.
                LoginManager.getInstance().serverRandom = result.getData()!!.random
            }
        }
        return mutableRandom
    }


    fun resetPassword(phoneNum: String, verificationCode: String): MutableLiveData<BaseResult<UserBean>> {
        launchGo {
            // The stored password is the SHA-256 digest of the verification code. It is set before
            // the request starts, so it is kept whether or not verifyPhoneLogin succeeds.
            LoginManager.getInstance().setPsd(EncryptUtils.getSHA256String(verificationCode))
            mutableUser.postValue(
                RetrofitClient.getInstance().createService(ApiService::class.java).verifyPhoneLogin(
                    phoneNum, verificationCode, "4", "", "", "", ""
                )
            )
        }
        return mutableUser
    }
}
