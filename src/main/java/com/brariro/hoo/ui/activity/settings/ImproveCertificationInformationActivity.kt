/*
 * Shows a choice between personal and company certification. Tapping either option opens the
 * information-improvement screen with the matching AccountType value.
 */
package com.brariro.hoo.ui.activity.settings

import android.view.View
import android.widget.TextView
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.viewmodel.NullViewModel
import unnamed.AccountType

/**
 * .description :我要认证
 */
class ImproveCertificationInformationActivity : BaseCompatActivity<NullViewModel>(), View.OnClickListener {
    override fun initLayoutId(): Int {
        return R.layout.activity_improve_certification_information
    }

    override fun initView() {
        mTitleBar.setTitleText(getString(R.string.information_improvement))
    }

    override fun initListener() {
        // Both options share this activity's onClick and are told apart by view id.
        findViewById<TextView>(R.id.improve_certification_information_personal_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.improve_certification_information_company_tv).setOnClickListener(this)
    }


    override fun initData() {

    }

    /**
     * The superclass handler runs first; a null view or any other id matches no branch and starts
     * nothing.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.improve_certification_information_personal_tv -> {
                ActivityUtils.startImproveInformationActivity(this, AccountType.PERSONAL.type)
            }
            R.id.improve_certification_information_company_tv -> {
                ActivityUtils.startImproveInformationActivity(this, AccountType.COMPANY.type)
            }

        }
    }


}
