/*
 * Binds Popular items to a load-more BaseQuickAdapter row: the cover loads through
 * GlideImageEngine only when coverUrl is non-null, and tags fill the text view.
 */
package unnamed

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brariro.hoo.R
import com.brariro.hoo.model.home.Popular

class PopularAdapter(layoutResId: Int) : BaseQuickAdapter<Popular, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Popular) {
        item.coverUrl?.let { GlideImageEngine.getInstance().loadImage(context, it, holder.getView(R.id.item_home_boutique_cover_iv)) }
        holder.setText(R.id.item_home_boutique_tv, item.tags )
    }
}
