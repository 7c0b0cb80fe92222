/*
 * Shows the confirmation screen after a payment, with its text and single action button chosen by
 * the assetsType extra. initView copies the extras into fields, and initData and initListener then
 * branch on those fields, so they rely on initView having run first. When assetsType is 1039 the
 * screen greets the logged-in user by nickname and the button goes back to the main screen. Any
 * other value shows the membership text, and the button opens the team web page only when
 * assetsType is 1014.
 */
package com.brariro.hoo.ui.activity.pay

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.pay.PaySucceedViewModel
import org.greenrobot.eventbus.EventBus

import unnamed.ApiConfig
import unnamed.MessageEvent

class PayVipSucceedActivity : BaseCompatActivity<PaySucceedViewModel>(){

    /**
     * Defaults to 0 when the extra is missing. 0 matches neither branch in the click listener, so
     * the button does nothing and the membership text is shown.
     */
    private var assetsType = 0
    private var teamId: String? = ""
    private var teamName: String? = ""
    private var ticket :String ?= ""
    override fun initView() {
        assetsType = intent.getIntExtra("assetsType",0)
        teamId = intent.getStringExtra("teamId")
        teamName = intent.getStringExtra("team_name")
        // Both a missing extra (null) and an empty one fall back to a fixed name, so teamName is
        // never null or empty when it becomes the web page title.
        if (teamName.isNullOrEmpty()){
            teamName = "学习一部"
        }
        ticket = intent.getStringExtra("ticket")
        mTitleBar.setTitleText(getString(R.string.pay))
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_pay_vip_succeed
    }

    override fun initListener() {
        findViewById<TextView>(R.id.pay_succeed_check_improvement_tv).setOnClickListener {
            if (assetsType == 1039){
                ActivityUtils.startMainActivity(this,0)
            }else if (assetsType == 1014){
                // The address is the web base URL plus the team id as a query parameter, so teamId
                // 42 gives Datateam_member?teamId=42. The team name becomes the page title.
                ActivityUtils.startCommonWebActivity(this,ApiConfig.getWebBaseUrl() + "Datateam_member?teamId=" + teamId,"$teamName")
            }
        }
    }

    override fun onBackPressed() {
        // The event goes out after the default back handling. With no ticket extra nothing is
        // posted.
        super.onBackPressed()
        ticket?.let { EventBus.getDefault().post(
            MessageEvent("watch_ticket",
                it
            )
        ) }
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // INVISIBLE hides the VIP tip but keeps its space in the layout, so the content below it
        // does not shift up.
        if (assetsType == 1039){
            findViewById<TextView>(R.id.pay_succeed_vip_tips).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.pay_succeed_content_tv).text = LoginManager.getInstance().nickName + "您好，您已成功支付意向金，\n客服会尽快跟您联系，请保持手机畅通。"
            findViewById<TextView>(R.id.pay_succeed_check_improvement_tv).text = getString(R.string.go_back_home)
        }else{
            findViewById<TextView>(R.id.pay_succeed_vip_tips).visibility = View.VISIBLE
            findViewById<TextView>(R.id.pay_succeed_content_tv).text = "您已成功开通会员\n可享受个人创业获得的收益"
            findViewById<TextView>(R.id.pay_succeed_check_improvement_tv).text = getString(R.string.check_my_data_system)
        }

    }

}
