/*
 * Lists share records under an inflated header and pages them in through loadRecords with one
 * shared pageInfo. Refresh, load-more and the empty view's retry all call loadRecords. The records
 * observer stops the spinner, replaces or appends rows, ends load-more on a short page and
 * advances pageInfo only after success. Tapping a row's register or open count opens the detail
 * list for that row's lnkId.
 */
package com.brariro.hoo.ui.activity.mine

import android.view.View
import com.brariro.hoo.R
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.viewmodel.ShareRecordViewModel
import kotlinx.android.synthetic.main.activity_share_record.*
import unnamed.ShareRecordAdapter

class ShareRecordActivity : BaseCompatActivity<ShareRecordViewModel>() {
    private lateinit var adapter: ShareRecordAdapter
    private var pageInfo = PageInfo()
    override fun initView() {
        mTitleBar.setTitleText(getString(R.string.share_record))
        adapter = ShareRecordAdapter(R.layout.item_share_record_layout)
        val header = View.inflate(this, R.layout.header_share_record_layout, null)
        adapter.addHeaderView(header)
        share_record_rv.adapter = adapter
        adapter.addChildClickViewIds(
            R.id.item_share_record_register_num_tv,
            R.id.item_share_record_open_num_tv
        )
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                // Type 1 here and 0 for the open count are the two values that
                // RegisterAndOpenActivity's title choice tells apart.
                R.id.item_share_record_register_num_tv -> {
                    ActivityUtils.startRegisterAndOpenActivity(
                        this@ShareRecordActivity,
                        1,
                        adapter.data[position].lnkId
                    )
                }
                R.id.item_share_record_open_num_tv -> {
                    ActivityUtils.startRegisterAndOpenActivity(
                        this@ShareRecordActivity,
                        0,
                        adapter.data[position].lnkId
                    )
                }
            }
        }
        setupLoadMore()
    }

    override fun initListener() {
        share_record_swipe.setColorSchemeColors(
            resources.getColor(R.color.color_swipe)
        )
        share_record_swipe.setOnRefreshListener {
            refreshData()
        }
    }

    override fun initData() {
        viewModel.records.observe(this) {
            share_record_swipe.isRefreshing = false
            // Turned back on before the success check, so a failed refresh does not leave
            // load-more off.
            adapter.loadMoreModule.isEnableLoadMore = true
            adapter.setEmptyView(initEmptyView(share_record_rv, it.isSuccess) { refreshData() })
            if (!it.isSuccess) return@observe
            if (pageInfo.isFirstPage) {
                adapter.setList(it?.data)
            } else {
                adapter.addData(it.data)
            }
            // A page with fewer than 15 rows counts as the last. For example, 9 rows calls
            // loadMoreEnd, while exactly 15 calls loadMoreComplete so scrolling can fetch the next
            // page.
            if (it.data.size < 15) {
                adapter.loadMoreModule.loadMoreEnd()
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
            pageInfo.nextPage()
        }
        viewModel.loadRecords(pageInfo)
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_share_record
    }

    private fun refreshData() {
        // Keeps load-more from firing while pageInfo is reset to the first page.
        adapter.loadMoreModule.isEnableLoadMore = false
        pageInfo.reset()
        viewModel.loadRecords(pageInfo)
    }

    private fun setupLoadMore() {
        adapter.loadMoreModule.apply {
            setOnLoadMoreListener {
                viewModel.loadRecords(pageInfo)
            }
            isAutoLoadMore = true
            // With this false, load-more does not start on its own when the loaded rows do not
            // fill the screen.
            isEnableLoadMoreIfNotFullPage = false
        }
    }
}
