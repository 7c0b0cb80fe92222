/*
 * Collects an order's amount, type and identifiers from the launching intent, lets the user pick
 * WeChat Pay or Alipay, and asks PayViewModel to prepare the payment. The prepared order drives
 * either a WeChat PayReq or a blocking Alipay call on a worker thread, whose result returns to the
 * main thread through payHandler. A successful Alipay result, or a "pay_succeed" event, starts
 * polling the order status. A paid status stores the ticket locally, posts an event for the order
 * type and closes the screen. payType and orderNum are shared by the click, checkbox, prepare and
 * polling paths, and payType is read again when the prepare result arrives.
 */
package com.brariro.hoo.ui.activity.pay

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.alipay.sdk.app.PayTask
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.order.OrderStatusBean
import com.brariro.hoo.model.pay.OrderPrepareBean
import com.brariro.hoo.model.pay.PayResult
import com.brariro.hoo.model.watch.VideoAuthBean
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.CommonUtils
import com.brariro.hoo.utils.DialogUtils
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.SpannableUtils
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.pay.PayViewModel
import com.brariro.hoo.weiget.CustomCountDownView
import com.brariro.hoo.weiget.StatusTitleBar
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.CommonDialog
import unnamed.ErrorHandler
import unnamed.MessageEvent
import unnamed.ApiConfig
import unnamed.PayView

/**
 * 支付的页面
 */
class PayActivity : BaseCompatActivity<PayViewModel>(), PayView,
    View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Shown in the amount text and the title and sent with the pay request; 0.0 when the intent
     * has no "pay_amount".
     */
    private var payAmount: Double = 0.0
    private var recordId: Long = 0
    private var countDownTime: Long = 0
    private var assetsType: Int = 0
    /**
     * 0 means nothing chosen, 1 Alipay, 2 WeChat; only onCheckedChanged writes it.
     */
    private var payType: Int = 0
    /**
     * Counts status queries for the current attempt; queryPayStatus sets it to 0 and each pending
     * answer increments it.
     */
    private var pollCount: Int = 0
    /**
     * Starts from the intent and may be replaced by the prepared order's number. A non-empty value
     * makes the back button ask before leaving, and null stops status queries.
     */
    private var orderNum: String? = ""
    private var provinceName: String? = ""
    private var linkCode: String? = ""
    /**
     * Set only by a successful prepare result, so reading it before one arrives would throw.
     */
    private lateinit var orderPrepareBean: OrderPrepareBean


    override fun initView() {
        // Registers first so onMessageEvent can receive "pay_succeed"; onDestroy unregisters.
        // Missing extras fall back to 0 or null.
        EventBus.getDefault().register(this)
        payAmount = intent.getDoubleExtra("pay_amount", 0.0)
        recordId = intent.getLongExtra("recordId", 0L)
        countDownTime = intent.getLongExtra("count_down", 0)
        assetsType = intent.getIntExtra("assetsType", 0)
        orderNum = intent.getStringExtra("orderNum")
        provinceName = intent.getStringExtra("provinceName")
        linkCode = intent.getStringExtra("linkCode")
        mTitleBar.setTitleText(getString(R.string.payactivity_title))
    }

    override fun initListener() {
        mTitleBar.mOnTitleBackClickListener = object : StatusTitleBar.OnTitleBackClickListener {
            override fun onBackClick() {
                // With an order number the back button asks first. Confirming cancels that order
                // through the view model before finishing, while dismissing keeps the user on the
                // page. Without a number the page simply closes.
                if (!orderNum.isNullOrEmpty()) {
                    DialogUtils.showCommonDialog(
                        this@PayActivity, getString(R.string.question_quit_pay),
                        getString(R.string.pay_continue),
                        getString(R.string.quit), object : CommonDialog.Listener {
                            override fun onCancel(dialog: CommonDialog) {
                                dialog.dismiss()
                            }

                            override fun onConfirm(dialog: CommonDialog) {
                                dialog.dismiss()
                                viewModel.cancelOrder(orderNum!!)
                                finish()
                            }

                        })
                } else {
                    finish()
                }
            }

        }
        findViewById<TextView>(R.id.pay_pay_now_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.pay_notice_tv).setOnClickListener(this)
        // Tapping a row flips its checkbox, which then goes through onCheckedChanged exactly like
        // a direct tap.
        findViewById<ConstraintLayout>(R.id.pay_wechat_layout).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.pay_alipay_layout).setOnClickListener(this)
        findViewById<CheckBox>(R.id.pay_wx_cb).setOnCheckedChangeListener(this)
        findViewById<CheckBox>(R.id.pay_ali_cb).setOnCheckedChangeListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.pay_pay_now_tv -> {
                // Payment starts only when a method is selected and the service notice box is
                // ticked; otherwise a toast explains and nothing is sent.
                if (payType == 0) {
                    ToastUtils.showShort(getString(R.string.please_choice_paytype))
                    return
                }
                if (!findViewById<CheckBox>(R.id.pay_notice_cb).isChecked) {
                    ToastUtils.showShort("阅读后请勾选蓝湾服务说明")
                    return
                }
                // The current orderNum goes along, so tapping again after an attempt sends the
                // number taken from the earlier prepare result.
                viewModel.pay(
                    assetsType,
                    recordId,
                    payType,
                    CommonUtils.getIPAddress(this)!!,
                    payAmount,
                    orderNum,
                    linkCode
                )
            }
            R.id.pay_notice_tv -> {
                ActivityUtils.startCommonWebActivity(
                    this,
                    "${ApiConfig.getWebBaseUrl()}userAgreement?code=agreementThree",
                    ""
                )
            }
            R.id.pay_wechat_layout -> {
                findViewById<CheckBox>(R.id.pay_wx_cb).isChecked =
                    !findViewById<CheckBox>(R.id.pay_wx_cb).isChecked
            }
            R.id.pay_alipay_layout -> {
                findViewById<CheckBox>(R.id.pay_ali_cb).isChecked =
                    !findViewById<CheckBox>(R.id.pay_ali_cb).isChecked
            }
        }
    }

    override fun initData() {
        ("¥ $payAmount 元").also {
            findViewById<TextView>(R.id.pay_amount_tv).text =
                SpannableUtils.changeSize(it, 30, 1, it.length - 1)
        }
        findViewById<CustomCountDownView>(R.id.pay_count_down_tv).startCountDown(countDownTime)

        // Any asset type other than these three leaves the title as the layout defines it.
        when (assetsType) {
            1016 -> {
                findViewById<TextView>(R.id.pay_title_tv).text =
                    "支付蓝湾${payAmount}元看视频服务费"
            }
            1039 -> {
                findViewById<TextView>(R.id.pay_title_tv).text =
                    "支付蓝湾${provinceName}公司意向金"
            }
            1014 -> {
                findViewById<TextView>(R.id.pay_title_tv).text =
                    "支付蓝湾VIP 1年会员费"
            }
        }
        viewModel.prepareResultData.observe(this, Observer<BaseResult<OrderPrepareBean>> {
            if (it.isSuccess()) {
                orderPrepareBean = it.data
                // A null number in the result keeps the one already known, so later status queries
                // still have an order.
                if (orderPrepareBean.orderNum != null) {
                    orderNum = orderPrepareBean.orderNum
                }
                // The result is dispatched by payType at the moment it arrives. 2 goes to WeChat,
                // and every other value goes to Alipay, including 0 if the user unticked the box
                // in the meantime.
                if (payType == 2) {
                    wxPay(orderPrepareBean)
                } else {
                    aliPay(orderPrepareBean)
                }

            } else {
                ErrorHandler.handleError(this, it.code, it.msg)
            }
        })
        viewModel.orderStatusData.observe(this, Observer<BaseResult<OrderStatusBean>> {
            if (it.isSuccess()) {
                // Status 2 is handled as paid. The ticket, record id and current user id are saved
                // through videoAuthDao inside launchOutUi for every order type, before the
                // type-specific navigation.
                if (it.data.status == 2) {
                    viewModel.launchOutUi {
                        val videoAuthBean =
                            VideoAuthBean(0, it.data.ticket, it.data.recordId, LoginManager.getInstance().userId)
                        AppDatabase.getInstance().videoAuthDao().insert(videoAuthBean)
                    }
                    // Order types other than the three below save the ticket but neither navigate
                    // nor finish.
                    when (it.data.orderType) {
                        1016 -> {
                            EventBus.getDefault().post(MessageEvent("watch_ticket", it.data.ticket))
                            finish()
                        }
                        1039 -> {
                            EventBus.getDefault().post(MessageEvent("pay_province", it.data.ticket))
                            ActivityUtils.startPayVipSucceedActivity(
                                this,
                                1039,
                                it.data.hxTeamId,
                                it.data.teamName,
                                it.data.ticket
                            )
                            finish()
                        }
                        1014 -> {
                            // A paid VIP order makes the user a member (1102), the level the stored ticket is looked up by.
                            LoginManager.getInstance().setUserLevel(1102)
                            ActivityUtils.startPayVipSucceedActivity(
                                this,
                                1014,
                                it.data.hxTeamId,
                                it.data.teamName,
                                it.data.ticket
                            )
                            finish()
                        }
                    }

                } else if (it.data.status == 1) {//待支付
                    // A pending status asks again with the incremented count. Counts 1 to 9 are
                    // re-queried, so with the first query at 0 at most ten queries run per
                    // attempt; queryPayStatus resets the counter.
                    pollCount++
                    if (pollCount < 10) {
                        // A null orderNum ends polling silently; statuses other than 1 and 2 also
                        // stop it.
                        orderNum?.let { it1 -> viewModel.queryOrderStatus(it1, pollCount) }
                    }
                }
            } else {
                // A failed query is handed to ErrorHandler and polling stops.
                ErrorHandler.handleError(this, it.code, it.msg)
            }
        })
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_pay
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the on-screen count-down started in initData so it does not keep running after the
        // page is gone.
        findViewById<CustomCountDownView>(R.id.pay_count_down_tv).cancelCountDown()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Message code that marks Alipay results sent to payHandler.
     */
    private val sdkFlag = 1

    /**
     * Handler() without a Looper binds to the thread that constructs the activity, normally the
     * main thread. That lets handleMessage show toasts and call the view model.
     */
    @SuppressLint("HandlerLeak")
    private val payHandler: Handler = object : Handler() {
        @SuppressWarnings("unchecked")
        override fun handleMessage(msg: Message) {
            when {
                (msg.what == sdkFlag) -> {
                    // The map comes from PayTask.payV2 in payWithAlipay. Any non-success status
                    // only shows a failure toast and runs no status query.
                    val result = msg.obj as Map<String?, String?>
                    //阿里的回调结果
                    val payResult = PayResult(result)

                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A client-side success only starts server polling; the paid state itself
                        // comes from orderStatusData.
                        queryPayStatus()

                    } else {
                        ToastUtils.showShort(getString(R.string.pay_failed))
                    }


                }
            }
        }
    }

    /**
     * 微信支付
     */
    override fun wxPay(orderPrepareBean: OrderPrepareBean) {
        // Builds a WeChat PayReq from the prepared fields, with timeMillis sent as its decimal
        // string. "Sign=WXPay" is the fixed package value the WeChat SDK expects for app payments.
        // This method receives no outcome; the page only reacts when a "pay_succeed" event
        // arrives.
        val msgApi = WXAPIFactory.createWXAPI(this, orderPrepareBean.appid, false)
        val req = PayReq()
        req.appId = orderPrepareBean.appid
        req.partnerId = orderPrepareBean.mch_id
        req.prepayId = orderPrepareBean.prepay_id
        req.packageValue = "Sign=WXPay"
        req.nonceStr = orderPrepareBean.nonce_str
        req.timeStamp = orderPrepareBean.timeMillis.toString()
        req.sign = orderPrepareBean.sign

        msgApi.sendReq(req)
    }

    /**
     * 阿里支付
     */
    override fun aliPay(orderPrepareBean: OrderPrepareBean) {
        // Without the Alipay app, the prepared order is not paid and only a toast is shown.
        if (CommonUtils.isAliPayInstalled(this)) {
            payWithAlipay(orderPrepareBean)
        } else {
            ToastUtils.showShort("请先安装支付宝")
        }
    }

    fun payWithAlipay(orderPrepareBean: OrderPrepareBean) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map is
        // handed to payHandler with what = sdkFlag instead of touching the UI here.
        val payRunnable = Runnable {
            val alipay = PayTask(this@PayActivity)
            val result: Map<String, String> = alipay.payV2(orderPrepareBean.aliResult, true)
            LogUtils.e(result.toString())
            val msg = Message()
            msg.what = sdkFlag
            msg.obj = result
            payHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    fun openH5Pay(url: String) {
        // Turns on WebView remote debugging for the whole app process, then opens H5PayActivity
        // with the address under the "url" extra.
        WebView.setWebContentsDebuggingEnabled(true)
        val i = Intent(this, H5PayActivity::class.java)
        val bundle = Bundle()
        bundle.putString("url", url)
        i.putExtras(bundle)
        startActivity(i)
    }

    private fun showDialog(ctx: Context, info: String) {
        // Shows the message with one confirm button and no dismiss callback.
        showDialogWithDismiss(ctx, info, null)
    }

    private fun showDialogWithDismiss(
        ctx: Context,
        info: String,
        onDismiss: DialogInterface.OnDismissListener?
    ) {
        // The null button listener means confirm only dismisses; onDismiss, if given, runs
        // afterwards.
        android.app.AlertDialog.Builder(ctx).setMessage(info)
            .setPositiveButton(
                "确认",
                null
            ).setOnDismissListener(onDismiss).show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent?) {
        // Delivered on the main thread; null events and any other type are ignored.
        if (event?.type == "pay_succeed") {
            // orderNum already holds the prepare result's number (or the intent's).
            queryPayStatus()
        }
    }

    private fun queryPayStatus() {
        // Resetting to 0 lets the pending-status branch re-query up to nine more times for this
        // attempt, whether Alipay's handler or the event started it.
        pollCount = 0
        orderNum?.let { viewModel.queryOrderStatus(it, pollCount) }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unchecking the other box comes before setting payType. If that box was checked, the
        // change re-enters this method with isChecked false and sets payType to 0, which the next
        // line then overwrites; in reverse order the selection would end as 0. Unchecking an
        // already unchecked box fires no callback.
        if (isChecked) {
            when {
                buttonView?.id == R.id.pay_wx_cb -> {
                    findViewById<CheckBox>(R.id.pay_ali_cb).isChecked = false
                    payType = 2
                }

                buttonView?.id == R.id.pay_ali_cb -> {
                    findViewById<CheckBox>(R.id.pay_wx_cb).isChecked = false
                    payType = 1
                }
            }
        } else {
            // Unticking the selected box leaves no method chosen, so pay now asks for one again.
            payType = 0
        }
    }

}
