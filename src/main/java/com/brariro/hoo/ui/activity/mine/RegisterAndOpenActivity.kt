/*
 * Lists the people under one share link, titled as registered or opened by the type extra, and
 * pages them in through fetchShareRegDetails. Refresh, load-more and the empty view's retry all
 * send the same pageInfo, lnkId and type. The shareRegLiveData observer stops the spinner, then
 * replaces or appends rows and advances pageInfo. Tapping a row's chat view opens a chat with that
 * row's user.
 */
package com.brariro.hoo.ui.activity.mine

import com.brariro.hoo.R
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.viewmodel.RegisterAndOpenViewModel
import kotlinx.android.synthetic.main.activity_register_and_open.*
import unnamed.RegisterAndOpenAdapter

class RegisterAndOpenActivity : BaseCompatActivity<RegisterAndOpenViewModel>() {
    private var type = 0
    private lateinit var adapter: RegisterAndOpenAdapter
    private var pageInfo = PageInfo()
    private var lnkId = ""
    override fun initView() {
        // Any type other than 1, including a missing extra that defaults to 0, gets the
        // open-people title below.
        type = intent.getIntExtra("type", 0)
        lnkId = intent.getStringExtra("lnkId")
        if (type == 1) {
            mTitleBar.setTitleText(getString(R.string.register_people_num))
        } else {
            mTitleBar.setTitleText(getString(R.string.open_people_num))
        }

        adapter = RegisterAndOpenAdapter(R.layout.item_register_and_open).apply {
            // Only this registered view reaches the child-click listener set in initListener.
            addChildClickViewIds(R.id.item_register_and_open_chat_tv)
        }
        register_and_open_rv.adapter = adapter
        setupLoadMore()
    }

    override fun initListener() {
        register_and_open_swipe.setColorSchemeColors(
            resources.getColor(R.color.color_swipe)
        )
        register_and_open_swipe.setOnRefreshListener {
            refreshData()
        }

        adapter.setOnItemChildClickListener { _, _, position ->
            ActivityUtils.startChatActivity(
                this@RegisterAndOpenActivity,
                adapter.data[position].userId.toString(),
                1,
                adapter.data[position].nickName
            )
        }
    }

    override fun initData() {
        viewModel.shareRegLiveData.observe(this) {
            register_and_open_swipe.isRefreshing = false
            // Set before the success check, so a failed response does not leave load-more off
            // after refreshData disabled it.
            adapter.loadMoreModule.isEnableLoadMore = true
            adapter.setEmptyView(initEmptyView(register_and_open_rv, it.isSuccess) { refreshData() })
            if (!it.isSuccess) return@observe
            // True at start and after reset, so a refresh replaces the list while later pages
            // append.
            if (pageInfo.isFirstPage) {
                adapter.setList(it.data)
            } else {
                adapter.addData(it.data)
            }
            // shareDetail sends every row at once, so load-more is turned off once the rows are set
            // (setList turns it back on); the calls below then change nothing.
            adapter.loadMoreModule.isEnableLoadMore = false
            if (it.data.size < 15) {
                adapter.loadMoreModule.loadMoreEnd()
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
            // Reached only on success, so a failed page is requested again with the same pageInfo.
            pageInfo.nextPage()
        }
        viewModel.fetchShareRegDetails(pageInfo, lnkId, type)
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_register_and_open
    }

    private fun refreshData() {
        // Turned off first so a load-more request cannot run while the first page is refetched.
        adapter.loadMoreModule.isEnableLoadMore = false
        pageInfo.reset()
        viewModel.fetchShareRegDetails(pageInfo, lnkId, type)
    }

    private fun setupLoadMore() {
        adapter.loadMoreModule.apply {
            setOnLoadMoreListener {
                viewModel.fetchShareRegDetails(pageInfo, lnkId, type)
            }
            isAutoLoadMore = true
            isEnableLoadMoreIfNotFullPage = false
        }
    }
}
