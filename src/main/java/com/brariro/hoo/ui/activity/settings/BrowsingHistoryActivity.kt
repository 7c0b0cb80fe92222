/*
 * Shows the user's browsing history as a paged list with pull-to-refresh, load-more paging and a
 * title-bar action that clears all history. Each request goes through the view model with the
 * shared pageInfo, and the history observer builds the rows for that page and advances pageInfo.
 * reload() resets pageInfo and the earlyListAdded flag before asking for the first page, so the
 * observer then replaces the list instead of appending to it. A successful clear, a swipe, the
 * empty view and each resume all end in reload().
 */
package com.brariro.hoo.ui.activity.settings

import android.view.View
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.brariro.hoo.R
import com.brariro.hoo.model.BrowsingHistoryListBean
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.DialogUtils
import com.brariro.hoo.viewmodel.settings.BrowsingHistoryViewModel
import com.brariro.hoo.weiget.StatusTitleBar
import com.brariro.hoo.weiget.empty.EmptyView
import kotlinx.android.synthetic.main.activity_browsing_history.*
import unnamed.BrowsingHistoryAdapter
import unnamed.CommonDialog

class BrowsingHistoryActivity : BaseCompatActivity<BrowsingHistoryViewModel>() {

    private lateinit var mAdapter: BrowsingHistoryAdapter
    /**
     * Page cursor shared by reload(), the load-more listener and the history observer, which
     * advances it after every response.
     */
    private var pageInfo: PageInfo = PageInfo()

    // 是否已添加过一个早于本周的分割线
    private var earlyListAdded = false

    override fun initView() {
        mTitleBar.setTitleText(getString(R.string.browsing_history))
        mTitleBar.setRightConfirmText(getString(R.string.clear_browsing_history))
        mTitleBar.setRightConfirmColor(resources.getColor(R.color.color_96979d))

        mAdapter = BrowsingHistoryAdapter(R.layout.item_browsing_history_section)
        browsing_history_rv.adapter = mAdapter
        setupLoadMore()
    }

    override fun initListener() {
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Rows with an empty video id open nothing.
                val videoId = mAdapter.data[position].videoId
                if (videoId.isEmpty()) return
                ActivityUtils.startWatchActivity(
                    this@BrowsingHistoryActivity, mAdapter.data[position].videoId,
                    mAdapter.data[position].tagId)
            }
        })

        mTitleBar.setOnTitleRightConfirmClickListener(object :
            StatusTitleBar.OnRightConfirmClickListener {

            override fun onRightConfirm() {
                DialogUtils.showCommonDialog(this@BrowsingHistoryActivity,
                    getString(R.string.question_clear_browsing_history),
                        getString(R.string.cancel),

                        getString(R.string.confirm),
                        object : CommonDialog.Listener {
                        override fun onConfirm(dialog: CommonDialog) {
                            dialog.dismiss()
                            // The list is only refreshed once clearStatus reports success.
                            viewModel.clearHistory()
                        }

                        override fun onCancel(dialog: CommonDialog) {
                            dialog.dismiss()
                        }
                    })
            }
        })

        browsing_history_swipe.setColorSchemeColors(resources.getColor(R.color.color_swipe))
        // 设置下拉刷新监听
        browsing_history_swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            // 这个refresh方法会在刷新的时候被回调
            override fun onRefresh() {
                reload()
            }
        })
    }

    override fun initData() {
        viewModel.history.observe(this, Observer {
            browsing_history_swipe.isRefreshing = false
            // Load-more stays off from reload() until this response arrives, so a scroll cannot
            // request a page in the meantime.
            mAdapter.loadMoreModule.isEnableLoadMore = true

            // The empty view is rebuilt on each response so it reflects whether this request
            // succeeded.
            mAdapter.setEmptyView(initEmptyView(browsing_history_rv, it.isSuccess,
                object : EmptyView.OnEmptyClickListener {
                override fun onReload() {
                    reload()
                }
            }))

            val mList: MutableList<BrowsingHistoryListBean> = mutableListOf()
            if (it.isSuccess) {
                val earlyListBean = BrowsingHistoryListBean(
                    0, 0, "", "", "", "",
                    false,"更早")
                // The recent-week header is only added on the first page, and only when the first
                // returned row is from this week.
                if (pageInfo.isFirstPage && it.data.isNotEmpty() && it.data[0].week) {
                    val weekListBean = BrowsingHistoryListBean(
                        0, 0, "", "", "", "",
                        true,"近七天")
                    mList.add(weekListBean)
                }
                mList.addAll(it.data)
                // The loop inserts the older-entries header just before the first row whose week
                // flag is false, once per reload. For example, [weekHeader, A(week), B, C] becomes
                // [weekHeader, A, earlyHeader, B, C]. If the first row is not from this week there
                // is no week header, and the older header lands at index 0. Because earlyListAdded
                // survives across pages, the header is never repeated on later pages.
                if (!earlyListAdded) {
                    for (i in 0 until mList.size) {
                        if (!earlyListAdded && !mList[i].week) {
                            mList.add(i, earlyListBean)
                            earlyListAdded = true
                        }
                    }
                }
            }
            // The first page replaces the adapter's data, and later pages are appended.
            if (pageInfo.isFirstPage) {
                mAdapter.setList(mList)
            } else {
                mAdapter.addData(mList)
            }
            // A page with fewer than 15 rows is treated as the last one, and further loading
            // stops.
            if (it.data.size < 15) {
                mAdapter.loadMoreModule.loadMoreEnd()
            } else {
                mAdapter.loadMoreModule.loadMoreComplete()
            }
            pageInfo.nextPage()
        })

        viewModel.clearStatus.observe(this, Observer {
            if (it.isSuccess) {
                reload()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // History is fetched again from the first page every time the screen resumes.
        reload()
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_browsing_history
    }

    private fun reload() {
        // Clearing the flag lets the older-entries header be inserted again into the fresh list.
        earlyListAdded = false
        mAdapter.loadMoreModule.isEnableLoadMore = false
        pageInfo.reset()
        viewModel.loadHistoryPage(pageInfo)
    }

    private fun setupLoadMore() {
        mAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Requests the page that pageInfo currently points to.
                viewModel.loadHistoryPage(pageInfo)
            }
        })

        mAdapter.loadMoreModule.isAutoLoadMore = true
        // Load-more does not fire while the list is shorter than a full screen.
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }

}
