/*
 * Fills the item_details_balance layout with a BalanceItem's title and value, for a binder-based
 * multi-type list.
 */
package unnamed

import com.brariro.hoo.R
import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A single title and value row.
 */
class BalanceBinder : QuickItemBinder<BalanceItem>() {

    override fun getLayoutId(): Int = R.layout.item_details_balance

    override fun convert(holder: BaseViewHolder, data: BalanceItem) {
        holder.setText(R.id.item_details_balance_title_tv, data.title)
        holder.setText(R.id.item_details_balance_value_tv, data.value)
    }
}
