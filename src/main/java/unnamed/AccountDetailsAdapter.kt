/*
 * Binds one AccountDetailsBean per row of a load-more list. The amount's sign and colour come from
 * inOut. The status text comes from type, or from receiptStatus when type is none of the three
 * withdrawal kinds.
 */
package unnamed

import com.brariro.hoo.R
import com.brariro.hoo.model.AccountDetailsBean
import com.brariro.hoo.ui.activity.mine.AccountSecondDetailsActivity
import com.brariro.hoo.utils.DateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * One account flow per row: its kind, time, signed amount (inOut 1 is income) and settlement state.
 */
class AccountDetailsAdapter(layoutResId: Int) : BaseQuickAdapter<AccountDetailsBean, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: AccountDetailsBean) {
        holder.setText(R.id.item_account_details_title_tv, item.byType)
        holder.setText(R.id.item_account_details_time_tv, DateUtils.stringToDateNoys(item.createTime.toString()))
        // Only inOut 1 gets "+"; any other value, 0 included, gives "-". For example, amount 12.5
        // shows as "+12.5" or "-12.5".
        holder.setText(R.id.item_account_details_amount_tv, (if (item.inOut == 1) "+" else "-") + item.amount)
        holder.setTextColorRes(R.id.item_account_details_amount_tv, if (item.inOut == 1) R.color.color_d6a96a else R.color.color_303030)
        // Any type other than the three withdrawal constants falls to receiptStatus: 0 shows 等待结算
        // (awaiting settlement), and every other value shows 已结算 (settled).
        holder.setText(R.id.item_account_details_status_tv, when (item.type) {
            AccountSecondDetailsActivity.withdrawIng -> context.getString(R.string.withdraw_ing)
            AccountSecondDetailsActivity.withdrawSuccess -> context.getString(R.string.withdraw_success)
            AccountSecondDetailsActivity.withdrawFailed -> context.getString(R.string.withdraw_failed)
            else -> if (item.receiptStatus == 0) "等待结算" else "已结算"
        })
    }
}
