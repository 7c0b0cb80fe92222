/*
 * Shows a paged, pull-to-refresh list of account entries for one receipt type. newInstance stores
 * the type in the arguments. initViews reads it and wires the adapter and its load-more listener.
 * setupListeners observes the view model's results and sends the first request, and initData hooks
 * up swipe refresh and item clicks. Refresh, load more and the observer all share one PageInfo:
 * requests send it as it stands, and the observer advances it after each successful page.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.model.AccountDetailsBean
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.viewmodel.mine.AccountDetailsViewModel
import com.brariro.hoo.weiget.empty.EmptyView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener

class AccountDetailsFragment : BaseVmFragment<AccountDetailsViewModel>() {

    /**
     * Current page cursor: refresh resets it and the observer advances it after each successful
     * result.
     */
    private var pageInfo = PageInfo()
    private var type: Int? = 0
    private lateinit var mAdapter: AccountDetailsAdapter

    companion object Factory {
        fun newInstance(type: Int): AccountDetailsFragment {
            return AccountDetailsFragment().apply {
                arguments = Bundle().apply { putInt("receiptType", type) }
            }
        }
    }

    override fun onFirstStart() {

    }

    override fun getLayoutId(): Int {
        return R.layout.account_details_fragment
    }

    override fun initViews(root: View) {
        // Reads the key written by newInstance; type stays null if the fragment has no arguments.
        type = arguments?.getInt("receiptType")
        mAdapter = AccountDetailsAdapter(R.layout.item_account_details)
        val rv = requireView().findViewById<RecyclerView>(R.id.account_details_rv)
        rv.adapter = mAdapter
        setupAdapter()
    }

    override fun setupListeners(root: View) { with(viewModel) {
        accountDetailsLiveData.observe(viewLifecycleOwner, Observer<BaseResult<List<AccountDetailsBean>>> {
            //隐藏刷新标识 并取消限制 只留空数据点击
            requireView().findViewById<SwipeRefreshLayout>(R.id.account_details_swipe).isRefreshing = false
            // Refresh switches load more off, so every result turns it back on.
            mAdapter.loadMoreModule.isEnableLoadMore = true


            val rv = requireView().findViewById<RecyclerView>(R.id.account_details_rv)
            // The empty view depends on success, and its reload action runs the same refresh as a
            // swipe.
            val emptyOrErrorView = createEmptyOrErrorView(rv, it.isSuccess, object : EmptyView.OnEmptyClickListener {
                override fun onReload() {
                    refresh()
                }
            })

            mAdapter.setEmptyView(emptyOrErrorView)
            if (!it.isSuccess) return@Observer


            // After a refresh the page is first, so the list is replaced; later pages are
            // appended.
            if (pageInfo.isFirstPage) {
                mAdapter.setList(it.data)
            } else {
                mAdapter.addData(it.data)
            }


            // A page shorter than 15 items is taken as the last: 12 items end loading, while 15
            // leave more to fetch.
            if (it.data.size < 15) {
                //加载更多结束
                mAdapter.loadMoreModule.loadMoreEnd()
            } else {
                //加载更多完成
                mAdapter.loadMoreModule.loadMoreComplete()
            }
            // Advances only on success, so a failed load is asked for again.
            pageInfo.nextPage()

        })
        // The first request goes out only after the observer is registered, using the page cursor
        // at its start.
        loadAccountDetails(type!!,pageInfo)


    } }

    override fun initData() {
        //设置刷新监听 颜色
        requireView().findViewById<SwipeRefreshLayout>(R.id.account_details_swipe).setColorSchemeColors(resources.getColor(R.color.color_swipe))
        requireView().findViewById<SwipeRefreshLayout>(R.id.account_details_swipe).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refresh()
            }
        })
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                // Opens the second-level details for the tapped entry's id.
                ActivityUtils.startAccountSecondDetailsActivity(requireContext(), mAdapter.getItem(position).id)
            }
        })
    }

    /**
     * 刷新
     */
    private fun refresh() {
        mAdapter.loadMoreModule.isEnableLoadMore = false //refresh的时候不允许loadMore
        // Resetting makes the observer treat the next result as the first page and replace the
        // list.
        pageInfo.reset()
        viewModel.loadAccountDetails(type!!, pageInfo)
    }

    private fun setupAdapter() {
        mAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                viewModel.loadAccountDetails(type!!, pageInfo)
            }
        })
        //是否可以预加载
        mAdapter.loadMoreModule.isAutoLoadMore = true
        // A first page that does not fill the screen does not trigger load more by itself.
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
