/*
 * Drives WithdrawActivity against the test backend. withdrawScreen logs in a user, optionally
 * binds WeChat, adds settled income and waits for the amount hint, so each test starts from a
 * known balance. The WeChat test has the WeChat app's authorisation answer delivered through the
 * SDK's channel to WXEntryActivity. It then withdraws and types the SMS code on LoginActivity, and
 * finally checks the success popup and the backend's new flow. The Alipay test lets the real
 * AuthTask fail and then posts a success result to the activity's own handler. The checks and
 * extract helpers read withdraw, so withdrawScreen must run first.
 */
package com.brariro.hoo.mine

import android.os.*
import android.view.View
import android.widget.*
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.ui.activity.mine.WithdrawActivity
import com.brariro.hoo.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Withdrawing: the WeChat and Alipay rows, the checks, the SMS code, the backend's record. */
class WithdrawTest : MineTest() {
    private lateinit var withdraw: WithdrawActivity
    private fun checked(id: Int) = withdraw.findViewById<CheckBox>(id).isChecked
    private fun amount(s: String) = withdraw.findViewById<EditText>(R.id.with_draw_edit).setText(s)
    /**
     * Taps the extract button, then expects the given toast.
     */
    private fun extract(toast: String) = tap(withdraw, R.id.with_draw_extract_tv).also { toast(toast) }
    private val wechat = R.id.with_draw_wechat_layout
    private val alipay = R.id.with_draw_alipay_layout

    /**
     * WeChat is bound before the income is added and the screen is built, so the first load
     * already sees the binding.
     */
    private fun withdrawScreen(phone: String, money: Double, wechat: String? = null) {
        user(phone)
        if (wechat != null) runBlocking { api.bindWechat(wechat) }
        backend.addIncome(phone, money, true)
        withdraw = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        // The hint embeds the Double as Kotlin prints it: 50.0 gives "账户可提现金额50.0元" and 5.0 gives
        // "…5.0元".
        waitUntil("withdraw info") { withdraw.findViewById<EditText>(R.id.with_draw_edit).hint == "账户可提现金额${money}元" }
    }

    /** The WeChat app's answer: SendAuth.Resp sent the way the SDK's channel sends it. */
    private fun wechatAnswers(code: String) {
        val extras = Bundle()
        // A success response with errCode 0, written into the bundle the way the SDK would send
        // it.
        SendAuth.Resp().apply { this.code = code; errCode = 0; state = "wechat_sdk_example_app" }.toBundle(extras)
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=" + prefs.getString("wechat_app_id")
            // The content names the app id stored in prefs, so the response is addressed to this
            // app.
            bundle = extras
        })
        // WXEntryActivity is opened to receive the response just sent and bind the account.
        open(WXEntryActivity::class.java)
    }

    @Test
    fun toWechatThroughTheSmsCode() {
        val phone = "13910000021"
        withdrawScreen(phone, 50.0)
        // The WeChat checkbox stays hidden until an account is bound.
        assertFalse(shown(withdraw, R.id.with_draw_wechat_cb))
        amount("10")
        extract("请先选择提现方式")
        // WeChat not bound yet: its row asks WeChat to authorise instead of being chosen
        tap(withdraw, wechat)
        // With no WeChat app on the test device, tapping the unbound row only shows the install
        // toast.
        toast("请先安装微信")
        extract("请先选择提现方式")
        wechatAnswers("wd21")
        waitUntil("WeChat row") { shown(withdraw, R.id.with_draw_wechat_cb) }
        // The shown name is the fixed prefix followed by the auth code, "wd21" here.
        assertEquals("微信用户wd21", text(withdraw, R.id.with_draw_wechat_cb))

        tap(withdraw, wechat)
        assertTrue(checked(R.id.with_draw_wechat_cb))
        // 50.01 is over the 50.0 balance and is refused, while exactly 50 goes through.
        amount("50.01")
        extract("超出可提现余额")
        amount("50")
        tap(withdraw, R.id.with_draw_extract_tv)
        waitUntil("code screen") { shadowOf(app).peekNextStartedActivity() != null }
        val code = open(LoginActivity::class.java)
        waitUntil("code field") { code.findViewById<View>(R.id.verification_code_et) != null }
        // Typing the code the backend last sent completes the withdrawal, which closes the code
        // screen.
        code.findViewById<EditText>(R.id.verification_code_et).setText(backend.lastCode(phone, "5"))
        waitUntil("withdrawn") { popup?.contentView?.findViewById<View>(R.id.pop_withdraw_succeed_tip_tv) != null }
        assertTrue(code.isFinishing)
        assertEquals("提现申请已提交，预计1-3个工作日到账",
            popup.contentView.findViewById<TextView>(R.id.pop_withdraw_succeed_tip_tv).text.toString())
        // The first flow returned must record the withdrawal of the whole 50.0.
        val flow = runBlocking { api.getTransFlow(1, 1) }.data[0]
        assertEquals(listOf(54.0, 2.0, 50.0), listOf(flow.type.toDouble(), flow.inOut.toDouble(), flow.amount))

        tap(popup.contentView.findViewById(R.id.pop_withdraw_succeed_confirm_tv))
        // The confirm button returns to MainActivity on its home index 0.
        assertEquals(0, started(MainActivity::class.java).getIntExtra("main_home_index", -1))
    }

    @Test
    fun alipayBindsThroughAuthTaskAndTheRowsAreExclusive() {
        // WeChat is already bound, so only the Alipay row needs binding here.
        withdrawScreen("13910000022", 5.0, wechat = "wd22")
        assertTrue(shown(withdraw, alipay))
        assertFalse(shown(withdraw, R.id.with_draw_alipay_cb))
        tap(withdraw, alipay)
        // getSign, then the Alipay SDK's AuthTask: without the Alipay app (and its servers) it fails
        val failed = withdraw.getString(R.string.auth_failed)
        // Waits up to 30_000 for a log line starting with the auth-failed text. The Alipay row
        // stays unbound after it.
        waitUntil("the SDK's answer", 30_000) { ShadowLog.getLogs().any { it.msg?.startsWith(failed) == true } }
        assertFalse(shown(withdraw, R.id.with_draw_alipay_cb))

        // the answer AuthTask gives when the user authorises in the Alipay app
        val auth = withdraw.field("authHandler").get(withdraw) as Handler
        auth.sendMessage(Message.obtain(auth, 2, mapOf("resultStatus" to "9000", "memo" to "",
            "result" to "success=true&auth_code=ac22&result_code=200&user_id=2088000000000022")))
        waitUntil("Alipay row") { shown(withdraw, R.id.with_draw_alipay_cb) }
        // Once bound, the row shows the Alipay nickname from the withdrawal info.
        assertEquals(runBlocking { api.getWithdrawalInfo() }.data.aliNickName, text(withdraw, R.id.with_draw_alipay_cb))

        tap(withdraw, alipay)
        assertTrue(checked(R.id.with_draw_alipay_cb))
        tap(withdraw, wechat)
        // Choosing WeChat unchecks Alipay: at most one row is checked.
        assertTrue(checked(R.id.with_draw_wechat_cb) && !checked(R.id.with_draw_alipay_cb))
    }
}
