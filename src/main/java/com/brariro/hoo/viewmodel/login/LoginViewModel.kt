/*
 * Holds the login screen's state: each request method launches a block via launchGo that builds an
 * ApiService from RetrofitClient, awaits one call and posts the response into its own
 * MutableLiveData, which the method also returns at once so the caller can observe it. Each public
 * data property refers to the same object as its private backing field. Form checks post a
 * LoginFormState instead of calling the network. loginWithPassword saves the password's SHA-256
 * through LoginManager before its request starts. loadWechatAppConfig posts nothing and only
 * writes the WeChat ids to preferences.
 */
package com.brariro.hoo.viewmodel.login

import androidx.lifecycle.LiveData
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.model.login.LoginFormState
import com.brariro.hoo.model.login.RandomBean
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.model.login.WechatAccessTokenBean
import com.brariro.hoo.utils.CommonUtils
import com.brariro.hoo.utils.EncryptUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import unnamed.ApiService
import unnamed.RetrofitClient
import androidx.lifecycle.MutableLiveData

class LoginViewModel : BaseViewModel() {


    //获取验证码
    private val _smsCodeResult = MutableLiveData<BaseResult<String>>()
    /**
     * Same object as _smsCodeResult, so a value posted by sendSmsCode reaches observers of either
     * reference.
     */
    val smsCodeData: MutableLiveData<BaseResult<String>> = _smsCodeResult

    //获取用户信息
    private val _userByCodeResult = MutableLiveData<BaseResult<UserBean>>()
    /**
     * Declared var: assigning another LiveData here points only this property elsewhere, while
     * fetchUserByCode keeps posting to _userByCodeResult.
     */
    var userByCodeData: MutableLiveData<BaseResult<UserBean>> = _userByCodeResult

    //获取用户token
    private val _wechatTokenResult = MutableLiveData<BaseResult<WechatAccessTokenBean>>()
    val wechatTokenData: MutableLiveData<BaseResult<WechatAccessTokenBean>> = _wechatTokenResult

    //通过unionid获取用户信息
    private val _userByUnionResult = MutableLiveData<BaseResult<UserBean>>()
    var userByUnionData: MutableLiveData<BaseResult<UserBean>> = _userByUnionResult

    private val _loginForm = MutableLiveData<LoginFormState>()
    /**
     * Exposed as LiveData so callers can observe the form state but cannot set it.
     */
    val formStateData: LiveData<LoginFormState> = _loginForm

    //    /获取随机码
    private val _randomResult = MutableLiveData<BaseResult<RandomBean>>()
    val randomData: LiveData<BaseResult<RandomBean>> = _randomResult

    //    登录
    private val _passwordLoginResult = MutableLiveData<BaseResult<UserBean>>()
    var passwordLoginData: MutableLiveData<BaseResult<UserBean>> = _passwordLoginResult

    /**
     * 获取验证码
     */
    fun sendSmsCode(phoneNum: String, type: String): MutableLiveData<BaseResult<String>> {
        launchGo({
            val apiService = RetrofitClient.getInstance().createService(ApiService::class.java)
            // postValue lets the block deliver from a non-main thread; if several posts land
            // before the main thread runs, observers get only the last.
            _smsCodeResult.postValue(apiService.getVerificationCode(phoneNum, type))
        })

        // Returned before the request finishes, so the value arrives later; repeated calls return
        // the same object, so an observer also receives results of earlier calls.
        return _smsCodeResult
    }


    /**
     * 获取用户信息
     */
    fun fetchUserByCode(code: String): MutableLiveData<BaseResult<UserBean>> {
        launchGo({
            val apiService = RetrofitClient.getInstance().createService(ApiService::class.java)
            _userByCodeResult.postValue(apiService.bindWechat(code))
        })
        return _userByCodeResult
    }

    /**
     * 获取用户token
     */
    fun fetchWechatToken(code: String): MutableLiveData<BaseResult<WechatAccessTokenBean>> {
        launchGo({
            val apiService = RetrofitClient.getInstance().createService(ApiService::class.java)
            _wechatTokenResult.postValue(apiService.getWechatAccessToken(code))
        })
        return _wechatTokenResult
    }

    /**
     * 通过unionid获取用户信息
     */
    fun fetchUserByUnionId(unionId: String): MutableLiveData<BaseResult<UserBean>> {
        launchGo({
            val apiService = RetrofitClient.getInstance().createService(ApiService::class.java)
            _userByUnionResult.postValue(apiService.checkWechat(unionId))
        })
        return _userByUnionResult
    }


    /**
     * 获取随机码
     */
    fun fetchRandom(username: String): MutableLiveData<BaseResult<RandomBean>> {

        // Chosen before the launch: a username that CommonUtils.isMobile accepts is sent with "3",
        // any other with "4".
        val type = if (CommonUtils.isMobile(username)) TYPE_MOBILE else TYPE_USERNAME

        launchGo({
            val apiService = RetrofitClient.getInstance().createService(ApiService::class.java)
            _randomResult.postValue(apiService.getRandomUser(username, type))
        })
        return _randomResult
    }


    /**
     * 密码登录
     */
    fun loginWithPassword(username: String, password: String): MutableLiveData<BaseResult<UserBean>> {
        // 存储密码的SHA256值
        LoginManager.getInstance().setPsd(EncryptUtils.getSHA256String(password))

        // The hash is stored before the launch, so it stays set even when the request below fails;
        // the password itself is not passed to either API call here.
        launchGo({
            val apiService = RetrofitClient.getInstance().createService(ApiService::class.java)
            // Usernames that are not mobile numbers go to checkPassword, mobile numbers to
            // loginByNumber, and both results post to the same LiveData.
            val result = if (!CommonUtils.isMobile(username)) {
                apiService.checkPassword(username)
            } else {
                apiService.loginByNumber(username)
            }
            _passwordLoginResult.postValue(result)
        })
        return _passwordLoginResult
    }

    /**
     * 拉取微信数据
     */
    fun loadWechatAppConfig() {
        launchGo({
            val apiService = RetrofitClient.getInstance().createService(ApiService::class.java)
            val appResult = apiService.getWechatAppDetails()
            // Preferences are written only on success, so a failed call keeps whatever ids were
            // stored before.
            if (appResult.isSuccess) {
                PreferenceImpl.getInstance()
                        .put("wechat_app_id", appResult.data.wxAppId)
                PreferenceImpl.getInstance()
                        .put("wechat_partner_id", appResult.data.wxMchId)
            }
        })

    }

    /**
     * 输入框修改判断
     */
    fun onLoginDataChanged(isVerificationCode: Boolean, username: String, password: String) {
        // Checked in order, so at most one error is posted: a bad username hides a bad password,
        // and in verification-code mode the password is never checked.
        if (!isUsernameValid(isVerificationCode, username)) {
            _loginForm.postValue(LoginFormState(usernameError = R.string.invalid_username))
        } else if (!isVerificationCode && !isPasswordValid(password)) {
            _loginForm.postValue(LoginFormState(passwordError = R.string.invalid_password))
        } else {
            _loginForm.postValue(LoginFormState(isDataValid = true))
        }
    }

    /**
     * 用户名判断
     */
    private fun isUsernameValid(isVerificationCode: Boolean, username: String): Boolean {
        // In verification-code mode the username must be a mobile number; otherwise any non-empty
        // string passes.
        return if (isVerificationCode) {
            CommonUtils.isMobile(username)
        } else {
            username.isNotEmpty()
        }
    }

    /**
     * 密码判断
     */
    private fun isPasswordValid(password: String): Boolean {
        // Length only: "12345" fails and "123456" passes, with no upper limit or character rules.
        return password.length >= 6
    }

    companion object {
        //随机码
        const val TYPE_MOBILE = "3"
        /**
         * These strings are passed as the type argument of getRandomUser.
         */
        const val TYPE_USERNAME = "4"
        const val TYPE_THIRD_PARTY = "5"
    }
}
