/*
 * Binds a Topvideo item: cover, tags, the avatar when it is non-null, and the like state. A tap on
 * the item itself, as opposed to its child buttons, opens the watch screen for the item's videoId
 * and tagId. It does so only once checkLogin passes.
 */
package unnamed

import android.view.View
import com.brariro.hoo.R
import com.brariro.hoo.model.home.Topvideo
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The top video of a home tab: cover, tags and the beneficiary's avatar, with like (selected =
 * liked), share and avatar buttons whose clicks the adapter's child-click listener handles.
 */
class TopvideoBinder : QuickItemBinder<Topvideo>() {

    override fun getLayoutId(): Int = R.layout.item_home_top_video_binder

    override fun convert(holder: BaseViewHolder, data: Topvideo) {
        GlideImageEngine.getInstance().loadImage(context, data.coverUrl, holder.getView(R.id.home_top_video_cover_iv))
        holder.setText(R.id.home_top_video_tags_tv, data.tags)
        data.avatar?.let { GlideImageEngine.getInstance().loadAvatarImage(context, it, holder.getView(R.id.home_red_packets)) }
        // The selected state is written on every bind, so a recycled row never keeps the previous
        // item's like state.
        holder.getView<View>(R.id.home_like_img).isSelected = data.isflag
    }

    override fun onClick(holder: BaseViewHolder, view: View, data: Topvideo, position: Int) {
        // When checkLogin returns false, the tap ends here.
        if (!LoginManager.getInstance().checkLogin(context)) return
        ActivityUtils.startWatchActivity(context, data.videoId, data.tagId)
    }
}
