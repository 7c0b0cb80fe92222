/*
 * Fills share-record rows for a load-more list. The cover is loaded only when coverUrl is
 * non-null. Four counts are written as decimal text.
 */
package unnamed

import com.brariro.hoo.R
import com.brariro.hoo.model.mine.ShareRecordBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * One shared link per row: its cover and counts. The registered and opened counts are tappable.
 */
class ShareRecordAdapter(layoutResId: Int) : BaseQuickAdapter<ShareRecordBean, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ShareRecordBean) {
        item.coverUrl?.let {
            GlideImageEngine.getInstance().loadImage(context, it, holder.getView(R.id.item_share_record_cover_iv))
        }
        holder.setText(R.id.item_share_record_view_num_tv, item.viewCount.toString())
        holder.setText(R.id.item_share_record_view_user_num_tv, item.viewUserCount.toString())
        holder.setText(R.id.item_share_record_register_num_tv, item.regCount.toString())
        // The open-count view is filled from buyCount, and the register-count view above it from
        // regCount.
        holder.setText(R.id.item_share_record_open_num_tv, item.buyCount.toString())
    }
}
