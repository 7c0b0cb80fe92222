/*
 * Lets the user enter a new phone number and request an SMS code for it, then hands the number
 * over to the login screen. Input is limited to 11 digits, and the send button is only enabled
 * while the text passes CommonUtils.isMobile. On a successful send it opens the login activity
 * with the number and type "2" and closes itself. Failures go to ErrorHandler.
 */
package com.brariro.hoo.ui.activity.settings

import androidx.lifecycle.Observer
import com.brariro.hoo.R
import com.brariro.hoo.model.login.UnVerificationBean
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.CommonUtils
import com.brariro.hoo.utils.InputFilterUtils
import com.brariro.hoo.viewmodel.login.LoginViewModel
import kotlinx.android.synthetic.main.activity_change_binding_phone.*
import unnamed.ErrorHandler
import unnamed.TextChangeBinder

class ChangeBindingPhoneActivity : BaseCompatActivity<LoginViewModel>() {

    /**
     * Holds the latest text from the input. The send button uses it, so it always matches the text
     * that was last validated.
     */
    private var phone: String = ""

    override fun initView() {
        mTitleBar.setTitleText(getString(R.string.change_phone_number))
        val phoneFilters = InputFilterUtils.getNumFilter(11)
        change_binding_phone_et.filters = arrayOf(phoneFilters)
    }

    override fun initListener() {
        TextChangeBinder.bind(change_binding_phone_et) {
            change_binding_get_ver_tv.isEnabled = CommonUtils.isMobile(it)
            phone = it
        }
        change_binding_get_ver_tv.setOnClickListener {
            // The "2" passed here is the same type that is later put into UnVerificationBean.
            viewModel.sendSmsCode(phone, "2")
        }
    }

    override fun initData() {
        viewModel.smsCodeData.observe(this, Observer {
            if (it.isSuccess) {
                val unVerificationBean =
                    UnVerificationBean(phone, "2")
                // The activity is finished so that going back from login does not return here.
                ActivityUtils.startLoginActivity(this, unVerificationBean)
                finish()
            } else {
                ErrorHandler.handleError(this, it.code, it.msg)
            }

        })
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_change_binding_phone
    }
}
