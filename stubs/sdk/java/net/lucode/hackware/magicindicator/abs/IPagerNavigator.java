// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator, not served):
// what a MagicIndicator hands the pager's page events to (CommonNavigator is the one the app uses).
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Called when a MagicIndicator takes this navigator. */
    void onAttachToMagicIndicator();

    /** Rebuilds the navigator from its adapter. */
    void notifyDataSetChanged();
}
