/*
 * Binds each picked LocalMedia to one grid cell, showing either a fixed add icon or the loaded
 * compressed picture.
 */
package unnamed

import com.brariro.hoo.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.entity.LocalMedia

/**
 * The feedback picture grid. The item with id -1 is the "+" cell; the others show their
 * compressed picture.
 */
class FeedBackAdapter(layoutResId: Int) : BaseQuickAdapter<LocalMedia, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: LocalMedia) {
        // Both branches set the same ImageView, so a recycled cell that showed the add icon gets a
        // picture, and the reverse.
        if (item.id == -1L) {
            holder.setImageResource(R.id.item_advice_feedback_iv, R.mipmap.icon_advice_feedback_add)
        } else {
            GlideImageEngine.getInstance().loadImage(context, item.compressPath, holder.getView(R.id.item_advice_feedback_iv))
        }
    }
}
