package com.brariro.hoo.ui.activity.settings

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
import unnamed.m11
import unnamed.q11
import unnamed.r10
import unnamed.vz0

/**
 * Browsing history list that loads page by page and inserts "近七天" and "更早" divider rows between
 * the fetched entries.
 */
class BrowsingHistoryActivity : BaseCompatActivity<BrowsingHistoryViewModel>() {

    private lateinit var mAdapter: BrowsingHistoryAdapter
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
        mAdapter.setOnItemClickListener(object : m11 {
            override fun onItemClick(adapter: vz0<*, *>, view: View, position: Int) {
                val videoId = mAdapter.Q()[position].videoId
                if (videoId.isEmpty()) return
                ActivityUtils.startWatchActivity(
                    this@BrowsingHistoryActivity, mAdapter.Q()[position].videoId,
                    mAdapter.Q()[position].tagId)
            }
        })

        mTitleBar.setMOnTitleRightConfirmClickListener(object :
            StatusTitleBar.OnRightConfirmClickListener {

            override fun onRightConfirm() {
                DialogUtils.showCommonDialog(this@BrowsingHistoryActivity,
                    getString(R.string.question_clear_browsing_history),
                        getString(R.string.cancel),

                        getString(R.string.confirm),
                        object : CommonDialog.Listener {
                        override fun onConfirm(dialog: CommonDialog) {
                            // The list is not touched here; it reloads from the clearStatus
                            // observer once the clear succeeds.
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
        viewModel.history.i(this, r10 {
            browsing_history_swipe.isRefreshing = false
            mAdapter.k0().H(true)

            mAdapter.X0(initEmptyView(browsing_history_rv, it.isSuccess,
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
                // The "近七天" header goes only at the top of the first page, and only when the
                // newest entry is within the week.
                if (pageInfo.isFirstPage && it.data.isNotEmpty() && it.data[0].week) {
                    val weekListBean = BrowsingHistoryListBean(
                        0, 0, "", "", "", "",
                        true,"近七天")
                    mList.add(weekListBean)
                }
                mList.addAll(it.data)
                if (!earlyListAdded) {
                    // The range is fixed before the loop, and the flag stops a second insert.
                    // Example: [header, w, w, e] becomes [header, w, w, 更早, e].
                    for (i in 0 until mList.size) {
                        if (!earlyListAdded && !mList[i].week) {
                            mList.add(i, earlyListBean)
                            earlyListAdded = true
                        }
                    }
                }
            }
            // isFirstPage is read before nextPage() below, so the first response replaces the list
            // and later ones append.
            if (pageInfo.isFirstPage) {
                mAdapter.l1(mList)
            } else {
                mAdapter.u(mList)
            }
            // A page with fewer than 15 rows is taken as the last one.
            if (it.data.size < 15) {
                mAdapter.k0().C()
            } else {
                mAdapter.k0().z()
            }
            pageInfo.nextPage()
        })

        viewModel.clearStatus.i(this, r10 {
            if (it.isSuccess) {
                // Reload from page one only when the clear succeeded.
                reload()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        viewModel.loadHistoryPage(pageInfo)
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_browsing_history
    }

    private fun reload() {
        // Reset the flag and the page before the request, so the response is handled as a fresh
        // first page.
        earlyListAdded = false
        mAdapter.k0().H(false)
        pageInfo.reset()
        viewModel.loadHistoryPage(pageInfo)
    }

    private fun setupLoadMore() {
        mAdapter.k0().setOnLoadMoreListener(object : q11 {
            override fun a() {
                viewModel.loadHistoryPage(pageInfo)
            }
        })

        mAdapter.k0().G(true)
        mAdapter.k0().J(false)
    }

}
