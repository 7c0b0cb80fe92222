package unnamed

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brariro.hoo.R
import com.brariro.hoo.model.home.Popular

class PopularAdapter(layoutResId: Int) : vz0<Popular, BaseViewHolder>(layoutResId) {
    /**
     * Binds the cover image, only when a URL is present, and the tags text.
     */
    override fun G(holder: BaseViewHolder, item: Popular) {
        item.coverUrl?.let { GlideImageEngine.getInstance().loadImage(P(), it, holder.getView(R.id.item_home_boutique_cover_iv)) }
        holder.setText(R.id.item_home_boutique_tv, item.tags )
    }
}
