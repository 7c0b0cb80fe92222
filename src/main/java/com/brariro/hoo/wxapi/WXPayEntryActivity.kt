/*
 * Receives WeChat Pay results. The activity shows its layout, builds an IWXAPI from the stored app
 * id and passes each intent to it for dispatch. A pay-type response posts "pay_succeed" over
 * EventBus on success, or shows a failure toast otherwise, then finishes. Requests are only
 * logged.
 */
package com.brariro.hoo.wxapi

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.brariro.hoo.R
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import unnamed.MessageEvent

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_w_x_pay_entry)

        api = WXAPIFactory.createWXAPI(this, PreferenceImpl.getInstance().getString("wechat_app_id"))
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // api is always set in onCreate, which runs before any onNewIntent.
        api.handleIntent(intent, this)
    }

    lateinit var api: IWXAPI

    override fun onReq(req: BaseReq?) {
        LogUtils.e("onPayFinish, onReq = $req")
    }

    @SuppressLint("LongLogTag")
    override fun onResp(resp: BaseResp) {
        LogUtils.e("onPayFinish, errCode = ${resp.errCode}")
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 means success; any other code, including user cancellation, shows the
            // pay_failed toast.
            if (resp.errCode == 0) EventBus.getDefault().post(MessageEvent("pay_succeed",""))
            else ToastUtils.showShort(getString(R.string.pay_failed))
            // finish() is reached only for pay responses, so other response types leave this
            // activity open.
            finish()
        }
    }

    private var viewCache: java.util.HashMap<Int, View>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Lazily builds the map, then caches each findViewById result by id.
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
