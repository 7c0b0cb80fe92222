/*
 * Hosts the login navigation graph and routes every sign-in path through it: password or code
 * login, phone binding, WeChat binding and setting a password. initView registers the activity
 * with EventBus and reads optional intent extras. A "bind_phone" or "bind_wechat" MessageEvent
 * starts a view-model fetch, and the LiveData observers set up in initData either complete the
 * login through LoginManager or navigate to a follow-up fragment with arguments.
 * onDestinationChanged keeps the title bar and privacy text in step with the current fragment. The
 * shared LoginManager.instance holds serverRandom, which several paths set or clear.
 */
package com.brariro.hoo.ui.activity.login

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View

import androidx.annotation.IdRes
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController

import com.brariro.hoo.R
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.ExtInfoBean
import com.brariro.hoo.model.login.UnVerificationBean
import com.brariro.hoo.model.login.WechatAccessTokenBean
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.DialogUtils
import com.brariro.hoo.utils.KeyBoardUtils
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.SpannableUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.login.LoginViewModel
import com.brariro.hoo.weiget.StatusTitleBar
import com.brariro.hoo.wxapi.WXEntryActivity

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.ErrorHandler
import unnamed.CommonDialog
import unnamed.TextClickSpan
import unnamed.ApiConfig
import unnamed.MessageEvent

class LoginActivity : BaseCompatActivity<LoginViewModel>(), View.OnClickListener,
    NavController.OnDestinationChangedListener {

    /**
     * Set in initView; every later use goes through a safe call, so navigation does nothing while
     * it is null.
     */
    private var navController: NavController? = null

    //验证码登录数据
    private var unVerificationBean: UnVerificationBean? = null

    private var tempString: String? = null

    // 微信登录 额外数据
    private var extInfoBean: ExtInfoBean? = null

    // 微信登录 微信字段
    private var wechatAccessTokenBean: WechatAccessTokenBean? = null


    override fun initView() {
        EventBus.getDefault().register(this)
        // Both extras are optional; when they are absent, the default screen keeps the code-login
        // button and the privacy text.
        unVerificationBean = intent?.getParcelableExtra("unVerificationBean")
        extInfoBean = intent?.getParcelableExtra("extInfoBean")
        // Must be resolved before the branch below, because navigateToFragmentWithArgs navigates
        // through it.
        navController = findNavController(R.id.login_nav_host_fragment)
        if (unVerificationBean == null) {
            mTitleBar.setRightConfirmText(getString(R.string.verification_code_login))
            login_privacy_policy_tv.visibility = View.VISIBLE
        } else {
            val bundle = Bundle()
            bundle.putString("phoneNum", unVerificationBean?.phoneNum)
            bundle.putString("verify_type", unVerificationBean?.verifyType)
            // With singleTask true, the start destination is popped, so back from the code screen
            // does not return to it.
            navigateToFragmentWithArgs(R.id.verificationCodeFragment, true, bundle)
            login_privacy_policy_tv.visibility = View.GONE
        }
    }

    override fun initListener() {
        // On the set-password screen, a quit confirmation appears when the password is still unset
        // and either no password or no local password exists; elsewhere back behaves normally.
        mTitleBar.mOnTitleBackClickListener = object : StatusTitleBar.OnTitleBackClickListener {
            override fun onBackClick() {
                if (navController?.currentDestination?.id == R.id.setPsdFragment) {
                    if (LoginManager.instance.hasUnSetPsd() && (!LoginManager.instance.hasPsd() || !LoginManager.instance.hasLocalPsd())) {
                        DialogUtils.showCommonDialog(this@LoginActivity,
                            "未设置密码确定要退出应用?",
                            getString(R.string.cancel),
                            getString(R.string.confirm),
                            object : CommonDialog.Listener {
                                override fun onConfirm(dialog: CommonDialog) {
                                    dialog.dismiss()
                                    LoginManager.instance.initLogout(this@LoginActivity) // 清楚数据后再关闭退出应用
                                    ActivityUtils.exitActivity(this@LoginActivity)
                                }

                                override fun onCancel(dialog: CommonDialog) {
                                    dialog.dismiss()
                                }
                            })
                    } else {
                        onBackPressed()
                    }

                    // Runs after either branch: the stored row for the current userId is loaded,
                    // flagged hasUnSetPsd = true and saved; apply is skipped when no row exists.
                    viewModel.launchOutUi({
                        AppDatabase.getInstance().userDao()
                            .getUserById(LoginManager.instance.userId)?.apply {
                                hasUnSetPsd = true
                                AppDatabase.getInstance().userDao().update(this)
                            }
                    })
                } else {
                    onBackPressed()
                }
            }
        }

        // Removed again in onDestroy; it drives the title bar and privacy text for each
        // destination.
        navController?.addOnDestinationChangedListener(this)

        mTitleBar.setOnTitleRightConfirmClickListener(object :
            StatusTitleBar.OnRightConfirmClickListener {
            override fun onRightConfirm() {
                // The button's current text is the only record of the mode. Switching to code
                // login sends 1, and switching back sends 0. The text still toggles when no
                // listener is set, and it does nothing if the text matches neither string.
                if (mTitleBar.rightConfirmText == getString(R.string.verification_code_login)) {
                    onChangeLoginListener?.onLoginModeChanged(1)
                    mTitleBar.setRightConfirmText(getString(R.string.login_by_psd))
                } else if (mTitleBar.rightConfirmText == getString(R.string.login_by_psd)) {
                    onChangeLoginListener?.onLoginModeChanged(0)
                    mTitleBar.setRightConfirmText(getString(R.string.verification_code_login))
                }
            }

        })
    }

    override fun onBackPressed() {
        // super pops the back stack first, so the log shows the destination reached after leaving.
        super.onBackPressed()
        LogUtils.e(navController?.currentDestination?.id.toString())
        hideKeyboard()
        // After leaving a page while not logged in, a leftover serverRandom value is cleared so it is
        // not carried into the next attempt.
        if (!LoginManager.instance.isLogin() && !LoginManager.instance.serverRandom.isNullOrEmpty()
        ) {
            LoginManager.instance.serverRandom = ""
        }
    }

    override fun initData() {
        // Fed by fetchWechatToken, which the "bind_phone" event starts.
        viewModel.wechatTokenData.observe(this, Observer {
            if (it.isSuccess) {
                // A user that is already bound restores serverRandom and the stored ps256 from the local
                // database before being fetched by unionid; any other result goes to phone
                // binding.
                if (it.data.userId.isNotEmpty() && it.data.isBindPhone) {
                    viewModel.launchOutUi({
                        val userBean =
                            AppDatabase.getInstance().userDao()
                                .getUserById(it.data.userId)
                        // The inner it here is the random string, which shadows the token result.
                        it.data.random?.let {
                            LoginManager.instance.serverRandom = it
                        }

                        userBean?.ps256?.let {
                            LoginManager.instance.setPsd(it)
                        }

                        // Kept so the userByUnionData observer can read the phone number and bean
                        // if the lookup fails.
                        wechatAccessTokenBean = it.data
                        wechatAccessTokenBean?.unionid?.let {
                            viewModel.fetchUserByUnionId(it)
                        }
                    })
                } else {
                    val bundle = Bundle()
                    bundle.putParcelable("access_token_bean", it.data)
                    navigateToFragmentWithArgs(R.id.bindingPhoneFragment, true, bundle)
                }
            } else {
                ErrorHandler.handleError(this, it.code, it.msg)
            }
        })

        // Result of fetchUserByUnionId, which runs only on the already-bound WeChat path above.
        viewModel.userByUnionData.observe(this, Observer {
            if (it.isSuccess) {
                LoginManager.instance.initLogin(LoginManager.TYPE_WECHAT, it.data, this)
            } else {
                // serverRandom is cleared on failure so a later back press does not log out again.
                LoginManager.instance.serverRandom = ""
                val bundle = Bundle()
                bundle.putString("phoneNum", wechatAccessTokenBean?.phoneNum)
                bundle.putParcelable("access_token_bean", wechatAccessTokenBean)
                // The missing-password screen replaces the current one and receives the phone
                // number and token bean.
                navigateToFragmentWithArgs(R.id.missingPsFragment, true, bundle)
            }
        })

        // Result of fetchUserByCode from the "bind_wechat" event; success logs in with
        // TYPE_WECHAT_BIND instead of TYPE_WECHAT.
        viewModel.userByCodeData.observe(this, Observer {
            if (it.isSuccess) {
                LoginManager.instance.initLogin(LoginManager.TYPE_WECHAT_BIND, it.data, this)
            } else {
                LoginManager.instance.serverRandom = ""
                ErrorHandler.handleError(this, it.code, it.msg)
            }
        })

        // Colour and click span cover the last six characters, the bracketed policy title; tapping
        // them opens the agreement web page.
        login_privacy_policy_tv.text = SpannableUtils.changeColor(
            privacyPolicyText
            , R.color.color_206bd8, privacyPolicyText.length - 6, privacyPolicyText.length, object : TextClickSpan() {
                override fun onClick(widget: View) {
                    super.onClick(widget)
                    ActivityUtils.startCommonWebActivity(
                        this@LoginActivity,
                        ApiConfig.getWebBaseUrl() + "userAgreement?code=agreementOne", ""
                    )
                }
            })

        // Without LinkMovementMethod, the TextView would not pass touches to the click span.
        login_privacy_policy_tv.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Property initializers run at construction, so the text is set before initData reads it
     * despite its position.
     */
    private var privacyPolicyText: String = "登录即代表您已经同意示例应用《隐私政策》"

    override fun initLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onClick(v: View?) {
        super.onClick(v)

    }

    /**
     * 页面跳转
     *
     * @param singleTask 是否需要关闭当前页面 是：true
     */
    fun navigateToFragment(@IdRes resId: Int, singleTask: Boolean) {
        hideKeyboard()
        if (singleTask) {
            // Popping first makes the new destination replace the current one on the back stack
            // instead of stacking on top of it.
            navController?.popBackStack()
        }
        navController?.navigate(resId)
    }


    /**
     * 页面带参数跳转
     *
     * @param singleTask 是否需要关闭当前页面 是：true
     * @param args 带入参数
     */
    fun navigateToFragmentWithArgs(
        @IdRes resId: Int,
        singleTask: Boolean,
        args: Bundle
    ) {
        hideKeyboard()
        if (singleTask) {
            navController?.popBackStack()
        }
        // The args bundle becomes the destination's arguments; keys such as "phoneNum" and
        // "access_token_bean" must match what the target fragment reads.
        navController?.navigate(resId, args)
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        // No else branch: a destination not listed keeps whatever title bar state the previous one
        // set.
        when (destination.id) {
            R.id.loginFragment -> {
                mTitleBar.setBackImageRes(R.mipmap.icon_status_title_bar_back_login)
                mTitleBar.setRightConfirmVisibile(true)
            }
            R.id.verificationCodeFragment, R.id.bindingPhoneFragment, R.id.modifyPsdFragment -> {
                mTitleBar.setBackImageRes(R.mipmap.icon_status_title_bar_back)
                mTitleBar.setRightConfirmVisibile(false)
            }
            R.id.wechatAuthorFragment, R.id.missingPsFragment, R.id.setPsdFragment -> {
                mTitleBar.setBackImageRes(R.mipmap.icon_status_title_bar_back_login)
                mTitleBar.setRightConfirmVisibile(false)
            }
        }

        // Only these three screens hide the privacy text; every other destination, listed or not,
        // shows it.
        if (destination.id == R.id.verificationCodeFragment || destination.id == R.id.wechatAuthorFragment || destination.id == R.id.missingPsFragment) {
            login_privacy_policy_tv.visibility = View.GONE
        } else {
            login_privacy_policy_tv.visibility = View.VISIBLE
        }
    }


    override fun onPause() {
        super.onPause()
        // Closes the soft keyboard whenever the activity leaves the foreground.
        hideKeyboard()
    }


    override fun onStop() {
        super.onStop()
        // Runs on every stop while logged in, not just the first, and hands any WeChat extra data
        // from the intent to WXEntryActivity.
        if (LoginManager.instance.isLogin()) {
            extInfoBean?.let { WXEntryActivity.handleExtInfo(this, it) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registrations made in initListener and initView, so no callbacks reach a
        // destroyed activity.
        navController?.removeOnDestinationChangedListener(this)
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivery means the view-model fetches start on the main thread. data must be a String
     * for both event types, or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent?) {
        if (event?.type == "bind_phone") {
            viewModel.fetchWechatToken(event.data as String)
        } else if (event?.type == "bind_wechat") {
            viewModel.fetchUserByCode(event.data as String)
        }
    }

    private fun hideKeyboard() {
        // Posting to the container defers the keyboard check to the next main-loop pass, after
        // pending view work.
        login_container.post {
            if (KeyBoardUtils.isSoftKeyboardShowed()) {
                KeyBoardUtils.closeKeybord(login_container, this)
            }
        }
    }


    /**
     * Single slot: each set replaces the previous listener, and null leaves the mode button
     * changing only its text.
     */
    private var onChangeLoginListener: OnChangeLoginListener? = null

    fun getOnChangeLoginListener(): OnChangeLoginListener? {
        return onChangeLoginListener
    }

    fun setOnChangeLoginListener(listener: OnChangeLoginListener?) {
        this.onChangeLoginListener = listener
    }

    /**
     * mode is 1 when switching to verification-code login and 0 when returning to password login,
     * as sent from the title bar's right button.
     */
    interface OnChangeLoginListener {
        fun onLoginModeChanged(mode: Int)
    }

}
