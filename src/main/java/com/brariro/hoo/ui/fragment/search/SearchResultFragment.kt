package com.brariro.hoo.ui.fragment.search

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.model.home.SearchHistoryBean
import com.brariro.hoo.model.home.SearchListBean
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.SearchResultViewModel
import com.brariro.hoo.weiget.empty.EmptyView
import unnamed.BaseVmFragment
import unnamed.Observer
import unnamed.OnItemClickListener
import unnamed.OnLoadMoreListener
import unnamed.QuickAdapter
import unnamed.SearchResultAdapter

class SearchResultFragment : BaseVmFragment<SearchResultViewModel>() {

    companion object {
        fun newInstance() = SearchResultFragment()
    }

    private lateinit var mAdapter: SearchResultAdapter

    private var searchBean: SearchHistoryBean? = null

    private var pageInfo: PageInfo = PageInfo()

    override fun loadData() {}

    override fun getLayoutId(): Int = R.layout.search_result_fragment

    override fun initViews(root: View) {
        mAdapter = SearchResultAdapter(R.layout.item_search_result)
        mAdapter.setAnimationEnable(true)
        val rv = getCachedView(R.id.search_result_rv) as RecyclerView
        rv.adapter = mAdapter

        setupLoadMore()
    }

    override fun setupListeners(root: View) {
        // With no "keyWord" argument, searchBean stays null and no search request is ever made.
        searchBean = arguments?.getParcelable("keyWord")
        viewModel.searchResult().observe(viewLifecycleOwner, object : Observer<BaseResult<List<SearchListBean>>> {
            override fun onChanged(result: BaseResult<List<SearchListBean>>) {
                if (result.isSuccess()) {
                    // An empty result only sets the empty view. The list is still replaced or
                    // appended below.
                    if (result.data.isEmpty()) {
                        showEmpty(true)
                    }
                    if (pageInfo.isFirstPage()) {
                        mAdapter.setList(result.data)
                    } else {
                        mAdapter.addData(result.data)
                    }
                    // The first page never ends load-more, even when short. A later page with
                    // fewer than 15 items marks the end of the results.
                    if (pageInfo.isFirstPage()) {
                        mAdapter.loadMoreModule().loadMoreComplete()
                    } else if (result.data.size < 15) {
                        mAdapter.loadMoreModule().loadMoreEnd()
                    } else {
                        mAdapter.loadMoreModule().loadMoreComplete()
                    }
                    // Must stay after both isFirstPage checks. Moving it earlier would make the
                    // first result append and be treated as a later page.
                    pageInfo.nextPage()
                } else {
                    showEmpty(false)
                }
                val swipe = getCachedView(R.id.search_result_swipe) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout
                swipe.isRefreshing = false
                // Runs after success and failure alike, so load-more is restored however the
                // refresh ends.
                mAdapter.loadMoreModule().enableLoadMore(true)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        searchBean?.let {
            mAdapter.setKeyword(it.searchName)
            // Runs on every resume and searches with whatever page pageInfo currently holds.
            viewModel.search(it, pageInfo)
        }
    }

    override fun initData() {
        val swipe = getCachedView(R.id.search_result_swipe) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout
        swipe.setColorSchemeColors(context?.resources?.getColor(R.color.color_swipe)!!)
        swipe.setOnRefreshListener(object : androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() = refresh()
        })
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: QuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Item clicks require login. Without it the watch screen is not opened.
                if (!LoginManager.getInstance().checkLogin(context!!)) return
                ActivityUtils.startWatchActivity(
                    context!!,
                    mAdapter.items()[position].videoId,
                    mAdapter.items()[position].tagId
                )
            }
        })
    }

    private fun refresh() {
        // Load-more is off while the page resets, so a scroll cannot request a page during a
        // refresh. It is turned back on when the next result arrives.
        mAdapter.loadMoreModule().enableLoadMore(false)
        pageInfo.reset()
        searchBean?.let { viewModel.search(it, pageInfo) }
    }

    private fun setupLoadMore() {
        mAdapter.loadMoreModule().setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                searchBean?.let { viewModel.search(it, pageInfo) }
            }
        })
        mAdapter.loadMoreModule().enableAutoLoadMore(true)
        mAdapter.loadMoreModule().enableLoadMoreIfNotFullPage(false)
    }

    private fun showEmpty(isEmpty: Boolean) {
        val view = if (isEmpty) {
            createEmptyViewWithIcon(
                getCachedView(R.id.search_result_rv) as RecyclerView,
                emptyClickListener = null,
                iconResId = R.mipmap.icon_common_empty_search,
                emptyText = "没有搜到内容"
            )
        } else {
            createEmptyViewWithIcon(
                getCachedView(R.id.search_result_rv) as RecyclerView,
                object : EmptyView.OnEmptyClickListener {
                    // Reload from the error view goes through refresh(), so it starts again from
                    // the first page.
                    override fun onReload() = refresh()
                },
                iconResId = R.mipmap.icon_common_empty_error,
                emptyText = getString(R.string.loading_error)
            )
        }
        mAdapter.setEmptyView(view)
    }
}
