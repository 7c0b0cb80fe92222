/*
 * Shows a web page whose address comes from the launching intent, adds session query parameters to
 * it, and exposes this activity to page scripts under the name "control". Through that name the
 * page can open a share popup for a card image, start payments and open other screens. onCreate
 * must call initView before initListener, because initView creates the web client that
 * initListener hands this activity to as callback. A loading dialog shown at start is closed when
 * the client reports the page finished. EventBus events arrive between registration in initView
 * and unregistration in onDestroy, and either reload the page or call a page script function.
 */
package com.brariro.hoo.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.gyf.immersionbar.ImmersionBar
import com.brariro.hoo.R
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.ShareUtils
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.utils.Uiutils
import com.brariro.hoo.utils.manager.LoginManager
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

import kotlinx.android.synthetic.main.activity_common_web.*

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.LoadingDialog
import unnamed.JsWebViewClient
import unnamed.MessageEvent
import unnamed.ShareCardPopup
import unnamed.WebViewCallback

/**
 * Receives page start, finish and error callbacks from JsWebViewClient once initListener registers
 * this activity with it.
 */
class CommonWebActivity : AppCompatActivity(), WebViewCallback {

    /**
     * Assigned in initView and first read in initListener, so reading it before initView runs
     * throws.
     */
    private lateinit var mWebViewClient: JsWebViewClient
    private var loadingDialog: LoadingDialog? = null
    private var downX = 0f
    private var downY = 0f


    /**
     * 原始web加载地址
     */
    private var url = ""

    /**
     * 设置上  &random=*&ps256=*&version=*/
    private var urlWithParams = ""


    /**
     * 设置过自定义title，不要再监听h5的title
     */
    private var title: String? = ""

    private val showLoadingMsg = 1003
    private val dismissLoadingMsg = 1004
    /**
     * Created without a looper argument during activity construction on the main thread, so
     * messages posted from script threads run showLoading and dismissLoading on the main thread.
     */
    private val messageHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == showLoadingMsg) {
                showLoading()
            } else if (msg.what == dismissLoadingMsg) {
                dismissLoading()
            }
        }
    }

    /**
     * Script calls arrive on a WebView background thread. pic must hold Base64 data after its
     * first comma, as in a data URL "data:image/png;base64,<payload>"; the loading dialog is shown
     * here and closed by showSharePopup.
     */
    @JavascriptInterface
    fun shareBusinessCard(pic: String) {
        LogUtils.e(pic)
        messageHandler.sendEmptyMessage(showLoadingMsg)
        // Only the text between the first and second comma is decoded, and with no comma the index
        // 1 lookup throws. The length passed below comes from decoding the same text again, so it
        // equals bs.size and the whole array is read.
        val bs =
            Base64.decode(pic.split(",".toRegex()).toTypedArray()[1], Base64.NO_WRAP)
        val shareBitmap = BitmapFactory.decodeByteArray(
            bs, 0,
            Base64.decode(
                pic.split(",".toRegex()).toTypedArray()[1]
                , Base64.NO_WRAP
            ).size
        )
        // The popup has to be built on the UI thread. Both share choices reuse the same bitmap and
        // differ only in the scene constant passed to ShareUtils.
        runOnUiThread { showSharePopup(this, shareBitmap, object : ShareCardPopup.SharePopupListener {
            override fun onFriends() {
                ShareUtils.shareImg(this@CommonWebActivity, shareBitmap, SendMessageToWX.Req.WXSceneSession)
            }

            override fun onCircle() {
                ShareUtils.shareImg(this@CommonWebActivity, shareBitmap, SendMessageToWX.Req.WXSceneTimeline)
            }

            override fun onCancel() {}
        }) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Status bar styling is applied before the layout is set: transparent background with dark
        // icons.
        ImmersionBar.with(this).statusBarColor(R.color.transparent).statusBarDarkFont(true).init()
        setContentView(R.layout.activity_common_web)
        initView()
        initListener()
        initData()
    }


    @SuppressLint("SetJavaScriptEnabled", "SdCardPath", "JavascriptInterface")
    fun initView() {

        // The dialog stays open until onPageFinished or onDestroy dismisses it.
        showLoading()

        EventBus.getDefault().register(this)

        url = intent.getStringExtra("web_load_url")

        title = intent.getStringExtra("web_title")

        val webSettings = common_web_view.settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = false
        webSettings.setGeolocationEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        //设置可以访问文件
        webSettings.allowFileAccess = true
        webSettings.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.NARROW_COLUMNS //设置适应屏幕，自适应宽度
        //缩放至屏幕的大小
        webSettings.loadWithOverviewMode = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // Every @JavascriptInterface method of this class becomes callable from page scripts as
        // control.<method>.
        common_web_view.addJavascriptInterface(this, "control")

        mWebViewClient = JsWebViewClient()
        common_web_view.webViewClient = mWebViewClient


        common_web_view.webChromeClient = object : WebChromeClient() {
            // A non-empty title from the intent always wins over the title the page reports.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (!this@CommonWebActivity.title.isNullOrEmpty()) {
                    common_web_bar_title_tv.text = this@CommonWebActivity.title
                } else {
                    common_web_bar_title_tv.text = title
                }
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                LogUtils.e(
                    consoleMessage?.message() + " -- From line "
                            + consoleMessage?.lineNumber() + " of "
                            + consoleMessage?.sourceId()
                )
                // Returning true marks the message as handled, so it is written only through
                // LogUtils.
                return true
            }


        }

        // The separator depends on whether a query already exists: "page.html" becomes
        // "page.html?random=R&ps256=P&version=A_1.0.0/" and "page.html?id=3" becomes
        // "page.html?id=3&random=R&ps256=P&version=A_1.0.0/". With an empty url, urlWithParams
        // keeps its empty default.
        if (url.isNotEmpty()) {
            //做参数直接拼接的url
            urlWithParams =
                if (url.contains("?")) url + "&random=" + LoginManager.getInstance().serverRandom + "&ps256=" + LoginManager.getInstance().getPs256() + "&version=A_1.0.0/" else url + "?random=" + LoginManager.getInstance().serverRandom + "&ps256=" + LoginManager.getInstance().getPs256() + "&version=A_1.0.0/"
            LogUtils.e(urlWithParams)
        }

        // 非详情、文玩、会员、私信页面：标题栏常显，网页放在标题栏下方
        if (!url.contains("particulars") && !url.contains("Myregion")
            && !url.contains("Myvip") && !url.contains("Chatexamine")
        ) {
            // On ordinary pages the bar is fully visible and the web view is pushed down 75dp. On
            // the four matched pages the web view starts under the bar, and the bar keeps its
            // layout alpha unless the scroll listener changes it.
            common_web_title_bar_back_iv.setImageResource(R.mipmap.icon_status_title_bar_back)
            common_web_top_bg_tv.alpha = 1f
            common_web_bar_title_tv.alpha = 1f

            val params = common_web_view.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(0, Uiutils.dp2px(this, 75f), 0, 0)
            common_web_view.layoutParams = params
        }
        common_web_view.loadUrl(urlWithParams)

    }


    @SuppressLint("ClickableViewAccessibility")
    fun initListener() {
        common_web_title_bar_back_iv.setOnClickListener {
            // Steps back through the page history first and closes the activity only when no
            // history is left.
            if (common_web_view.canGoBack()) {
                common_web_view.goBack()
            } else {
                finish()
            }
        }

        mWebViewClient.setWebViewCallback(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only on API 23 and later, and only for particulars and Myregion pages: past 250
            // pixels of scroll the bar and title appear with the dark back icon, otherwise they
            // are hidden and a white back icon is used.
            common_web_view.setOnScrollChangeListener { _, _, scrollY, _, _ ->
                if (url.contains("particulars") || url.contains("Myregion")) {
                    if (scrollY > 250) {
                        common_web_top_bg_tv.alpha = 1f
                        common_web_title_bar_back_iv.setImageResource(R.mipmap.icon_status_title_bar_back)
                        common_web_bar_title_tv.alpha = 1f
                    } else {
                        common_web_top_bg_tv.alpha = 0f
                        common_web_bar_title_tv.alpha = 0f
                        common_web_title_bar_back_iv.setImageResource(R.mipmap.icon_status_title_bar_back_white)
                    }
                }

            }
        }


    }


    fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        dismissLoading()

        EventBus.getDefault().unregister(this)
    }

    /**
     * loading
     */
    private fun showLoading() {
        // The dialog is built once and reused; showing is skipped once the activity is finishing.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        if (!isFinishing) {
            loadingDialog?.show()
        }
    }

    private fun dismissLoading() {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }


    override fun onPageStarted() {}

    /**
     * Called through the registered callback when loading ends; it reveals the title and closes
     * the dialog shown in initView.
     */
    override fun onPageFinished(view: WebView?) {
        LogUtils.e("---" + view?.title)
        common_web_bar_title_tv.visibility = View.VISIBLE
        dismissLoading()
    }

    override fun onError(errorCode: Int?) {

        // A null code shows the text "null".
        ToastUtils.showShort(errorCode.toString())
    }

    private fun showSharePopup(
        context: Context,
        picBitmap: Bitmap,
        sharePopListener: ShareCardPopup.SharePopupListener
    ) {
        val cardBottomSharePop = ShareCardPopup(context, ViewGroup.LayoutParams.MATCH_PARENT)
        cardBottomSharePop.setBitmap(picBitmap)
        cardBottomSharePop.setListener(sharePopListener)
        cardBottomSharePop.showAtLocation(
            (context as Activity).window.decorView,
            Gravity.BOTTOM,
            0,
            0
        )
        // Closes the loading dialog that shareBusinessCard showed, after the popup has been placed
        // at the bottom of the window.
        messageHandler.sendEmptyMessage(dismissLoadingMsg)
    }

    @JavascriptInterface
    fun payEarnestMoney(price: String) {
        LogUtils.e(price)
        // Expects at least three comma-separated parts: "12.5,88,abc" gives amount 12.5, id 88 and
        // "abc" as the last argument. Fewer parts or non-numeric values throw.
        val split = price.split(",")
        ActivityUtils.startPayActivity(
            this,
            split[0].toDouble(),
            1039,
            split[1].toLong(),
            1800,
            "",
            split[2]
        )
    }

    @JavascriptInterface
    fun payVipMoney(price: String) {
        LogUtils.e(price)
        ActivityUtils.startPayActivity(
            this,
            price.toDouble(),
            1014,
            0,
            1800
        )
    }

    @JavascriptInterface
    fun goAccountDetails() {
        ActivityUtils.startMyAccountDetailsActivity(this)
    }

    @JavascriptInterface
    fun goChatActivity(userId: String) {
        ActivityUtils.startChatActivity(this, userId, 1)
    }

    @JavascriptInterface
    fun goWatch(watchStr: String) {
        // "a,b" passes "a" and "b"; a string with no comma throws on split[1].
        val split = watchStr.split(",")
        ActivityUtils.startWatchActivity(this, split[0], split[1])

    }

    @JavascriptInterface
    fun goHomeActivity() {
        ActivityUtils.startMainActivity(this, 0)
    }

    /**
     * 根据偏移量返回滑动方向：r/l/b/t
     */
    private fun resolveSwipeDirection(xOffset: Float, yOffset: Float): String {
        Log.e("Tag", "========X轴距离差：$xOffset")
        Log.e("Tag", "========Y轴距离差：$yOffset")
        // The axis with the larger absolute offset wins and ties go to the vertical axis: (30,
        // -10) gives "r", (5, 5) gives "b", and (0, 0) gives "t".
        return if (abs(xOffset) > abs(yOffset)) {
            if (xOffset > 0) {
                "r"
            } else {
                "l"
            }
        } else {
            if (yOffset > 0) {
                "b"
            } else {
                "t"
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent?) {
        // Runs on the main thread. "pay_province" reloads the current page, while "h5_renew_r1"
        // passes event.data inside single quotes to the page function jsRefreshRdHandler.
        if (event?.type == "pay_province") {
            common_web_view.reload()
        } else if (event?.type == "h5_renew_r1") {
            common_web_view.loadUrl("javascript:jsRefreshRdHandler('${event.data}')")
        }
    }
}
