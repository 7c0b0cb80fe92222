/*
 * Account security screen with entries to rebind the phone number and to change the password. The
 * masked phone number is filled in onResume instead of initData. It is therefore refreshed each
 * time the screen comes back into view, for example after returning from the phone binding screen.
 */
package com.brariro.hoo.ui.activity.settings

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.StringUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.NullViewModel

class AccountSecurityActivity : BaseCompatActivity<NullViewModel>(){
    override fun initView() {
        mTitleBar.setTitleText(getString(R.string.account_security))
    }


    override fun initLayoutId(): Int {
        return R.layout.activity_account_security
    }

    override fun initListener() {
        findViewById<ConstraintLayout>(R.id.account_security_phone_number_cl).setOnClickListener {
            ActivityUtils.startBindingPhoneActivity(this)
        }

        findViewById<TextView>(R.id.account_security_change_psd_tv).setOnClickListener {
            ActivityUtils.startChangePasswordActivity(this)
        }
    }

    /**
     * Left empty because the only data this screen shows is set in onResume.
     */
    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // The number comes from LoginManager and is passed with a four-star mask to
        // StringUtils.replaceStr. The label shows whatever that call returns.
        findViewById<TextView>(R.id.account_security_phone_number_tv).text = StringUtils.replaceStr(LoginManager.getInstance().getPhoneNum(),"****")

    }
}
