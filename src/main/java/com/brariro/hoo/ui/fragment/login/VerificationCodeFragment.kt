/*
 * Runs the verification-code step of the login flow. It shows the phone number, keeps the resend
 * button locked during a 60-second countdown and submits the code once the editor reports complete
 * input. The phone number, verify type and optional WeChat token bean come from the fragment
 * arguments and steer every later branch. A coroutine flow produces the countdown ticks and sends
 * them as Handler messages that update the resend TextView. Three LiveData observers react to the
 * ViewModel's random, login and resend results: they store values in LoginManager, finish
 * LoginActivity, navigate or show errors.
 */
package com.brariro.hoo.ui.fragment.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.brariro.hoo.R
import com.brariro.hoo.model.login.WechatAccessTokenBean
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.utils.EncryptUtils
import com.brariro.hoo.utils.KeyBoardUtils
import com.brariro.hoo.utils.StringUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.login.VerificationCodeViewModel
import com.brariro.hoo.weiget.VerifyEditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import org.greenrobot.eventbus.EventBus
import unnamed.BaseVmFragment
import unnamed.ErrorHandler
import unnamed.MessageEvent

class VerificationCodeFragment : BaseVmFragment<VerificationCodeViewModel>() {

    /**
     * Set in onComplete before either sendVerificationCode or login is called, so the
     * randomLiveData observer can read it when it hashes the code.
     */
    private lateinit var verificationCode: String
    private var phoneNum: String? = ""
    private var verifyType: String? = ""
    private var accessTokenBean: WechatAccessTokenBean? = null

    /**
     * Seconds left from the latest flow emission; the handler reads it for message 1001, so it
     * must be written before that message is sent.
     */
    private var countdown = 0
    /**
     * Holds the job from the most recent startCountdown call so onDestroy can cancel it.
     */
    private var countdownJob: Job? = null

    companion object {
        /**
         * Compared with the verify_type argument. On a failed login, 0, 1 and 4 clear
         * serverRandom. On a successful login, 2 and 5 finish the activity instead of going
         * through the login-type branch.
         */
        const val VERIFY_TYPE_0 = "0"
        const val VERIFY_TYPE_1 = "1"
        const val VERIFY_TYPE_2 = "2"
        const val VERIFY_TYPE_3 = "3"
        const val VERIFY_TYPE_4 = "4"
        const val VERIFY_TYPE_5 = "5"

        /**
         * Sets no arguments, so phoneNum, verifyType and accessTokenBean stay null unless a Bundle
         * is attached to the fragment before initViews runs.
         */
        fun newInstance(): VerificationCodeFragment {
            return VerificationCodeFragment()
        }
    }

    override fun onFirstStart() {

    }

    /**
     * Every branch reaches the TextView through view?, so a message handled after the view is gone
     * changes nothing.
     */
    @SuppressLint("HandlerLeak")
    private val countdownHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1000 -> { // 开始
                    view?.findViewById<TextView>(R.id.verification_code_count_down_tv)?.isEnabled = false
                }

                1001 -> { // 倒计时中
                    view?.findViewById<TextView>(R.id.verification_code_count_down_tv)?.text = "重新获取${countdown}秒"
                }

                1002 -> { // 结束
                    view?.findViewById<TextView>(R.id.verification_code_count_down_tv)?.text = "重新获取"
                    view?.findViewById<TextView>(R.id.verification_code_count_down_tv)?.isEnabled = true
                }
            }
        }

    }

    @SuppressLint("SetTextI18n")
    private fun startCountdown(duration: Long) {
        // The flow emits on Dispatchers.IO because of flowOn, while onStart, onCompletion and
        // collect run on Main. With duration 60 it emits 60, 59, …, 1, each after a one-second
        // delay. onCompletion then sends 1002, and it also does so if the job is cancelled.
        countdownJob = CoroutineScope(Dispatchers.Main).launch {
            flow {
                for (i in duration downTo 1) {
                    delay(1000) // 每秒延迟1秒
                    emit(i)
                }
            }
                .flowOn(Dispatchers.IO)
                .onStart {
                    countdownHandler.sendEmptyMessage(1000)
                }
                .onCompletion {
                    // 倒计时完成时的逻辑
                    countdownHandler.sendEmptyMessage(1002)
                }
                .collect {
                    // The emitted values are Long. The largest is the duration passed in, so
                    // converting to Int keeps the value.
                    countdown = it.toInt()
                    countdownHandler.sendEmptyMessage(1001)
                }
        }
    }

    override fun getLayoutId(): Int = R.layout.verification_code_fragment

    override fun initViews(root: View) {
        // These keys must match the Bundle the caller builds. Any key that is missing leaves its
        // field null.
        phoneNum = arguments?.getString("phoneNum")
        verifyType = arguments?.getString("verify_type")
        accessTokenBean = arguments?.getParcelable<WechatAccessTokenBean>("access_token_bean")

        requireView().findViewById<TextView>(R.id.verification_code_phone_tv).text =
            StringUtils.replaceStr(phoneNum, "****")

        // The editor is made focusable and given focus first, so the keyboard opened below
        // attaches to it.
        requireView().findViewById<VerifyEditText>(R.id.verification_code_et).apply {
            isEnabled = true
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }

        // The keyboard is opened only when it is not already showing.
        if (!KeyBoardUtils.isSoftKeyboardShowed()) {
            KeyBoardUtils.openKeybord(
                requireView().findViewById<VerifyEditText>(R.id.verification_code_et),
                requireContext()
            )
        }

    }

    override fun setupListeners(root: View) {

        // The resend lock starts as soon as the listeners are set up, before the user taps
        // anything.
        startCountdown(60)

        viewModel.randomLiveData.observe(viewLifecycleOwner, Observer {
            if (it.isSuccess) {
                // serverRandom and the SHA-256 string of the entered code are stored in
                // LoginManager before login is called. The login call only happens when both
                // phoneNum and verifyType are non-null.
                LoginManager.getInstance().serverRandom = it.data.random
                LoginManager.getInstance().setPsd(EncryptUtils.getSHA256String(verificationCode))
                phoneNum?.let { phone ->
                    verifyType?.let { type ->
                        viewModel.login(
                            phone,
                            verificationCode,
                            type,
                            accessTokenBean
                        )
                    }
                }
            } else {
                // A failed random request shows the server's code and message, and login is not
                // attempted.
                ErrorHandler.handleError(requireContext(), it.code, it.msg)
            }
        })

        viewModel.userLiveData.observe(viewLifecycleOwner, Observer {
            if (it.isSuccess) {
                // On success, types 2 and 5 close LoginActivity. Type 2 first stores the phone
                // number, and type 5 first posts a verification_withdraw event. return@Observer
                // skips the login-type handling below.
                when (verifyType) {
                    VERIFY_TYPE_2 -> {
                        LoginManager.getInstance().setPhoneNum(phoneNum.toString())
                        (context as LoginActivity).finish()
                        return@Observer
                    }

                    VERIFY_TYPE_5 -> {
                        EventBus.getDefault().post(MessageEvent("verification_withdraw", ""))
                        (context as LoginActivity).finish()
                        return@Observer
                    }
                }

                // Without a token bean the type is TYPE_VERI. With a bean whose userId is null or
                // empty the type is TYPE_WECHAT. With a non-empty userId, isBindPhone false gives
                // TYPE_PHONE_BIND and true gives TYPE_WECHAT.
                val loginType = when {
                    accessTokenBean != null -> {
                        if (!(accessTokenBean?.userId.isNullOrEmpty())) {
                            if (!accessTokenBean?.isBindPhone!!) LoginManager.TYPE_PHONE_BIND else LoginManager.TYPE_WECHAT
                        } else LoginManager.TYPE_WECHAT
                    }

                    else -> LoginManager.TYPE_VERI
                }
                // A non-empty unionid hands the user data to LoginManager.initLogin. An empty one
                // navigates to wechatAuthorFragment with bind_wechat_phone set to 0.
                if (it.data.unionid.isNotEmpty()) LoginManager.getInstance().initLogin(loginType, it.data,
                    context as LoginActivity
                )
                else {
                    val bundle = Bundle()
                    bundle.putInt("bind_wechat_phone", 0)
                    (context as LoginActivity).navigateToFragmentWithArgs(
                        R.id.wechatAuthorFragment,
                        true,
                        bundle
                    )
                }
            } else {
                // Clearing serverRandom for types 0, 1 and 4 means a retry relies on the random
                // stored by the next random request. The shown error uses a fixed string resource
                // rather than the server's message.
                if (verifyType == VERIFY_TYPE_0 || verifyType == VERIFY_TYPE_1 || verifyType == VERIFY_TYPE_4) LoginManager.getInstance()
                    .serverRandom = ""
                ErrorHandler.handleError(
                    requireContext(),
                    it.code,
                    getString(R.string.verification_code_error)
                )
            }
        })

        viewModel.codeLiveData.observe(viewLifecycleOwner, Observer {
            // Only failures are handled here. On success nothing changes, because the countdown
            // was already restarted by the click.
            if (!it.isSuccess) ErrorHandler.handleError(requireContext(), it.code, it.msg)
        })
    }

    override fun onPause() {
        super.onPause()
        // The keyboard is closed on pause so it does not stay open over the next screen.
        if (KeyBoardUtils.isSoftKeyboardShowed()) KeyBoardUtils.closeKeybord(
            requireView().findViewById<VerifyEditText>(R.id.verification_code_et), requireContext()
        )
    }

    override fun initData() {
        // During a countdown message 1000 disables the TextView, so this click can only fire after
        // 1002 has re-enabled it.
        requireView().findViewById<TextView>(R.id.verification_code_count_down_tv).setOnClickListener {
            startCountdown(60)
            phoneNum?.let { phone -> verifyType?.let { type -> viewModel.getVerificationCode(phone, type) } }
        }

        requireView().findViewById<VerifyEditText>(R.id.verification_code_et)
            .setOnVerifyInputCompleteListener(object :
                VerifyEditText.OnInputCompleteListener {
                override fun onComplete(input: String?) {
                    // Null input is ignored, so verificationCode keeps its previous state.
                    input?.let {
                        verificationCode = it
                        // Types 0, 1 and 4 first request a random through sendVerificationCode.
                        // The randomLiveData observer then stores serverRandom and the hashed code and calls
                        // login. All other types call login directly.
                        if (verifyType == VERIFY_TYPE_0 || verifyType == VERIFY_TYPE_1 || verifyType == VERIFY_TYPE_4) phoneNum?.let { phone ->
                            viewModel.sendVerificationCode(phone)
                        }
                        else {
                             phoneNum?.let { phone ->
                                 verifyType?.let { type ->
                                     viewModel.login(
                                         phone,
                                         verificationCode,
                                         type,
                                         accessTokenBean
                                     )
                                 }
                             }
                        }
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks. The flow's onCompletion still sends 1002, which changes
        // nothing once the view is gone.
        countdownJob?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
