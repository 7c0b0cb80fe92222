/*
 * Drives a login screen with two modes, password and SMS code, and the host LoginActivity switches
 * between them through onLoginModeChanged. Every edit to either field, every mode switch and every
 * login click calls viewModel.onLoginDataChanged, and the form state it produces enables or
 * disables the login button. A password login takes two steps: fetchRandom delivers a server
 * random through randomData, which is stored in LoginManager before loginWithPassword is called,
 * and passwordLoginData then either finishes the login or routes to WeChat authorization. An SMS
 * login sends a code and, on success, opens the verification code screen. Navigation casts the
 * context to LoginActivity, so the fragment must be hosted there.
 */
package com.brariro.hoo.ui.fragment.login

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.utils.EncryptUtils
import com.brariro.hoo.utils.InputFilterUtils
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.login.LoginViewModel
import unnamed.BaseVmFragment
import unnamed.ErrorHandler
import unnamed.TextChangeBinder

/**
 * Acts as its own click listener for four views and as the host's mode-change listener. Each
 * getter looks its view up again through requireView(), so they may only be called while the view
 * exists.
 */
class LoginFragment : BaseVmFragment<LoginViewModel>(), View.OnClickListener, LoginActivity.OnChangeLoginListener {

    private fun getViewPassword() = requireView().findViewById<ImageView>(R.id.view_password)
    private fun getUsernameEditText() = requireView().findViewById<EditText>(R.id.username)
    private fun getPasswordEditText() = requireView().findViewById<EditText>(R.id.password)
    private fun getLoginButton() = requireView().findViewById<TextView>(R.id.login)
    private fun getLoginTitle() = requireView().findViewById<TextView>(R.id.login_title_tv)
    private fun getPasswordLayout() = requireView().findViewById<ConstraintLayout>(R.id.password_layout)
    private fun getForgetPsdTv() = requireView().findViewById<TextView>(R.id.forget_psd)
    private fun getLoginWxTv() = requireView().findViewById<TextView>(R.id.login_wechat_tv)

    /**
     * Only the value 1 selects SMS code mode; every branch below treats any other value as
     * password mode.
     */
    private var loginType = 0 // 0:登录、1:验证码

    // The number the code was last sent to.
    private var smsPhone = ""


    /**
     * A single-slot array shared by the username and password fields; onLoginModeChanged puts it
     * back on the username field when leaving SMS mode.
     */
    private val filters = arrayOfNulls<InputFilter>(1)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.login_fragment
    }

    override fun onFirstStart() {
    }

    override fun initViews(root: View) {
        // Both fields get the same filter, from getPsdFilter with 20 as its argument.
        filters[0]= InputFilterUtils.getPsdFilter(20)
        getUsernameEditText().filters = filters
        getPasswordEditText().filters = filters
    }

    override fun setupListeners(root: View) {

        viewModel.loadWechatAppConfig()
        // Observe login form state
        viewModel.formStateData.observe(viewLifecycleOwner) { loginFormState ->
            getLoginButton().isEnabled = loginFormState.isDataValid
        }

        // Second step of password login: the random requested in onClick for the typed username
        // arrives here, and on failure no login call is made.
        viewModel.randomData.observe(viewLifecycleOwner) { result ->
                 if (result.isSuccess) {
                     // serverRandom must be set before loginWithPassword runs, because that login call
                     // follows this assignment.
                     LoginManager.getInstance().serverRandom = result.data.random
                     viewModel.loginWithPassword(getUsernameEditText().text.toString(), getPasswordEditText().text.toString())
                 } else {
                     ErrorHandler.handleError(requireContext(), result.code, result.msg)
                 }
        }

        // smsPhone is read here instead of the field, so the verification screen gets the number
        // captured at click time even if the field was edited since.
        viewModel.smsCodeData.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess) {
                val args = Bundle()
                args.putString("phoneNum", smsPhone)
                args.putString("verify_type", "0")

                (context as LoginActivity).navigateToFragmentWithArgs(R.id.verificationCodeFragment, true, args)
            } else {
                ErrorHandler.handleError(requireContext(), result.code, result.msg)
            }
        }

        viewModel.passwordLoginData.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess) {
                // On success the password field is read again and passed through
                // EncryptUtils.getSHA256String before it is stored in LoginManager.
                LoginManager.getInstance().setPsd(EncryptUtils.getSHA256String(getPasswordEditText().text.toString()))
                // A non-empty unionid finishes the login through initLogin; an empty one sends the
                // user to WeChat authorization instead.
                if (result.data.unionid.isNotEmpty()) {
                    LoginManager.getInstance().initLogin(LoginManager.TYPE_PSD, result.data, context as LoginActivity)

                } else { // 手机号未绑定微信
                    val args = Bundle()
                    // bind_wechat_phone is 0 when isBindPhone is true and 1 otherwise, e.g.
                    // isBindPhone = false gives 1.
                    if (result.data.isBindPhone) {
                        args.putInt("bind_wechat_phone", 0)
                    } else {
                        args.putInt("bind_wechat_phone", 1)
                    }
                    (context as LoginActivity).navigateToFragmentWithArgs(R.id.wechatAuthorFragment, true, args)
                }
            } else {
                // Clearing the stored random on failure means the next attempt must fetch a new
                // one through onClick.
                LoginManager.getInstance().serverRandom = ""
                ToastUtils.showShort(result.msg)
            }
        }

    }

    override fun initData() {
        (context as LoginActivity).setOnChangeLoginListener(this)
        getViewPassword().setOnClickListener(this)
        getLoginButton().setOnClickListener(this)
        getForgetPsdTv().setOnClickListener(this)// 忘记密码
        getLoginWxTv().setOnClickListener(this)// 微信登录

        // A change to either field recomputes form state for the current mode, and the
        // formStateData observer then toggles the login button.
        TextChangeBinder.bind(getUsernameEditText()) {
            viewModel.onLoginDataChanged(
                loginType == 1,
                getUsernameEditText().text.toString(),
                getPasswordEditText().text.toString()
            )
        }

        TextChangeBinder.bind(getPasswordEditText()) {
            viewModel.onLoginDataChanged(
                loginType == 1,
                getUsernameEditText().text.toString(),
                getPasswordEditText().text.toString()
            )
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.login -> {
                // Form state is recomputed from the current fields before the request is sent.
                viewModel.onLoginDataChanged(
                    loginType == 1,
                    getUsernameEditText().text.toString(),
                    getPasswordEditText().text.toString()
                )
                if (loginType == 1) { // 验证码登录
                    // The number is saved so that the smsCodeData observer can forward it.
                    smsPhone = getUsernameEditText().text.toString()
                    viewModel.sendSmsCode(smsPhone,"0")
                } else {
                    viewModel.fetchRandom(getUsernameEditText().text.toString())
                }
            }
            R.id.view_password -> {

                // The toggle flips its own selected state: selected shows the password as plain
                // text, unselected masks it.
                getViewPassword().isSelected = !view!!.isSelected

                LogUtils.e(getViewPassword().isSelected.toString())

                if (getViewPassword().isSelected) {
                    getPasswordEditText().inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                } else {
                    getPasswordEditText().inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                }
                // Moves the cursor to the end of the text after the input type change.
                getPasswordEditText().setSelection(getPasswordEditText().text.length)
            }

            // Opens the password change screen, passing false here, unlike the true used by the
            // other navigations.
            R.id.forget_psd -> (context as LoginActivity).navigateToFragment(R.id.modifyPsdFragment, false)

            R.id.login_wechat_tv -> {
                // context is null-checked here, whereas the other branches cast it directly.
                context?.let {
                    LoginManager.getInstance().wakeWeChat(it,1)
                }
            }
        }
    }

    /**
     * Called by LoginActivity through the listener registered in initData. The username is cleared
     * in both modes; the password field keeps its text, but its layout is hidden in SMS mode.
     */
    override fun onLoginModeChanged(loginType: Int) {
        this.loginType = loginType

        getUsernameEditText().setText("")
        if(this.loginType!=1){
            getUsernameEditText().filters=filters
            getPasswordLayout().visibility = View.VISIBLE
            getForgetPsdTv().visibility = View.VISIBLE
            getUsernameEditText().hint = getString(R.string.prompt_phone)
            getUsernameEditText().inputType = InputType.TYPE_CLASS_TEXT
            getLoginTitle().text = getString(R.string.welcome_login)

        }else{
            // SMS mode swaps in a new filter from getNumFilter(11) along with phone input type,
            // and leaves the shared filters array unchanged for the switch back.
            val filterPhone = arrayOf(InputFilterUtils.getNumFilter(11))
            getUsernameEditText().filters = filterPhone
            getPasswordLayout().visibility = View.GONE
            getForgetPsdTv().visibility = View.GONE
            getUsernameEditText().hint = getString(R.string.please_phone_number)
            getUsernameEditText().inputType =InputType.TYPE_CLASS_PHONE
            getLoginTitle().text = getString(R.string.welcome_verificationcode)
        }
        // Revalidates with the cleared username, so the button state matches the new mode at once.
        viewModel.onLoginDataChanged(
            loginType == 1,
            getUsernameEditText().text.toString(),
            getPasswordEditText().text.toString()
        )
    }

    companion object {

            fun newInstance(): LoginFragment {
                return LoginFragment()
            }

    }
}
