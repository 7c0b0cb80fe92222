/*
 * Receives callbacks from the WeChat SDK. Each incoming intent goes to an IWXAPI built from the
 * app id stored in preferences, and that API calls back onReq for messages WeChat sends in and
 * onResp for results of requests this app made. Both callbacks end with finish(), so the activity
 * only passes data on. A successful auth code is posted over EventBus, tagged by the
 * bind_wechat_phone preference. The JSON extInfo of a shown message is parsed and routed to
 * handleExtInfo, or to the login screen first when no user is logged in.
 */
package com.brariro.hoo.wxapi

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.google.gson.Gson
import com.brariro.hoo.R
import com.brariro.hoo.model.ExtInfoBean
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.HashMap

import unnamed.ApiConfig
import org.greenrobot.eventbus.EventBus
import unnamed.MessageEvent

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null
    private lateinit var extInfoBean: ExtInfoBean
    /**
     * Overwritten from preferences in onResp before use; 0 picks "bind_wechat", and any other
     * value picks "bind_phone".
     */
    private var bindWechatPhone: Int = -1
    private val requestCode = 10001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 通过WXAPIFactory工厂获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, PreferenceImpl.getInstance().getString("wechat_app_id"), false)
        // handleIntent parses the intent and calls onReq or onResp on this activity.
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent() in step with the intent dispatched on the
        // next line when the activity is reused.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        LogUtils.e("onReq--微信调起我")
        when (req.type) {
            ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX -> {//微信向应用请求消息
                goToGetMsg()
            }
            ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX -> {//微信向应用展示消息
                handleShowMessage(req as ShowMessageFromWX.Req)
            }
            ConstantsAPI.COMMAND_LAUNCH_BY_WX -> {//微信启动第三方app
            }
            else -> {
            }
        }
        // Runs for every request type, including the ignored ones, so the activity never stays
        // open after a request.
        finish()
    }


    override fun onResp(resp: BaseResp) {
        LogUtils.e("onResp--我调起微信")
        // Responses other than ERR_OK, such as a cancelled or denied auth, post nothing and only
        // finish.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            when (resp.type) {
                ConstantsAPI.COMMAND_SENDAUTH -> {
                    bindWechatPhone = PreferenceImpl.getInstance().getInteger("bind_wechat_phone")
                    if (bindWechatPhone == 0) {
                        // Subscribers receive the SendAuth code and pick the flow from the event
                        // name.
                        EventBus.getDefault().post(MessageEvent("bind_wechat", (resp as SendAuth.Resp).code))
                    } else {
                        EventBus.getDefault().post(MessageEvent("bind_phone", (resp as SendAuth.Resp).code))
                    }
                }

            }
        }
        finish()
    }

    private fun goToGetMsg() {
        LogUtils.e("goToGetMsg")
    }

    private fun handleShowMessage(showReq: ShowMessageFromWX.Req) {
        val wxMsg = showReq.message
        // The cast requires the message's media object to be a WXAppExtendObject.
        val obj = wxMsg.mediaObject as WXAppExtendObject

        val msg = StringBuffer() // 组织一个待打印的消息内容
        msg.append("description: ")
        msg.append(wxMsg.description)
        msg.append("\n")
        msg.append("extInfo: ")
        msg.append(obj.extInfo)
        msg.append("\n")
        msg.append("filePath: ")
        msg.append(obj.filePath)
        LogUtils.e("${wxMsg.title}$msg${wxMsg.thumbData}")
        // extInfo is JSON shaped like ExtInfoBean.
        extInfoBean = Gson().fromJson(obj.extInfo, ExtInfoBean::class.java)
        // When logged in, the link is handled at once; otherwise the bean is passed to the login
        // screen.
        if (LoginManager.getInstance().isLogin()) handleExtInfo(this, extInfoBean)
        else ActivityUtils.startLoginActivity(this, null, extInfoBean)
        finish()
    }

    companion object {
        /**
         * 微信分享跳转无ui处理
         * @param activity
         * @param extInfoBean
         */
        fun handleExtInfo(activity: Activity, extInfoBean: ExtInfoBean) {
            // The main screen is started even when the unionid check below fails, so the error
            // toast appears over it.
            ActivityUtils.startMainActivity(activity, 0)
            // Only links whose unionid matches the logged-in user's act; any mismatch shows an
            // error toast instead.
            if (extInfoBean.unionid == LoginManager.getInstance().getUnionId()) {
                when (extInfoBean.action) {
                    "openPayVideo" -> {
                        // videoId and tagId must be present for this action; a missing one throws
                        // here before any screen opens.
                        val videoId = extInfoBean.videoId!!
                        val tagId = extInfoBean.tagId!!
                        ActivityUtils.startWatchActivity(activity, videoId, tagId)
                        // The pay screen opens only when price is set, with the price converted to
                        // Double on top of the watch screen.
                        extInfoBean.price?.let {
                            ActivityUtils.startPayActivity(
                                activity, it.toDouble(), 1016, videoId.toLong(), 1800L, "", "", extInfoBean.linkCode!!
                            )
                        }
                    }
                    "openBuyVip" -> {
                        val videoId = extInfoBean.videoId!!
                        val tagId = extInfoBean.tagId!!
                        ActivityUtils.startWatchActivity(activity, videoId, tagId)
                        extInfoBean.price?.let {
                            ActivityUtils.startPayActivity(
                                activity, it.toDouble(), 1014, videoId.toLong(), 1800L
                            )
                        }
                    }
                    "openVideoDetail" -> {
                        val videoId = extInfoBean.videoId!!
                        val tagId = extInfoBean.tagId!!
                        ActivityUtils.startWatchActivity(activity, videoId, tagId)
                    }
                    "openProjectIntroduction" -> {
                        // Uri.encode escapes the nickname for the query string, for example "a b"
                        // becomes "a%20b".
                        val url = ApiConfig.getWebBaseUrl() + "Myvip?username=${Uri.encode(LoginManager.getInstance().nickName)}"
                        ActivityUtils.startCommonWebActivity(activity, url, activity.getString(R.string.vip_center))
                    }
                    else -> {
                    }
                }
            } else ToastUtils.showShort(activity.getString(R.string.wechat_weak_up_error))
        }
    }

    private var viewCache: java.util.HashMap<Int, View>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Creates the map on first use, then returns the cached view for an id or looks it up with
     * findViewById and caches the result; clearViewCache empties the map.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var result = viewCache?.get(id)
        if (result == null) {
            result = findViewById(id)
            viewCache?.put(id, result)
        }
        return result
    }
}
