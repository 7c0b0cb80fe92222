/*
 * Binds a home-list row that holds a nested RecyclerView of popular videos. Each bind builds a
 * fresh PopularAdapter, gives it the row's list, and routes item clicks through a login check to
 * the watch screen. The first boutique row of the outer list also gets a title header, and the
 * binder records that in titleShown.
 */
package unnamed

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brariro.hoo.R
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.manager.LoginManager

class BoutiqueItemBinder : QuickItemBinder<BoutiqueBinder>() {

    /**
     * Becomes true once convert has added a header; other code reads it through isTitleShown.
     */
    private var titleShown: Boolean = false

    fun setTitleShown(shown: Boolean) {
        this.titleShown = shown
    }

    fun isTitleShown(): Boolean {
        return this.titleShown
    }

    override fun getLayoutId(): Int = R.layout.item_home_boutique_video_binder

    override fun convert(holder: BaseViewHolder, data: BoutiqueBinder) {
        val recyclerView = holder.getView<RecyclerView>(R.id.item_home_boutique_binder_rv)
        // A new adapter is built on every bind, so the list and click listener are attached to it
        // afresh each time.
        val mAdapter = PopularAdapter(R.layout.item_binder_item_home_boutique)
        recyclerView.adapter = mAdapter

        // The header goes onto the first boutique row of the list, also when it is bound again.
        if (adapter.data.first { it is BoutiqueBinder } === data) {
            val titleView = View.inflate(
                this.context,
                R.layout.header_watch_list_title_layout,
                null
            )
            val mWatchListTitleTv: TextView =
                titleView.findViewById(R.id.header_watch_list_title_tv)
            // Throws if the title is shorter than two characters. For example, "精品推荐" becomes
            // "精品视频".
            mWatchListTitleTv.text = data.title.substring(0, 2) + "视频"
            mAdapter.addHeaderView(titleView)
            this.titleShown = true
        }

        // The inner adapter is given popularList, which is the same list the click handler indexes
        // into.
        mAdapter.setNewInstance(data.popularList)
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Clicks are ignored while checkLogin returns false.
                if (!LoginManager.getInstance().checkLogin(this@BoutiqueItemBinder.context)) return
                // The videoId and tagId of the clicked position are read from the row's list when
                // the click happens.
                ActivityUtils.startWatchActivity(
                    this@BoutiqueItemBinder.context,
                    data.popularList[position].videoId,
                    data.popularList[position].tagId
                )
            }

        })

    }
}
