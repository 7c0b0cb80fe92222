package com.brariro.hoo.video

import android.content.Intent
import android.graphics.Bitmap
import android.util.Base64
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.brariro.hoo.R
import com.brariro.hoo.chat.ui.ChatActivity
import com.brariro.hoo.ui.activity.CommonWebActivity
import com.brariro.hoo.ui.activity.WatchActivity
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.ui.activity.mine.MyAccountDetailsActivity
import com.brariro.hoo.ui.activity.pay.PayActivity
import com.brariro.hoo.utils.manager.LoginManager
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.ApiConfig
import unnamed.MessageEvent
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread

class WebPagesTest : VideoTestBase() {
    private lateinit var page: CommonWebActivity

    private fun web(path: String, title: String) {
        page = open(CommonWebActivity::class.java, Intent(app, CommonWebActivity::class.java)
            .putExtra("web_load_url", ApiConfig.getWebBaseUrl() + path).putExtra("web_title", title))
    }

    private fun view() = page.findViewById<WebView>(R.id.common_web_view)
    private fun web() = shadowOf(view())
    private fun bar() = page.findViewById<View>(R.id.common_web_top_bg_tv).alpha
    private fun title() = page.findViewById<TextView>(R.id.common_web_bar_title_tv)
    private fun onBridgeThread(call: CommonWebActivity.() -> Unit) =
        thread { (web().getJavascriptInterface("control") as CommonWebActivity).call() }.join()

    @Test
    fun pagesLoadWithTheLoginAppended() {
        loggedInUser("13980000041")
        val login = LoginManager.getInstance()
        val params = "random=" + login.serverRandom + "&ps256=" + login.getPs256() + "&version=A_1.0.0/"
        assertTrue(login.serverRandom.isNotEmpty() && !login.getPs256().isNullOrEmpty())

        // a details page: own title, no fixed title bar
        web("particulars?videoId=1001", "林老师")
        assertEquals(ApiConfig.getWebBaseUrl() + "particulars?videoId=1001&" + params, web().lastLoadedUrl)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // a secure page loads no plain-http parts
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view().settings.mixedContentMode)
        web().webChromeClient.onReceivedTitle(view(), "页面标题")
        assertEquals("林老师", title().text.toString())
        web().webViewClient.onPageFinished(view(), "")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(View.VISIBLE, title().visibility)
        assertEquals(0f, bar())

        // other pages: the page's title under a fixed bar; load errors are told
        web("share_card", "")
        assertEquals(ApiConfig.getWebBaseUrl() + "share_card?" + params, web().lastLoadedUrl)
        web().webChromeClient.onReceivedTitle(view(), "我的名片")
        assertEquals("我的名片", title().text.toString())
        assertEquals(1f, bar())
        web().webViewClient.onReceivedError(view(), -2, "offline", "")
        waitUntil("error told") { toast() == "-2" }
    }

    @Test
    fun bridgeCallsReachTheirScreens() {
        loggedInUser("13980000042")
        web("Myvip", "")
        onBridgeThread { payEarnestMoney("9.9,5,广东") }
        opened(PayActivity::class.java).let {
            assertEquals(1039, it.getIntExtra("assetsType", 0))
            assertEquals(5L, it.getLongExtra("recordId", 0))
            assertEquals("广东", it.getStringExtra("provinceName"))
        }
        onBridgeThread { payVipMoney("99") }
        assertEquals(1014, opened(PayActivity::class.java).getIntExtra("assetsType", 0))
        onBridgeThread { goAccountDetails() }
        opened(MyAccountDetailsActivity::class.java)
        onBridgeThread { goChatActivity("20001") }
        opened(ChatActivity::class.java)
        onBridgeThread { goWatch("1001,1") }
        assertEquals("1001", opened(WatchActivity::class.java).getStringExtra("videoId"))
        onBridgeThread { goHomeActivity() }
        opened(MainActivity::class.java)

        // the card picture is offered for sharing on the UI thread
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        onBridgeThread { shareBusinessCard("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)) }
        assertNull(popup())
        waitUntil("card share sheet") { popup()?.isShowing == true }
    }

    @Test
    fun payAndRenewEventsReachThePage() {
        web("Myregion", "")
        post(MessageEvent("pay_province", "t"))
        assertEquals(1, web().reloadInvocations)
        post(MessageEvent("h5_renew_r1", "3fa9b2c4"))
        assertEquals("javascript:jsRefreshRdHandler('3fa9b2c4')", web().lastLoadedUrl)
    }
}
