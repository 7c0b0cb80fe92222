/*
 * Asks HomeViewModel for the tab list when data loads, then builds one HomeRecommendFragment per
 * tab in a ViewPager and a MagicIndicator title bar tied to it. Failed answers go to ErrorHandler
 * with the server's code and message. refresh and updateLikeState go to whichever page the adapter
 * reports as current, so they act on pages only after tabs have been bound.
 */
package com.brariro.hoo.ui.fragment.home

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.brariro.hoo.R
import com.brariro.hoo.model.home.TabListBean
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.viewmodel.home.HomeViewModel
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import unnamed.BaseVmFragment
import unnamed.ErrorHandler
import unnamed.FragmentListPagerAdapter
import unnamed.HomeNavAdapter
import unnamed.HomeRecommendFragment

/**
 * 主页面-首页: the video tabs from the server, one recommend list per tab, and the search entry.
 */
class HomeFragment : BaseVmFragment<HomeViewModel>() {

    /**
     * Handed to the adapter, then cleared and refilled on every tab answer.
     */
    private val fragments = ArrayList<Fragment>()
    private var pagerAdapter: FragmentListPagerAdapter? = null

    override fun getLayoutId(): Int = R.layout.home_fragment

    override fun initViews(rootView: View) {
        rootView.findViewById<View>(R.id.home_search_layout).setOnClickListener {
            ActivityUtils.startSearchHomeActivity(requireContext())
        }
    }

    override fun setupListeners(rootView: View) {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // requireView in bindTabs finds a live view.
        viewModel.tabLiveData.observe(viewLifecycleOwner, Observer {
            if (it.isSuccess) {
                bindTabs(it.data)
            } else {
                ErrorHandler.handleError(requireContext(), it.code, it.msg)
            }
        })
    }

    override fun initData() {
        viewModel.loadTabs()
    }

    override fun onFirstStart() {
    }

    private fun bindTabs(tabs: List<TabListBean>) {
        val viewPager = requireView().findViewById<ViewPager>(R.id.home_vp)
        // Cleared first so a second tab answer, e.g. after refresh reloads the tabs, does not
        // append duplicate pages.
        fragments.clear()
        for (tab in tabs) {
            fragments.add(HomeRecommendFragment.newInstance(tab.tagId, tab.tagName))
        }
        // A new adapter each time, on childFragmentManager so the pages belong to this fragment.
        pagerAdapter = FragmentListPagerAdapter(childFragmentManager, fragments)
        viewPager.adapter = pagerAdapter

        val commonNavigator = CommonNavigator(requireContext())
        commonNavigator.adapter = HomeNavAdapter(viewPager, tabs.map { it.tagName }.toMutableList())
        val magicIndicator = requireView().findViewById<MagicIndicator>(R.id.home_tab)
        magicIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    private fun currentPage(): HomeRecommendFragment? {
        return pagerAdapter?.getCurrentFragment() as? HomeRecommendFragment
    }

    /**
     * Reloads the tab on screen; before any tab has loaded, loads the tabs again.
     */
    fun refresh() {
        // With no current page, e.g. after the tab request failed, the whole tab list is requested
        // again.
        currentPage()?.refresh() ?: viewModel.loadTabs()
    }

    /**
     * The like state of the top video on screen changed elsewhere (the watch screen).
     */
    fun updateLikeState(isLike: Boolean) {
        currentPage()?.updateLikeState(isLike)
    }
}
