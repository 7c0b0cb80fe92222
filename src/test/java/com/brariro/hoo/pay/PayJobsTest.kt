/*
 * Drives the pay flows end to end under Robolectric: each test logs in its own user and opens
 * PayActivity the way the app does, through a direct start, the watch screen's pay wall,
 * CommonWebActivity's pay methods, or a WeChat shared message. Payment then runs through the
 * PayTestBase helpers. pay() prepares the order, paidByWeChat marks it paid in the backend and
 * only then delivers WeChat's answer, and pump advances the looper until the screen reacts.
 * Results are read from started intents, toasts, the EventLog's recorded events and the app's Room
 * tables.
 */
package com.brariro.hoo.pay

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.CheckBox
import com.brariro.hoo.R
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.ExtInfoBean
import com.brariro.hoo.ui.activity.CommonWebActivity
import com.brariro.hoo.ui.activity.WatchActivity
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.ui.activity.pay.PayActivity
import com.brariro.hoo.ui.activity.pay.PayVipSucceedActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.wxapi.WXEntryActivity
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.ApiConfig

class PayJobsTest : PayTestBase() {

    /**
     * Starts PayActivity through ActivityUtils from the host screen, then builds it from the
     * intent that call started, so the screen receives its extras exactly as the app's starter
     * puts them.
     */
    private fun payScreen(amount: Double, type: Int, recordId: Long): PayActivity {
        ActivityUtils.startPayActivity(host, amount, type, recordId, 1800)
        return next(PayActivity::class.java)
    }

    /**
     * Opens CommonWebActivity on the Myvip page of the configured web base URL; the tests then
     * call its pay methods directly on the built activity.
     */
    private fun web(): CommonWebActivity {
        ActivityUtils.startCommonWebActivity(host, ApiConfig.getWebBaseUrl() + "Myvip", "")
        return next(CommonWebActivity::class.java)
    }

    /**
     * open first asserts that the intent names WatchActivity; tagId is always "1" here.
     */
    private fun watch(videoId: String) = open(WatchActivity::class.java,
        Intent(app, WatchActivity::class.java).putExtra("videoId", videoId).putExtra("tagId", "1"))

    /**
     * Null until play info has loaded; the tests expect -1 once the user may watch the whole
     * video.
     */
    private fun freeTime(w: WatchActivity) = w.viewModel.playInfo.value?.data?.appVideoContentVo?.freeTime

    /** The order is marked paid, WeChat answers success, the pay screen checks it and closes. */
    private fun paidByWeChat(pay: PayActivity, orderNum: String?) {
        // The order must already be paid in the backend when the answer arrives, because the
        // screen reacts to the answer by asking for the order's status.
        assertTrue(backend.markPaid(orderNum))
        wxPayAnswer(0)
        // Each pump step moves the looper clock 100 ms, so status requests the screen schedules
        // with delays still run.
        pump("paid order handled") { pay.isFinishing }
    }

    @Test
    fun videoBoughtOnTheWatchScreenPlays() {
        login("13990000011")
        val w = watch("1004")
        // Video 1004 is behind a pay wall for a user with no ticket; the popup appears once play
        // info arrives.
        pump("pay wall") { w.viewModel.limitedPopup?.isShowing == true }
        w.viewModel.limitedPopup!!.contentView.findViewById<View>(R.id.pop_limited_buy_tv).performClick()
        val pay = next(PayActivity::class.java)
        assertEquals("支付蓝湾15.0元看视频服务费", text(pay, R.id.pay_title_tv))
        assertEquals("¥ 15.0 元", text(pay, R.id.pay_amount_tv))
        // The regex accepts only 00:29:50 through 00:29:59, so the pump stops as soon as the
        // countdown shows a value in that range.
        pump("countdown") { text(pay, R.id.custom_count_down_time_tv).matches(Regex("00:29:5\\d")) }
        val orderNum = pay(pay, R.id.pay_wechat_layout)
        // No WeChat app is installed in the test environment, so the pay request starts no screen;
        // drain also empties the started-intent record before the answer comes.
        assertTrue("without WeChat the SDK sends nothing", drain().isEmpty())
        paidByWeChat(pay, orderNum)
        // Buying a video posts exactly one watch_ticket event, and its data is the ticket string.
        val ticket = events.of("watch_ticket").single() as String
        // The ticket is stored per user and video id, and the write is not immediate, so the test
        // polls until the row holds the same ticket.
        pump("ticket stored") {
            AppDatabase.getInstance().videoAuthDao().getVideoAuth(LoginManager.getInstance().userId, 1004)?.ticket == ticket
        }
        // The watch screen that is still open reloads play info with the ticket, and freeTime
        // becomes -1.
        pump("video reloaded with the ticket") { freeTime(w) == -1 }
    }

    @Test
    fun payNeedsOneOfTheTwoRowsAndTheNotice() {
        login("13990000012")
        val pay = payScreen(9.9, 1016, 1001)
        val wx = pay.findViewById<CheckBox>(R.id.pay_wx_cb)
        val ali = pay.findViewById<CheckBox>(R.id.pay_ali_cb)
        val now = pay.findViewById<View>(R.id.pay_pay_now_tv)
        // Nothing is chosen yet, so the press is refused with the choose-a-payment-method toast.
        now.performClick()
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast())
        // The two rows behave like radio buttons: choosing Alipay after WeChat unchecks WeChat.
        pay.findViewById<View>(R.id.pay_wechat_layout).performClick()
        pay.findViewById<View>(R.id.pay_alipay_layout).performClick()
        assertTrue(ali.isChecked && !wx.isChecked)
        // Clicking the checked Alipay row again unchecks it, which leaves neither row chosen, as
        // the toast below confirms.
        pay.findViewById<View>(R.id.pay_alipay_layout).performClick()
        // Reset so the next assertion reads a toast from the next press and not the one shown
        // before.
        ShadowToast.reset()
        now.performClick()
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast())
        // With a row chosen but the notice box unticked, the notice toast comes instead.
        pay.findViewById<View>(R.id.pay_wechat_layout).performClick()
        now.performClick()
        assertEquals("阅读后请勾选蓝湾服务说明", ShadowToast.getTextOfLatestToast())
        // Neither refused press may create an order: after half a second of looper time,
        // getOrderList(0, 1) is still empty.
        settle(500)
        assertTrue(runBlocking { api.getOrderList(0, 1) }.data.isEmpty())
    }

    @Test
    fun alipayAsksForItsAppThenRunsPayTaskAndBackAsksBeforeLeaving() {
        login("13990000013")
        val pay = payScreen(6.9, 1016, 1002)
        // The order is prepared, but while the Alipay package is missing the screen only asks for
        // it to be installed.
        pay(pay, R.id.pay_alipay_layout)
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast())
        // Registering the package name with the shadow package manager is enough for the app's
        // installed check to pass.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        ShadowToast.reset()
        // The row and the notice are still ticked from pay(), so pressing pay alone is enough this
        // time.
        pay.findViewById<View>(R.id.pay_pay_now_tv).performClick()
        // the served PayTask runs and answers without a payment: not "9000"
        pump("Alipay's answer") { ShadowToast.getTextOfLatestToast() == "支付失败" }
        // The back arrow asks before leaving; the continue-paying button leaves the screen open.
        pay.findViewById<View>(R.id.title_bar_back_iv).performClick()
        answer("确定放弃本次支付吗？", "继续支付")
        assertFalse(pay.isFinishing)
        pay.findViewById<View>(R.id.title_bar_back_iv).performClick()
        // Confirming the exit finishes the screen, and the view model then reports the exit
        // through its cancel call.
        answer("确定放弃本次支付吗？", "退出")
        assertTrue(pay.isFinishing)
        pump("exitPaymentPage") { pay.viewModel.cancelResultData.value?.isSuccess() == true }
        // The abandoned order is then the only entry returned by getOrderList(3, 1), with type
        // 1016.
        assertEquals(1016, runBlocking { api.getOrderList(3, 1) }.data.single().type)
    }

    @Test
    fun statusIsPolledAtMostTenTimesASecondApartPerAnswer() {
        login("13990000014")
        val pay = payScreen(4.9, 1016, 1007)
        pay(pay, R.id.pay_wechat_layout)
        val at = mutableListOf<Long>()
        // Records the looper clock at every status answer the view model publishes; observeForever
        // needs no lifecycle owner.
        pay.viewModel.orderStatusData.observeForever { at.add(SystemClock.uptimeMillis()) }
        // Each successful WeChat answer starts one polling run, and the run must stop after ten
        // answers even though the order is never marked paid.
        for (round in 1..2) {
            wxPayAnswer(0)
            pump("ten status answers") { at.size >= 10 * round }
            // Three more seconds of looper time pass with no new answer, showing the run stopped
            // at ten and was not just slow.
            repeat(30) { settle(100) }
            assertEquals(10 * round, at.size)
        }
        // uptimeMillis follows the paused looper's clock, so the first run's answers must be at
        // least 1000 ms apart in looper time.
        assertTrue(at.subList(0, 10).zipWithNext().all { (a, b) -> b - a >= 1000 })
        ShadowToast.reset()
        // An errCode of -2 shows the failure toast straight away and starts no polling, so the
        // count stays at 20 after two more seconds.
        wxPayAnswer(-2)
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        repeat(20) { settle(100) }
        assertEquals(20, at.size)
    }

    @Test
    fun provinceDepositFromTheWebPageOpensTheSuccessPage() {
        login("13990000015")
        // The single argument is comma-separated: amount, code, and the province name that then
        // appears in the pay title.
        web().payEarnestMoney("5000.0,440000,广东省")
        val pay = next(PayActivity::class.java)
        assertEquals("支付蓝湾广东省公司意向金", text(pay, R.id.pay_title_tv))
        paidByWeChat(pay, pay(pay, R.id.pay_wechat_layout))
        // A province deposit posts exactly one pay_province event, and its data is a ticket
        // string.
        val ticket = events.of("pay_province").single() as String
        val done = next(PayVipSucceedActivity::class.java)
        // For a deposit the VIP tips stay invisible, and the button leads back to the home page.
        assertEquals(View.INVISIBLE, done.findViewById<View>(R.id.pay_succeed_vip_tips).visibility)
        assertTrue(text(done, R.id.pay_succeed_content_tv).contains("您已成功支付意向金"))
        assertEquals("返回首页", text(done, R.id.pay_succeed_check_improvement_tv))
        done.findViewById<View>(R.id.pay_succeed_check_improvement_tv).performClick()
        // The button starts MainActivity with main_home_index 0.
        val home = drain().single()
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals(0, home.getIntExtra("main_home_index", -1))
        // By the time the success page is left, exactly one watch_ticket event has been posted,
        // and it carries the same ticket as pay_province.
        done.onBackPressed()
        assertEquals(listOf<Any?>(ticket), events.of("watch_ticket"))
    }

    @Test
    fun vipFromTheWebPageMakesAMemberWhoWatchesPaidVideos() {
        login("13990000016")
        // The amount comes as a string; the title shows a one-year VIP fee.
        web().payVipMoney("198")
        val pay = next(PayActivity::class.java)
        assertEquals("支付蓝湾VIP 1年会员费", text(pay, R.id.pay_title_tv))
        paidByWeChat(pay, pay(pay, R.id.pay_wechat_layout))
        val done = next(PayVipSucceedActivity::class.java)
        assertEquals(View.VISIBLE, done.findViewById<View>(R.id.pay_succeed_vip_tips).visibility)
        assertEquals("查看我的数据系统", text(done, R.id.pay_succeed_check_improvement_tv))
        done.findViewById<View>(R.id.pay_succeed_check_improvement_tv).performClick()
        // The member button opens a web page whose URL carries the Datateam_member teamId
        // parameter.
        assertTrue(drain().single().getStringExtra("web_load_url")!!.contains("Datateam_member?teamId="))
        // Membership is stored as a video-auth row under id 1102 for this user.
        pump("member ticket stored") {
            AppDatabase.getInstance().videoAuthDao().getVideoAuth(LoginManager.getInstance().userId, 1102) != null
        }
        val w = watch("1004")
        pump("play info") { freeTime(w) != null }
        // Video 1004 has no ticket for this user, yet as a member it plays in full.
        assertEquals(-1, freeTime(w))
    }

    @Test
    fun sharedMessageFromWeChatOpensWhatItsActionNames() {
        // Serialises an ExtInfoBean into a WeChat app-extend message, hands it to WXEntryActivity
        // as the WeChat app would, and returns the screens it started, in start order.
        fun share(action: String, unionid: String = ""): List<Intent> {
            val ext = Gson().toJson(ExtInfoBean(action, unionid, "", "1", "1004", "15", "lnk9"))
            val req = ShowMessageFromWX.Req().apply { message = WXMediaMessage(WXAppExtendObject().apply { extInfo = ext }) }
            val bundle = Bundle().also { req.toBundle(it) }
            Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java, bundle)).create()
            return drain()
        }
        // Short class names of the started screens, in start order.
        fun List<Intent>.names() = map { it.component!!.className.substringAfterLast('.') }
        // While logged out, the action goes to LoginActivity, and the whole bean travels with it
        // in the extInfoBean extra.
        val loggedOut = share("openVideoDetail").single()
        assertEquals(LoginActivity::class.java.name, loggedOut.component!!.className)
        assertEquals("openVideoDetail", (loggedOut.extras!!.get("extInfoBean") as ExtInfoBean).action)
        login("13990000017")
        val video = share("openVideoDetail")
        // While logged in, MainActivity starts first and the target after it, so the target sits
        // at index 1 or 2.
        assertEquals(listOf("MainActivity", "WatchActivity"), video.names())
        assertEquals("1004", video[1].getStringExtra("videoId"))
        val buy = share("openPayVideo")
        assertEquals(listOf("MainActivity", "WatchActivity", "PayActivity"), buy.names())
        assertEquals(1016, buy[2].getIntExtra("assetsType", 0))
        assertEquals("lnk9", buy[2].getStringExtra("linkCode"))
        // openBuyVip opens the pay screen with assetsType 1014, where openPayVideo uses 1016.
        assertEquals(1014, share("openBuyVip")[2].getIntExtra("assetsType", 0))
        val intro = share("openProjectIntroduction")
        assertTrue(intro[1].getStringExtra("web_load_url")!!.contains("Myvip?username="))
        // An empty unionid is let through, but a unionid that differs from the logged-in account
        // stops after MainActivity and shows the mismatch toast.
        assertEquals(listOf("MainActivity"), share("openVideoDetail", "someone-else").names())
        assertEquals("分享信息与当前登录账号不一致", ShadowToast.getTextOfLatestToast())
    }
}
