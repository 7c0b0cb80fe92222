/*
 * Each bean is bound either as a section label or as a video entry. Both views are toggled on
 * every bind, so a reused holder never shows both.
 */
package unnamed

import com.brariro.hoo.R
import com.brariro.hoo.model.BrowsingHistoryListBean
import com.brariro.hoo.utils.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Browsing-history rows with load-more. A row with an empty videoId is a section label
 * ("近七天" / "更早", from titleName); any other row is a watched video: cover, title, tags and
 * duration (seconds).
 */
class BrowsingHistoryAdapter(layoutResId: Int) :
    BaseQuickAdapter<BrowsingHistoryListBean, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: BrowsingHistoryListBean) {
        val isSection = item.videoId.isEmpty()
        // Both visibilities are set explicitly, because a holder bound earlier as the other kind
        // would otherwise keep its old state.
        holder.setGone(R.id.item_browsing_history_section_tv, !isSection)
        holder.setGone(R.id.item_browsing_history_video_layout, isSection)
        if (isSection) {
            holder.setText(R.id.item_browsing_history_section_tv, item.titleName)
            return
        }
        GlideImageEngine.getInstance().loadImage(context, item.coverUrl, holder.getView(R.id.item_browsing_history_cover_iv))
        holder.setText(R.id.item_browsing_history_title_tv, item.titleName)
        holder.setText(R.id.item_browsing_history_tags_tv, item.tags)
        // Seconds are turned into milliseconds; 1000L makes the product a Long. For example, 75
        // becomes 75000 before it is formatted.
        holder.setText(R.id.item_browsing_history_duration_tv, StringUtils.generateDoubleTime(item.duration * 1000L))
    }
}
