/*
 * Binds the home "latest videos" row: a clickable title plus a nested list filled from the
 * NewestBinder's popularList. Tapping the title opens the more-videos screen with data.moreExtra.
 * Tapping a video checks login first, then opens the watch screen for that video.
 */
package unnamed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brariro.hoo.R
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.manager.LoginManager

class LatestVideoBinder : QuickItemBinder<NewestBinder>() {

    override fun getLayoutId() = R.layout.item_home_latest_video_binder

    override fun convert(holder: BaseViewHolder, data: NewestBinder) {
        val recyclerView = holder.getView<RecyclerView>(R.id.item_home_latest_binder_rv)
        val titleTv = holder.getView<TextView>(R.id.header_home_hot_latest_tv)
        // The title is fixed here, and the click handler below reads it back from the view and
        // passes it on.
        titleTv.text = "最新视频"

        titleTv.setOnClickListener {
            ActivityUtils.startHomeVideoMoreActivity(context, "1", titleTv.text.toString(), data.moreExtra)
        }

        // A new adapter is built and attached on every bind, so the nested list always shows this
        // item's own popularList.
        val mAdapter = PopularAdapter(R.layout.item_binder_item_home_boutique)
        recyclerView.adapter = mAdapter
        mAdapter.setNewInstance(data.popularList)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (!LoginManager.getInstance().checkLogin(context)) return@setOnItemClickListener
            // position indexes data.popularList, the same list handed to the adapter, so it points
            // at the tapped video.
            val popular = data.popularList[position]
            ActivityUtils.startWatchActivity(context, popular.videoId, popular.tagId)
        }
    }

}
