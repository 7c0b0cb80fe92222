/*
 * Shows the details of one account flow entry whose id comes from the intent extra "transFlowId":
 * the view model loads it, and the observer fills the header views and a multi-type list. initView
 * has to run before initData, because the observer writes into the lateinit mAdapter.
 * bindTransFlow fills the header, and each successful result rebuilds the whole list from order
 * numbers, balance and trade numbers.
 */
package com.brariro.hoo.ui.activity.mine

import android.view.View
import androidx.lifecycle.Observer

import com.brariro.hoo.R
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.model.mine.TradeNo
import com.brariro.hoo.model.mine.TransFlow
import com.brariro.hoo.model.mine.TransFlowDetailsBean
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.DateUtils
import com.brariro.hoo.utils.SpannableUtils
import com.brariro.hoo.viewmodel.mine.AccountSecondDetalisViewModel

import kotlinx.android.synthetic.main.activity_account_second_details.*

import unnamed.BalanceBinder
import unnamed.BalanceItem
import unnamed.DetailsAdapter
import unnamed.TagGroup
import unnamed.TagGroupBinder
import unnamed.TradeGroup
import unnamed.TradeGroupBinder

/**
 * FileName : AccountSecondDetailsActivity
 */
class AccountSecondDetailsActivity : BaseCompatActivity<AccountSecondDetalisViewModel>() {
    override fun initLayoutId(): Int = R.layout.activity_account_second_details

    /**
     * Gets binders in initView for TagGroup, BalanceItem and TradeGroup, the three row classes
     * that initData puts in the list.
     */
    lateinit var mAdapter: DetailsAdapter

    /**
     * getIntExtra never returns null, so the let in initData always runs, and a missing extra
     * gives 0.
     */
    private var transFlowId: Int? = 0

    companion object {
        const val withdrawIng = 54      //提现中
        const val withdrawSuccess = 55  //提现成功
        const val withdrawFailed = 56   //提现失败
    }

    override fun initView() {
        transFlowId = intent.getIntExtra("transFlowId", 0)
        mTitleBar.setTitleText("明细详情")
        mAdapter = DetailsAdapter()
        mAdapter.addItemBinder<TagGroup>(TagGroupBinder())
        mAdapter.addItemBinder<BalanceItem>(BalanceBinder())
        mAdapter.addItemBinder<TradeGroup>(TradeGroupBinder())
        account_second_details_rv.adapter = mAdapter
    }

    override fun initListener() {
    }

    override fun initData() {
        // A failed result changes nothing, so the views keep what they showed before.
        viewModel.transFlowDetailsLiveData.observe(this, Observer<BaseResult<TransFlowDetailsBean>> {
            if (it.isSuccess) {
                with(it.data) {
                    transFlow?.let { bindTransFlow(it) }
                    // Rows go in a fixed order and each one is skipped when it has no data, so the
                    // list holds zero to three rows.
                    val mList = mutableListOf<Any>()

                    if (orderNumList.isNotEmpty()) {
                        mList.add(TagGroup("订单号", orderNumList as MutableList<String>))
                    }

                    // 余额
                    if (transFlow != null) {
                        val itemBalance = BalanceItem("余额", transFlow.afterVal.toString())
                        mList.add(itemBalance)
                    }

                    //交易单号
                    if (tradeNoList.isNotEmpty()) {
                        val tradeGroup = TradeGroup("交易单号", tradeNoList as MutableList<TradeNo>)
                        mList.add(tradeGroup)
                    }

                    // Replaces the whole list, so a later result does not add to the earlier one.
                    mAdapter.setNewData(mList)

                }
            }
        })
        transFlowId?.let {
            viewModel.loadTransFlowDetails(it)
        }
    }

    /**
     * Fills the header from one flow entry. The reward tip becomes visible only when
     * rewardDescribe is non-null, and nothing here hides it again.
     */
    private fun bindTransFlow(transFlow: TransFlow) {
        transFlow.rewardDescribe?.let {
            account_second_details_reward_tips_tv.visibility = View.VISIBLE
            account_second_details_reward_tips_tv.text = it
        }
        account_second_details_title_tv.text = transFlow.byType
        account_second_details_time_tv.text = DateUtils.stringToDateNoys(transFlow.createTime.toString())
        account_second_details_income_tv.text =
                if (transFlow.inOut == 1) {
                    // inOut 1 counts as income here and in the type label below. The colour span
                    // covers the sign plus the amount text: amount 12.5 gives "+12.5" and a span
                    // end of 4 + 1 = 5.
                    SpannableUtils.changeColor("+" + transFlow.amount, R.color.color_d6a96a, 0, transFlow.amount.toString().length + 1)
                } else {
                    SpannableUtils.changeColor("-" + transFlow.amount, R.color.color_303030, 0, transFlow.amount.toString().length + 1)
                }
        account_second_details_type_tv.text = if (transFlow.inOut == 1) "收入" else "支出"
        // Only orderType 51 shows the remark row. Any other value, or null, sets it to GONE.
        if (transFlow.orderType != null && transFlow.orderType == 51) {
            account_second_details_remark_layout.visibility = View.VISIBLE
            account_second_details_remark_tv.text = transFlow.remarks
        } else {
            account_second_details_remark_layout.visibility = View.GONE
        }
        //订单进帐
        account_second_details_income_status_tv.text = when (transFlow.type) {
            // The three withdrawal types get their own status strings. Any other type falls back
            // to receiptStatus, where 0 gives one text and every other value the other.
            withdrawIng -> getString(R.string.withdraw_ing)
            withdrawSuccess -> getString(R.string.withdraw_success)
            withdrawFailed -> getString(R.string.withdraw_failed)
            else -> if (transFlow.receiptStatus == 0) "等待结算" else "已结算"
        }
    }

}
