/*
 * Keeps the signed-in user's session in shared preferences and drives login and logout around it.
 * initLogin merges a UserBean with the local user table, writes the session keys that the getters
 * and flags read back, routes the login screen, then signs in to the EMClient chat server. The
 * initLogout overloads act only while login_flag is set, and they wipe preferences through
 * clearLogin. getToken combines the persisted server random, an in-memory app random and the
 * stored hash, so all three should be set first.
 */
package com.brariro.hoo.utils.manager

import android.app.Activity
import android.content.Context
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.model.EasePreferenceManager
import com.brariro.hoo.R
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.EncryptUtils
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import unnamed.BuglyManager
import unnamed.MessageEvent

class LoginManager {

    /**
     * Held only in memory, unlike serverRandom, so it starts empty in each process until
     * setAppRandom is called.
     */
    @Volatile
    private var appRandom: String = ""

    /**
     * These flags are written together in initLogin and removed by clearLogin, so after logout
     * they read as whatever getBoolean gives for a missing key.
     */
    fun hasUnSetPsd(): Boolean {
        return PreferenceImpl.instance.getBoolean("unset_psd")
    }

    fun hasPsd():Boolean{

        return PreferenceImpl.instance.getBoolean("has_psd")
    }

    fun hasLocalPsd(): Boolean {

        return PreferenceImpl.instance.getBoolean("has_local_psd")
    }

    fun isLogin(): Boolean {

        return PreferenceImpl.instance.getBoolean("login_flag")
    }



    /**
     * Reads give an empty string when nothing is stored; checkLogin resets it to empty for
     * logged-out users.
     */
    var serverRandom: String
        get() = PreferenceImpl.instance.getString("random") ?: ""
        set(random) = PreferenceImpl.instance.put("random", random)

    fun setPsd(psd: String) {
        PreferenceImpl.instance.put("ps256", psd)
    }

    fun setUserLevel(userLevel: Int) {
        PreferenceImpl.instance.put("userLevel", userLevel)
    }
    fun setPhoneNum(phoneNum: String) {
        PreferenceImpl.instance.put("phoneNum", phoneNum)
    }

    fun getUserLevel(): Int? {
        return PreferenceImpl.instance.getInteger("userLevel")
    }

    /**
     * 设置随机字符
     */
    @Synchronized
    fun setAppRandom(random: String) {
        appRandom = random
    }

    @Synchronized
    fun getAppRandom(): String? {
        return appRandom
    }

    fun getPs256(): String? {
        // The elvis fallback turns an absent hash into "", so initLogin's ?.let always runs and
        // may set ps256 to an empty string.
        return PreferenceImpl.instance.getString("ps256") ?: ""
    }

    fun getToken(): String? {
        LogUtils.e("serverRandom" + serverRandom + "--" + getAppRandom())
        // The pieces are joined as serverRandom, appRandom, ps256; for example "ab", "cd" and "ef"
        // hash "abcdef", and only the first 8 characters of the digest are returned.
        return EncryptUtils.md5Encrypt32Upper(serverRandom + getAppRandom() + getPs256()).substring(0, 8)
    }

    val userId: String get() {
        return PreferenceImpl.instance.getString("userId") ?: ""
    }

    val nickName: String get() {
        return PreferenceImpl.instance.getString("nickName") ?: ""
    }

    fun getOpenId(): String? {
        return PreferenceImpl.instance.getString("openId") ?: ""
    }

    fun getUnionId(): String? {
        return PreferenceImpl.instance.getString("unionid") ?: ""
    }

    fun getPhoneNum(): String{
        return PreferenceImpl.instance.getString("phoneNum") ?: ""
    }

    fun getRandomTime(): Long {

        return PreferenceImpl.instance.getLong("random_time")
    }


    /**
     * Holds the loginType argument last written by initLogin.
     */
    val loginType: Int get() {
        return PreferenceImpl.instance.getInteger("login_type")
    }

    //检查是否登录，如果没有登录 则弹出登录页面
    fun checkLogin(context: Context): Boolean {
        val isLogin = PreferenceImpl.instance.getBoolean("login_flag")
        if (!isLogin) {
            // Clearing the server random here means a getToken call before a new random is stored
            // hashes without it.
            serverRandom = ""
            ActivityUtils.startLoginActivity(context, null)
        }
        return isLogin
    }

    //检查用户是否绑定微信
    fun checkWeChatAuth(context: Context): Boolean {
        // getOpenId yields "" for a missing key, so true means no openId is stored and WeChat
        // authorization is started with bind type 0.
        val needsWeChatAuth = getOpenId()!!.isEmpty()
        if (needsWeChatAuth)
            wakeWeChat(context,0)
        return needsWeChatAuth
    }

    fun wakeWeChat(context: Context,bindType:Int) {
        val api = WXAPIFactory.createWXAPI(context, PreferenceImpl.instance.getString("wechat_app_id"), false)
        // The bind type is stored before the install check, so it is recorded even when only the
        // toast is shown.
        PreferenceImpl.instance.put("bind_wechat_phone",bindType)
        if (api.isWXAppInstalled) {
            val req: SendAuth.Req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_example_app"
            api.sendReq(req)
        } else {
            ToastUtils.showShort("请先安装微信")
        }
    }

    //初始登录
    fun initLogin(loginType: Int, userBean: UserBean, activity: LoginActivity) {
        // The whole login runs as one coroutine on the main dispatcher, so the database calls,
        // preference writes and navigation happen in this order.
        CoroutineScope(Dispatchers.Main).launch {
            // Verification-code and forgot-password logins drop the openId; password and
            // phone-bind logins take the locally stored hash; the WeChat types leave the bean
            // unchanged.
            when (loginType) {
                LoginManager.TYPE_VERI -> {
                    userBean.openId = ""
                }
                LoginManager.TYPE_PHONE_BIND -> {
                    getPs256()?.let { userBean.ps256 = it }
                }
                LoginManager.TYPE_FORGET -> {
                    userBean.openId = ""
                }
                LoginManager.TYPE_PSD -> {
                    getPs256()?.let { userBean.ps256 = it }
                }
            }

            val user = AppDatabase.getInstance().userDao().getUserById(userBean.userId)
            // An existing row wins for ps256 and hasUnSetPsd, overriding what the when block set,
            // so a hash saved earlier survives a re-login; a new user is inserted as given.
            if (user == null) {
                AppDatabase.getInstance().userDao().insert(userBean)
            } else {
                userBean.ps256 = user.ps256
                userBean.hasUnSetPsd = user.hasUnSetPsd
                AppDatabase.getInstance().userDao().update(userBean)
            }

            LogUtils.e("传入" + loginType + "--" + userBean.userId + "--" + (userBean.ps256.isNullOrEmpty()))
            PreferenceImpl.instance.put("has_psd", userBean.hasPsd)

            PreferenceImpl.instance.put("unset_psd", userBean.hasUnSetPsd)

            // Derived from the merged bean, so an existing row with an empty ps256 stores false;
            // the WeChat branch below reads it back through hasLocalPsd, so this write must come
            // before routing.
            PreferenceImpl.instance.put("has_local_psd", !userBean.ps256.isNullOrEmpty())
            PreferenceImpl.instance.put("login_type", loginType)
            PreferenceImpl.instance.put("login_flag", true)
            PreferenceImpl.instance.put("phoneNum", userBean.phoneNum)
            PreferenceImpl.instance.put("userId", userBean.userId)
            PreferenceImpl.instance.put("nickName", userBean.nickName)
            PreferenceImpl.instance.put("openId", userBean.openId ?: "")
            PreferenceImpl.instance.put("unionid", userBean.unionid)
            PreferenceImpl.instance.put("random_time", userBean.randomTime)
            EasePreferenceManager.getInstance().setLoginUserId(userBean.userId)
            // A verification login without a server password, or a WeChat login missing the server
            // or local password, goes to the set-password fragment; a WeChat bind opens the main
            // activity; anything else just closes the login activity.
            if (loginType == TYPE_VERI && !userBean.hasPsd) {
                activity.navigateToFragment(R.id.setPsdFragment, true)
            } else if (loginType == TYPE_WECHAT && (!userBean.hasPsd || !hasLocalPsd())) {
                activity.navigateToFragment(R.id.setPsdFragment, true)
            } else if (loginType == TYPE_WECHAT_BIND) {
                ActivityUtils.startMainActivity(activity, 0)
                activity.finish()
            } else
                activity.finish()


            // The chat login and the login_succeed event run after every branch, including the
            // set-password one.
            loginEMClient(userBean.easemobUserName, userBean.easemobPassWord)
            EventBus.getDefault().post(MessageEvent("login_succeed", ""))
        }
    }

    //初始退出登录
    fun initLogout(context: Context) {
        // Does nothing when not logged in, so a second call has no effect.
        if (isLogin()) {

            logoutEMClient()
            clearLogin()
            //保留用户争议条例状态状态
            PreferenceImpl.instance.put("has_agree_privacy", 1)
            BuglyManager.getInstance().onLogout(context)
        }
    }

    fun initLogout(context: Context, isRefreshHome: Boolean) {
        if (isLogin()) {
            logoutEMClient()
            clearLogin()
            // Written after clearLogin because has_agree_privacy is not among its kept keys and
            // would otherwise be wiped.
            PreferenceImpl.instance.put("has_agree_privacy", 1)
            BuglyManager.getInstance().onLogout(context)
            if (isRefreshHome)
                EventBus.getDefault().post(MessageEvent("refresh_home", ""))
        }
    }

    fun initLogout(context: Context, isRefreshHome: Boolean, isNeedExit: Boolean) {
        if (isLogin()) {
            // Unlike the other overloads, the chat logout runs last, after the event and the
            // finish; context must be an Activity when isNeedExit is true, or the cast throws.
            clearLogin()
            PreferenceImpl.instance.put("has_agree_privacy", 1)
            BuglyManager.getInstance().onLogout(context)
            if (isRefreshHome)
                EventBus.getDefault().post(MessageEvent("refresh_home", ""))
            if (isNeedExit)
                (context as Activity).finish()
            logoutEMClient()
        }
    }

    /**
     * Clears the stored login. What other screens keep across logins stays: the WeChat app id,
     * the font size, the watch guide flag, the upgrade download and the renewal tip day.
     */
    private fun clearLogin() {
        // Kept keys are copied from a snapshot taken before clear(), then restored with putAll.
        val kept = PreferenceImpl.instance.all!!.filterKeys {
            it in listOf("wechat_app_id", "font_size_scale", "font_size_position", "has_watched", "upgrade_id", "vip_renew_tips")
        }
        PreferenceImpl.instance.clear()
        PreferenceImpl.instance.putAll(kept)
    }

    /**
     * Failure counters shared by every login and logout attempt on this instance; the error
     * callbacks below increment them and stop retrying once they exceed 5.
     */
    var repectLoginCount: Int = 0
    var repectLogoutCount: Int = 0


    private fun loginEMClient(userName: String, psd: String) {

        // 调用sdk登陆方法登陆聊天服务器
        EMClient.getInstance().login(userName, psd, object : EMCallBack {
            override fun onSuccess() {
                // Groups and conversations are loaded only after the chat login succeeds.
                EMClient.getInstance().groupManager().loadAllGroups()
                EMClient.getInstance().chatManager().loadAllConversations()
                LogUtils.e("登录环信成功")
            }

            override fun onProgress(progress: Int, status: String) {
            }

            override fun onError(code: Int, message: String) {
                LogUtils.e("登录环信" + code + message)
                // Each failure retries with the same credentials; starting from 0, the first five
                // failures each retry and the sixth, which makes the count 6, stops.
                repectLoginCount++
                if (repectLoginCount > 5)
                    return
                loginEMClient(userName, psd)
            }
        })
    }

    private fun logoutEMClient() {

        // 调用sdk退出登录操作，退出当前已登录的账户
        EMClient.getInstance().logout(true, object : EMCallBack {
            override fun onSuccess() {
                LogUtils.e("退出环信成功")
            }

            override fun onProgress(progress: Int, status: String) {
            }

            override fun onError(code: Int, message: String) {
                LogUtils.e("退出环信" + code + message)
                // Same bounded retry as loginEMClient, counted separately.
                repectLogoutCount++
                if (repectLogoutCount > 5)
                    return
                logoutEMClient()
            }
        })
    }

    companion object {
        /**
         * Type codes passed to initLogin and stored as login_type; the two WeChat types only
         * change routing, while the others also change openId or ps256.
         */
        const val TYPE_VERI = 1
        const val TYPE_PSD = 2
        const val TYPE_FORGET = 3
        const val TYPE_WECHAT = 4
        const val TYPE_PHONE_BIND = 5
        const val TYPE_WECHAT_BIND = 6


        /**
         * Created once with the companion; getInstance hands Java callers this same object.
         */
        @JvmField
        val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }

}
