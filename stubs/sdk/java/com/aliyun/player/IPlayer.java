// Stand-in for the Aliyun player SDK (com.aliyun.player, not served):
// the player's state numbers, scale mode and listener types (AliPlayer is the player).
package com.aliyun.player;

import com.aliyun.player.bean.InfoBean;

public interface IPlayer {
    int idle = 0;
    /** A source is set. */
    int initalized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    /** Played to the end. */
    int completion = 6;
    /** The source cannot be played. */
    int error = 7;

    enum ScaleMode {
        /** The whole picture shows inside the view, letterboxed. */
        SCALE_ASPECT_FIT
    }

    interface OnStateChangedListener {
        /** newState is one of the state numbers above. */
        void onStateChanged(int newState);
    }

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }
}
