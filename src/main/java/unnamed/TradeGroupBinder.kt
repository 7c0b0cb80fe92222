/*
 * Binds a TradeGroup row: the title, then each trade as its number, two spaces, "¥" and its
 * amount, one per line. Example: trades A1 with 12.5 and B2 with 3 give "A1  ¥12.5\nB2  ¥3".
 */
package unnamed

import com.brariro.hoo.R
import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A titled group of trade numbers, one per line with its amount.
 */
class TradeGroupBinder : QuickItemBinder<TradeGroup>() {

    override fun getLayoutId(): Int = R.layout.item_details_trade_group

    override fun convert(holder: BaseViewHolder, data: TradeGroup) {
        holder.setText(R.id.item_details_trade_group_title_tv, data.tagTitle)
        holder.setText(R.id.item_details_trade_group_content_tv,
            data.trades.joinToString("\n") { it.tradeNo + "  ¥" + it.tradeMoney })
    }
}
