/*
 * Shows paged search results for a search entry passed in the arguments, with the view model's
 * result LiveData feeding one list adapter. A single PageInfo is passed to every searchResults
 * call and advanced after each successful result. Its first-page state decides whether data
 * replaces or extends the list. Pull-to-refresh and the error view's reload both reset it through
 * refresh, while the adapter's load-more module asks for following pages. mAdapter is created in
 * initViews and used by every later callback, so that callback must run first.
 */
package com.brariro.hoo.ui.fragment.search

import android.view.View
import androidx.lifecycle.Observer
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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import unnamed.BaseVmFragment
import unnamed.SearchResultAdapter

class SearchResultFragment : BaseVmFragment<SearchResultViewModel>() {

    companion object {
        fun newInstance() = SearchResultFragment()
    }

    private lateinit var mAdapter: SearchResultAdapter

    /**
     * Stays null when the arguments lack the entry, and then no search is ever sent, since every
     * caller goes through a null-safe let.
     */
    private var searchBean: SearchHistoryBean? = null

    /**
     * Shared between the first search, load-more and refresh, and mutated in place by the observer
     * and reset.
     */
    private var pageInfo: PageInfo = PageInfo()

    override fun onFirstStart() {}

    override fun getLayoutId(): Int = R.layout.search_result_fragment

    override fun initViews(root: View) {
        mAdapter = SearchResultAdapter(R.layout.item_search_result)
        mAdapter.animationEnable = true
        val rv = getCachedView(R.id.search_result_rv) as RecyclerView
        rv.adapter = mAdapter

        setupLoadMore()
    }

    override fun setupListeners(root: View) {
        searchBean = arguments?.getParcelable("keyWord")
        viewModel.result.observe(viewLifecycleOwner, object : Observer<BaseResult<List<SearchListBean>>> {
            override fun onChanged(result: BaseResult<List<SearchListBean>>) {
                if (result.isSuccess) {
                    // An empty page only installs the empty view; the code still goes on to set or
                    // append the empty list and advance the page.
                    if (result.data.isEmpty()) {
                        showEmpty(true)
                    }
                    if (pageInfo.isFirstPage) {
                        mAdapter.setList(result.data)
                    } else {
                        mAdapter.addData(result.data)
                    }
                    // A first page always completes normally whatever its size, while a later page
                    // shorter than 15 items ends paging: for example, 10 items on page two
                    // triggers loadMoreEnd.
                    if (pageInfo.isFirstPage) {
                        mAdapter.loadMoreModule.loadMoreComplete()
                    } else if (result.data.size < 15) {
                        mAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                    // Advancing after each success means the next load-more or resume request uses
                    // the following page.
                    pageInfo.nextPage()
                } else {
                    // Failure shows the error view, whose reload runs refresh, and marks the
                    // pending load-more as failed.
                    showEmpty(false)
                    mAdapter.loadMoreModule.loadMoreFail()
                }
                val swipe = getCachedView(R.id.search_result_swipe) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout
                swipe.isRefreshing = false
                // Re-enables the load-more that refresh switched off, after both success and
                // failure.
                mAdapter.loadMoreModule.isEnableLoadMore = true
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Searches only until the first page has arrived, so a later resume adds no page.
        if (pageInfo.isFirstPage) searchBean?.let {
            mAdapter.setKeyword(it.searchName)
            viewModel.searchResults(it, pageInfo)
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
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Taps are ignored unless the login check passes.
                if (!LoginManager.getInstance().checkLogin(context!!)) return
                ActivityUtils.startWatchActivity(
                    context!!,
                    mAdapter.data[position].videoId,
                    mAdapter.data[position].tagId
                )
            }
        })
    }

    private fun refresh() {
        // Load-more stays off until the observer handles the refreshed result, so paging cannot
        // request pages while the first page reloads.
        mAdapter.loadMoreModule.isEnableLoadMore = false
        pageInfo.reset()
        searchBean?.let { viewModel.searchResults(it, pageInfo) }
    }

    private fun setupLoadMore() {
        mAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                searchBean?.let { viewModel.searchResults(it, pageInfo) }
            }
        })
        mAdapter.loadMoreModule.isAutoLoadMore = true
        // With this off, a first page that doesn't fill the screen won't trigger further loading
        // by itself.
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }

    /**
     * When true, shows the no-results view with no click action; when false, shows the error view
     * whose reload calls refresh.
     */
    private fun showEmpty(isEmpty: Boolean) {
        val view = if (isEmpty) {
            createEmptyViewWithIcon(
                getCachedView(R.id.search_result_rv) as RecyclerView,
                onEmptyClickListener = null,
                emptyResId = R.mipmap.icon_common_empty_search,
                emptyString = "没有搜到内容"
            )
        } else {
            createEmptyViewWithIcon(
                getCachedView(R.id.search_result_rv) as RecyclerView,
                object : EmptyView.OnEmptyClickListener {
                    override fun onReload() = refresh()
                },
                emptyResId = R.mipmap.icon_common_empty_error,
                emptyString = getString(R.string.loading_error)
            )
        }
        mAdapter.setEmptyView(view)
    }
}
