/*
 * Binds each OrderListBean into a row. Only the first entry of item.list is shown, and payStatus
 * drives both the status label and whether the two action buttons are visible.
 */
package unnamed

import com.brariro.hoo.R
import com.brariro.hoo.model.order.OrderListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * One order per row: the first product's cover and name, the order summary, amount and status.
 * Cancel and pay show only on unpaid orders (payStatus 1).
 */
class ItemOrderAdapter(layoutResId: Int) : BaseQuickAdapter<OrderListBean, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: OrderListBean) {
        // firstOrNull stops an order with an empty product list from throwing: the title is then
        // set to null and the cover load is skipped.
        val product = item.list.firstOrNull()
        holder.setText(R.id.item_order_all_title_tv, product?.productName)
        holder.setText(R.id.item_order_all_describe_tv, item.orderSimpleDescribe)
        // The amount is shown as given with a ¥ prefix; an orderMoney of 12.5 reads ¥12.5.
        holder.setText(R.id.item_order_all_money_tv, "¥" + item.orderMoney)
        // Any payStatus other than 1, 2 or 3 shows an empty status instead of failing.
        holder.setText(R.id.item_order_all_status_tv, when (item.payStatus) {
            1 -> context.getString(R.string.order_obligation)
            2 -> context.getString(R.string.order_done)
            3 -> context.getString(R.string.order_canceled)
            else -> ""
        })
        product?.picPath?.let {
            GlideImageEngine.getInstance().loadImage(context, it, holder.getView(R.id.item_order_all_cover_iv))
        }
        // Both buttons use the same test, so they show and hide together; for payStatus 2 or 3
        // both are gone.
        holder.setGone(R.id.item_order_all_cancel_pay_tv, item.payStatus != 1)
        holder.setGone(R.id.item_order_all_pay_tv, item.payStatus != 1)
    }
}
