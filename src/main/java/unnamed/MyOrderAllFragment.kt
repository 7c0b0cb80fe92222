/*
 * Shows one list of orders filtered by a pay status, with pull-to-refresh and paged load-more.
 * initViews creates the lateinit adapter, so it must run before initData and setupListeners. Both
 * refresh and load-more call the view model's loadOrders with the shared PageInfo, and results are
 * handled in the totalList observer. That observer replaces the list on the first page and appends
 * on later ones, then advances the page. Row taps open order details, the cancel button confirms
 * in a dialog first, and the pay button opens payment for the order's first item.
 */
package unnamed

import android.os.Bundle
import android.view.View
import com.brariro.hoo.R
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.ui.activity.mine.MyOrderActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.DialogUtils
import com.brariro.hoo.viewmodel.order.MyOrderAllViewModel
import com.brariro.hoo.weiget.empty.EmptyView
import kotlinx.android.synthetic.main.my_order_all_fragment.*

class MyOrderAllFragment : BaseVmFragment<MyOrderAllViewModel>() {

    // Sent with every loadOrders call and to the details screen.
    private var payStatus: Int = 0
    private lateinit var mAdapter: ItemOrderAdapter
    // Shared paging cursor. refresh resets it, loadOrders reads it, and the observer advances it
    // after each successful page. Its isFirstPage decides between replacing the list and appending
    // to it.
    private var pageInfo = PageInfo()

    companion object {
        // Stores type under "payStatus". initViews reads it back with !!, so a fragment created
        // without these arguments throws there.
        fun newInstance(type: Int): MyOrderAllFragment {
            val fragment = MyOrderAllFragment()
            val bundle = Bundle()
            bundle.putInt("payStatus", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.my_order_all_fragment

    override fun initViews(root: View) {
        payStatus = arguments?.getInt("payStatus")!!
        mAdapter = ItemOrderAdapter(R.layout.item_myorder_all)
        // Both buttons must be registered as child click views, or the child click listener set in
        // initData never fires for them.
        mAdapter.addChildClickViewIds(R.id.item_order_all_cancel_pay_tv)
        mAdapter.addChildClickViewIds(R.id.item_order_all_pay_tv)
        my_order_all_rv.adapter = mAdapter
        initLoadMore()
    }

    override fun initData() {
        my_order_all_swipe.setColorSchemeColors(resources.getColor(R.color.color_swipe))
        my_order_all_swipe.setOnRefreshListener { refresh() }
        // position indexes mAdapter.data, and orderId is converted to Long for the details screen.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            ActivityUtils.startOrderDetailsActivity(requireContext(), payStatus, (mAdapter.data[position].orderId.toLong()))
        }
        mAdapter.setOnItemChildClickListener() { adapter, view, position ->
            when (view.id) {
                R.id.item_order_all_cancel_pay_tv -> {
                    DialogUtils.showCommonDialog(context!!, getString(R.string.question_cancel_order), getString(R.string.cancel), getString(R.string.confirm),
                        object : CommonDialog.Listener {
                            override fun onCancel(dialog: CommonDialog) {
                                dialog.dismiss()
                            }

                            override fun onConfirm(dialog: CommonDialog) {
                                // The result is observed on viewLifecycleOwner. On success the
                                // context is cast to MyOrderActivity, so the fragment must be
                                // hosted there. The dialog closes right after subscribing, without
                                // waiting for the result.
                                viewModel.cancelOrder("${mAdapter.data[position].orderId}").observe(viewLifecycleOwner, { baseResult ->
                                    if (baseResult.isSuccess()) {
                                        (context as MyOrderActivity).refreshFragments()
                                    } else {
                                        ErrorHandler.handleError(context!!, baseResult.code, baseResult.msg)
                                    }
                                })
                                dialog.dismiss()
                            }
                        })
                }
                R.id.item_order_all_pay_tv -> {
                    // Reads the first element of list, so an order with an empty list throws here.
                    // Payment opens only when that element's recordId is non-null.
                    var recordId: Long? = mAdapter.data[position].list[0].recordId
                    if (recordId != null) {
                        // The fifth argument is the remaining time in seconds, from expireTime in
                        // milliseconds. For example, an order expiring 90,500 ms from now gives
                        // 90, and an expired order gives zero or less.
                        ActivityUtils.startPayActivity(
                            context!!,
                            mAdapter.data[position].orderMoney,
                            mAdapter.data[position].type,
                            recordId,
                            (mAdapter.data[position].expireTime - System.currentTimeMillis()) / 1000,
                            mAdapter.data[position].orderNum,
                            mAdapter.data[position].list[0].areaFullName.toString()
                        )
                    }
                }
            }
        }
    }

    override fun onFirstStart() {
    }

    override fun setupListeners(root: View) {
        viewModel.totalList.observe(viewLifecycleOwner, {
            if (it.isSuccess()) {
                // An empty page sets the empty view and still continues, so on the first page
                // setList also clears the old rows.
                if (it.data.isEmpty()) {
                    mAdapter.setEmptyView(createEmptyOrErrorView(my_order_all_rv, true, null))
                }
                if (pageInfo.isFirstPage) {
                    mAdapter.setList(it.data)
                } else {
                    mAdapter.addData(it.data)
                }
                // A page of fewer than 15 items ends load-more. A page of 15 or more completes it
                // so the next page can load.
                if (it.data.size < 15) {
                    mAdapter.loadMoreModule.loadMoreEnd()
                } else {
                    mAdapter.loadMoreModule.loadMoreComplete()
                }
                // The page advances only on success, so a failed load-more asks for the same page
                // again.
                pageInfo.nextPage()
            } else {
                // The reload button on the error view calls refresh, which restarts from the first
                // page.
                mAdapter.setEmptyView(createEmptyOrErrorView(my_order_all_rv, false, object : EmptyView.OnEmptyClickListener {
                    override fun onReload() {
                        refresh()
                    }
                }))
            }
            my_order_all_swipe.isRefreshing = false
            mAdapter.loadMoreModule.isEnableLoadMore = true
        })
        refresh()
    }


    private fun initLoadMore(){
        // Auto-load fires as the list nears its end. With isEnableLoadMoreIfNotFullPage false, a
        // page that does not fill the screen triggers no further load.
        mAdapter.loadMoreModule.setOnLoadMoreListener { viewModel.loadOrders(payStatus, pageInfo) }
        mAdapter.loadMoreModule.isAutoLoadMore = true
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }

     // Also called by swipe-to-refresh and by the error view's reload button.
     fun refresh() {
        // Paired with isEnableLoadMore = true in the totalList observer, which runs after every result, success or
        // failure.
        mAdapter.loadMoreModule.isEnableLoadMore = false
        pageInfo.reset()
         viewModel.loadOrders(payStatus, pageInfo)
    }



}
