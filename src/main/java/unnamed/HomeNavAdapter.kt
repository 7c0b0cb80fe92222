/*
 * Supplies the home screen's tab titles and a line indicator to a MagicIndicator common navigator,
 * one title per string in dataList. Each title view is bold and size 16 in both states, uses the
 * normal and selected color fields, and on click logs an analytics event for the first four
 * positions and moves the ViewPager to that page. Replacing or clearing the list changes the count
 * the navigator reads.
 */
package unnamed

import android.content.Context
import androidx.viewpager.widget.ViewPager
import com.brariro.hoo.R
import com.brariro.hoo.ShiAoApplication
import com.brariro.hoo.weiget.HomeNavTitleView
import com.umeng.analytics.MobclickAgent
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class HomeNavAdapter(mViewPager: ViewPager?, mDataList: MutableList<String>) : CommonNavigatorAdapter() {
    private var viewPager: ViewPager? = mViewPager
    private var dataList = mDataList

    /**
     * Colors are read once from the application context at construction, so a later change only
     * affects title views created afterwards.
     */
    var normalColor =
        ShiAoApplication.getAppContext().resources.getColor(R.color.color_96979d)
    var selectedColor = ShiAoApplication.getAppContext().resources.getColor(R.color.white)
    var highlightColor = ShiAoApplication.getAppContext().resources.getColor(R.color.white)

    /**
     * Keeps the given list object itself, so later edits to it show up in getCount and
     * getTitleView.
     */
    fun setData(list: MutableList<String>) {
        this.dataList = list
    }

    /**
     * Clears in place, which also empties the list the caller passed in, since the adapter holds
     * that same object.
     */
    fun clearData() {
        dataList.clear()
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {
        val  simplePagerTitleView = HomeNavTitleView(context)
        // An index outside dataList throws IndexOutOfBoundsException.
        simplePagerTitleView.setText(dataList[index] )
        simplePagerTitleView.setBlod(true)
        simplePagerTitleView.setMNormalSize(16)
        simplePagerTitleView.setMSelectedSize(16)
        simplePagerTitleView.setMNormalColor(normalColor )
        simplePagerTitleView.setMSelectedColor(selectedColor )
        simplePagerTitleView.setOnClickListener {
            // Positions above 3 log no event but still switch the page.
            when (index) {
                0 -> MobclickAgent.onEvent(context, "Home_Recommendations")
                1 -> MobclickAgent.onEvent(context, "Home_champion")
                2 -> MobclickAgent.onEvent(context, "Home_healthy")
                3 -> MobclickAgent.onEvent(context, "Home_industry")
            }
            viewPager?.currentItem = index
        }
        return simplePagerTitleView
    }

    override fun getIndicator(context: Context?): IPagerIndicator  ? {
        val  indicator = LinePagerIndicator(context)
        return indicator
    }
}
