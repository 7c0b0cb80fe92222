// Stand-in for the Aliyun player SDK (com.aliyun.player, not served):
// a media address for AliPlayer.setDataSource, with the cover image shown before playback.
package com.aliyun.player.source;

public class UrlSource {
    private String mUri;
    private String mCoverPath;

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }
}
