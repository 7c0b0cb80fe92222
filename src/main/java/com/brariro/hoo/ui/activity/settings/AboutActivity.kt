/*
 * Shows the about screen with a version label and two links that open agreement pages in the
 * in-app web view. The activity is its own click listener for both links. onClick picks the page
 * by view id, and both addresses share the userAgreement path, differing only in the code query
 * value.
 */
package com.brariro.hoo.ui.activity.settings

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.viewmodel.NullViewModel

import unnamed.ApiConfig

class AboutActivity : BaseCompatActivity<NullViewModel>(),View.OnClickListener{
    override fun initView() {
        mTitleBar.setTitleText(getString(R.string.about))
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initListener() {
        findViewById<TextView>(R.id.about_user_agreement_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.settings_privacy_policy_tv).setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        findViewById<TextView>(R.id.about_app_version).text = "V1.0.0"
    }


    override fun onClick(v: View?) {
        // The base class handler runs first, then the view id decides the page. Any other id, or a
        // null view, does nothing.
        super.onClick(v)
        when(v?.id){
            R.id.about_user_agreement_tv->{
                ActivityUtils.startCommonWebActivity(
                    this,
                    ApiConfig.getWebBaseUrl() + "userAgreement?code=agreementTwo",
                    getString(R.string.user_agreement)
                )
            }
            R.id.settings_privacy_policy_tv->{
                ActivityUtils.startCommonWebActivity(
                    this,
                    ApiConfig.getWebBaseUrl() + "userAgreement?code=agreementOne",
                    getString(R.string.privacy_policy)
                )
            }
            else->{}
        }
    }

}
