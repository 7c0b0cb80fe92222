/*
 * Binds each Popular to a row of the load-more list: its cover if it has a URL, its tags, and its
 * duration as a formatted time.
 */
package unnamed

import com.brariro.hoo.R
import com.brariro.hoo.model.home.Popular
import com.brariro.hoo.utils.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Rows of the "more videos" list: cover, tags and duration (seconds), with load-more.
 */
class HomeVideoMoreAdapter(layoutResId: Int) : BaseQuickAdapter<Popular, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Popular) {
        item.coverUrl?.let { GlideImageEngine.getInstance().loadImage(context, it, holder.getView(R.id.item_home_video_more_cover_iv)) }
        holder.setText(R.id.item_home_video_more_tags_tv, item.tags)
        // generateDoubleTime takes milliseconds, so the seconds are multiplied by 1000; for
        // example, a duration of 95 is passed as 95000.
        holder.setText(R.id.item_home_video_more_duration_tv, StringUtils.generateDoubleTime(item.duration * 1000L))
    }
}
