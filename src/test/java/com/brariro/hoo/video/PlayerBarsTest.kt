/*
 * Opens the watch screen and sends raw touch events to the player's surface. Between events it
 * advances the main looper by set times, so the bars' slide animations and their hide delay can
 * run. The local bars() helper idles the looper and then asserts that the bottom bar and the play
 * button share one visibility.
 */
package com.brariro.hoo.video

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.WatchActivity
import com.brariro.hoo.weiget.player.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The player's bottom bar and play button, shown and hidden by touches on the video. */
class PlayerBarsTest : VideoTestBase() {
    @Test
    fun aTapShowsTheBarsAndAPressHidesThem() {
        loggedInUser("13929000001")
        val watch = open(WatchActivity::class.java, Intent(app, WatchActivity::class.java).putExtra("videoId", "1005").putExtra("tagId", "1"))
        val player = watch.findViewById<PlayerView>(R.id.watch_player_view)
        waitUntil("playing") { player.isPlaying }
        val surface = player.findViewById<View>(R.id.player_view_sv)
        // Each event uses the same down time and event time, at a fixed point near the top-left
        // corner of the surface.
        fun touch(action: Int) = SystemClock.uptimeMillis().let { surface.dispatchTouchEvent(MotionEvent.obtain(it, it, action, 10f, 10f, 0)) }
        fun bars(visibility: Int, after: Long) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(after))
            assertEquals(listOf(visibility, visibility), listOf(player.bottomBar!!.visibility, player.playButton!!.visibility))
        }

        // a tap lifted while the press still slides the bars out leaves them shown
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        // Half a second after the tap the bars are shown; after a further 2.5 seconds they are
        // gone again without any touch.
        bars(View.VISIBLE, 500)
        bars(View.GONE, 2500)
        // a press while the bars still slide in hides them
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        touch(MotionEvent.ACTION_DOWN)
        bars(View.GONE, 500)
    }
}
