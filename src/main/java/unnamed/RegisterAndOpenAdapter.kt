/*
 * Binds each ShareRegDetailsBean to a row of the load-more list, loading the avatar as a circle
 * and showing the nickname.
 */
package unnamed

import com.brariro.hoo.R
import com.brariro.hoo.model.mine.ShareRegDetailsBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * One person per row: avatar and nickname, with a chat entry.
 */
class RegisterAndOpenAdapter(layoutResId: Int) : BaseQuickAdapter<ShareRegDetailsBean, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ShareRegDetailsBean) {
        // loadAvatarImage circle-crops the picture, so the avatar view needs no round shape.
        GlideImageEngine.getInstance().loadAvatarImage(context, item.avatar, holder.getView(R.id.item_register_and_open_avatar_iv))
        holder.setText(R.id.item_register_and_open_name_tv, item.nickName)
    }
}
