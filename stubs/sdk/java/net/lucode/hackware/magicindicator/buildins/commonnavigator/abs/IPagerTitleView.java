// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator, not served):
// a tab title of a CommonNavigator. The navigator calls these as its pager's page changes.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    /** This title's page became the selected one. */
    void onSelected(int index, int totalCount);

    /** This title's page is not the selected one. */
    void onDeselected(int index, int totalCount);

    /**
     * While the pager scrolls away from this title's page: leavePercent runs 0 (still fully
     * this page) to 1 (gone); leftToRight is true when the pager moves toward higher indexes.
     */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** While the pager scrolls onto this title's page: enterPercent runs 0 to 1 (fully shown). */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
