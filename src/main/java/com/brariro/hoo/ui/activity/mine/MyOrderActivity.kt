/*
 * Order screen whose tab titles come from the view model's orderTabs LiveData. For each emitted
 * list, one MyOrderAllFragment per title is created with its index, the indicator is built, and
 * the pager is set up to open at the tab index passed in the intent. The activity registers with
 * EventBus in initView and unregisters in onDestroy. While registered, a "notify_order" event on
 * the main thread makes every fragment refresh.
 */
package com.brariro.hoo.ui.activity.mine

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.viewmodel.MyOrderViewModel
import kotlinx.android.synthetic.main.activity_my_order.*
import androidx.lifecycle.Observer
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.FragmentListPagerAdapter
import unnamed.MagicIndicatorAdapter
import unnamed.MessageEvent
import unnamed.MyOrderAllFragment

class MyOrderActivity : BaseCompatActivity<MyOrderViewModel>() {
    
    /**
     * 分页适配器
     */
    private var pagerAdapter: FragmentListPagerAdapter? = null
    /**
     * Holds only MyOrderAllFragment instances, which refreshFragments relies on when it casts each
     * entry.
     */
    private var fragments : ArrayList<Fragment> = ArrayList()
    private lateinit var titleAdapter: MagicIndicatorAdapter

    /**
     * 默认显示的tab角标
     */
    private var startIndex: Int = 0

    override fun initView() {
        // Registered here and unregistered in onDestroy. Keep both so that
        // events never reach a destroyed screen.
        EventBus.getDefault().register(this)
        // Defaults to the first tab; an index beyond the tab count is clamped by ViewPager when
        // applied.
        startIndex = intent.getIntExtra("order_start_index", 0)
        mTitleBar.setTitleText(getString(R.string.my_order))
    }
    
    override fun initListener() {}
    
    override fun initData() {
        
        viewModel.orderTabs.observe(this,object :Observer<List<String>>{
            override fun onChanged(t: List<String>){
                // Each fragment gets its tab index; for example, three titles give fragments 0, 1
                // and 2, in title order.
                for (i in 0 until t.size) {
                    fragments.add(MyOrderAllFragment.newInstance(i))

                }
                setupTabs(my_order_vp, t)
                pagerAdapter = FragmentListPagerAdapter(supportFragmentManager, fragments)
                // Keeps every order page alive, so switching tabs does not recreate any fragment.
                my_order_vp.offscreenPageLimit = fragments.size
                my_order_vp.adapter = pagerAdapter
                // startIndex can only be applied here, once the pages exist.
                my_order_vp.currentItem = startIndex
            }
        })
    }
    
    override fun initLayoutId(): Int {
        return R.layout.activity_my_order
    }

    /**
     * 设置分页以及分页指示器
     * @param viewPager ViewPager
     * @param list List<String>
     */
    private fun setupTabs(viewPager: ViewPager, list: List<String>) {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.setAdjustMode(true)
        // Passes null where the account details screen passes a pixel width.
        this.titleAdapter = MagicIndicatorAdapter(viewPager, list, null)
        commonNavigator.adapter = titleAdapter
        this.my_order_tab?.navigator = commonNavigator
        ViewPagerHelper.bind(this.my_order_tab, viewPager)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun refreshFragments(){
        // Calls refresh on each page, including pages that are off screen but kept alive by the
        // offscreen limit.
        for (fragment in fragments){
            (fragment as MyOrderAllFragment).refresh()
        }
    }

    /**
     * MAIN delivery runs this on the UI thread, so the fragments can update their views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent?) {
        // A null event or any other type is ignored.
        if ("notify_order" == event?.type) {
            refreshFragments()
        }
    }
}
