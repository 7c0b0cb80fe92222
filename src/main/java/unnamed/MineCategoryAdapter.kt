/*
 * Binds each MineCategoryBean to a row with a name and an optional icon.
 */
package unnamed

import com.brariro.hoo.R
import com.brariro.hoo.model.MineCategoryBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Rows of the "mine" page: a menu entry (icon + name), or the member header card (ids 8 to 10),
 * which carries text only.
 */
class MineCategoryAdapter(layoutResId: Int) : BaseQuickAdapter<MineCategoryBean, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: MineCategoryBean) {
        holder.setText(R.id.item_mine_category_tv, item.name)
        // An iconRes of 0 marks a row with no icon: the ImageView is hidden and no resource is
        // set, because 0 is never a valid resource id.
        holder.setGone(R.id.item_mine_category_iv, item.iconRes == 0)
        if (item.iconRes != 0) {
            holder.setImageResource(R.id.item_mine_category_iv, item.iconRes)
        }
    }
}
