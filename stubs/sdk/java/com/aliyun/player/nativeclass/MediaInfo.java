// Stand-in for the Aliyun player SDK (com.aliyun.player, not served):
// what an AliPlayer knows about its medium once prepared.
package com.aliyun.player.nativeclass;

import java.util.List;

public class MediaInfo {
    private final List<TrackInfo> mTrackInfos;

    public MediaInfo(List<TrackInfo> trackInfos) {
        mTrackInfos = trackInfos;
    }

    public List<TrackInfo> getTrackInfos() {
        return mTrackInfos;
    }
}
