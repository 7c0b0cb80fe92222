/*
 * Lets the user pick a WeChat or Alipay account and withdraw an amount from their balance. On
 * every resume it refetches withdrawal info, and bindWithDrawInfo shows each account as a checkbox
 * when it is bound, or as an arrow row when it is not. Tapping an unbound Alipay row fetches a
 * token, runs the Alipay auth on a background thread, posts the result back through authHandler,
 * then merges the Alipay user info into withDrawInfo and rebinds. The withdraw button only checks
 * the choice and balance, then sends an SMS. The withdrawal is submitted only when a
 * "verification_withdraw" event arrives, using the payType and wdNumber that onCheckedChanged set
 * earlier.
 */
package com.brariro.hoo.ui.activity.mine

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.alipay.sdk.app.AuthTask
import com.brariro.hoo.R
import com.brariro.hoo.model.login.UnVerificationBean
import com.brariro.hoo.model.pay.AuthResult
import com.brariro.hoo.model.withdraw.WithDrawInfoBean
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.WithdrawViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ErrorHandler
import unnamed.MessageEvent
import unnamed.WithdrawSucceedPopup
import unnamed.TextChangeBinder

class WithdrawActivity : BaseCompatActivity<WithdrawViewModel>(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Message tag that links the background auth result to authHandler's handleMessage.
     */
    private val authRequestCode = 2

    // 微信: 2   支付宝: 1
    // 默认: -1
    private var payType = -1

    /**
     * Latest server withdrawal info, null until the first successful fetch; the Alipay user-info
     * observer updates its fields in place.
     */
    private var withDrawInfo: WithDrawInfoBean? = null
    /**
     * Account identifier sent with the withdrawal: openId for WeChat, aliId for Alipay; assigned
     * only in onCheckedChanged when a box becomes checked.
     */
    private lateinit var wdNumber: String

    /**
     * A Handler built without a Looper argument binds to the creating thread's looper, here the
     * main thread, so the auth result is handled on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private val authHandler: Handler = object : Handler() {
        @SuppressWarnings("unchecked")
        override fun handleMessage(msg: Message) {
            // Only messages tagged authRequestCode are handled; any other what value is ignored.
            when (msg.what) {
                authRequestCode -> {
                    // 获取用户授权信息
                    val map = msg.obj as Map<String?, String?>
                    val authResult = AuthResult(map, true)

                    // resultStatus 为"9000"且result_code为"200"时代表授权成功
                    val resultStatus = authResult.resultStatus
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.resultCode, "200")) {
                        // 授权成功，用授权码获取支付宝用户信息
                        viewModel.fetchAliUserInfo(authResult.authCode)
                        LogUtils.e(getString(R.string.auth_success) + authResult)
                    } else {
                        // 其他状态值则为授权失败
                        LogUtils.e(getString(R.string.auth_failed) + authResult)
                    }
                }
            }
        }
    }

    override fun initView() {
        // Registration is paired with the unregister in onDestroy and is what lets onMessageEvent
        // receive events.
        EventBus.getDefault().register(this)
        mTitleBar.setTitleText(getString(R.string.withdraw))
    }

    override fun initListener() {
        findViewById<ConstraintLayout>(R.id.with_draw_alipay_layout).setOnClickListener(this)
        findViewById<CheckBox>(R.id.with_draw_wechat_cb).setOnClickListener(this)
        findViewById<CheckBox>(R.id.with_draw_alipay_cb).setOnClickListener(this)
        findViewById<TextView>(R.id.with_draw_extract_tv).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.with_draw_wechat_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.with_draw_extract_tv).setOnClickListener(this)
        // The withdraw button is enabled only while the amount field has text, so clearing the
        // field after a successful withdrawal disables it again.
        TextChangeBinder.bind(findViewById<EditText>(R.id.with_draw_edit)) { s ->
            findViewById<TextView>(R.id.with_draw_extract_tv).isEnabled = s.isNotEmpty()
        }
        // Clicks on the boxes themselves match no branch in onClick; their toggles reach
        // onCheckedChanged through these listeners.
        findViewById<CheckBox>(R.id.with_draw_wechat_cb).setOnCheckedChangeListener(this)
        findViewById<CheckBox>(R.id.with_draw_alipay_cb).setOnCheckedChangeListener(this)
    }

    override fun initData() {
        viewModel.withdrawInfoData.observe(this, Observer {
            if (it.isSuccess) {
                withDrawInfo = it.data
                bindWithDrawInfo(withDrawInfo!!)
            } else {
                ErrorHandler.handleError(this, it.code,it.msg)
            }
        })
        // On success the amount field is cleared and a popup whose confirm opens the main activity
        // with 0.
        viewModel.withdrawData.observe(this, Observer {
            if (it.isSuccess) {
                findViewById<EditText>(R.id.with_draw_edit).setText("")
                viewModel.showWithdrawSucceedPopup(this,it.msg,object :WithdrawSucceedPopup.WithdrawSucceedListener{
                    override fun onConfirm() {
                        ActivityUtils.startMainActivity(this@WithdrawActivity,0)
                    }

                })
            } else {
                ErrorHandler.handleError(this, it.code,it.msg)
            }
        })
        // After the SMS is sent, verification continues in the login activity; nothing is
        // submitted here.
        viewModel.smsData.observe(this, Observer {
            if (it.isSuccess) {
                val unVerificationBean =
                    UnVerificationBean(
                        LoginManager.getInstance().getPhoneNum(),
                        "5"
                    )
                ActivityUtils.startLoginActivity(this, unVerificationBean)
            } else {
                ErrorHandler.handleError(this, it.code,it.msg)
            }
        })
        // A failed token response is ignored, so the Alipay row simply stays unbound.
        viewModel.tokenData.observe(this,Observer{
            if(it.isSuccess) {
                startAlipayAuth(it.data)
            }
        })
        // Merges the Alipay id and nickname into the loaded info and rebinds so the Alipay
        // checkbox appears; if no info is loaded yet, nothing changes.
        viewModel.aliUserInfoData.observe(this, Observer {
            if(it.isSuccess) {
                withDrawInfo?.aliId = it.data.aliId
                withDrawInfo?.aliNickName = it.data.aliNickName
                withDrawInfo?.let { bindWithDrawInfo(it) }
            }
        })
        // A successful user-info fetch, started by the WeChat bind event, triggers a refetch so
        // the WeChat box shows.
        viewModel.userInfo.observe(this, Observer {
            if (it.isSuccess) viewModel.fetchWithdrawInfo()
        })
    }
    override fun onResume() {
        super.onResume()
        // Refetching on each resume shows fresh bindings and balance after returning from the auth
        // or verification screens.
        viewModel.fetchWithdrawInfo()
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_withdraw
    }

    /**
     * authV2 blocks until Alipay returns, so it runs on a new thread and hands its result map to
     * authHandler instead of touching views.
     */
    fun startAlipayAuth(authInfo: String) {
        val authRunnable = Runnable {
            val authTask = AuthTask(this)
            val result = authTask.authV2(authInfo, true)
            val msg = Message()
            msg.what = authRequestCode
            msg.obj = result
            authHandler.sendMessage(msg)
        }

        val authThread = Thread(authRunnable)
        authThread.start()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id) {
            R.id.with_draw_alipay_layout -> {
                // 支付宝布局的点击：已授权则切换选中，未授权则获取授权信息
                if (findViewById<CheckBox>(R.id.with_draw_alipay_cb).visibility == View.VISIBLE) {
                    // Flipping the box fires onCheckedChanged, which updates payType and wdNumber.
                    findViewById<CheckBox>(R.id.with_draw_alipay_cb).isChecked = !findViewById<CheckBox>(R.id.with_draw_alipay_cb).isChecked
                } else {
                    // The token arrives through the tokenData observer, which calls
                    // startAlipayAuth.
                    viewModel.fetchToken()
                }
            }
            R.id.with_draw_wechat_layout -> {
                // 微信布局的点击：已绑定则切换选中，未绑定则拉起微信授权
                if (findViewById<CheckBox>(R.id.with_draw_wechat_cb).visibility == View.VISIBLE) {
                    findViewById<CheckBox>(R.id.with_draw_wechat_cb).isChecked = !findViewById<CheckBox>(R.id.with_draw_wechat_cb).isChecked
                } else {
                    LoginManager.getInstance().wakeWeChat(this, 0)
                }
            }
            R.id.with_draw_extract_tv -> {
                // 微信: 2   支付宝: 1
                if (payType == -1) {
                    ToastUtils.showShort("请先选择提现方式")
                    return
                }
                // Example: with text "50.5" and canWithdrawalAsset 100 the check passes and the
                // SMS is sent; with 150 the toast is shown and nothing is sent.
                val money = findViewById<EditText>(R.id.with_draw_edit).editableText.toString().toDouble()
                if (money > withDrawInfo?.canWithdrawalAsset!!) {
                    ToastUtils.showShort("超出可提现余额")
                    return
                }
                // The withdrawal itself is deferred until the verification event reaches
                // onMessageEvent.
                viewModel.sendSms(LoginManager.getInstance().getPhoneNum(), "5")
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Checking one box unchecks the other, which re-enters this method with false and sets
        // payType to -1, so the new payType must be assigned after that uncheck, as done here.
        if (isChecked) {
            // 微信: 2   支付宝: 1
            if (buttonView?.id == R.id.with_draw_wechat_cb) {
                findViewById<CheckBox>(R.id.with_draw_alipay_cb).isChecked = false
                payType = 2
                wdNumber = withDrawInfo?.openId.toString()
            } else if (buttonView?.id == R.id.with_draw_alipay_cb) {
                findViewById<CheckBox>(R.id.with_draw_wechat_cb).isChecked = false
                payType = 1
                // wdNumber is reassigned only when aliId is present.
                withDrawInfo?.aliId?.let { wdNumber = it }
            }
        } else {
            // Any uncheck clears the choice, so the withdraw button shows the toast until a box is
            // checked again.
            payType = -1
        }
    }

    private fun bindWithDrawInfo(bean: WithDrawInfoBean) {

        // The Alipay row is shown only when alipaySwitch equals 1; null or any other value hides
        // it.
        findViewById<ConstraintLayout>(R.id.with_draw_alipay_layout).visibility = if (bean.alipaySwitch != null && bean.alipaySwitch == 1) View.VISIBLE else View.GONE

        // openId 为空时隐藏微信选项，显示箭头
        if (bean.openId == null || bean.openId!!.isEmpty()) {
            findViewById<CheckBox>(R.id.with_draw_wechat_cb).visibility = View.GONE
            findViewById<ImageView>(R.id.with_draw_wechat_arrow).visibility = View.VISIBLE
        } else {
            findViewById<CheckBox>(R.id.with_draw_wechat_cb).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.with_draw_wechat_cb).text = bean.wxNickName
            findViewById<ImageView>(R.id.with_draw_wechat_arrow).visibility = View.GONE
        }
        // With no aliId the box is hidden, so a tap on the row takes the fetchToken branch in
        // onClick instead of toggling.
        if (bean.aliId == null || bean.aliId!!.isEmpty()) {
            findViewById<CheckBox>(R.id.with_draw_alipay_cb).visibility = View.GONE
            findViewById<ImageView>(R.id.with_draw_alipay_arrow).visibility = View.VISIBLE
        } else {
            findViewById<CheckBox>(R.id.with_draw_alipay_cb).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.with_draw_alipay_cb).text = bean.aliNickName
            findViewById<ImageView>(R.id.with_draw_alipay_arrow).visibility = View.GONE
        }
        // The hint shows the available balance that onClick compares the entered amount against.
        findViewById<EditText>(R.id.with_draw_edit).hint = "账户可提现金额${bean.canWithdrawalAsset}元"
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent?) {
        when(event?.type) {
            "verification_withdraw" -> {
                // The amount is read again from the field when the event arrives, and is sent with
                // the payType and wdNumber current at that moment.
                val amount = findViewById<EditText>(R.id.with_draw_edit).editableText.toString().toDouble()
                viewModel.submitWithdraw(payType,amount,wdNumber)
            }
            // The WeChat auth code binds WeChat; the refetched info then shows the WeChat box.
            "bind_wechat" -> viewModel.fetchUserInfo(event.data as String)
        }
    }
}
