// Stand-in for the Aliyun player SDK (com.aliyun.player, not served):
// local cache settings for AliPlayer.setCacheConfig. The stand-in player fetches nothing, so it
// only keeps them.
package com.aliyun.player.nativeclass;

public class CacheConfig {
    /** Whether played media is cached. */
    public boolean mEnable;
    /** Longest media (seconds) that is cached. */
    public long mMaxDurationS;
    /** Cache directory. */
    public String mDir;
    /** Cache size limit in MB; the oldest files go first. */
    public int mMaxSizeMB;
}
