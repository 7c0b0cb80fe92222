/*
 * Gives the pay tests one way to drive the app under Robolectric's paused main looper. pump and
 * settle move that looper's clock, drain reads and empties the record of started screens, and open
 * and next build the screen a started intent names. An EventLog is registered on the default
 * EventBus before each test and collects every MessageEvent posted after that. WeChat's answers
 * are real SDK bundles that fromWeChat wraps in an entry-screen intent, so WXPayEntryActivity and
 * WXEntryActivity read them through their normal path.
 */
package com.brariro.hoo.pay

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.brariro.hoo.AppTest
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.pay.PayActivity
import com.brariro.hoo.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.a.b
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelpay.PayResp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.MessageEvent
import java.time.Duration
import com.tencent.mm.opensdk.constants.Build as WxBuild

/** What the pay and order tests share: a host screen, the main looper's clock, WeChat's answers, posted events. */
abstract class PayTestBase : AppTest() {
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance per test, so each test starts with an empty log.
     */
    protected val events = EventLog()
    /** A screen to start others from, as the app's starters need an Activity. */
    protected val host: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    class EventLog {
        val seen = mutableListOf<MessageEvent>()
        @Subscribe fun on(e: MessageEvent) { seen.add(e) }
        /**
         * Data of the recorded events of one type, in the order they were posted.
         */
        fun of(type: String) = seen.filter { it.type == type }.map { it.data }
    }

    @Before
    fun listen() = EventBus.getDefault().register(events)

    /**
     * Discards whatever screens logging in started, so later drain and next calls see only what
     * the test itself causes.
     */
    protected fun login(phone: String) = loggedInUser(phone).also { drain() }

    /** Runs the main looper with its clock moving (delays, frames, countdowns) until [done]. */
    protected fun pump(what: String, ms: Long = 20_000, done: () -> Boolean) {
        // The limit is wall-clock time, while each step moves the looper's clock by 100 ms, so 20
        // s of real time allows far more app time.
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            settle(100)
        }
    }

    /**
     * Runs everything due within the next ms of looper time, then sleeps 10 ms of real time so
     * work on other threads can post its results back.
     */
    protected fun settle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(10)
    }

    /** The screens the app started since the last call. */
    protected fun drain(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()

    protected fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        // Fails when the intent is meant for another screen, instead of building the wrong one.
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Opens the one screen the app started last. */
    protected fun <T : Activity> next(cls: Class<T>) = open(cls, drain().last())

    protected fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Presses the button of the latest dialog that shows [label], after checking its question. */
    protected fun answer(question: String, label: String) {
        // getLatestDialog is the most recently shown dialog of any kind.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals(question, dialog.findViewById<TextView>(R.id.common_dialog_content_tv).text.toString())
        // single() fails unless exactly one of the two buttons carries the label.
        listOf(R.id.common_dialog_cancel_tv, R.id.common_dialog_confirm_tv).map { dialog.findViewById<TextView>(it) }
            .single { it.text == label }.performClick()
    }

    /** Chooses a pay row, ticks the notice and presses pay; gives the order number the backend prepared. */
    protected fun pay(pay: PayActivity, row: Int): String? {
        // The row is clicked first, then the notice, then pay, the order in which the screen
        // checks them when pay is pressed.
        pay.findViewById<View>(row).performClick()
        pay.findViewById<View>(R.id.pay_notice_cb).performClick()
        pay.findViewById<View>(R.id.pay_pay_now_tv).performClick()
        // Waits for the prepare-order response; if it carries no data, null is returned instead of
        // an order number.
        pump("order prepared") { pay.viewModel.prepareResultData.value != null }
        return pay.viewModel.prepareResultData.value!!.data?.orderNum
    }

    /** An intent as the WeChat app sends it to an entry screen: the message's bundle, signed as the SDK checks. */
    protected fun fromWeChat(cls: Class<out Activity>, message: Bundle): Intent {
        // content and pkg are used twice, once as their own extras and again for the CHECK_SUM
        // extra, so both uses must change together.
        val content = "weixin://pay9"
        val pkg = "com.tencent.mm"
        return Intent(app, cls).putExtras(message)
            .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
            .putExtra(ConstantsAPI.CONTENT, content).putExtra(ConstantsAPI.SDK_VERSION, WxBuild.SDK_INT)
            .putExtra(ConstantsAPI.APP_PACKAGE, pkg).putExtra(ConstantsAPI.CHECK_SUM, b.a(content, WxBuild.SDK_INT, pkg))
    }

    /** WeChat's answer to a payment, delivered to WXPayEntryActivity. */
    protected fun wxPayAnswer(errCode: Int) {
        // Only errCode is set on the response; the tests use 0 for a successful payment and -2 for
        // a cancel.
        val bundle = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) }
        // Only create() is run on the entry screen; the tests' waits rely on the answer being
        // handled from that step.
        Robolectric.buildActivity(WXPayEntryActivity::class.java, fromWeChat(WXPayEntryActivity::class.java, bundle)).create()
    }
}
