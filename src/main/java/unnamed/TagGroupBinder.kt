/*
 * Binds a TagGroup row inside a multi-type adapter: it sets the title and joins the orders with
 * newlines into one text view. An empty orders list gives empty content text.
 */
package unnamed

import com.brariro.hoo.R
import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A titled group of order numbers, one per line.
 */
class TagGroupBinder : QuickItemBinder<TagGroup>() {

    override fun getLayoutId(): Int = R.layout.item_details_tag_group

    override fun convert(holder: BaseViewHolder, data: TagGroup) {
        holder.setText(R.id.item_details_tag_group_title_tv, data.tagTitle)
        holder.setText(R.id.item_details_tag_group_content_tv, data.orders.joinToString("\n"))
    }
}
