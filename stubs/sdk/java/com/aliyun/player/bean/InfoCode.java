// Stand-in for the Aliyun player SDK (com.aliyun.player, not served):
// the kinds of progress report an AliPlayer sends to its OnInfoListener.
package com.aliyun.player.bean;

public enum InfoCode {
    /** Play position in ms. */
    CurrentPosition,
    /** How far the media is available, in ms. */
    BufferedPosition
}
