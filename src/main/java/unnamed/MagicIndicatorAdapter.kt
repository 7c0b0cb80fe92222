/*
 * Supplies a CommonNavigator with one title view per entry of titles and a line indicator. Titles
 * switch between the grey normal colour and the accent selected colour. A tap on a title sets
 * viewPager.currentItem to that title's index.
 */
package unnamed

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.brariro.hoo.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * Tab titles with a line indicator for a ViewPager; a tap on a title selects its page. With
 * lineWidthPx the line has that fixed width, without it the line is as wide as the title text.
 */
class MagicIndicatorAdapter(
    private val viewPager: ViewPager,
    private val titles: List<String>,
    private val lineWidthPx: Int?
) : CommonNavigatorAdapter() {

    /**
     * Title i selects page i of the pager, so titles must follow the pager's page order.
     */
    override fun getCount(): Int {
        return titles.size
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = SimplePagerTitleView(context)
        titleView.text = titles[index]
        // textSize is in sp, so it scales with the user's font setting.
        titleView.textSize = 15f
        titleView.setNormalColor(ContextCompat.getColor(context, R.color.color_96979d))
        titleView.setSelectedColor(ContextCompat.getColor(context, R.color.color_cd3301))
        titleView.setOnClickListener {
            viewPager.currentItem = index
        }
        return titleView
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        if (lineWidthPx != null) {
            // MODE_EXACTLY uses lineWidthPx as a raw pixel width; unlike the line height, it is
            // not scaled by density.
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
            indicator.setLineWidth(lineWidthPx.toFloat())
        } else {
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT)
        }
        // The 3 dp line height is converted to pixels; at density 2.0 it is 6 px.
        indicator.setLineHeight(3 * context.resources.displayMetrics.density)
        // The line uses the same colour as a selected title, so the two match.
        indicator.setColors(ContextCompat.getColor(context, R.color.color_cd3301))
        return indicator
    }
}
