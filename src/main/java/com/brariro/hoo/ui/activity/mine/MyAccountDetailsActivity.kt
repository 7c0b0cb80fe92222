/*
 * Account details screen with two tabs, "全部" and "待结算", each backed by its own
 * AccountDetailsFragment created with arguments 1 and 0. The fragments list is built in the same
 * order as tabTitles, so tab i always matches page i. setupTabs builds a CommonNavigator whose
 * MagicIndicatorAdapter gets the pager, the titles and a width of 111dp converted to pixels.
 * ViewPagerHelper then keeps the indicator in step with the pager.
 */
package com.brariro.hoo.ui.activity.mine

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.Uiutils
import com.brariro.hoo.viewmodel.mine.AccountDetailsViewModel
import kotlinx.android.synthetic.main.activity_my_account_deatils.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import unnamed.AccountDetailsFragment
import unnamed.FragmentListPagerAdapter
import unnamed.MagicIndicatorAdapter

class MyAccountDetailsActivity : BaseCompatActivity<AccountDetailsViewModel>() {
    /**
     * 分页标题列表
     */
    private val tabTitles: MutableList<String> = arrayListOf("全部", "待结算")

    /**
     * 列表
     */
    private var fragments = mutableListOf<Fragment>()

    /**
     * 分页适配器
     */
    private var pagerAdapter: FragmentListPagerAdapter? = null

    /**
     * 分页顶部指示器适配器
     */
    private lateinit var titleAdapter: MagicIndicatorAdapter

    /**
     * 全部
     */
    private var allFragment: AccountDetailsFragment? = null

    /**
     * 待结算
     */
    private var unsettledFragment: AccountDetailsFragment? = null

    override fun initView() {
        mTitleBar.setTitleText(getString(R.string.account_details))
        allFragment = AccountDetailsFragment.newInstance(1)
        unsettledFragment = AccountDetailsFragment.newInstance(0)

        // "All" comes first at index 0 and "unsettled" second, matching tabTitles.
        fragments.add(allFragment!!)
        fragments.add(unsettledFragment!!)

        setupTabs(my_account_vp, tabTitles)

        pagerAdapter = FragmentListPagerAdapter(supportFragmentManager, fragments)
        // With a limit of 2, both pages stay alive, so switching tabs does not recreate either
        // fragment.
        my_account_vp.offscreenPageLimit = fragments.size
        my_account_vp.adapter = pagerAdapter
        // The screen always opens on the first tab.
        my_account_vp.currentItem = 0
    }

    override fun initListener() = Unit

    override fun initData() = Unit
    /**
     * 初始化布局ID
     * @return Int
     */
    override fun initLayoutId(): Int = R.layout.activity_my_account_deatils
    /**
     * 设置分页以及分页指示器
     * @param viewPager ViewPager
     * @param list MutableList<String>
     */
    private fun setupTabs(viewPager: ViewPager, list: MutableList<String>) {
        val commonNavigator = CommonNavigator(this)
        // Adjust mode makes the tab titles share the indicator's width instead of scrolling.
        commonNavigator.setAdjustMode(true)
        // The 111dp value is converted to pixels for the current screen density before it reaches
        // the adapter.
        this.titleAdapter = MagicIndicatorAdapter(viewPager, list, Uiutils.dp2px(this, 111.0f))
        commonNavigator.adapter = titleAdapter
        this.my_account_tab?.navigator = commonNavigator
        // Binding forwards the pager's scroll and selection changes to the indicator, so swipes
        // move the highlighted tab.
        ViewPagerHelper.bind(this.my_account_tab, viewPager)
    }
}
