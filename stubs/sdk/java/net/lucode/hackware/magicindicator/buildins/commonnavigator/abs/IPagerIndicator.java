// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator, not served):
// the mark under the selected tab of a CommonNavigator (LinePagerIndicator draws a line).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Where each title sits, in this indicator's coordinates; given again after each layout. */
    void onPositionDataProvide(List<PositionData> dataList);
}
