/*
 * Drives a password-reset screen: three text inputs keep the phone, code and password fields
 * current and re-gate the send and confirm buttons, while taps start view-model requests whose
 * observed results drive the next step. Confirming chains three requests: fetchRandom, then
 * resetPassword with phone and code, then updatePassword with the SHA-256 of the new password. A
 * successful update stores that hash on the returned user, then either logs in or opens the WeChat
 * authorization screen. A successful code send starts a 60-second coroutine countdown whose ticks
 * reach the send button through a Handler.
 */
package com.brariro.hoo.ui.fragment.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.InputType
import android.view.View
import com.brariro.hoo.R
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.utils.CommonUtils
import com.brariro.hoo.utils.EncryptUtils
import com.brariro.hoo.utils.InputFilterUtils
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.login.ModifyPsdViewModel
import kotlinx.android.synthetic.main.modify_psd_fragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import unnamed.BaseVmFragment
import unnamed.ErrorHandler
import unnamed.TextChangeBinder

@Suppress("DEPRECATION")
class ModifyPsdFragment : BaseVmFragment<ModifyPsdViewModel>(),View.OnClickListener {

    companion object {
        fun newInstance(): ModifyPsdFragment {
            return ModifyPsdFragment()
        }
    }

    /**
     * Countdown coroutine; updateButtons keeps the send button disabled while it is active, and
     * onDestroy cancels it.
     */
    var sendCodeJob: Job? = null

    var userBean: UserBean? = null

    /**
     * Seconds left, written by the collector just before message 1001 so the handler shows the
     * current value.
     */
    var countdown = 0
    /**
     * Message 1000 disables the send button at start, 1001 shows grey text with the remaining
     * seconds, and 1002 restores dark text and re-enables the button, whether or not the phone is
     * still valid.
     */
    private val handler = object : Handler() {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1000 -> modify_psd_get_verification_code_tv?.isEnabled = false
                1001 -> {
                    context?.resources?.getColor(R.color.color_96979d)?.let { modify_psd_get_verification_code_tv?.setTextColor(it) }
                    modify_psd_get_verification_code_tv?.text = "重新获取" + countdown + "秒"
                    modify_psd_get_verification_code_tv?.isEnabled = false
                }
                1002 -> {
                    context?.resources?.getColor(R.color.color_303030)?.let {
                        modify_psd_get_verification_code_tv?.setTextColor(it)
                    }
                    modify_psd_get_verification_code_tv?.text = "重新获取"
                    modify_psd_get_verification_code_tv?.isEnabled = true
                }
            }
        }
    }

    override fun onFirstStart() {}

    override fun getLayoutId(): Int {
        return R.layout.modify_psd_fragment
    }

    override fun initViews(root: View) {
        modify_psd_password.filters = arrayOf(InputFilterUtils.getPsdFilter(20))
        modify_psd_phone.filters = arrayOf(InputFilterUtils.getNumFilter(11))
    }

    @ExperimentalCoroutinesApi
    override fun setupListeners(root: View) {
        // Uses phone and code as they are when the result arrives, not when confirm was tapped.
        viewModel.random.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess) {
                viewModel.resetPassword(phone,code)
            } else {
                ErrorHandler.handleError(requireContext(),result.code,result.msg)
            }
        }

        viewModel.user.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess) {
                // Kept so the update step can store the new hash on this user and pass it to the
                // login.
                userBean = result.data
                viewModel.updatePassword(EncryptUtils.getSHA256String(password))
            } else {
                // On failure the stored server random is cleared.
                LoginManager.getInstance().serverRandom = ""
                ErrorHandler.handleError(requireContext(),result.code,result.msg)
            }
        }

        viewModel.update.observe(viewLifecycleOwner) { psdResult ->
            if (psdResult.isSuccess) {
                // Hashes the current password text again rather than reusing the value sent in
                // updatePassword.
                userBean?.ps256 = EncryptUtils.getSHA256String(password)
                // A non-empty unionid leads to login as TYPE_FORGET; a null or empty one opens the
                // WeChat authorization fragment instead.
                if (userBean?.unionid != null && userBean?.unionid!!.isNotEmpty()) {
                    LoginManager.getInstance().initLogin(LoginManager.TYPE_FORGET, userBean!!, context as LoginActivity)
                } else {
                    val bundle = Bundle()
                    bundle.putInt("bind_wechat_phone", 0)
                    (context as LoginActivity).navigateToFragmentWithArgs(R.id.wechatAuthorFragment, true,bundle)
                }
            } else {
                ToastUtils.showShort(psdResult.msg)
            }
        }

        viewModel.code.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess) {
                // Countdown starts only once the server accepts the send, so a failed request
                // leaves the button usable.
                startCountdown(60)
            } else {
                ErrorHandler.handleError(requireContext(),result.code,result.msg)
            }
        }
    }

    var phone = ""
    var code = ""
    var password = ""

    override fun initData() {
        modify_psd_view_password.setOnClickListener(this)
        modify_psd_get_verification_code_tv.setOnClickListener(this)
        modify_psd_confirm_tv.setOnClickListener(this)
        // Each binder stores the latest text and then re-checks both buttons, so button state
        // always follows the inputs.
        TextChangeBinder.bind(modify_psd_phone) { s->
            phone = s
            updateButtons()
        }
        TextChangeBinder.bind(modify_psd_verification_code) { s ->
            code = s
            updateButtons()
        }
        TextChangeBinder.bind(modify_psd_password) { s ->
            password = s
            updateButtons()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.modify_psd_view_password -> {
                // Toggles the eye icon; selected means the password is shown as plain text.
                modify_psd_view_password.isSelected = !view.isSelected
                if (modify_psd_view_password.isSelected) {
                    modify_psd_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                } else {
                    modify_psd_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
                // Puts the cursor back at the end after the input type change.
                modify_psd_password.setSelection(modify_psd_password.text.length)
            }

            R.id.modify_psd_get_verification_code_tv -> {
                // No local check is made here; the button's enabled state from updateButtons is
                // the only guard.
                viewModel.sendCode(phone)
            }

            R.id.modify_psd_confirm_tv -> {
                viewModel.fetchRandom(phone)
            }

            else -> {}
        }
    }

    @SuppressLint("SetTextI18n")
    @ExperimentalCoroutinesApi
    fun startCountdown(duration: Long) {
        sendCodeJob = CoroutineScope(Dispatchers.Main).launch {
            flow {
                // For duration 3 this emits 3, 2, 1, each after a one-second delay, so the first
                // visible tick comes a second after 1000 disabled the button.
                for (i in duration downTo 1) {
                    delay(1000)
                    emit(i)
                }
            }.flowOn(Dispatchers.Main).onStart { handler.sendEmptyMessage(1000) }.onCompletion { handler.sendEmptyMessage(1002) }.catch { _ -> handler.sendEmptyMessage(1002) }.collect { second ->
                this@ModifyPsdFragment.countdown = second.toInt()
                handler.sendEmptyMessage(1001)
            }
        }
    }

    private fun updateButtons() {
        // Sending a code needs a valid phone and no running countdown; confirming also needs a
        // non-empty code and password.
        modify_psd_get_verification_code_tv.isEnabled = CommonUtils.isMobile(phone) && sendCodeJob?.isActive != true
        modify_psd_confirm_tv.isEnabled = CommonUtils.isMobile(phone) && code.isNotEmpty() && password.isNotEmpty()
    }

    /**
     * The coroutine runs in its own scope on the main dispatcher, not tied to the fragment, so it
     * must be cancelled here to stop further ticks.
     */
    override fun onDestroy() {
        super.onDestroy()
        sendCodeJob?.let {
            it.cancel()
        }
    }

}
