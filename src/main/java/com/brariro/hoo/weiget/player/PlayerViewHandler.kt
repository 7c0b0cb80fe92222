/*
 * Applies PlayerView's messages on the looper of the thread that created the handler. A hide
 * message slides out the bottom bar and the play button. A progress message carries an InfoBean
 * whose position is mapped to the seek bar's primary or secondary track, using PlayerView's 0–1000
 * scale.
 */
package com.brariro.hoo.weiget.player

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.brariro.hoo.utils.AnimUtils
import com.brariro.hoo.utils.LogUtils

@SuppressLint("HandlerLeak")
class PlayerViewHandler(private val playerView: PlayerView) : Handler() {
    override fun handleMessage(msg: Message) {
        if (msg.what == playerView.progressMessage) {
            // A progress message must carry an InfoBean in obj, or this cast throws
            // ClassCastException.
            val infoBean = msg.obj as InfoBean
            when (infoBean.code) {
                InfoCode.CurrentPosition -> {
                    playerView.apply {
                        seekBar?.progress =
                            (infoBean.extraValue * maxProgress / mDuration).toInt()
                        LogUtils.e((infoBean.extraValue * maxProgress / mDuration).toString())
                    }
                }

                InfoCode.BufferedPosition -> {
                    playerView.seekBar?.secondaryProgress =
                        (infoBean.extraValue * playerView.maxProgress / playerView.mDuration).toInt()
                    LogUtils.e((infoBean.extraValue * playerView.maxProgress / playerView.mDuration).toString())
                }

                else -> {}
            }
        } else if (msg.what == playerView.hideMessage) {
            playerView.bottomBar?.let { AnimUtils.hideBottomView(playerView.context, it) }
            playerView.playButton?.let { AnimUtils.hideCenterView(playerView.context, it) }
        }
    }
}
