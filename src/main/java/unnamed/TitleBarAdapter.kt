/*
 * Supplies a CommonNavigator with one SimplePagerTitleView per title; the navigator calls getCount
 * and then getTitleView for each index. Each title carries a normal and a selected colour, and a
 * tap on it moves the ViewPager. getIndicator returns null, so no indicator is drawn.
 */
package unnamed

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.brariro.hoo.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * The main tab bar (home, chat, mine): one text title per page, no indicator line; a tap on a
 * title selects its page.
 */
class TitleBarAdapter(private val viewPager: ViewPager, private val titles: List<String>) : CommonNavigatorAdapter() {

    /**
     * The titles must match the pager's pages in number and order, because title i selects page i.
     */
    override fun getCount(): Int {
        return titles.size
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = SimplePagerTitleView(context)
        titleView.text = titles[index]
        titleView.textSize = 16f
        titleView.normalColor = ContextCompat.getColor(context, R.color.color_96979d)
        titleView.selectedColor = ContextCompat.getColor(context, R.color.color_cd3301)
        // Each listener captures its own index, so a tap selects the page at the title's position.
        titleView.setOnClickListener {
            viewPager.currentItem = index
        }
        return titleView
    }

    override fun getIndicator(context: Context): IPagerIndicator? {
        return null
    }
}
