// Stand-in for the Aliyun player SDK (com.aliyun.player, not served):
// one track of a prepared medium. The stand-in player knows one track per source: its address.
package com.aliyun.player.nativeclass;

public class TrackInfo {
    private final int mIndex;
    private final String mUri;

    public TrackInfo(int index, String uri) {
        mIndex = index;
        mUri = uri;
    }

    @Override
    public String toString() {
        return "TrackInfo{index=" + mIndex + ", uri=" + mUri + "}";
    }
}
