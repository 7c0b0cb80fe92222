package unnamed

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brariro.hoo.R
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.manager.LoginManager

class BoutiqueBinder2 : s01<BoutiqueBinder>() {

    private var titleShown: Boolean = false

    fun setTitleShown(shown: Boolean) {
        this.titleShown = shown
    }

    fun isTitleShown(): Boolean {
        return this.titleShown
    }

    override fun x(): Int = R.layout.item_home_boutique_video_binder

    override fun c(holder: BaseViewHolder, data: BoutiqueBinder) {
        val recyclerView = holder.getView<RecyclerView>(R.id.item_home_boutique_binder_rv)
        // A new adapter is built on every bind, so the list and click listener are attached to it
        // afresh each time.
        val mAdapter = PopularAdapter(R.layout.item_binder_item_home_boutique)
        recyclerView.adapter = mAdapter

        // titleShown belongs to the binder, not the holder, so the header goes onto the first
        // bound row only until setTitleShown(false).
        if (!this.titleShown) {
            val titleView = View.inflate(
                this.i(),
                R.layout.header_watch_list_title_layout,
                null
            )
            val mWatchListTitleTv: TextView =
                titleView.findViewById(R.id.header_watch_list_title_tv) as TextView
            // Throws if the title is shorter than two characters. For example, "精品推荐" becomes
            // "精品视频".
            mWatchListTitleTv.text = data.title.substring(0, 2) + "视频"
            vz0.C(mAdapter, titleView, 0, 0, 6, null)
            this.titleShown = true
        }

        mAdapter.R0(data.popularList)
        mAdapter.setOnItemClickListener(object : m11 {
            override fun onItemClick(adapter: vz0<*, *>, view: View, position: Int) {
                // Clicks are ignored while checkLogin returns false.
                if (!LoginManager.getInstance().checkLogin(this@BoutiqueBinder2.i())) return
                ActivityUtils.startWatchActivity(
                    this@BoutiqueBinder2.i(),
                    data.popularList[position].getVideoId(),
                    data.popularList[position].getTagId()
                )
            }

        })

    }
}
