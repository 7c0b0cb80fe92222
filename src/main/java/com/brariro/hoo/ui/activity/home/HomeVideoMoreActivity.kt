/*
 * Shows a paged list of videos for the tag id and video type passed in the launching intent, with
 * pull-to-refresh and automatic load-more. Refreshes from onResume, the swipe gesture or the retry
 * view all go through refreshData, which resets the shared PageInfo before asking the view model.
 * Load-more requests reuse that same PageInfo. Each result on pageLiveData re-enables load-more,
 * replaces or appends the list, and sets the empty view. A tapped item opens the watch screen only
 * when the login check passes.
 */
package com.brariro.hoo.ui.activity.home

import android.view.View

import com.brariro.hoo.R
import com.brariro.hoo.model.PageInfo
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.home.HomeVideoMoreViewModel
import com.brariro.hoo.weiget.empty.EmptyView

import kotlinx.android.synthetic.main.activity_home_video_more.*

import unnamed.HomeVideoMoreAdapter

class HomeVideoMoreActivity : BaseCompatActivity<HomeVideoMoreViewModel>(){

    private lateinit var mTitle:String
    private lateinit var mAdapter:HomeVideoMoreAdapter
    private var tagId = 0L
    private lateinit var mVideoType:String
    /**
     * Shared by refresh and load-more requests; the observer reads isFirstPage from it to decide
     * between replacing and appending.
     */
    private var pageInfo = PageInfo()
    private lateinit var emptyView: View
    override fun initView() {
        mTitle = intent.getStringExtra("title")
        // Falls back to 0 when the intent carries no tagId.
        tagId = intent.getLongExtra("tagId",0)
        mVideoType = intent.getStringExtra("video_type")

        mTitleBar.setTitleText(mTitle)
        mAdapter = HomeVideoMoreAdapter(R.layout.item_home_video_more)
        home_video_more_rv.adapter = mAdapter
        initLoadMore()
    }

    override fun initListener() {

        home_video_more_swipe.setColorSchemeColors(resources.getColor(R.color.color_swipe))
        home_video_more_swipe.setOnRefreshListener {
            refreshData()
        }

        // When checkLogin returns false the tap does nothing further.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (!LoginManager.getInstance().checkLogin(this)){
                return@setOnItemClickListener
            }
            ActivityUtils.startWatchActivity(this, mAdapter.data[position].videoId, mAdapter.data[position].tagId)
        }
    }

    override fun initData() {
        viewModel.pageLiveData.observe(this) {

            home_video_more_swipe.isRefreshing = false
            // refreshData turns load-more off before its request, so a load-more cannot run
            // against the just-reset page; it is turned back on only once a response arrives.
            mAdapter.loadMoreModule.isEnableLoadMore = true
            initEmptyView(it.isSuccess)
            if (pageInfo.isFirstPage){
                mAdapter.setList(it.data)
            }else{
                // orEmpty lets a null data list append nothing instead of failing.
                mAdapter.addData(it.data.orEmpty())
            }

            // A failed response takes the first branch; a successful one shorter than 15 items,
            // such as 14, the second; 15 or more the third.
            if (!it.isSuccess){
                mAdapter.loadMoreModule.loadMoreFail()
            }else if (it.data.orEmpty().size < 15){
                mAdapter.loadMoreModule.loadMoreEnd()
            }else{
                mAdapter.loadMoreModule.loadMoreComplete()
            }
            // Advanced after every successful response, so the next load-more request asks for the
            // following page until refreshData resets it; after a failure it asks for the same page.
            if (it.isSuccess) pageInfo.nextPage()

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the list always restarts from the first page.
        refreshData()
    }

    override fun initLayoutId(): Int = R.layout.activity_home_video_more

    private fun refreshData(){
        mAdapter.loadMoreModule.isEnableLoadMore = false
        pageInfo.reset()
        viewModel.loadVideos(pageInfo,tagId,mVideoType)
    }

    private fun initLoadMore(){
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            viewModel.loadVideos(pageInfo,tagId,mVideoType)
        }
        // Requests the next page automatically when the list is scrolled to its end.
        mAdapter.loadMoreModule.isAutoLoadMore = true
        // A first page too short to fill the screen does not trigger a load-more by itself.
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }

    // A successful load shows the plain empty view; a failed one shows a retry view.
    private fun initEmptyView(isSuccess:Boolean){
        if (isSuccess){
            // Type "2" gets its own icon and text; every other type uses the default empty view.
            if (mVideoType == "2"){
                emptyView = getEmptyView(home_video_more_rv,null, R.mipmap.icon_common_empty_like_video,"暂无喜欢的视频")
            }else{
                emptyView = getEmptyView(home_video_more_rv,null)
            }
            mAdapter.setEmptyView(emptyView)
        }else{
            mAdapter.setEmptyView(getEmptyView(home_video_more_rv,object :EmptyView.OnEmptyClickListener{
                override fun onReload() {
                    // Retrying restarts from the first page rather than repeating the failed page.
                    refreshData()
                }
            },R.mipmap.icon_common_empty_error,getString(R.string.loading_error)))
        }
    }


}
