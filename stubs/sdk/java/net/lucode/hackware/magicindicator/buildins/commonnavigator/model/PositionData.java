// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator, not served):
// where one tab title sits in the strip (whole bounds and the part its text takes).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft;
    public int mRight;
    public int mContentLeft;
    public int mContentRight;

    public int width() {
        return mRight - mLeft;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
