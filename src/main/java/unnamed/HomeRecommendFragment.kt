/*
 * Shows a tag's recommended feed in a paged RecyclerView with pull-to-refresh, like, share and
 * web-page actions, and reports scroll offsets to an outside listener. refresh() resets pageInfo
 * and asks the view model for a page; the recommendLiveData observer turns each result into at
 * most four row objects (top video, popular, newest, boutique), replaces or appends them, then
 * advances pageInfo. Load-more requests reuse the same pageInfo, so each successful response must
 * advance it before the next request. Share results come back through shareInfo and open a bottom
 * popup. setupListeners and initData both use mAdapter, which initViews creates.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.model.ShareInfo
import com.brariro.hoo.model.home.FindAllContentBean
import com.brariro.hoo.model.home.Popular
import com.brariro.hoo.model.home.Topvideo
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.ShareUtils
import com.brariro.hoo.utils.Uiutils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.home.HomeRecommendViewModel
import com.brariro.hoo.weiget.empty.EmptyView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.umeng.analytics.MobclickAgent

class HomeRecommendFragment : BaseVmFragment<HomeRecommendViewModel>() {

    /**
     * Shared by refresh(), the load-more listener and the result observer; only a successful
     * response advances it.
     */
    private var pageInfo = PageInfo()
    private var tagId: Long = 0
    private var tagTitle = ""
    /**
     * Kept so updateLikeState can reach the top video row's data.
     */
    private var topvideoBinder: TopvideoBinder? = null
    /**
     * Kept so refresh() can hide its title.
     */
    private lateinit var boutiqueVideoBinder: BoutiqueItemBinder


    private lateinit var mAdapter: HomeRecommendAdapter


    override fun getLayoutId(): Int {
        return R.layout.home_recommend_fragment
    }

    override fun initViews(rootView: View) {
        // Both keys are written by newInstance; the `!!` throws if arguments or the title are
        // null.
        tagId = arguments?.getLong("id", 0)!!
        tagTitle = arguments?.getString("tagTitle")!!

        mAdapter = HomeRecommendAdapter()

        boutiqueVideoBinder = BoutiqueItemBinder()
        topvideoBinder = TopvideoBinder()

        // Each row class is tied to the binder that draws it: the observer adds objects of these
        // classes, and the adapter picks the binder by the object's class.
        mAdapter.addItemBinder(Topvideo::class.java, topvideoBinder!!, null)
        mAdapter.addItemBinder(PopularBinder::class.java, PopularItemBinder(), null)
        mAdapter.addItemBinder(NewestBinder::class.java, LatestVideoBinder(), null)
        mAdapter.addItemBinder(BoutiqueBinder::class.java, boutiqueVideoBinder, null)
        // Clicks on these views go to the child-click listener set in initData.
        mAdapter.addChildClickViewIds(R.id.home_like_img)
        mAdapter.addChildClickViewIds(R.id.home_red_packets)
        mAdapter.addChildClickViewIds(R.id.home_share_img)
        val rv = requireView().findViewById<RecyclerView>(R.id.home_recommend_rv)
        rv.adapter = mAdapter
        initLoadMore()
    }

    /**
     * Set from outside; gets the first visible position and an estimated scroll offset in pixels.
     */
    var mOnRecommendScrollListener: OnRecommendScrollListener? = null


    override fun setupListeners(rootView: View) {
        viewModel.recommendLiveData.observe(viewLifecycleOwner, Observer<BaseResult<FindAllContentBean>> {
            val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.home_recommend_swipe)
            // Runs for success and failure alike, stopping the spinner and re-enabling the
            // load-more that refresh() turned off.
            swipeRefreshLayout.isRefreshing = false
            mAdapter.loadMoreModule.isEnableLoadMore = true
            if (it.isSuccess) {
                var mList = ArrayList<Any>()
                it?.let { data ->
                    if (data.data.topvideo != null) {
                        mList.add(data.data.topvideo!!)
                    }
                    if (!data.data.popularList.isEmpty()) {
                        mList.add(PopularBinder(tagId, data.data.popularList as MutableList<Popular>))
                    }
                    if (!data.data.newesetList.isEmpty()) {
                        mList.add(NewestBinder(tagId, data.data.newesetList as MutableList<Popular>))
                    }
                    if (!data.data.boutiqueList.isEmpty()) {
                        mList.add(BoutiqueBinder(tagTitle, data.data.boutiqueList as MutableList<Popular>))
                    }

                }
                // The code still goes on to set or append the empty list and advance the page
                // after showing the empty view.
                if (mList.isEmpty()) {
                    showEmptyView(true)
                }
                // After reset() the page is first, so its rows replace the list; later pages are
                // appended.
                if (pageInfo.isFirstPage) {
                    mAdapter.setList(mList)
                } else {
                    mAdapter.addData(mList)
                }
                // A later page with fewer than 15 boutique items takes the loadMoreEnd() branch; the first
                // page always takes loadMoreComplete(), however few items it has.
                if (!pageInfo.isFirstPage && it.data.boutiqueList.size < 15) {
                    mAdapter.loadMoreModule.loadMoreEnd()
                } else {
                    mAdapter.loadMoreModule.loadMoreComplete()
                }
                // Moves to the next page so the following load-more asks for new data.
                pageInfo.nextPage()
            } else {
                // On failure pageInfo is not advanced, so a later load-more asks for the same page
                // again.
                showEmptyView(false)
            }
        })
        // Called after the observer is registered so the first result is received.
        refresh()
        viewModel.shareInfo.observe(viewLifecycleOwner, Observer<BaseResult<ShareInfo>> {
            if (it.isSuccess) {
                viewModel.showBottomSharePop(
                    requireContext(), object : BottomSharePopup.ShareListener {
                        override fun onFriends() {
                            ShareUtils.shareUrl(context!!, it.data, 0)
                        }

                        override fun onCircle() {
                            ShareUtils.shareUrl(context!!, it.data, 1)
                        }

                        override fun onRebroadcast() {

                        }

                        override fun onCancel() {
                            // Closing the popup without sharing reports the content id and its
                            // isFirst flag to the view model.
                            viewModel.cancelShare(it.data.id, it.data.isFirst)
                        }


                    }, it.data.appShareText
                )
            } else {
                // Failures hand the code and message to ErrorHandler; no popup opens.
                ErrorHandler.handleError(requireContext(), it.code, it.msg)
            }
        })
    }

    override fun initData() {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.home_recommend_swipe)
        swipeRefreshLayout.setColorSchemeColors(
            context!!.resources.getColor(R.color.color_swipe)
        )
        swipeRefreshLayout.setOnRefreshListener {
            refresh()
        }

        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // When checkLogin returns false, the click is dropped.
                if (!LoginManager.getInstance().checkLogin(context!!)) {
                    return
                }
                // The clicked row is read as a Topvideo; its videoId is the content id for all
                // three actions.
                val topvideo = mAdapter.getItem(position) as Topvideo
                val contentId = topvideo.videoId
                when (view.id) {
                    R.id.home_like_img -> {
                        // Asks for the opposite of the button's selected state; observers already
                        // on the returned LiveData for this owner are removed first, and the
                        // result sets both the view's state and the model's isflag.
                        viewModel.updateLikeStatus(contentId, !view.isSelected).apply { removeObservers(viewLifecycleOwner) }.observe(
                            viewLifecycleOwner,
                            Observer<Boolean> {
                                view.isSelected = it; topvideo.isflag = it
                            })
                    }

                    R.id.home_share_img -> {
                        viewModel.getShareInfo(contentId)
                    }

                    R.id.home_red_packets -> {
                        MobclickAgent.onEvent(this@HomeRecommendFragment.context, "Personal-homepage")
                        // Opens a web page built from the web base URL plus the videoId query,
                        // titled with the beneficiary nickname.
                        ActivityUtils.startCommonWebActivity(
                            context!!,
                            ApiConfig.getWebBaseUrl() + "particulars?videoId=" + contentId,
                            topvideo.beneFiciaryNickName.toString()
                        )
                    }


                }
            }

        })
        val rv = requireView().findViewById<RecyclerView>(R.id.home_recommend_rv)
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The offset assumes rows above are as tall as the first visible one: position 2,
                // height 300, top -50 gives 2*300+50 = 650.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                val firstVisibleChildView = layoutManager.findViewByPosition(firstVisibleItemPosition)
                // With no visible child there is no height, so nothing is reported.
                val itemHeight = firstVisibleChildView?.height ?: return
                mOnRecommendScrollListener?.onScrolled(firstVisibleItemPosition, (firstVisibleItemPosition * itemHeight - firstVisibleChildView.top))
            }
        })
    }
    /**
     * True unless the first visible position is below 1 and the estimated offset is at most 400dp;
     * with position 0, top -500px and 400dp = 1000px, the offset 500 gives false, while position 1
     * or more is always true.
     */
    fun isScrolledPastThreshold(): Boolean {
        val rv = view?.findViewById<RecyclerView>(R.id.home_recommend_rv) ?: return false
        val layoutManager = view?.findViewById<RecyclerView>(R.id.home_recommend_rv)?.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val firstVisibleChildView = layoutManager.findViewByPosition(firstVisibleItemPosition)
        // With no rows yet (position -1) nothing has scrolled.
        val itemHeight = firstVisibleChildView?.height ?: return false
        return (!(firstVisibleItemPosition < 1 && (firstVisibleItemPosition * itemHeight - firstVisibleChildView.top) <= Uiutils.dp2px(
            requireContext(),
            400f
        )))
    }
    /**
     * Returns -1 when there are no rows; requireView() throws if the view is not created.
     */
    fun  getFirstVisiblePosition(): Int {
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.home_recommend_rv).layoutManager as LinearLayoutManager
        return layoutManager.findFirstVisibleItemPosition()
    }
    override fun onFirstStart() {

    }
    /**
     * Load-more is turned off while refreshing so it cannot fire with a reset page; the result
     * observer turns it back on.
     */
    fun refresh() {
        boutiqueVideoBinder.setTitleShown(false)
        mAdapter.loadMoreModule.isEnableLoadMore = false
        pageInfo.reset()
        viewModel.loadRecommend(pageInfo, tagId)
    }
    private fun initLoadMore() {
        // Load-more continues from the current pageInfo without resetting it.
        mAdapter.loadMoreModule.setOnLoadMoreListener({
            viewModel.loadRecommend(pageInfo, tagId)
        })
        mAdapter.loadMoreModule.isAutoLoadMore = true
        // Auto load fires near the end of the list but not when the rows do not fill the screen.
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }

    /**
     * true gives a plain empty view, false an error view whose reload calls refresh().
     */
    private fun showEmptyView(isEmpty: Boolean) {
        val emptyView = if (isEmpty) {
            val rv = requireView().findViewById<RecyclerView>(R.id.home_recommend_rv)
            createEmptyView(rv, null)
        } else {
            val rv = requireView().findViewById<RecyclerView>(R.id.home_recommend_rv)
            createEmptyViewWithIcon(
                rv,
                object : EmptyView.OnEmptyClickListener {
                    override fun onReload() {
                        refresh()
                    }
                },
                R.mipmap.icon_common_empty_error,
                getString(R.string.loading_error)
            )
        }
        // The black background is only set while the fragment has a context.
        context?.resources?.getColor(R.color.black)?.let { emptyView.setBackgroundColor(it) }

        mAdapter.setEmptyView(emptyView)
    }


    /**
     * The top video is always the first row when present, so its flag is changed and row 0
     * redrawn; the method returns quietly when the binder has no Topvideo.
     */
    fun updateLikeState(isLike: Boolean) {
        (topvideoBinder?.data?.getOrNull(0) as? Topvideo ?: return).isflag = isLike
        mAdapter.notifyItemChanged(0)
    }

    interface OnRecommendScrollListener {
        fun onScrolled(position: Int, y: Int)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the tag id and title under the keys initViews reads.
         */
        fun newInstance(tagId: Long, tagTitle: String): HomeRecommendFragment {
            val homeRecommendFragment = HomeRecommendFragment()
            val bundle = Bundle()
            bundle.putLong("id", tagId)
            bundle.putString("tagTitle", tagTitle)
            homeRecommendFragment.arguments = bundle
            return homeRecommendFragment
        }
    }
}
