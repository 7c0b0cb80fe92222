/*
 * Binds a PopularBinder row. It sets a fixed header, builds a new PopularAdapter for the inner
 * list on every bind, and after a login check opens the watch screen for the tapped video.
 */
package unnamed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.R
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The popular videos of a home tab: a titled row of covers; a tap opens the video.
 */
class PopularItemBinder : QuickItemBinder<PopularBinder>() {

    override fun getLayoutId() = R.layout.item_home_popular_video_binder

    override fun convert(holder: BaseViewHolder, data: PopularBinder) {
        val recyclerView = holder.getView<RecyclerView>(R.id.item_home_popular_binder_rv)
        holder.getView<TextView>(R.id.header_home_hot_popular_tv).text = "热门视频"

        // A new adapter on each bind means the inner list keeps no click or data state from an
        // earlier row.
        val mAdapter = PopularAdapter(R.layout.item_binder_item_home_boutique)
        recyclerView.adapter = mAdapter
        mAdapter.setNewInstance(data.popularList)
        mAdapter.setOnItemClickListener { _, _, position ->
            if (!LoginManager.getInstance().checkLogin(context)) return@setOnItemClickListener
            // position indexes the same popularList the adapter was given, so the tapped video is
            // looked up there.
            val popular = data.popularList[position]
            ActivityUtils.startWatchActivity(context, popular.videoId, popular.tagId)
        }
    }
}
