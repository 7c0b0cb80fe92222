/*
 * Account summary screen: it shows the withdrawable amount, the unsettled amount and a pending tip
 * from the view model's account LiveData. initView adds a title-bar button that opens the account
 * details, and initListener wires the tips popup and the withdraw screen. onResume asks the view
 * model to reload on every resume, and the observer registered in initData redraws on each
 * successful result. tipDetail carries text from the latest result to the tips popup.
 */
package com.brariro.hoo.ui.activity.mine

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.model.mine.AccountBean
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.viewmodel.mine.MyAccountViewModel
import com.brariro.hoo.weiget.StatusTitleBar
import androidx.lifecycle.Observer

class MyAccountActivity : BaseCompatActivity<MyAccountViewModel>() {
    /**
     * Holds the tip detail from the latest successful account result; it is handed to the
     * withdrawal tips popup when the total title is tapped.
     */
    private var tipDetail = ""

    override fun initView() {
        mTitleBar.setRightConfirmText(getString(R.string.account_details))
        mTitleBar.setRightConfirmColor(resources.getColor(R.color.color_995900))
        mTitleBar.setRightConfirmBg(R.drawable.bg_common_stroke_995900_radius_4_shape)
    }

    override fun initListener() {
        mTitleBar.setOnTitleRightConfirmClickListener(object : StatusTitleBar.OnRightConfirmClickListener {
            override fun onRightConfirm() {
                ActivityUtils.startMyAccountDetailsActivity(this@MyAccountActivity)
            }
        })

        findViewById<TextView>(R.id.my_account_total_withdraw_title).setOnClickListener {
            viewModel.showWithdrawalTips(this@MyAccountActivity, tipDetail)
        }

        findViewById<TextView>(R.id.my_account_withdraw_tv).setOnClickListener {
            ActivityUtils.startWithDrawActivity(this@MyAccountActivity)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        viewModel.accountLiveData.observe(this, Observer<BaseResult<AccountBean>> {
            // Unsuccessful results are skipped, so the values from the previous load stay on
            // screen.
            if (it.isSuccess()) {
                tipDetail = it.data.unCloseAccountTipDetail.toString()
                findViewById<TextView>(R.id.my_account_total_withdraw_wait_tips_tv).text = it.data.unCloseAccountTip.toString()
                // Amounts are shown exactly as received, with a "¥" prefix; for example, 12.5
                // becomes "¥12.5".
                findViewById<TextView>(R.id.my_account_can_withdraw_content).text = "¥" + it.data.canWithdrawalAsset
                findViewById<TextView>(R.id.my_account_total_withdraw_content).text = "¥" + it.data.unsettledAmountAsset

                // A power of 0 hides the withdraw button and shows the describe text instead; any
                // other value shows the button and hides that explanation.
                if (it.data.power == 0) {
                    findViewById<LinearLayout>(R.id.my_account_cant_withdraw_layout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.my_account_cant_withdraw_tv).text = it.data.describe.toString()
                    findViewById<TextView>(R.id.my_account_withdraw_tv).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.my_account_cant_withdraw_layout).visibility = View.GONE
                    findViewById<TextView>(R.id.my_account_withdraw_tv).visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including on return from the withdraw or details screens, so the
        // observer receives a fresh result each time.
        viewModel.loadAccount()
    }

    override fun initLayoutId(): Int = R.layout.activity_my_account
}
