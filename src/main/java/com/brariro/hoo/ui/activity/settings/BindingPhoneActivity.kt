/*
 * Shows the bound phone number after passing it through StringUtils.replaceStr with "****", and
 * offers a link that opens the screen for changing the bound phone.
 */
package com.brariro.hoo.ui.activity.settings

import android.view.View
import android.widget.TextView
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.StringUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.NullViewModel

class BindingPhoneActivity: BaseCompatActivity<NullViewModel>() {
    override fun initView() {
        mTitleBar.setTitleText(getString(R.string.binding_phone_number))
    }

    override fun initListener() {
        findViewById<View>(R.id.binding_phone_change_tv).setOnClickListener {
            ActivityUtils.startChangeBindingPhoneActivity(this)
        }
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // Filled in onResume rather than initData, so the number is read again from LoginManager
        // after returning from the change screen.
        val contentTv = findViewById<TextView>(R.id.binding_phone_content_tv)
        contentTv.text = StringUtils.replaceStr(LoginManager.getInstance().getPhoneNum(), "****")
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_binding_phone
    }
}
